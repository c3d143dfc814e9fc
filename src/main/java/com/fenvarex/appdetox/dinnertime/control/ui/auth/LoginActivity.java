/*
 * Handles parent login by phone number. A dialog, opened by openPhoneNumberDialog or by a
 * "reset-phone-uid" deep link, is prefilled with a number. onConfirm formats the entry for the
 * current region and either logs in or, when the link supplied a reset token, resets the phone uid
 * with that token. Picking a country starts ChooseCountryAlert; its result updates the region and
 * label and reopens the dialog. The region, the raw and typed numbers, the reset token and the
 * country label are kept in the saved-state bundle, and onPause captures and dismisses a visible
 * dialog.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.ui.BaseActivity;
import com.fenvarex.appdetox.dinnertime.control.ui.misc.ChooseCountryAlert;
import com.fenvarex.appdetox.dinnertime.control.util.CountryDialCodes;

import java.util.List;
import java.util.Locale;

/**
 * Login screen: signs up through the tutorial or logs in with a phone
 * number entered in a dialog.
 */
public class LoginActivity extends BaseActivity implements PhoneNumberDialogListener {

  private static final String TAG = LoginActivity.class.getSimpleName();

  private PhoneNumberDialog phoneDialog;
  /**
   * enteredPhoneNumber keeps the text typed in the dialog across pause and recreation. countryLabel
   * holds the country label, in the form "Country (+code)".
   */
  private String enteredPhoneNumber = "", countryLabel;
  /**
   * Stays "US" until onCreate reads the SIM country or saved state.
   */
  private String region = "US";
  /**
   * A non-null resetToken makes onConfirm reset the phone uid instead of logging in. phoneNumber
   * holds the last number read from the dialog, replaced by the formatted form once formatting
   * succeeds.
   */
  String resetToken, phoneNumber;

  /**
   * Prefill order: when not switching country, the SIM national number comes first; if that is
   * empty, the text last typed is used. For example, after a country change with "5551234" typed,
   * the dialog reopens with "5551234" and the new label.
   */
  private void showPhoneNumberDialog (boolean isSwitchingCountry) {
    String number = "";

    if (!isSwitchingCountry) {
      final String simNumber = PhoneNumbers.getNationalNumber(this);

      if (simNumber != null) number = simNumber;
    }

    if (TextUtils.isEmpty(number) && !TextUtils.isEmpty(enteredPhoneNumber)) {
      number = enteredPhoneNumber;
    }

    phoneDialog = PhoneNumberDialog.newInstance(-1,
                                                countryLabel, number);

    // Setting the listener on each new dialog is what routes confirm and country clicks back to
    // this activity.
    phoneDialog.listener = this;
    phoneDialog.show(getFragmentManager(), "PhoneNumberDialog");
  }

  static void openPhoneNumberDialog (LoginActivity activity) {
    activity.showPhoneNumberDialog(false);
  }

  final void startLogin (String phoneNumber) {
    getApp().control.login(phoneNumber, new LoginTask(this, this, getString(R.string.load_login), phoneNumber));
  }

  @Override
  public final void onConfirm() {
    if (phoneDialog != null) {
      final String entered = phoneDialog.getPhoneNumber();
      phoneNumber = entered;
      // An empty result stops here without sending any request, and phoneNumber keeps the raw
      // entry.
      final String finalNumber = PhoneNumbers.formatPhoneNumber(entered, region, this);

      if (!TextUtils.isEmpty(finalNumber)) {
        phoneNumber = finalNumber;

        if (resetToken == null) {
          startLogin(phoneNumber);
        } else {
          getApp().control.resetPhoneUid(phoneNumber, resetToken, new ResetPhoneUidTask(this, this, getString(R.string.load_sending_updated_info)));
        }
      }
    }
  }

