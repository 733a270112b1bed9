/*
 * IMManager is a process-wide singleton around the Tencent IM SDK that connects login to a local
 * message store. init must run first: it sets mContext, configures the SDK only in the main
 * process, and opens HytDatabase in every process. login keeps the signature, and on success
 * stores the login time and fetches messages newer than the latest stored one into the database
 * before posting HXIMMsgEvent. As the user status listener, it sends both session-loss callbacks
 * to the same offline screen.
 */
package info.cd120.module_hx.im

import android.annotation.SuppressLint
import android.content.Context

import com.alibaba.android.arouter.launcher.ARouter
import com.kangxin.common.byh.event.HXIMMsgEvent
import com.kangxin.common.byh.service.OffLineService
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserStatusListener
import com.tencent.imsdk.session.SessionWrapper

import info.cd120.module_hx.BuildConfig
import info.cd120.module_hx.HXManger
import info.cd120.module_hx.api.IMApiService
import info.cd120.module_hx.data.SyncOfflineMsgReq
import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.other.EmptyTIMCallBack
import info.cd120.module_hx.im.other.SyncMsgParser
import info.cd120.module_hx.utils.HXSPUtils

import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

@SuppressLint("StaticFieldLeak")
object IMManager : TIMUserStatusListener {

    private val TAG = "IMManager"

    val APP_ID = BuildConfig.IM_APP_ID

    /**
     * Reading this before init has run throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    private lateinit var mSig: String

    /** 当前聊天用户id */
    var currentPeer: String? = null

    fun init(context: Context) {
        // Only the application context is kept in this static object, so no Activity is held alive
        // by it.
        mContext = context.applicationContext
        // Outside the main process the SDK is left unconfigured, but the database is still opened
        // below.
        if (SessionWrapper.isMainProcess(mContext)) {
            // 设置初始化配置
            val config = TIMSdkConfig(APP_ID)
                    //设置用户身份 必填
                    .setAccoutType("26187")
                    .enableLogPrint(false)
                    .setLogLevel(0)
            TIMManager.getInstance().init(mContext, config)
            val userConfig = TIMUserConfig()
                    .setUserStatusListener(this)
            // 禁用本地存储
            userConfig.setStorageEnabled(false)
            // 禁用最近联系人
            userConfig.setRecentContactEnabled(false)
            TIMManager.getInstance().userConfig = userConfig
            TIMManager.getInstance().addMessageListener(TXMsgListener)
        }
        HytDatabase.init(mContext)
    }

    fun login(userId: String, sig: String) {
        mSig = sig
        TIMManager.getInstance().login(userId, sig, object : TIMCallBack {
            override fun onSuccess() {
                HXSPUtils.putLong(HXManger.context,HXSPUtils.KEY_TIME_STAMP,System.currentTimeMillis()/1000)
                // The stored timestamp is in seconds (millis divided by 1000). The sync starts
                // from the latest received message stored for this user, or 0 when none exists, so
                // a first login asks the server for everything it has.
                IMApiService.get().syncIMMsg(SyncOfflineMsgReq(userId, HytDatabase.getMessageDao().findLatestReceivedMsgDate(userId)?.time
                        ?: 0L))
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            // Only code "1" writes anything; other codes, and errors reaching the
                            // empty error handler, are dropped without notice.
                            if (it.code == "1") {
                                for (bean in it.data) {
                                    HytDatabase.getMessageDao().insert(SyncMsgParser.parse(bean))
                                }
                                // Posted once after all inserts, from the io thread the request
                                // ran on.
                                EventBus.getDefault().post(HXIMMsgEvent())
                            }
                        }, {
                        })
            }

            // 登录失败
            override fun onError(code: Int, desc: String) {
                // 错误码 6208 时重新登录
                if (code == 6208) {
                    login(userId, sig)
                }
            }
        })
    }

    // 退出登录
    fun logout() {
        TIMManager.getInstance().logout(EmptyTIMCallBack())
    }

    /**
     * Comes from the SDK's login state, not from the arguments saved in login.
     */
    val userId get() = TIMManager.getInstance().loginUser

    /**
     * Throws if login has never been called, since mSig is lateinit.
     */
    fun getSig(): String {
        return mSig
    }

    override fun onUserSigExpired() {
        val serviceOffLine = ARouter.getInstance().build("/im/notify/OffLineImpProvider").navigation() as OffLineService
        serviceOffLine.startOffLineActivity()
    }

    /**
     * Both session-loss cases open the same offline screen through the ARouter provider path.
     */
    override fun onForceOffline() {
        val serviceOffLine = ARouter.getInstance().build("/im/notify/OffLineImpProvider").navigation() as OffLineService
        serviceOffLine.startOffLineActivity()
    }
}
