/*
 * Builds Retrofit services from one recipe: an OkHttp client that stamps fixed headers on each
 * request, RxJava2 Observable return types and Gson bodies. Subclasses only name the interface
 * through getCls().
 */
package info.cd120.module_hx.api

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds a Retrofit service of getCls() under baseUrl; the given headers go with every request.
 */
abstract class ServiceCreator<T>(private val baseUrl: String) {

    abstract fun getCls(): Class<T>

    fun newApiService(headers: Map<String, String>): T {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                // header() replaces any value the request already has for that name rather than
                // adding a second one.
                headers.forEach { (name, value) -> builder.header(name, value) }
                chain.proceed(builder.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(getCls())
    }
}
