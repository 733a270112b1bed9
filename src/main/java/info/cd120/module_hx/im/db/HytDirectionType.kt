package info.cd120.module_hx.im.db

/**
 * Whether a message was sent or received on this side.
 */
enum class HytDirectionType {
    Send, //发送方
    Receive   //接收方
}