  @Override
  public final void onCountryCodeClick() {
    if (phoneDialog != null) {
      // onActivityResult treats request code 1 as the country pick. The number is copied before
      // that result reopens the dialog.
      ControlManager.startActivityForResult(this, new ChooseCountryAlert());

      // The number is read from the dialog at the time of the click, and prefills it when it
      // reopens with the chosen country.
      phoneNumber = phoneDialog.getPhoneNumber();
      enteredPhoneNumber = phoneNumber;
    }
  }

  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    case 1: // country chosen
      if (resultCode == Activity.RESULT_OK && data != null) {
        final String label = data.getStringExtra("full_string"),
          regionCode = data.getStringExtra("region");

        countryLabel = label;
        region = regionCode;
      }

      // The dialog reopens even when the pick was cancelled, keeping the old label and region.
      showPhoneNumberDialog(true);

      break;
    default: super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
    public void onBackPressed() {
      super.onBackPressed();
    }

  @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    getActionBar().setDisplayHomeAsUpEnabled(true);
    final Button signup = (Button) findViewById(R.id.signup_button),
      login = (Button) findViewById(R.id.login_button);

    // A missing SIM country gives "US". Any exception falls back to the US label with +1.
    try {
      String code = PhoneNumbers.getSimCountryCode(this);
      region = code == null ? "US" : code;

      final Locale locale = new Locale("", region);
      countryLabel = locale.getDisplayCountry() + " (+" + CountryDialCodes.getCallingCode(region) + ")";
    } catch (Exception e) {
      countryLabel = Locale.US.getDisplayCountry() + " (+1)";
    }

    // Restoring after the SIM defaults lets saved values, including the country label, win over
    // the fresh defaults.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("region")) region = savedInstanceState.getString("region");
      if (savedInstanceState.containsKey("phone_number")) phoneNumber = savedInstanceState.getString("phone_number");
      if (savedInstanceState.containsKey("entered_phone_number")) enteredPhoneNumber = savedInstanceState.getString("entered_phone_number");
      if (savedInstanceState.containsKey("reset_uid_token")) resetToken = savedInstanceState.getString("reset_uid_token");
      if (savedInstanceState.containsKey("full_string")) countryLabel = savedInstanceState.getString("full_string");
    }

    signup.setOnClickListener(new SignUpClickListener(this));

    login.setOnClickListener(new LoginClickListener(this));

    final Intent intent = getIntent();

    if (intent != null) {
      final Uri data = intent.getData();

      if (data != null && TextUtils.equals("reset-phone-uid", data.getHost())) {
        if (((CoreApplication) getApplication()).mode.equals(ExperimentGroup.TARGET)) {
          Toast.makeText(this, R.string.same_device_as_child_and_parent_error, Toast.LENGTH_LONG).show();
          finish();
        } else {
          final List<String> segments = data.getPathSegments();

          if (segments != null && !segments.isEmpty()) {
            // the reset token is the first path segment
            resetToken = segments.get(0);

            // With a reset token the dialog opens at once, prefilled from the SIM number or
            // earlier typed text.
            showPhoneNumberDialog(false);
          }
        }
      }
    }
  }

  @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;

    switch (item.getItemId()) {
    // Home navigates to the parent activity declared for this one.
    case android.R.id.home: NavUtils.navigateUpFromSameTask(this); handled = true; break;
    default: handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override
    public void onPause() {
    final PhoneNumberDialog dialog = phoneDialog;

    // The typed text is copied to enteredPhoneNumber before the dialog is dismissed; a missing
    // field gives an empty string. It prefills the next dialog only when no SIM number takes
    // precedence.
    if (dialog != null && dialog.isVisible()) {
      enteredPhoneNumber = dialog.phoneNumberField != null ? dialog.phoneNumberField.getText().toString() : "";

      dialog.dismiss();
    }

    super.onPause();
  }

  @Override
    protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("region", region);
    outState.putString("phone_number", phoneNumber);
    outState.putString("entered_phone_number", enteredPhoneNumber);
    outState.putString("reset_uid_token", resetToken);
    outState.putString("full_string", countryLabel);
  }
}
