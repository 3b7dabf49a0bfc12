/*
 * Observer hook, as attached to ISkinLoader, for reacting to theme updates.
 */
package com.telvora.skin.manager.listener;

/**
 * 换肤加载监听
 *
 */
public interface ISkinUpdate {

    void onThemeUpdate();

}
