/*
 * Runs a video call through the TRTC SDK inside a fragment that start adds to a container, with
 * the CallMsg props as its arguments. initEvent asks for camera and microphone permissions. On
 * grant, enterRoom joins the room named in the props, and TRTCCloudListenerImpl drives the rest. A
 * successful entry sets the shared CallMgr state and opens CallActivity; a remote user joining
 * starts local and remote video, the buttons and the timer. Every hang-up path only calls
 * exitRoom, and onExitRoom then clears CallMgr and removes the fragment.
 */
package info.cd120.module_hx.im.video

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import info.cd120.module_hx.R
import info.cd120.module_hx.base.HXBaseFragment
import info.cd120.module_hx.im.IMManager
import info.cd120.module_hx.im.business.VideoCallListener
import info.cd120.module_hx.im.utils.permissions.PermissionHelper
import info.cd120.module_hx.utils.ToastUtils

class CallTRTCFragment : HXBaseFragment() {

    /**
     * Read lazily after start has set the arguments; both !! throw if the fragment has no "props"
     * parcelable, so it must be created through start.
     */
    private val mProps by lazy { arguments!!.getParcelable<CallMsg>("props")!! }

    private var mContext: Context? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun getLayoutId(): Int {
        return R.layout.hx_video_layout
    }

