/*
 * Callback that hands a date-setting view together with its plain Dialog.
 */
package com.telvora.dialog;

import android.app.Dialog;
import android.view.View;

public interface DialogSetDateInterface {
    void setDate(View view, Dialog dialog);
}
