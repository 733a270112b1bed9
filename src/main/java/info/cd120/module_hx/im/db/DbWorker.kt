/*
 * Runs Room DAO operations asynchronously and hands the results back through optional callbacks.
 * Each method wraps one DAO call in an RxJava Single that works on the io scheduler and delivers
 * on the Android main thread, so success and error callbacks run on the UI thread. Every method
 * reaches the database through HytDatabase.get(), so HytDatabase.init must run first; otherwise
 * get() throws inside the Single and the failure goes to the error callback. A null callback means
 * that outcome is dropped.
 */
package info.cd120.module_hx.im.db

import info.cd120.module_hx.im.db.entity.HytConversation
import info.cd120.module_hx.im.db.entity.HytImageInfo
import info.cd120.module_hx.im.db.entity.HytMessage
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

object DbWorker {
    fun insertMessage(
        message: HytMessage,
        success: ((Long) -> Unit)? = null,
        error: ((Throwable) -> Unit)? = null
    ) {
        // The subscription is not kept, so the caller cannot cancel it. The id passed to success
        // is whatever the DAO insert returns.
        Single.create<Long> { emitter ->
            val db = HytDatabase.get()
            val id = db.messageDao().insert(message)
            emitter.onSuccess(id)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success?.invoke(it)
            }, { error?.invoke(it) })
    }

    fun insertImageInfo(
        imageInfo: HytImageInfo,
        success: ((Long) -> Unit)? = null,
        error: ((Throwable) -> Unit)? = null,
    ) {
        Single.create<Long> { emitter ->
            val db = HytDatabase.get()
            val id = db.imageInfoDao().insert(imageInfo)
            emitter.onSuccess(id)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success?.invoke(it) }, { error?.invoke(it) })
    }


    fun getImageInfo(
        msgId: String,
        success: ((HytImageInfo) -> Unit)? = null,
        error: ((Throwable) -> Unit)? = null
    ) {
        Single.create<HytImageInfo> { emitter ->
            val dao = HytDatabase.get().imageInfoDao()
            val info = dao.query(msgId)
            emitter.onSuccess(info)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success?.invoke(it)
            }, { error?.invoke(it) })
    }

    /**
     * Only a HytMessage is written. Any other value of T goes to the error callback as an
     * Exception with the message "Type error!". Success gets no argument.
     */
    fun <T> update(data: T, success: (() -> Unit)? = null, error: ((Throwable) -> Unit)? = null) {
        Single
            .create<Unit?> { emitter ->
                val db = HytDatabase.get()
                if (data is HytMessage) {
                    db.messageDao().update(data)
                    emitter.onSuccess(Unit)
                } else emitter.onError(Exception("Type error!"))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success?.invoke() }, { error?.invoke(it) })
    }

    fun getConversationId(
        conversation: HytConversation,
        success: ((Long) -> Unit)? = null,
        error: ((Throwable) -> Unit)? = null
    ) {
        // Looks up the conversation by identifier and peer, and treats a result of 0 as no stored
        // row, so the conversation is inserted and its new id is emitted instead. For example, the
        // first call for a peer inserts a row and returns its new id, and later calls return that
        // same id.
        Single.create<Long> { emitter ->
            val dao = HytDatabase.get().conversationDao()
            var id = dao.getId(conversation.identifier, conversation.peer)
            if (id == 0L) {
                id = dao.insert(conversation)
            }
            emitter.onSuccess(id)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BiConsumer { id, throwable ->
                // id is null when the query failed
                if (id != null) success?.invoke(id)
                throwable?.let {
                    error?.invoke(it)
                }
            })
    }
}