    override fun initEvent() {
        requireView().findViewById<TXCloudVideoView>(R.id.local).setOnClickListener {
        }
        // The room is joined only after both permissions are granted; on denial the fragment is
        // removed with trtcCloud still null, so the safe calls in onDestroy do nothing.
        PermissionHelper.with(this).getPermission(object : PermissionHelper.CallBack {
            override fun onDenial() {
                finishFragment()
            }

            override fun onGranted() {
                enterRoom()
            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    fun setHint(text: String) {
        // requireView throws if this is called before the view exists or after it is destroyed.
        requireView().findViewById<TextView>(R.id.top_hint)?.text = text
    }

    /**
     * Null until permissions are granted and enterRoom runs; every use goes through ?., so
     * controls touched earlier have no effect.
     */
    private var trtcCloud: TRTCCloud? = null

    private fun enterRoom() {
        // The listener is attached before enterRoom so that the onEnterRoom result reaches this
        // fragment.
        trtcCloud = TRTCCloud.sharedInstance(activity).apply {
            setListener(TRTCCloudListenerImpl())
        }
        // The user id and signature come from IMManager and the room id from the props passed to
        // start.
        val trtcParams = TRTCCloudDef.TRTCParams()
        trtcParams.apply {
            sdkAppId = IMManager.APP_ID
            userId = IMManager.userId
            userSig = IMManager.getSig()
            roomId = mProps.roomId
        }
        trtcCloud?.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A call still open is left here. The listener is detached before the shared instance is
        // destroyed, so later SDK callbacks cannot reach this fragment; onExitRoom won't come, so
        // the shared call state is reset here.
        trtcCloud?.exitRoom()
        trtcCloud?.setListener(null)
        trtcCloud = null
        TRTCCloud.destroySharedInstance()
        CallMgr.isVideoing = false
        CallMgr.callListener = null
    }

    /**
     * A tap here only asks the SDK to leave; the fragment is removed later, in onExitRoom.
     */
    private val mHangClickListener = View.OnClickListener {
        exitRoom()
    }


    companion object {
        private fun newInstance(props: CallMsg): CallTRTCFragment {
            val fg = CallTRTCFragment()
            val data = Bundle()
            data.putParcelable("props", props)
            fg.arguments = data
            return fg
        }

        fun start(fm: FragmentManager, props: CallMsg, @IdRes containerId: Int): CallTRTCFragment {

            val trtcFragment = newInstance(props)

            // commitAllowingStateLoss lets the call start even after the host has saved its state,
            // but the add may then be lost on restore.
            fm.beginTransaction().add(containerId, trtcFragment).commitAllowingStateLoss()

            return trtcFragment
        }
    }

    private val mToggleCameraClickListener = View.OnClickListener {
        trtcCloud?.switchCamera()
    }

    /**
     * Clearing the remote view's click listener stops taps on the full-size video from doing
     * anything.
     */
    private fun maxView() {
        requireView().findViewById<TXCloudVideoView>(R.id.local).visibility = View.VISIBLE

        requireView().findViewById<ImageView>(R.id.minimize).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.btn_group).visibility = View.VISIBLE

        requireView().findViewById<TXCloudVideoView>(R.id.remote).setOnClickListener(null)
    }

    internal fun minView() {
        // Only the remote video stays on screen; a tap on it calls maxView to restore the
        // controls.
        requireView().findViewById<TXCloudVideoView>(R.id.local).visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.minimize).visibility = View.GONE
        requireView().findViewById<Group>(R.id.btn_group).visibility = View.GONE

        requireView().findViewById<TXCloudVideoView>(R.id.remote).setOnClickListener {
            maxView()
        }
    }

    internal fun exitRoom() {
        // Cleanup of CallMgr and removal of the fragment wait for the onExitRoom callback.
        trtcCloud?.exitRoom()
    }

    private fun finishFragment() {
        // fragmentManager is null once the fragment is detached, so removal is then skipped.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK ends the call, and the request code is not checked; any other result
        // leaves the call running.
        when (resultCode) {
            Activity.RESULT_OK -> {
                exitRoom()
            }
        }
    }

    inner class TRTCCloudListenerImpl : TRTCCloudListener() {
        override fun onEnterRoom(result: Long) {
            // A negative result is the SDK's error code: no room was entered, so the fragment goes.
            if (result < 0) return finishFragment()
            // isVideoing is set only after a successful entry and is cleared in onExitRoom and in
            // onDestroy.
            CallMgr.isVideoing = true
            startActivityForResult(CallActivity.newIntent(mThis, mProps), 11)
            // When onRefuse arrives, the activity opened above is cancelled and the room is left,
            // which leads to onExitRoom.
            CallMgr.callListener = object : VideoCallListener {
                override fun onRefuse() {
                    CallActivity.cancel(mThis)
                    exitRoom()
                }
            }
        }

        /**
         * The reason is ignored, so every exit resets the shared state in the same way.
         */
        override fun onExitRoom(reason: Int) {
            CallMgr.isVideoing = false
            CallMgr.callListener = null
            finishFragment()
        }

        /**
         * The call screen becomes visible and media starts only when a remote user joins, not on
         * room entry.
         */
        override fun onUserEnter(userId: String?) {
            CallActivity.cancel(mThis)

            requireView().findViewById<ConstraintLayout>(R.id.root).visibility = View.VISIBLE

            requireView().findViewById<TXCloudVideoView>(R.id.local).apply {
                setUserId(IMManager.userId)
            }
            trtcCloud?.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL)
            // true asks for the front camera, shown full-fill in the local view.
            trtcCloud?.startLocalPreview(true, requireView().findViewById<TXCloudVideoView>(R.id.local))
            trtcCloud?.startLocalAudio()

            requireView().findViewById<TXCloudVideoView>(R.id.remote).apply {
                visibility = View.VISIBLE
                setUserId(userId)
            }
            // The remote view is bound to the id of the user who joined, so a later user would
            // replace it.
            trtcCloud?.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL)
            trtcCloud?.startRemoteView(userId, requireView().findViewById<TXCloudVideoView>(R.id.remote))

            requireView().findViewById<ImageView>(R.id.online_toggle).setOnClickListener(mToggleCameraClickListener)
            requireView().findViewById<TextView>(R.id.tv_toggle).setOnClickListener(mToggleCameraClickListener)
            requireView().findViewById<TextView>(R.id.tv_hang).setOnClickListener(mHangClickListener)
            requireView().findViewById<ImageView>(R.id.hang).setOnClickListener(mHangClickListener)
            // 最小化
            requireView().findViewById<ImageView>(R.id.minimize).setOnClickListener {
                minView()
            }
            // 计时器
            requireView().findViewById<Chronometer>(R.id.chronometer).apply {
                // Setting base to now makes the timer count from the moment the remote user
                // joined.
                base = SystemClock.elapsedRealtime()
                format = "通话：%s"
                start()
            }
        }

        override fun onUserExit(userId: String?, reason: Int) {
            // The remote user leaving ends the call on this side too.
            requireView().findViewById<TXCloudVideoView>(R.id.remote).visibility = View.GONE
            trtcCloud?.stopRemoteView(userId)
            exitRoom()
        }

        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            // Only this one error code is acted on; context!! throws if the error arrives after
            // the fragment is detached.
            if (errCode == -3301) {
                ToastUtils.center(context!!, "呼叫失败，请重试")
                exitRoom()
            }
        }
    }

}
