/*
 * Lets a patient book a follow-up visit. On start it posts a card lookup for the patient passed in
 * the intent, loads schedules when asked, and posts the appointment. Every reply arrives through
 * one subscription on mHttp and is routed by reqName to loadPatientInfo or loadSchedule, and any
 * other name counts as a successful booking. The card reply fills mCardNo and the picker fills
 * mSelect; confirm reads both, so confirming before the card reply sends a null card number.
 */
package info.cd120.module_hx.online

import android.view.View

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.view.OptionsPickerView

import info.cd120.module_hx.R
import info.cd120.module_hx.base.HXBaseActivity
import info.cd120.module_hx.data.AppointReq
import info.cd120.module_hx.data.BaseResponse
import info.cd120.module_hx.data.CardNoRes
import info.cd120.module_hx.data.PatientInfo
import info.cd120.module_hx.data.ScheduleEntity
import info.cd120.module_hx.dialog.HytDialogUtilities
import info.cd120.module_hx.im.db.Portrait
import info.cd120.module_hx.im.utils.ImgUtil
import info.cd120.module_hx.view.PickerViewFactory

import kotlinx.android.synthetic.main.review_activity.*

class ReviewActivity : HXBaseActivity() {

    // Read lazily on first use, and the !! throws if the intent has no "patient" extra.
    private val mPatientInfo: PatientInfo by lazy {
        intent.getParcelableExtra<PatientInfo>("patient")!!
    }

    // Stays null until a non-empty schedule reply builds it. While it is null, tapping scheduling
    // fetches schedules; after that the tap only shows the picker again.
    private var mPicker: OptionsPickerView<String>? = null

    private var mSelect: ScheduleEntity? = null

    private var mCardNo: String? = null


    override fun getLayoutId(): Int = R.layout.review_activity

    override fun afterViewCreated() {

        setTitle("复诊预约")

        mHttp.of(BaseResponse::class.java)
            .subscribe {
                // The payload casts are unchecked, so each reqName must carry the list type
                // assumed here.
                when (it.reqName) {
                    "queryCard" -> {
                        loadPatientInfo(it.data as List<CardNoRes>)
                    }
                    "scheduleList" -> {
                        loadSchedule(it.data as List<ScheduleEntity>)
                    }
                    else -> {
                        // Any other response is the appointment result
                        HytDialogUtilities.show(mThis, "温馨提示", "预约成功", "确定") { d, _ ->
                            d.dismiss()
                            finish()
                        }
                    }
                }
            }


        mHttp.boringPost("queryCard", mutableListOf(mPatientInfo.patientId))

        scheduling.setOnClickListener {
            if (mPicker == null) {
                mHttp.boringPost("scheduleList")
            } else {
                mPicker?.show()
            }
        }

        confirm.setOnClickListener {
            if (mSelect == null) {
                HytDialogUtilities.gently(mThis, "请选择排班")
            } else {
                mHttp.boringPost(
                    "appointment",
                    AppointReq(mSelect?.resourceId, mCardNo, mSelect?.hospitalCode, intent.getStringExtra("admId"))
                )
            }
        }

    }

    fun loadSchedule(schedules: List<ScheduleEntity>) {
        val datas = mutableListOf<String>()
        for (item in schedules) {
            // The picker labels are the pipe-separated scheInfo with each pipe turned into a
            // space.
            datas.add(item.scheInfo.replace("|", " "))
        }

        if (datas.isEmpty()) {
            HytDialogUtilities.gently(mThis, "暂无排班")
            return
        }

        // options1 indexes schedules directly, because datas was built from it in the same order.
        mPicker = PickerViewFactory.create(mThis, datas) { options1, _, _, _ ->
            mSelect = schedules[options1]

            mSelect?.let { entity ->
                val data = entity.scheInfo.split("|")
                // With fewer than four parts, mSelect stays set but the labels are not updated.
                // For "A|B|C|D", schedule shows "A C" and address starts with "B，D".
                if (data.size < 4) {
                    return@let
                }
                schedule.let {
                    it.text = "${data[0]} ${data[2]}"
                    it.setTextColor(ContextCompat.getColor(mThis, R.color.hx_c63))
                }
                address.let {
                    it.text = "${data[1]}，${data[3]}，已预约${entity.requestNums}位患者复诊"
                    it.visibility = View.VISIBLE
                }
                confirm.setBackgroundResource(R.drawable.hx_btn_bg)
            }

        }

        mPicker?.show()
    }

    fun loadPatientInfo(cards: List<CardNoRes>) {
        // A null gender or age counts as 0, so an unknown gender gets the female portrait and
        // label.
        val gd = mPatientInfo.gender ?: 0
        val age = mPatientInfo.age ?: 0
        val default = when (gd) {
            1 -> {
                // Only ages above 14 get the adult portrait, so age 14 with gender 1 gives Boy.
                if (age > 14) {
                    Portrait.Male
                } else {
                    Portrait.Boy
                }
            }
            else -> {
                if (age > 14) {
                    Portrait.Female
                } else {
                    Portrait.Girl
                }
            }
        }

        ImgUtil.loadCircle(mPatientInfo.portrait, default.resId, portrait)
        name.text = mPatientInfo.patientName
        gender.text = "${if(gd == 1) "男" else "女"} $age" + "岁 "
        // Only the first card whose patientId matches is used. If none matches, mCardNo stays null
        // and card_no is left unchanged.
        for (card in cards) {
            if (card.patientId != mPatientInfo.patientId) {
                continue
            }
            mCardNo = card.cardNo
            card_no.text = "就诊卡号:${card.cardNo}"
            break
        }
    }

}
