/*
 * Callback with one method, onConfirm, which takes no arguments.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device;

public interface LimitDialogCallback {

    void onConfirm();

}
