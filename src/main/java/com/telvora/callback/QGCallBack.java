package com.telvora.callback;

/**
 * Result of one SDK call (init, login, pay, a status check): success, or failure with a reason.
 */
public interface QGCallBack {
    void onSuccess();

    void onFailed(String reason);
}
