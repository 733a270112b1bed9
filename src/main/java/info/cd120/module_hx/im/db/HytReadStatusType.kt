package info.cd120.module_hx.im.db

/**
 * Read state: None means not yet read, Had means read.
 */
enum class HytReadStatusType {
    None, //没读取的
    Had     //已读取的
}
