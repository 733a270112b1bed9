/*
 * Room type converters that store a Date as epoch-millisecond longs, the Hyt enums by their
 * constant names, and HytData as JSON text; each pair converts in one direction and back.
 */
package info.cd120.module_hx.im.db

import androidx.room.TypeConverter

import info.cd120.module_hx.im.db.entity.HytData
import info.cd120.module_hx.im.utils.JsonUtil

import java.util.Date

class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long): Date {
        return Date(value)
    }

    @TypeConverter
    fun dateToTimestamp(date: Date): Long {
        return date.time
    }

    @TypeConverter
    fun stringToMessageType(value: String): HytMessageType {
        // valueOf throws IllegalArgumentException if the stored name matches no constant, for
        // example after a constant is renamed.
        return HytMessageType.valueOf(value)
    }

    @TypeConverter
    fun fromMessageType(type: HytMessageType): String {
        return type.name
    }

    /**
     * Nullable column: a null value yields null without reaching valueOf.
     */
    @TypeConverter
    fun stringToSendStatusType(value: String?): HytSendStatusType? {
        return value?.let { HytSendStatusType.valueOf(it) }
    }

    @TypeConverter
    fun fromSendStatusType(type: HytSendStatusType?): String? {
        return type?.name
    }

    @TypeConverter
    fun stringToDirectionType(value: String?): HytDirectionType? {
        return value?.let { HytDirectionType.valueOf(it) }
    }

    @TypeConverter
    fun fromDirectionType(type: HytDirectionType?): String? {
        return type?.name
    }

    @TypeConverter
    fun stringToReadStatusType(value: String?): HytReadStatusType? {
        return value?.let { HytReadStatusType.valueOf(it) }
    }

    @TypeConverter
    fun fromReadStatusType(type: HytReadStatusType?): String? {
        return type?.name
    }

    @TypeConverter
    fun fromData(data: HytData?) = JsonUtil.gson.toJson(data)

    @TypeConverter
    fun stringToData(data: String?): HytData? {
        // Null column text yields a null HytData without calling the parser.
        return data?.let { JsonUtil.gson.fromJson(it, HytData::class.java) }
    }
}
