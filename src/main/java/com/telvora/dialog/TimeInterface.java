/*
 * Callbacks that report a current time value for a view and signal the end with its dialog.
 */
package com.telvora.dialog;

import android.app.Dialog;
import android.view.View;

public interface TimeInterface {
    public void onTime(View view, int currentTime);
    public  void onEnd(Dialog dialog);
}
