/*
 * A mutable holder that pairs a phone number with a device uid and the owner's names. The
 * constructor sets all four public fields and checks none of them.
 */
package com.fenvarex.appdetox.dinnertime.control.logic.net.http.account;

/**
 * What a phone is registered with: its number, the device uid, and the owner's names.
 */
public final class PhoneDetails {
    public String phoneNumber;
    public String deviceUid;
    public String firstName;
    public String lastName;

    public PhoneDetails(String phoneNumber, String deviceUid, String firstName, String lastName) {
        this.phoneNumber = phoneNumber;
        this.deviceUid = deviceUid;
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
