/*
 * Callbacks PhoneNumberDialog makes on OK and on a country-code tap.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

public interface PhoneNumberDialogListener {

    void onConfirm();
    void onCountryCodeClick();
}
