/*
 * Defines the Room database that holds conversations, messages and image info, using the
 * Converters type converters, and keeps one shared instance in its companion. init builds that
 * instance, get returns it, and the DAO accessors all go through get.
 */
package info.cd120.module_hx.im.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import info.cd120.module_hx.im.db.dao.HytConversationDao
import info.cd120.module_hx.im.db.dao.HytImageInfoDao
import info.cd120.module_hx.im.db.dao.HytMessageDao
import info.cd120.module_hx.im.db.entity.HytConversation
import info.cd120.module_hx.im.db.entity.HytImageInfo
import info.cd120.module_hx.im.db.entity.HytMessage

@Database(
    entities = [HytConversation::class, HytMessage::class, HytImageInfo::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(value = [Converters::class])
abstract class HytDatabase : RoomDatabase() {

    abstract fun conversationDao(): HytConversationDao

    abstract fun messageDao(): HytMessageDao

    abstract fun imageInfoDao(): HytImageInfoDao

    companion object {
        private var database: HytDatabase? = null
        fun init(context: Context) {
            // Uses the application context so the instance does not hold an Activity.
            // allowMainThreadQueries lets DAO calls run on the main thread as well as through
            // DbWorker.
            if (database == null) synchronized(HytDatabase::class) {
                database = Room
                    .databaseBuilder(
                        context.applicationContext,
                        HytDatabase::class.java,
                        "info.cd120.module_hx_im.db"
                    )
                    .allowMainThreadQueries()
                    .build()
            }
        }

        /**
         * Throws if init has not been called.
         */
        fun get() = database!!

        fun getMessageDao() = get().messageDao()

        val conversationDao get() = get().conversationDao()

        fun getImageInfoDao() = get().imageInfoDao()
    }
}
