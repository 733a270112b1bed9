package info.cd120.module_hx.im.utils

import com.google.gson.Gson

/**
 * Gson全局单例对象
 */
object JsonUtil{
    /**
     * Gson全局单例对象，用于泛型转换
     * val beanList : List<SpaceImgMessage> = JsonUtil.gson.fromJson(list, object : TypeToken<List<SpaceImgMessage>>() {}.type)
     */
    val gson : Gson by lazy {
        // Built on first access; by default, lazy creates one instance even if the first accesses
        // come from several threads.
        Gson()
    }
}
