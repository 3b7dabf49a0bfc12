package com.telvora.plugin;

/**
 * 使用不同枚举来标识不同的节点
 *
 */
public enum PluginNode {
    /**
     * 调用透传接口
     */
    AT_CALL_EXTEND_FUNCTION,

    /**
     * valueOf() needs the exact constant name, so spellings such as BEFOER_CHANNEL_INIT must be
     * kept as written; renaming a constant breaks any lookup by its string.
     */
    ONAPPLICATION_ONCREATE, // application 的OnCreate
    /**
     * 初始化 节点
     */
    BEFORE_INIT, // 初始化 之前
    REGIST_SUCCESS, // 获取注册信息成功
    BEFOER_CHANNEL_INIT, // 初始化渠道 之前
    AFTER_INIT, // 初始化 成功之后

    /**
     * 登录节点
     */
    BEFORE_LOGIN, // 即将登录
    BEFORE_CHANNEL_LOGIN, // 渠道 即将登录
    AFTER_LOGIN, // 登录成功
    AFTER_SWITCH, // 切换用户

    /**
     * 登出节点
     */
    BEFORE_LOGOUT, // 即将登出
    BEFORE_CHANNEL_LOGOUT, // 渠道 即将登出
    AFTER_LOGOUT, // 登出成功

    /**
     * 支付节点
     */
    BEFORE_PAY, // 即将支付
    BEFOER_CHANNEL_PAY, // 渠道 即将支付
    AFTER_PAY, // 支付成功

    /**
     * 退出节点
     */
    BEFORE_EXIT, // 即将退出
    BEFORE_CHANNEL_EXIT, // 渠道 即将退出
    AFTER_EXIT, // 退出成功

    /**
     * These lifecycle-named nodes stand alone and have no before or after pair.
     */
    ON_CREATE,
    ON_START,
    ON_RESTART,
    ON_PAUSE,
    ON_RESUME,
    ON_STOP,
    ON_DESTROY,
    ON_NEW_INTENT,
    ON_ACTIVITY_RESULT,

    SET_GAME_ROLE,

}
