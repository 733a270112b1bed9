package info.cd120.module_hx.data

/**
 * The var fields feed equals and hashCode, so changing them after use as a map or set key breaks
 * lookups. Defaulted fields sit among required ones, so callers should pass named arguments.
 */
data class CaseRes(
    var startTime: Long = 0,
    var endTime: Long = 0,
    var nowTime: Long = 0,

    var patientName: String?, // 名字
    val patientImageUrl: String?,//就诊人头像
    val organId: String?,//就诊院id
    val patientId: String?,//就诊人id
    val userId: String?,//资源医院id
    val doctorId: String?,//资源医生id
    val medicalRecord: List<MedicalRecord>? = null,//病历
    val totalCount: Int,//咨询总次数
    val docType: Int,//医生职称

    val admAction: AdmAction,//阶段类型
    val teamChatLiat: List<TeamMember>? = null,//聊天列表
    val teamAdmProcess: List<TransferRecord>? = null,//转诊列表
    val doctorPortrait: String? = null,//资源医生头像
    val doctorName: String? = null,//资源医生名称

    val servType: Int,//服务类型
    val totalNum: Int,//总申请次数
    val currentNum: Int,//剩余申请次数
    val teamDescription:String?  = "",//群描述字段用于聊天内容
    var patientInfo: PatientInfo? = null, //传递PatientInfo做展示
    val teamId: String? = null //团队id
)
