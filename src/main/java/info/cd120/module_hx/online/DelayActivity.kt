/*
 * Shows how many messages and how much time remain on a consultation, and lets the user add more
 * of each with two sliders before submitting the extension. afterViewCreated registers a handler
 * for the DocDelayEntity detail and one for BaseResponse on mHttp, then posts the detail query.
 * The detail handler fills the labels, sets each slider's maximum and wires live previews of the
 * new totals. The save button posts an AdmDelayReq, and the success handler shows a dialog that
 * finishes with RESULT_OK and a true "result" extra.
 */
package info.cd120.module_hx.online

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

import info.cd120.module_hx.R
import info.cd120.module_hx.base.HXBaseActivity
import info.cd120.module_hx.data.AdmDelayReq
import info.cd120.module_hx.data.BaseResponse
import info.cd120.module_hx.data.DocDelayEntity
import info.cd120.module_hx.data.UpdateAdmReq
import info.cd120.module_hx.dialog.HytDialogUtilities

class DelayActivity : HXBaseActivity() {

    /**
     * Starts as the "admId" intent extra, which the detail query uses; the detail response later
     * replaces it with the server's admId, which the save request then sends.
     */
    var mAdmId : String ?= null

    override fun getLayoutId(): Int {
        return R.layout.activity_delay
    }

    @SuppressLint("CheckResult")
    override fun afterViewCreated() {
        setTitle("咨询延长")

        mAdmId = intent.getStringExtra("admId")

        mHttp.of(DocDelayEntity::class.java).subscribe {
            findViewById<TextView>(R.id.tv1).text = "咨询状态：${it.statusDesc}"
            // A finished consultation only gets grey colouring here; the sliders and the save
            // button are still set up below.
            if (it.statusDesc == "已结束") {
                findViewById<ConstraintLayout>(R.id.status_panel).setBackgroundColor(Color.parseColor("#EBE8EB"))
                findViewById<TextView>(R.id.tv1).setTextColor(Color.parseColor("#898989"))
                findViewById<TextView>(R.id.tv2).setTextColor(Color.parseColor("#898989"))
            }
            findViewById<TextView>(R.id.tv2).text = "您已对此咨询延长了 ${it.timeDelayCurrent}/${it.timeDelayMax} 次"

            findViewById<TextView>(R.id.number_tv2).text = "消息条数剩余 ${it.msgCurrent} 条"

            formatTime(it.timeCurrent.toLong())

            findViewById<IndicatorSeekBar>(R.id.seek1).indicatorTextFormat =
                    "\${PROGRESS}条"
            // A max of zero disables the slider rather than setting a zero range, so its progress
            // stays at its initial value.
            if (it.msgMax == 0) {
                findViewById<IndicatorSeekBar>(R.id.seek1).isEnabled = false
            } else {
                findViewById<IndicatorSeekBar>(R.id.seek1).max = it.msgMax
            }
            findViewById<IndicatorSeekBar>(R.id.seek1).onSeekChangeListener = object : OnSeekChangeListener {
                override fun onSeeking(seekParams: SeekParams) {
                    // The preview adds the chosen extra messages to the current remainder, e.g.
                    // msgCurrent 3 and progress 5 show "8".
                    val currentMsgNumber = it.msgCurrent + seekParams.progress
                    findViewById<TextView>(R.id.number_tv2).text = "消息条数剩余 $currentMsgNumber 条"
                }

                override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {

                }
            }

            findViewById<IndicatorSeekBar>(R.id.seek2).indicatorTextFormat =
                    "\${PROGRESS}小时"
            if (it.timeMax == 0) {
                findViewById<IndicatorSeekBar>(R.id.seek2).isEnabled = false
            } else {
                findViewById<IndicatorSeekBar>(R.id.seek2).max = it.timeMax
            }
            findViewById<IndicatorSeekBar>(R.id.seek2).onSeekChangeListener = object : OnSeekChangeListener {
                override fun onSeeking(seekParams: SeekParams) {
                    // progress is in hours, timeCurrent in milliseconds
                    val currentTimeLength = it.timeCurrent + (seekParams.progress*3600*1000L)
                    // For example, timeCurrent 1,800,000 ms with progress 2 gives 9,000,000 ms,
                    // which formatTime shows as "2:30".
                    formatTime(currentTimeLength)
                }

                override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {

                }
            }
            mAdmId = it.admId

        }

        // Handles the reply to the extension request sent by the save button; the query reply goes
        // to the DocDelayEntity handler instead.
        mHttp.of(BaseResponse::class.java).subscribe {
            HytDialogUtilities.show(mThis, "温馨提示", "延时成功", "确定",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    val i = Intent()
                    i.putExtra("result", true)
                    setResult(Activity.RESULT_OK, i)
                    finish()

                })
        }

        // Sent after both handlers are registered, with the id taken from the intent.
        mHttp.post("queryDelayInfo", UpdateAdmReq(mAdmId))

        findViewById<TextView>(R.id.save).setOnClickListener {
            val msgC = findViewById<IndicatorSeekBar>(R.id.seek1).progress
            val timeC = findViewById<IndicatorSeekBar>(R.id.seek2).progress
            // With both sliders at zero there is nothing to extend, so the screen closes without a
            // request and without setting a result.
            if (msgC == 0 && timeC ==0) {
                finish()
                return@setOnClickListener
            }
            // Sends the slider values, meaning the extra messages and extra hours, not the new
            // totals shown in the preview.
            val req = AdmDelayReq(mAdmId, msgC, timeC)
            mHttp.boringPost(req)
        }

    }

    /**
     * Converts milliseconds to whole hours plus leftover minutes. For example, 5,400,000 ms gives
     * h = 1 and m = 30, shown as "1:30"; five minutes show as "0:05".
     */
    fun formatTime(millis: Long){
        Log.d("HIDTAG", millis.toString())
        val h = millis/1000/60/60
        Log.d("HIDTAG", h.toString())
        val m = (millis/1000/60)%60
        Log.d("HIDTAG", m.toString())
        findViewById<TextView>(R.id.time_tv2).text = "咨询时间剩余 $h:${String.format("%02d", m)} 小时"
    }
}
