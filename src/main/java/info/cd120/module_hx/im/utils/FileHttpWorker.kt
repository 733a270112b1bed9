package info.cd120.module_hx.im.utils

import info.cd120.module_hx.BuildConfig
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Uploads chat files to the file store and downloads them. Upload: PUT
 * {API_HOST}/files/{userId}/{fileName} with the file's bytes, answered by
 * {"code":"1","msg":"","data":"<download url>"}; download: GET of that url. Callbacks of the async
 * calls run on the main thread.
 */
object FileHttpWorker {

    class PutInfo(val path: String, val userId: String?)

    /**
     * retry is the caller's budget of attempts: each get() call makes one attempt, and a caller
     * that retries counts it down (see TXMsgListener.downloadFile).
     */
    class GetInfo(val url: String, val path: String, var retry: Int = 3)

    private val client by lazy { OkHttpClient() }

    /** Uploads on the calling thread; returns the download url, or "" on any failure. */
    fun syncPut(info: PutInfo): String {
        return try {
            val file = File(info.path)
            val url = HttpUrl.get(BuildConfig.API_HOST).newBuilder()
                .addPathSegment("files").addPathSegment(info.userId.toString()).addPathSegment(file.name)
                .build()
            val request = Request.Builder().url(url)
                .put(RequestBody.create(MediaType.get("application/octet-stream"), file)).build()
            client.newCall(request).execute().use { response ->
                val json = JSONObject(response.body()!!.string())
                if (json.optString("code") == "1") json.optString("data") else ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    fun asyncPut(info: PutInfo, success: (String) -> Unit, fail: () -> Unit) {
        Single.fromCallable { syncPut(info) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ url -> if (url.isNotEmpty()) success(url) else fail() }, { fail() })
    }

    /** One download attempt of info.url into info.path; success gets the path. */
    fun get(info: GetInfo, success: (String) -> Unit, error: (() -> Unit)?) {
        Single.fromCallable {
            val request = Request.Builder().url(info.url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException()
                response.body()!!.byteStream().use { input -> File(info.path).outputStream().use { input.copyTo(it) } }
            }
            info.path
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success(it) }, { error?.invoke() })
    }
}
