/*
 * Declares the basedata service's endpoints for schedules, appointment requests, complaints and
 * the consultation team's doctor list, plus one shared instance. ApiService.init calls init here
 * with the same token and app code. It builds a client on API_HOST plus "/<appCode>/basedata/" and
 * registers it in HttpDispatcher.APIs. get throws if init has not run yet.
 */
package info.cd120.module_hx.api

import info.cd120.module_hx.BuildConfig
import info.cd120.module_hx.data.AppointReq
import info.cd120.module_hx.data.BaseResponse
import info.cd120.module_hx.data.ComplaintReq
import info.cd120.module_hx.data.ScheduleEntity
import info.cd120.module_hx.data.TeamDoc
import info.cd120.module_hx.data.TeamDocListReq

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface BaseDataApiService {

    @POST("schedule/getSchedules") fun scheduleList(): Observable<BaseResponse<List<ScheduleEntity>>>
    @POST("schedule/requestAppointment") fun appointment(@Body req: AppointReq): Observable<BaseResponse<Any>>

    @POST("appeal/add") fun complaint(@Body req: ComplaintReq): Observable<BaseResponse<String>> // 投诉
    @POST("teamMembers/teamProcessMemberList") fun getTeamDocList(@Body req: TeamDocListReq): Observable<BaseResponse<List<TeamDoc>>> // 读取会诊医生列表

    companion object {
        private lateinit var instance: BaseDataApiService

        fun get(): BaseDataApiService {
            return instance
        }

        fun init(token: String, appCode: String) {
            instance = Creator("${BuildConfig.API_HOST}/$appCode/basedata/").newApiService(
                hashMapOf("accessToken" to token)
            )
            // BaseDataApiService comes last in HttpDispatcher's search order, so an unnamed post
            // matching a method here and in an earlier service reaches the earlier one.
            HttpDispatcher.APIs[BaseDataApiService::class.java] = instance
        }
    }

    class Creator(baseUrl: String) : ServiceCreator<BaseDataApiService>(baseUrl) {
        override fun getCls() = BaseDataApiService::class.java
    }
}
