/*
 * Callback that hands a date-setting view together with its PopupWindow host.
 */
package com.telvora.dialog;

import android.view.View;
import android.widget.PopupWindow;

public interface DialogPopuSetDateInterface {
    void setDate(View view, PopupWindow popupWindow);
}
