package info.cd120.module_hx.im.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Display size in px of a picture message, one row per message id.
 */
@Entity(tableName = "image_info")
class HytImageInfo {
    @PrimaryKey
    var msgId: String = ""
    var width: Int = 0
    var height: Int = 0
}
