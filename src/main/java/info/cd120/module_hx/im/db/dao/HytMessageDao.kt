package info.cd120.module_hx.im.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.db.entity.HytMessage

import java.util.Date

@Dao
interface HytMessageDao {

    companion object {
        /**
         * Marks every message under admId as read. The unread count is fetched and discarded.
         */
        fun setRead(admId: String) {
            val messageDao = HytDatabase.getMessageDao()
            messageDao.getUnreadAmount(admId)
            messageDao.setRead(admId)
        }

        fun getAllUnread(): HashMap<String,Int> {
            val dao = HytDatabase.getMessageDao()
            val map = HashMap<String,Int>()
            dao.getAllSubId().forEach {
                map[it] = dao.getUnreadAmount(it)
            }
            return map
        }

        /**
         * Values are epoch milliseconds as Double. A subId whose messages all lack a date is left
         * out.
         */
        fun getAllLatestTime(): HashMap<String, Double> {
            val dao = HytDatabase.getMessageDao()
            val map = HashMap<String, Double>()
            dao.getAllSubId().forEach {
                val date = dao.getLatestTime(it)
                if (date != null) {
                    map[it] = date.time.toDouble()
                }
            }
            return map
        }

        fun checkExist(id: String): Boolean {
            val dao = HytDatabase.getMessageDao()
            return dao.checkExist(id) > 0
        }


    }

    @Query("SELECT * from message")
    fun getAll(): List<HytMessage>

    @Query("SELECT DISTINCT subId from message")
    fun getAllSubId(): List<String>

    @Query("SELECT * from message where id=:id")
    fun getMessage(id: String): HytMessage?

    @Query("SELECT count(*) from message where id=:id")
    fun checkExist(id: String): Int

    /**
     * Compares against the stored text 'None'. setRead writes 'Had'.
     */
    @Query("SELECT count(*) from message where subId = :subId and readStatus = 'None'")
    fun getUnreadAmount(subId: String): Int

    @Query("SELECT date from message where subId=:subId order by date desc limit 1")
    fun getLatestTime(subId: String): Date?

    @Query("SELECT count(*) from message where subId = :subId")
    fun getSubAmount(subId: String): Int

    /**
     * Returns the last amount rows before offset in ascending order. For 50 earlier rows and
     * amount 20, it skips 30 and returns rows 31 to 50. With fewer rows than amount the offset is
     * negative, which SQLite treats as 0.
     */
    @Query("SELECT * from message where subId in (:subIds) and date < :offset order by date asc limit :amount offset (SELECT count(*) FROM message where subId in (:subIds) and date < :offset) - :amount")
    fun getPreviousMessages(subIds: List<String>, amount: Int, offset: Long): List<HytMessage>

    /**
     * Same paging without a date bound, giving the newest amount messages.
     */
    @Query("SELECT * from message where subId in (:subIds) order by date asc limit :amount offset (SELECT count(*) FROM message where subId in (:subIds)) - :amount")
    fun getPreviousMessages(subIds: List<String>, amount: Int): List<HytMessage>

    @Query("SELECT * from message where messageType='PICTURE'")
    fun getImageMessage(): List<HytMessage>

    @Query("UPDATE message set readStatus='Had' where subId=:subId")
    fun setRead(subId: String)

    @Query("SELECT date from message where receiver=:receiver order by date desc limit 1")
    fun findLatestReceivedMsgDate(receiver: String): Date?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(message: HytMessage): Long

    /**
     * With IGNORE, a message whose id already exists is left unchanged and its slot returns -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertList(vararg messages: HytMessage): Array<Long>

    @Update
    fun update(vararg messages: HytMessage)

    @Query("SELECT count(*) from message where receiver=:receiver and readStatus = 'None'")
    fun getAllUnreadCount(receiver: String): Int
}
