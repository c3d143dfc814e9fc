/*
 * Asks the user for a phone number in a dialog with separate country-code and number fields, built
 * on CustomAlertBuilder. newInstance stores the title, country and phone in the fragment
 * arguments, and onCreateDialog reads them back to fill the fields and set the title. The listener
 * comes from the host activity when it implements PhoneNumberDialogListener, or is assigned to the
 * public field. It hears about a country-code tap and about OK, and can read the entered number
 * through getPhoneNumber. The shown flag turns show into a no-op until the dialog has been
 * dismissed.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomAlertBuilder;

public final class PhoneNumberDialog extends DialogFragment {

    /**
     * Set by show and cleared in onDismiss; while it is true, further show calls return at once,
     * so repeated triggers cannot stack copies of the dialog.
     */
    private boolean shown = false;

    private EditText countryCodeField;
    EditText phoneNumberField;

    private int titleId = -1;
    private String country;
    private String phone;

    public PhoneNumberDialogListener listener = null;

    public static PhoneNumberDialog newInstance(int titleResId, String country, String phone) {

        Bundle args = new Bundle();
        // A title of -1 is replaced by the default phone-number label, so a dialog made here never
        // stores -1 as its title.
        args.putInt("titleId", titleResId != -1 ? titleResId : R.string.lbl_enter_phone_number);
        args.putString("country", country);
        args.putString("phone", phone);

        PhoneNumberDialog fragment = new PhoneNumberDialog();
        fragment.setArguments(args);

        return fragment;
    }

    public String getPhoneNumber() {

        // Before onCreateDialog has bound the field this returns an empty result rather than
        // failing. Afterwards it gives the field's current text, so a listener can read it in
        // onConfirm, which runs before the dialog is dismissed.
        return phoneNumberField != null ? phoneNumberField.getText().toString() : "";
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // An activity that does not implement the interface leaves the field unchanged, so a
        // listener assigned directly is kept.
        if (activity instanceof PhoneNumberDialogListener)
            this.listener = (PhoneNumberDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_phonenumber, null);

        countryCodeField = (EditText) view.findViewById(R.id.et_country_code);
        phoneNumberField = (EditText) view.findViewById(R.id.et_phone_number);

        titleId = getArguments().getInt("titleId");
        country = getArguments().getString("country");
        phone = getArguments().getString("phone");

        phoneNumberField.setText(phone);
        countryCodeField.setText(country);
        countryCodeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the country code hands control to the listener, if one is set, and closes
                // this dialog.
                if (listener != null)
                    listener.onCountryCodeClick();
                PhoneNumberDialog.this.dismiss();
            }
        });

        CustomAlertBuilder builder = new CustomAlertBuilder(getActivity());

        if (titleId != -1)
            builder.setTitleResId(titleId);

        builder.setTitleColor(getActivity().getResources().getColor(R.color.dt_red));
        builder.setTitleDividerColor(getActivity().getResources().getColor(R.color.dt_red));

        builder.setCustomView(view);
        builder.setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The listener is told before the dismiss, while the fields still hold the entered
                // text.
                if (listener != null)
                    listener.onConfirm();

                dialog.dismiss();
            }
        });

        // Cancel makes no listener call, so only OK reports a confirmation.
        builder.setNegativeButton(R.string.lbl_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Clearing the flag here lets the next show call go through.
        shown = false;

        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        if (shown)
            return;

        super.show(manager, tag);
        shown = true;
    }
}
