/*
 * Collects a device name, a country and a phone number, then registers the device and sends a link
 * SMS to that number on a background thread. onCreate first fills the fields from the SIM country.
 * It then overrides them from saved instance state or from stored preferences, and wires up the
 * country picker, a first-focus notice and the send button. The send task calls prepare, then
 * registerDevice when no name is set yet, then sendLinkSms, in that order. On success it counts
 * the SMS, saves the form with resending set, switches the app mode and opens InitialActivity
 * before finishing.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.common.phone.PhoneNumbers;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomAlertBuilder;
import com.fenvarex.appdetox.dinnertime.control.util.CountryDialCodes;
import com.fenvarex.appdetox.dinnertime.common.ChooseCountryActivity;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LinkDevToParentAccActivity extends BaseActivity {

    static final String TAG = LinkDevToParentAccActivity.class.getName();

    /**
     * A single thread, so send tasks started by repeated taps run one after another rather than at
     * the same time; it is shut down in onDestroy.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    private PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    /**
     * ISO region code used to format the entered number. It starts as US and is replaced by the
     * SIM country, by a restored value or by the country picker result.
     */
    String region = "US";

    EditText deviceNameView;
    EditText countryCodeView;
    EditText phoneNumberView;

    /**
     * Set after a successful send and then persisted. When it is true at creation the device name
     * row is hidden, because the send task uses the name only when the schedule manager has none.
     */
    boolean resending = false;

    private ProgressDialog progressDialog = null;
    /**
     * True from onPreExecute until onPostExecute of the send task; it is written into the saved
     * instance state.
     */
    boolean inProgress = false;

    /**
     * Returns an empty string for null or empty input, and the input unchanged if it starts with
     * an upper-case letter. Otherwise only the first character is upper-cased, so "abc x" gives
     * "Abc x"; a leading digit comes back unchanged.
     */
    private static String capitalizeFirst(String s) {

        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }

    }

    /**
     * Builds a default name from the build's manufacturer and model. Manufacturer "acme" with
     * model "acme X1" gives "Acme X1" (the model alone). Manufacturer "acme" with model "X1" gives
     * "Acme X1" (both joined by a space). The prefix check is case-sensitive.
     */
    public static String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }

    }

    /**
     * Shows the dialog only when it exists, is not already showing and the activity is not
     * finishing. It is synchronized with hideProgress so the two never interleave, and any error
     * raised by the window is dropped.
     */
    final synchronized void showProgress() {

        try {

            if (progressDialog != null && !progressDialog.isShowing()) {
                if (!this.isFinishing()) {
                    progressDialog.show();
                }
            }

        } catch (Throwable t) {
        }

    }

    /**
     * Dismisses only a dialog that is showing on an activity that is not finishing; a finishing
     * activity leaves the dialog as it is.
     */
    final synchronized void hideProgress() {

        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                if (!this.isFinishing()) {
                    progressDialog.dismiss();
                }
            }

        } catch (Throwable t) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Request code 1 is the country picker started from the country field; its result
            // carries the display text under full_string and the region code under region.
            case 1:

                // A cancelled pick or missing data leaves both the country text and the region as
                // they were.
                if (resultCode == RESULT_OK) {

                    if (data != null) {

                        String fullCountryCodeString = data.getStringExtra("full_string");
                        String countryRegion = data.getStringExtra("region");

                        countryCodeView.setText(fullCountryCodeString);

                        // The region is kept in step with the shown country, so the next send
                        // formats the number by the picked country's rules.
                        this.region = countryRegion;

                    }

                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.setUp(savedInstanceState, false);

        this.setContentView(R.layout.link_via_sms_layout);

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {

            // The Up arrow is handled in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        // showProgress does nothing while progressDialog is null.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.text_registering_device));
        progressDialog.setCancelable(false);

        final Activity activity = this;

        phoneNumberView = ((EditText) findViewById(R.id.phone_number_view));
        // The first time the number field gains focus on this install, a notice alert is shown.
        // The flag is then cleared, so later focus changes show nothing.
        phoneNumberView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    SharedPreferences prefs =
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    boolean isFirstLaunch = prefs.getBoolean("is_first_launch", true);

                    if (isFirstLaunch) {

                        CustomAlertBuilder customAlertBuilder = new CustomAlertBuilder(activity);

                        customAlertBuilder
                                .setTitleResId(R.string.title_important_notice)
                                .setTitleColor(getResources().getColor(R.color.dt_red))
                                .setTitleDividerColor(getResources().getColor(R.color.dt_red))
                                .setMessageResId(R.string.install_parent_app)
                                .setPositiveButton(R.string.lbl_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                        customAlertBuilder.show();

                        // commit writes synchronously, so the cleared flag is stored before the
                        // next focus change reads it.
                        prefs.edit().putBoolean("is_first_launch", false).commit();

                    }

                }

            }
        });

        countryCodeView = ((EditText) findViewById(R.id.country_code));
        // Tapping the country field opens the picker with request code 1, which onActivityResult
        // handles.
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LinkDevToParentAccActivity.this, ChooseCountryActivity.class);
                startActivityForResult(intent, 1);

            }
        });

        deviceNameView = ((EditText) findViewById(R.id.phone_name_view));
        // Default name only; restored state or preferences below may replace it.
        deviceNameView.setText(getDeviceName());

        try {

            // This local shadows the field until it is copied into the field below.
            String region = PhoneNumbers.getSimCountryCode(this);

            if (region == null) {
                region = "US";
            }

            this.region = region;

            Locale locale = new Locale("", region);

            // The text is the country name from the default locale, then " (+", the calling code
            // and ")", the same shape as the US fallback below.
            String displayCountryString =
                    locale.getDisplayCountry() + " (+" + CountryDialCodes.getCallingCode(region) + ")";

            countryCodeView.setText(displayCountryString);

        } catch (Exception e) {

            // Any failure, from the SIM lookup or the code lookup, gives the US text. The region
            // keeps whatever value had been set before the failure.
            String displayCountryString = Locale.US.getDisplayCountry() + " (+1)";

            countryCodeView.setText(displayCountryString);

        }

        // Restore order: instance state wins, but only when all six keys are present. Otherwise
        // preferences are used, and only when all four strings exist. in_progress is not restored:
        // a request still running belongs to the old screen and would never close a new dialog.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("region")
                && savedInstanceState.containsKey("country_code")
                && savedInstanceState.containsKey("phone_number")
                && savedInstanceState.containsKey("phone_name")
                && savedInstanceState.containsKey("resending")
                && savedInstanceState.containsKey("in_progress")) {

            region = savedInstanceState.getString("region");
            countryCodeView.setText(savedInstanceState.getString("country_code"));
            phoneNumberView.setText(savedInstanceState.getString("phone_number"));
            deviceNameView.setText(savedInstanceState.getString("phone_name"));

            resending = savedInstanceState.getBoolean("resending");

        } else {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

            String countryCodeString = sp.getString("country_code", null);
            String regionString = sp.getString("region", null);
            String phoneNumberString = sp.getString("phone_number", null);
            String deviceNameString = sp.getString("device_name", null);

            // Read unconditionally, but applied only together with the four strings.
            boolean resendingLink = sp.getBoolean("resending", false);

            if (countryCodeString != null
                    && regionString != null
                    && phoneNumberString != null
                    && deviceNameString != null) {

                this.region = regionString;
                countryCodeView.setText(countryCodeString);
                phoneNumberView.setText(phoneNumberString);
                deviceNameView.setText(deviceNameString);

                resending = resendingLink;

            }

        }

        if (resending) {
            // Only the row is hidden. The name field still exists and the send task still reads
            // its text.
            findViewById(R.id.device_name_layout).setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.btn_send_sms)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Formatted with the current region. An empty or invalid number gives no result,
                // and formatPhoneNumber shows its message itself; nothing is sent.
                final String phoneNumber = PhoneNumbers.formatPhoneNumber(
                        phoneNumberView.getText().toString(),
                        region,
                        LinkDevToParentAccActivity.this
                );

                if (!TextUtils.isEmpty(phoneNumber)) {

                    // Untyped AsyncTask: doInBackground runs on the executor thread, while
                    // onPreExecute and onPostExecute run on the UI thread.
                    new AsyncTask() {

                        // Runs on the executor thread. The device name is set only when the schedule
                        // manager has none, so later resends keep the first name. On
                        // AppException the message is posted to the UI thread, because a Toast
                        // must be shown there, and false is returned.
                        private Boolean sendLink() {

                            String deviceName;
                            String smsNumber;

                            try {

                                CoreApplication app = (CoreApplication) getApplication();
                                // prepare must run before any schedule manager call. If it throws
                                // AppException, registration and sending are both skipped.
                                app.target.prepare();

                                if (!CoreManager.getInstance().scheduleManager.hasDeviceName()) {

                                    if (deviceNameView != null) {
                                        deviceName = deviceNameView.getText().toString();
                                    } else {
                                        deviceName = getDeviceName();
                                    }

                                    CoreManager.getInstance().scheduleManager.registerDevice(deviceName);

                                }

                                // Drops surrounding whitespace and every inner space, so "+1 555
                                // 0100" becomes "+15550100".
                                smsNumber = phoneNumber.trim().replaceAll(" ", "");

                                CoreManager.getInstance().scheduleManager.sendLinkSms(smsNumber);

                            } catch (AppException ex) {

                                final AppException exception = ex;

                                v.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast toast = Toast.makeText(
                                                LinkDevToParentAccActivity.this,
                                                    exception.getMessage(),
                                                        Toast.LENGTH_LONG);

                                        toast.show();

                                    }
                                });

                                return false;
                            }

                            return true;

                        }

                        @Override
                        protected final Object doInBackground(Object[] params) {

                            return sendLink();

                        }

                        @Override
                        protected final void onPostExecute(Object resultObj) {

                            // sendLink returns a Boolean on every path it returns from, so this
                            // cast holds.
                            boolean result = (Boolean) resultObj;

                            super.onPostExecute(result);

                            // Cleared before the dialog is hidden, so a state save after this
                            // point records no running request.
                            inProgress = false;

                            hideProgress();

                            if (result) {

                                SharedPreferences prefs =
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                                // Counts successful sends. WaitModeActivity reads this count and,
                                // once it reaches two, offers the QR link instead of a resend.
                                int smsSentNum = prefs.getInt("sms_sent_num", 0);
                                smsSentNum++;

                                prefs.edit().putInt("sms_sent_num", smsSentNum).commit();

                                Toast toast = Toast.makeText(LinkDevToParentAccActivity.this,
                                        getString(R.string.success_send_sms), Toast.LENGTH_LONG);
                                toast.show();

                                try {
                                    // A failure to set wait mode is not shown; the flow still
                                    // switches mode and leaves this screen.
                                    CoreManager.getInstance().scheduleManager.setWaitMode(true);
                                } catch (AppException e) {
                                }

                                CoreApplication app = (CoreApplication) getApplication();
                                app.setMode(ExperimentGroup.TARGET);

                                // Set before saving, so the stored form reopens with the name row
                                // hidden.
                                resending = true;

                                if (deviceNameView != null
                                        && phoneNumberView != null
                                            && countryCodeView != null) {

                                    SharedPreferences.Editor editor =
                                            PreferenceManager.getDefaultSharedPreferences(
                                                    LinkDevToParentAccActivity.this).edit();

                                    // Saved under the same keys onCreate reads from preferences;
                                    // the name goes under device_name, while the instance state
                                    // uses phone_name.
                                    editor
                                        .putString("phone_number", phoneNumberView.getText().toString())
                                            .putString("country_code", countryCodeView.getText().toString())
                                                .putString("device_name", deviceNameView.getText().toString())
                                                    .putString("region", region)
                                                        .putBoolean("resending", resending)
                                                            .commit();

                                }

                                Intent intent = new Intent(
                                        LinkDevToParentAccActivity.this, InitialActivity.class);

                                // Starting InitialActivity before finish replaces this screen
                                // instead of returning to its caller.
                                startActivity(intent);

                                // RESULT_OK tells a caller that started this screen for a result
                                // that a link SMS was sent.
                                setResult(Activity.RESULT_OK, null);

                                finish();

                            }

                        }

                        @Override
                        protected final void onPreExecute() {

                            super.onPreExecute();

                            // Marks the request as running before the dialog appears.
                            inProgress = true;

                            showProgress();

                        }

                    }.executeOnExecutor(executor);

                }

            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes up to the parent activity declared for this one in the manifest, within the
                // same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the executor accepting new tasks; a task that is already running is not
        // interrupted by shutdown.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // These six keys are the ones onCreate needs all of before it restores from instance
        // state.
        outState.putString("region", region);
        outState.putString("country_code", countryCodeView.getText().toString());
        outState.putString("phone_number", phoneNumberView.getText().toString());
        outState.putString("phone_name", deviceNameView.getText().toString());

        outState.putBoolean("resending", resending);

        outState.putBoolean("in_progress", inProgress);

    }

}
