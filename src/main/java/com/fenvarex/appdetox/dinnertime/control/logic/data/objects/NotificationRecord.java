package com.fenvarex.appdetox.dinnertime.control.logic.data.objects;

/**
 * Account fields copied from the given AccountInfo, plus read and dismissed flags.
 */
public final class NotificationRecord extends AccountInfo {

    public boolean read;
    private boolean dismissed;

    public NotificationRecord(AccountInfo accountInfo, boolean read, boolean dismissed) {
        super(accountInfo);

        this.read = read;
        this.dismissed = dismissed;
    }
}
