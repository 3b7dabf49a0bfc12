/*
 * Attaches and detaches ISkinUpdate observers and notifies them of skin updates.
 */
package com.telvora.skin.manager.listener;

/**
 * 皮肤资源加载器接口
 *
 */
public interface ISkinLoader {

    void attach(ISkinUpdate observer);

    void detach(ISkinUpdate observer);

    void notifySkinUpdate();

}
