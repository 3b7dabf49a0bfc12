/*
 * Callback that hands a date-setting view together with its hosting DialogFragment.
 */
package com.telvora.dialog;

import android.app.DialogFragment;
import android.view.View;

public interface DialogBottomSetDateInterface {
    void setDate(View view, DialogFragment popupWindow);
}
