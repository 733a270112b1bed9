package info.cd120.module_hx.im.other;

/**
 * 聊天界面展示类型
 */

public enum ChatType {

    /**
     * 一对一聊天
     */
    C2C,

    /**
     * 群聊
     */
    Group
}
