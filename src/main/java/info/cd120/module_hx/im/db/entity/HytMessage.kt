package info.cd120.module_hx.im.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import info.cd120.module_hx.im.business.ListItem
import info.cd120.module_hx.im.db.HytDirectionType
import info.cd120.module_hx.im.db.HytMessageType
import info.cd120.module_hx.im.db.HytReadStatusType
import info.cd120.module_hx.im.db.HytSendStatusType
import info.cd120.module_hx.im.db.Portrait
import info.cd120.module_hx.im.utils.JsonUtil

import java.util.Date

@Entity(tableName = "message")
class HytMessage(@PrimaryKey var id: String) : ListItem {

    /**
     * The column is conversion_id, so raw SQL must use that name, not the property name.
     */
    @ColumnInfo(name = "conversion_id")
    var conversionId: Int = 0
    var subId: String? = null
    var sender: String? = null
    var receiver: String? = null
    var date: Date? = null
    var body: String? = null
    var path: String? = null
    var url: String? = null
    var sendStatus: HytSendStatusType? = null
    var messageType: HytMessageType? = null
    var direction: HytDirectionType? = null
    var readStatus: HytReadStatusType? = null
    var data: HytData? = null
    var duration: Int = 0
    /**
     * These three fields are not stored and hold their defaults after a read.
     */
    @Ignore
    var name: String? = ""
    @Ignore
    var img: String? = ""
    @Ignore
    var portrait = Portrait.Default

    /**
     * Messages without a date sort as time 0, ahead of all dated ones.
     */
    override fun timeForOrder(): Long {
        return date?.time ?: 0L
    }

    override fun toString(): String = JsonUtil.gson.toJson(this)
}
