/*
 * Stand-in for the QQ share SDK's result listener (the QQ app cannot be had here).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
