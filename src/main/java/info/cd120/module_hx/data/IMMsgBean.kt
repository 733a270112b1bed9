package info.cd120.module_hx.data

/**
 * A message record from the IM server; sendTime is a date string.
 */
data class IMMsgBean(
    val msgId: String,
    val sender: String,
    val groupId: String?,
    val receiver: String?,
    val appointmentId: String?,
    val sendTime: String,
    val msgType: String,
    val msgContent: String?,
    val fileUrl: String?
)
