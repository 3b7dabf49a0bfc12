package com.telvora.plugin;

/**
 * 插件统一接口 所有插件需要实现此接口
 */
public interface IPlugin {

    /**
     * 回调插件 不同状态回调不同参数列表
     *
     * @param objects
     */
    public  void callPlugin(Object... objects);
}
