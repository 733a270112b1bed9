package info.cd120.module_hx.im.db

/**
 * Delivery state of a message: succeeded, still in progress, or failed.
 */
enum class HytSendStatusType {
    Success, //发送成功
    Sending, //发送中
    Fail     //发送失败
}
