/*
 * Reports the start, success or failure of loading skin resources.
 */
package com.telvora.skin.manager.listener;

/**
 * 换肤加载资源全局监听
 *
 */
public interface ILoaderListener {

    void onStart();
    void onSuccess();
    void onFailed();

}
