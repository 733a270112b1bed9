/*
 * Retrofit API for the IM server's message records. init builds the single instance, and get()
 * reads it back.
 */
package info.cd120.module_hx.api

import info.cd120.module_hx.BuildConfig
import info.cd120.module_hx.data.BaseResponse
import info.cd120.module_hx.data.GetIMRecord
import info.cd120.module_hx.data.IMMsgBean
import info.cd120.module_hx.data.SyncOfflineMsgReq

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The IM server's records: offline messages since the latest one stored, and a consultation's
 * history. Started by ApiService.init with the same token and appCode.
 */
interface IMApiService {

    @POST("msg/syncOffline") fun syncIMMsg(@Body req: SyncOfflineMsgReq): Observable<BaseResponse<List<IMMsgBean>>>
    @POST("msg/record") fun getIMRecord(@Body req: GetIMRecord): Observable<BaseResponse<List<IMMsgBean>>>

    companion object {
        private lateinit var instance: IMApiService

        fun get(): IMApiService {
            return instance
        }

        fun init(token: String, appCode: String) {
            instance = Creator("${BuildConfig.API_HOST}/$appCode/im/").newApiService(
                hashMapOf("accessToken" to token)
            )
            // The instance is also stored in HttpDispatcher.APIs under its class, and calling init
            // again replaces it in both places.
            HttpDispatcher.APIs[IMApiService::class.java] = instance
        }
    }

    class Creator(baseUrl: String) : ServiceCreator<IMApiService>(baseUrl) {
        override fun getCls() = IMApiService::class.java
    }
}
