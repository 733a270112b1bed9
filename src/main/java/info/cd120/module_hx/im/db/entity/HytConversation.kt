package info.cd120.module_hx.im.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "conversation")
data class HytConversation(val identifier: String, val peer: String) {

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var draft: String? = ""

    /**
     * Equality uses only identifier and peer, matching the data class hashCode. (a, b) is not
     * equal to (b, a), although the DAO treats them as one conversation.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is HytConversation) {
            return false
        }
        return identifier == other.identifier && peer == other.peer
    }
}
