/*
 * Turns loosely typed request objects into service calls and delivers the results on an in-memory
 * event bus. A post builds a Request with an optional name and flags. call then finds a matching
 * method on the registered service interfaces by reflection, and flatMap subscribes to the
 * returned Observable, drives the DataObserver's loading and error UI, and pushes successful
 * payloads to mBus. Callers listen with of(type), which filters the bus by class. The services
 * must have run init first, or invoke fails, its exception is printed and nothing is dispatched.
 */
package info.cd120.module_hx.api

import android.annotation.SuppressLint

import info.cd120.module_hx.data.BaseResponse
import info.cd120.module_hx.data.NullResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class HttpDispatcher(private val mObserver: DataObserver) {

    /**
     * PublishSubject does not replay, so a listener subscribed after a response arrives never sees
     * it. toSerialized makes concurrent dispatch calls emit one at a time.
     */
    private val mBus by lazy {
        PublishSubject.create<Any>().toSerialized()
    }

    fun dispatch(obj: Any) {
        mBus.onNext(obj)
    }

    /**
     * ofType also passes subclasses of tClass. For example, of(NullResponse::class.java) receives
     * the items sent for responses whose data was empty.
     */
    fun <T> of(tClass: Class<T>): Observable<T> {
        return mBus.ofType(tClass)
    }

    fun post(vararg reqs: Any) {
        val req = Request()
        call(req, *reqs)
    }

    fun post(name: String, vararg reqs: Any) {
        val req = Request().setName(name)
        call(req, *reqs)
    }

    /**
     * A boring request dispatches the whole BaseResponse rather than its data, so listeners
     * subscribe to BaseResponse and tell results apart by reqName.
     */
    fun boringPost(name: String, vararg reqs: Any) {
        val req = Request().setName(name).boring()
        call(req, *reqs)
    }

    fun boringPost(vararg reqs: Any) {
        val req = Request().boring()
        call(req, *reqs)
    }

    /**
     * A silent request shows no loading indicator and no error dialog, so its failures produce
     * nothing on the bus or screen. The token dialog is the one exception.
     */
    fun silencePost(vararg reqs: Any) {
        val req = Request().silence()
        call(req, *reqs)
    }

    fun silencePost(name: String, vararg reqs: Any) {
        val req = Request().setName(name).silence()
        call(req, *reqs)
    }

    // Finds the first API method matching the request name (any name if empty) whose
    // parameter classes equal the argument classes, invokes it and stops.
    private fun call(req: Request, vararg reqs: Any) {
        val name = req.name
        APIClasses.forEach {
            for (method in it.methods) {
                if (name.isEmpty() || name == method.name) {
                    val types = method.parameterTypes
                    if (types.size == reqs.size) {
                        // The class check is exact equality, so a subclass argument or a primitive
                        // parameter type never matches.
                        if (types.indices.all { index -> types[index] == reqs[index].javaClass }) {
                            try {
                                val serviceApi = APIs[it]
                                @Suppress("UNCHECKED_CAST")
                                val observable = method.invoke(serviceApi, *reqs) as Observable<out BaseResponse<*>>
                                flatMap(req, observable)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // The search returns after the first matching method even when invoke
                            // threw, so no later candidate is tried.
                            return
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun flatMap(req: Request, observable: Observable<out BaseResponse<*>>) {
        // The upstream request runs on the io thread, set by the first subscribeOn. The second
        // subscribeOn sits below doOnSubscribe, so showLoading runs on the main thread.
        observable
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                if (!req.silence) {
                    mObserver.showLoading()
                }
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The request name is stamped onto the response so boring listeners can identify
                // it.
                it.reqName = req.name
                if (!req.silence) mObserver.hideLoading()
                // The token check comes before the code check and ignores silence, so an expired
                // token always shows the login dialog and nothing is dispatched.
                if (it.errCode == "1110001") {
                    mObserver.tokenError()
                    return@subscribe
                }
                if (it.code == "1") {
                    if (req.boring) {
                        dispatch(it)
                    } else {
                        // RxJava forbids null items, so an empty data field is dispatched as a
                        // NullResponse carrying the request name.
                        dispatch(it.data ?: NullResponse(req.name))
                    }
                } else {
                    if (!req.silence) {
                        mObserver.showError(it.msg)
                    }
                }
            }, {
                // Transport or parsing failures land here, and silent requests swallow them
                // entirely.
                if (!req.silence) {
                    mObserver.hideLoading()
                    mObserver.showError("连接服务器失败")
                }
            })
    }

    /**
     * By default a Request has an empty name, which matches any method name, and is neither boring
     * nor silent. The setters return this so the flags can be chained.
     */
    class Request {
        var name: String = ""
        var boring: Boolean = false
        var silence: Boolean = false

        fun setName(name: String): Request {
            this.name = name
            return this
        }

        fun boring(): Request {
            this.boring = true
            return this
        }

        fun silence(): Request {
            this.silence = true
            return this
        }

    }

    companion object {
        /**
         * The search order is ApiService, then IMApiService, then BaseDataApiService, and the
         * first matching method wins.
         */
        private val APIClasses = arrayOf<Class<out Any>>(
            ApiService::class.java,
            IMApiService::class.java,
            BaseDataApiService::class.java
        )

        /**
         * Maps each interface class to the instance that the service's init registered. call reads
         * it to get the receiver for method.invoke.
         */
        val APIs by lazy {
            mutableMapOf<Class<out Any>, Any>()
        }
    }

}
