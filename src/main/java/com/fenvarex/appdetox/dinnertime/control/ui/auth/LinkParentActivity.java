/*
 * Lets a parent device link to a child through a "link-device" deep link whose first path segment
 * is the link token. onCreate prefills the country label from the SIM country and the phone field
 * from the SIM number. onActivityResult replaces the region and label when a country is picked.
 * The static start helpers each show the same progress message and hand a task object the activity
 * and number for linking, login or registration through the app's control object. region,
 * phoneNumber and token survive recreation through the saved-state bundle.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;
import com.fenvarex.appdetox.dinnertime.control.ui.BaseActivity;
import com.fenvarex.appdetox.dinnertime.control.util.CountryDialCodes;

import java.util.List;
import java.util.Locale;

public class LinkParentActivity extends BaseActivity {

  static final String TAG = LinkParentActivity.class.getSimpleName();

  String phoneNumber;
  EditText phoneNumberInput;

  /**
   * region holds a region code such as "US" that matches the country label; token stays null
   * unless a link URI supplies one.
   */
  String region = "US", token = null;
  private EditText countryCodeInput;

  View.OnClickListener linkClickListener = new LinkClickListener(this);

  View.OnClickListener countryClickListener = new CountryClickListener(this);

  /** Links this device to the parent with the given number, using the link token. */
  static void startLinking(LinkParentActivity activity, String phone) {
    activity.showProgress(activity.getString(R.string.load_linking));
    // token may still be null here if the activity was not opened by a link URI.
    activity.getApp().control.linkParent(phone, activity.token, new LinkTask(activity, activity, phone));
  }

  /** Logs in with the given number before linking. */
  static void startLogin(LinkParentActivity activity, String phone) {
    activity.showProgress(activity.getString(R.string.load_linking));
    activity.getApp().control.login(phone, new LinkLoginTask(activity, activity, phone));
  }

  /** Registers the given number, then retries the login. */
  static void startRegistration(LinkParentActivity activity, String phone) {
    activity.showProgress(activity.getString(R.string.load_linking));
    activity.getApp().control.register(phone, new LinkRegisterTask(activity, activity, phone));
  }

  @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch(requestCode) {
    case 1: // country chosen
      // A cancelled pick or missing data leaves both the label and the region unchanged.
      if(resultCode == Activity.RESULT_OK && data != null) {
        final String displayName = data.getStringExtra("full_string"),
          regionCode = data.getStringExtra("region");

        countryCodeInput.setText(displayName);
        region = regionCode;
      }
      break;
    default: super.onActivityResult(requestCode, resultCode, data); break;
    }
  }

  @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_link_parent);

    final TextView descView = (TextView) findViewById(R.id.tv_message_desc);
    countryCodeInput = (EditText) findViewById(R.id.et_country_code);
    phoneNumberInput = (EditText) findViewById(R.id.et_phone_number);
    final Button button = (Button) findViewById(R.id.button_link);
    button.setOnClickListener(linkClickListener);

    countryCodeInput.setOnClickListener(countryClickListener);


    // show default country code
    try {
      String simCode = PhoneNumbers.getSimCountryCode(this);
      // A device without a SIM country falls back to "US".
      region = simCode == null ? "US" : simCode;

      final Locale locale = new Locale("", region);
      // The label has the form "Country (+code)", with the country name in the device language. If
      // anything here throws, the US label with +1 is shown, while region keeps any value already
      // assigned.
      countryCodeInput.setText(locale.getDisplayCountry() + " (+" + CountryDialCodes.getCallingCode(region) + ")");
    } catch(Exception e) {
      countryCodeInput.setText(Locale.US.getDisplayCountry() + " (+1)");
    }

    String nationalNumber = PhoneNumbers.getNationalNumber(this);

    // When no SIM number is known, the field gets focus so the user can type one.
    if(TextUtils.isEmpty(nationalNumber)) {
      phoneNumberInput.requestFocus();
    } else {
      phoneNumberInput.setText(nationalNumber);
    }

    descView.setText(R.string.msg_desc_link);

    // Saved values are read after the SIM defaults, so a recreated activity keeps its earlier
    // region, number and token.
    if(savedInstanceState != null) {
      if(savedInstanceState.containsKey("region"))  region = savedInstanceState.getString("region");
      if(savedInstanceState.containsKey("phone_number")) phoneNumber = savedInstanceState.getString("phone_number");
      if(savedInstanceState.containsKey("token")) token = savedInstanceState.getString("token");
    }

    final Intent intent = getIntent();

    if(intent != null) {
      final Uri data = intent.getData();

      if(data != null && TextUtils.equals("link-device", data.getHost())) {
        // A device in the TARGET group cannot also link as a parent, so it shows an error and
        // closes.
        if(((CoreApplication) getApplication()).mode.equals(ExperimentGroup.TARGET)) {
          Toast.makeText(this, R.string.same_device_as_child_and_parent_error, Toast.LENGTH_LONG).show();
          finish();
        } else {
          List<String> segments = data.getPathSegments();

          if(segments != null && !segments.isEmpty()) {
            // the link token is the first path segment
            token = segments.get(0);

            // The link button is enabled only once a token has been read from the URI.
            button.setEnabled(true);
          }
        }
      }
    }
  }

  @Override
    protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Null values are stored as they are, so a restore can set token back to null.
    outState.putString("region", region);
    outState.putString("phone_number", phoneNumber);
    outState.putString("token", token);
  }
}
