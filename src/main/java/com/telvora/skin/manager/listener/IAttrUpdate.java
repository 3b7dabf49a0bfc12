/*
 * Callback that applies one resolved TypedValue to a view.
 */
package com.telvora.skin.manager.listener;

import android.util.TypedValue;
import android.view.View;

/**
 * AttributeSet遍历监听
 *
 */
public interface IAttrUpdate {
    void apply(View view, TypedValue typedValue);
}
