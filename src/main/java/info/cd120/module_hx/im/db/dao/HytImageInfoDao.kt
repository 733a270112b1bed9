package info.cd120.module_hx.im.db.dao

import android.graphics.BitmapFactory

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import info.cd120.module_hx.im.db.entity.HytImageInfo
import info.cd120.module_hx.im.utils.UiUtil

@Dao
interface HytImageInfoDao {

    companion object {
        /**
         * Only reads bounds. Each side is capped on its own, so with caps of 600 and 690 px a
         * 1000x500 image gives 600x500.
         */
        fun getImageInfo(path: String, msgId: String): HytImageInfo {
            val option = BitmapFactory.Options()
            //设置为true,表示解析Bitmap对象，该对象不占内存
            option.inJustDecodeBounds = true
            // If the file cannot be decoded, outWidth and outHeight are -1 and pass through the
            // caps unchanged.
            BitmapFactory.decodeFile(path, option)

            val width: Int
            val height: Int
            val maxWidth = UiUtil.dpToPx(200f)
            val maxHeight = UiUtil.dpToPx(230f)
            // Clamp each dimension to its maximum display size
            width = if (option.outWidth > maxWidth) maxWidth else option.outWidth
            height = if (option.outHeight > maxHeight) maxHeight else option.outHeight

            option.inJustDecodeBounds = false

            val imageInfo = HytImageInfo()
            imageInfo.msgId = msgId
            imageInfo.width = width
            imageInfo.height = height

            return imageInfo
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(info: HytImageInfo): Long

    @Query("SELECT * from image_info where msgId=:msgId")
    fun query(msgId: String): HytImageInfo

    @Query("DELETE from image_info")
    fun deleteData()
}
