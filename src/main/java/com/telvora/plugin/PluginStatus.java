/*
 * Lists callback result states for init, login, register, logout, pay and exit, plus application
 * onCreate.
 */
package com.telvora.plugin;

/**
 * 插件回调状态 插件必须能根据不同枚举进行不同处理
 *
 */
public enum PluginStatus {

    ONAPPLICATION_ONCREATE, // application 的OnCreate
    INIT_SUCCESS,
    INIT_FAILED,
    LOGIN_SUCCESS,
    LOGIN_CANCEL,
    LOGIN_FAILED,
    REGIST_SUCCESS,
    LOGOUT_SUCCESS,
    LOGOUT_FAILED,
    PAY_SUCCESS,
    PAY_CANCEL,
    PAY_FAILED,
    EXIT_SUCCESS,
    EXIT_FAILED,

}
