package info.cd120.module_hx.im.db

enum class HytMessageType {
    TEXT, //文字
    PICTURE, //图片
    SOUND, //声音
    System, //系统消息
    Case,   //病历
    Advice,  //医嘱
    Book,    //预约
    Prescribe;   //处方

    companion object {
        /**
         * Only TEXT, PICTURE and SOUND count as ordinary chat. The exhaustive when forces new
         * types to be classified here.
         */
        fun notSys(type: HytMessageType) = when (type) {
            TEXT, PICTURE, SOUND -> true
            System, Case, Advice, Book, Prescribe -> false
        }
    }
}
