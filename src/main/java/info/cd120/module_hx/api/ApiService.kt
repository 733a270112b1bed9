/*
 * Declares the netinquiry service's POST endpoints, each returning an RxJava Observable of
 * BaseResponse, and holds one shared instance. init must run before get, because get reads a
 * lateinit field that throws if it was never assigned. init builds the client, registers it in
 * HttpDispatcher.APIs so dispatcher posts can reach these methods by reflection, and then
 * initializes IMApiService and BaseDataApiService with the same token and app code. Every endpoint
 * takes either one request body or none, and HttpDispatcher picks a method by comparing these
 * parameter classes.
 */
package info.cd120.module_hx.api

import info.cd120.module_hx.BuildConfig
import info.cd120.module_hx.data.AddReplyReq
import info.cd120.module_hx.data.AdmDelayReq
import info.cd120.module_hx.data.AdvisoryEntity
import info.cd120.module_hx.data.BaseResponse
import info.cd120.module_hx.data.CardNoRes
import info.cd120.module_hx.data.CaseReq
import info.cd120.module_hx.data.CaseRes
import info.cd120.module_hx.data.DeleteReplyReq
import info.cd120.module_hx.data.DeleteReplyRes
import info.cd120.module_hx.data.DocDelayEntity
import info.cd120.module_hx.data.EndAdmReq
import info.cd120.module_hx.data.ImAccountReq
import info.cd120.module_hx.data.ImAccountRes
import info.cd120.module_hx.data.QueryAdvisoryRecordReq
import info.cd120.module_hx.data.QueryImRoomReq
import info.cd120.module_hx.data.QueryImRoomRes
import info.cd120.module_hx.data.QueryInformStatusReq
import info.cd120.module_hx.data.QueryInformStatusRes
import info.cd120.module_hx.data.RefuseAdmReq
import info.cd120.module_hx.data.ReplyEntity
import info.cd120.module_hx.data.StartAdmReq
import info.cd120.module_hx.data.StartAdmRes
import info.cd120.module_hx.data.TransferReq
import info.cd120.module_hx.data.UpdateAdmReq
import info.cd120.module_hx.data.UpdateAdmRes
import info.cd120.module_hx.data.UpdateReplyReq
import info.cd120.module_hx.data.UpdateReplyRes
import info.cd120.module_hx.data.VideoCallReq

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST("medicalRecord/findByIdDetails") fun getCase(@Body req: CaseReq): Observable<BaseResponse<CaseRes>>

    @POST("admission/docReceiveOrder") fun startAdm(@Body req: StartAdmReq): Observable<BaseResponse<StartAdmRes>>
    @POST("admission/updateFinisheAdm") fun endAdm(@Body req: EndAdmReq): Observable<BaseResponse<String>>
    @POST("admission/updateRefuseAdm") fun refuseAdm(@Body req: RefuseAdmReq): Observable<BaseResponse<Any>>

    /**
     * queryReply takes no body, and neither does BaseDataApiService.scheduleList. An unnamed post
     * with no arguments therefore runs whichever zero-parameter method reflection lists first, so
     * pass the method name to choose one.
     */
    @POST("quickReply/doctor/query") fun queryReply(): Observable<BaseResponse<List<ReplyEntity>>>
    @POST("quickReply/doctor/create") fun addReply(@Body req: AddReplyReq): Observable<BaseResponse<ReplyEntity>>
    @POST("quickReply/doctor/delete") fun deleteReply(@Body req: DeleteReplyReq): Observable<BaseResponse<DeleteReplyRes>>
    @POST("quickReply/doctor/update") fun updateReply(@Body req: UpdateReplyReq): Observable<BaseResponse<UpdateReplyRes>>

    @POST("teamprocess/transfer") fun docTransfer(@Body req: TransferReq): Observable<BaseResponse<String>>
    @POST("admprocess/consume") fun updateAdm(@Body req: UpdateAdmReq): Observable<BaseResponse<UpdateAdmRes>>

    @POST("inform/videoInterrogation") fun makeVideoCall(@Body req: VideoCallReq): Observable<BaseResponse<Any>>
    @POST("admission/infirmInformStatus") fun queryInformStatus(@Body req: QueryInformStatusReq): Observable<BaseResponse<QueryInformStatusRes>> // 返回视频通话状态

    @POST("admission/queryImAccount") fun queryImAccount(@Body req: ImAccountReq): Observable<BaseResponse<ImAccountRes>> // 返回im基本参数

    @POST("admission/queryDocAdvisoryRecord")
    fun queryAdvisoryRecord(@Body req: QueryAdvisoryRecordReq): Observable<BaseResponse<AdvisoryEntity>>

    /**
     * queryDelayInfo takes the same UpdateAdmReq body as updateAdm. An unnamed post of an
     * UpdateAdmReq matches whichever of the two reflection lists first, and only a name picks one
     * reliably.
     */
    @POST("admission/timeDelayQuery") fun queryDelayInfo(@Body req: UpdateAdmReq): Observable<BaseResponse<DocDelayEntity>>
    @POST("admission/timeDelay") fun admDelay(@Body req: AdmDelayReq): Observable<BaseResponse<Any>>

    /**
     * HttpDispatcher compares parameter classes exactly, so this must receive a
     * java.util.ArrayList instance, such as one from arrayListOf, and not another List
     * implementation.
     */
    @POST("patient/queryCardNoByIds") fun queryCard(@Body req: ArrayList<String>): Observable<BaseResponse<List<CardNoRes>>>

    @POST("admission/queryPatientImInfo") fun queryPatientImInfo(@Body req: QueryImRoomReq): Observable<BaseResponse<QueryImRoomRes>>

    companion object {

        // Calling get before init throws UninitializedPropertyAccessException instead of returning
        // null.
        private lateinit var instance: ApiService

        fun get(): ApiService {
            return instance
        }

        fun init(token: String, appCode: String) {
            // For an appCode of "abc" the base URL becomes API_HOST followed by
            // "/abc/netinquiry/". The token goes to newApiService in a map under the key
            // "accessToken".
            instance = Creator("${BuildConfig.API_HOST}/$appCode/netinquiry/").newApiService(
                hashMapOf("accessToken" to token)
            )
            // A later init call replaces both this field and the map entry, so older dispatcher
            // lookups pick up the new instance.
            HttpDispatcher.APIs[ApiService::class.java] = instance
            IMApiService.init(token, appCode)
            BaseDataApiService.init(token, appCode)
        }

    }

    /**
     * getCls supplies the interface class that ServiceCreator is parameterized with.
     */
    class Creator(baseUrl: String) : ServiceCreator<ApiService>(baseUrl) {
        override fun getCls() = ApiService::class.java
    }

}
