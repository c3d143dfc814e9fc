package com.fenvarex.appdetox.dinnertime.control.logic.data.objects;

/**
 * Account fields copied from the given AccountInfo, plus the linked and linker flags.
 */
public final class NotificationRecord extends AccountInfo {

    public boolean linked;
    private boolean linker;

    public NotificationRecord(AccountInfo accountInfo, boolean linked, boolean linker) {
        super(accountInfo);

        this.linked = linked;
        this.linker = linker;
    }
}
