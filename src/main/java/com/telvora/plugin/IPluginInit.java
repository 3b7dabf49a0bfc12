package com.telvora.plugin;

/**
 * 查找默认插件接口
 */
public interface IPluginInit {
    /**
     * 向 pluginmanager 添加插件
     * @param pluginManager
     */
    public void registerPlugins(PluginManager pluginManager);
}
