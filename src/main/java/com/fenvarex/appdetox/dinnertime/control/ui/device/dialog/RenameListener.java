package com.fenvarex.appdetox.dinnertime.control.ui.device.dialog;

import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;

/**
 * Listener interface notified when a new name has been chosen for a device
 * 
 */
public interface RenameListener {
    /**
     * Called only with a nonempty name that differs from device.name.
     */
    void onNameChosen(BaseDevice device, String newName);
}
