/*
 * Callback that reports whether a dialog is currently showing.
 */
package com.telvora.dialog;

public interface DialogShowingInterface {
    void setShowing(boolean showing);
}
