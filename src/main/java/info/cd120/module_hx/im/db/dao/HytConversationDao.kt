package info.cd120.module_hx.im.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import info.cd120.module_hx.im.db.HytDatabase
import info.cd120.module_hx.im.db.entity.HytConversation

@Dao
interface HytConversationDao {

    companion object {
        fun checkConversation(sender: String, receiver: String): Int {
            val dao = HytDatabase.get().conversationDao()
            var conversationId = dao.getId(sender, receiver)
            if (conversationId == 0L) {
                conversationId = dao.insert(HytConversation(sender, receiver))
            }
            // The insert rowid is narrowed to Int.
            return conversationId.toInt()
        }
    }

    /**
     * Matches both orderings, so (a, b) and (b, a) resolve to one row.
     */
    @Query("SELECT id from conversation where (identifier = :identifier and peer = :peer) or (identifier = :peer and peer = :identifier)")
    fun getId(identifier: String, peer: String): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(conversation: HytConversation): Long

    @Query("DELETE from conversation")
    fun deleteData()

    @Query("SELECT draft from conversation where (identifier = :identifier and peer = :peer) or (identifier = :peer and peer = :identifier)")
    fun getDraft(identifier: String, peer: String): String?

    @Query("UPDATE conversation set draft = :draft where (identifier = :identifier and peer = :peer) or (identifier = :peer and peer = :identifier)")
    fun saveDraft(identifier: String, peer: String, draft: String?)
}
