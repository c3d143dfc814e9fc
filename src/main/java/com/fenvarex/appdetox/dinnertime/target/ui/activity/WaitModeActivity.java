/*
 * Waiting screen shown after a link SMS is sent. It offers a resend path, or after two sends a
 * manual link shown as a QR code. The resend button runs a background link check: a linked device
 * closes this screen, otherwise the link form opens again. The manual link button and the SMS
 * problem text both fetch the stored link URL and open QRCodeActivity with it, or show a toast
 * when there is none. A single-thread executor runs checks one at a time, and showProgress and
 * hideProgress keep the checking flag in step with the request.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WaitModeActivity extends BaseActivity {

    static final String TAG = WaitModeActivity.class.getName();

    /**
     * Runs link checks one after another; shut down in onDestroy.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ProgressDialog progressDialog = null;
    /**
     * True while a check runs. It is volatile because it is set from synchronized methods. It is
     * not restored after recreation: the running check belongs to the old screen and would never
     * close a dialog shown by the new one.
     */
    private volatile boolean checking = false;

    /**
     * Any throwable, from getInstance or from the schedule manager, gives null. Both click
     * handlers treat null as "no link SMS sent".
     */
    static String getLinkUrl() {

        try {
            return CoreManager.getInstance().scheduleManager.getLinkUrl();
        } catch (Throwable e) {
        }

        return null;

    }

    final synchronized void showProgress() {

        try {

            // Set even when the dialog cannot be shown, so the flag follows the request rather
            // than the dialog.
            checking = true;

            if (progressDialog != null && !progressDialog.isShowing()) {
                if (!this.isFinishing()) {
                    progressDialog.show();
                }
            }

        } catch (Throwable t) {
        }

    }

    final synchronized void hideProgress() {

        try {

            // Cleared before dismissing. A finishing activity keeps the flag cleared but leaves
            // the dialog as it is.
            checking = false;

            if (progressDialog != null && progressDialog.isShowing()) {
                if (!this.isFinishing()) {
                    progressDialog.dismiss();
                }
            }

        } catch (Throwable t) {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.setUp(savedInstanceState, false);

        this.setContentView(R.layout.activity_waiting_connect);

        Button resendButton = (Button) findViewById(R.id.resend_button);
        Button manualLinkButton = (Button) findViewById(R.id.manual_link_button);

        TextView smsProblemText = (TextView) findViewById(R.id.sms_problem_text);
        TextView smsIntroMessage = (TextView) findViewById(R.id.sms_intro_message);

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Count written by LinkDevToParentAccActivity after each successful send; 0 when nothing
        // was sent yet.
        int smsSentNum = prefs.getInt("sms_sent_num", 0);

        // After two sent SMS, offer manual linking instead of resending
        if (smsSentNum >= 2) {

            // A count of 2 or more hides the resend button and problem text and shows the manual
            // link button; a count of 0 or 1 does the reverse.
            resendButton.setVisibility(View.GONE);
            smsProblemText.setVisibility(View.GONE);
            manualLinkButton.setVisibility(View.VISIBLE);
            smsIntroMessage.setText(R.string.trouble_receiving_sms);

        } else {

            resendButton.setVisibility(View.VISIBLE);
            smsProblemText.setVisibility(View.VISIBLE);
            manualLinkButton.setVisibility(View.GONE);
            smsIntroMessage.setText(R.string.connect_waiting);

        }

        // Underlined so the problem text reads as a link. It has a click handler in both branches
        // but is visible only below two sends.
        smsProblemText.setPaintFlags(smsProblemText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The listener is a field built when the activity is constructed, so it already exists
        // here.
        resendButton.setOnClickListener(resendClickListener);

        manualLinkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String url = getLinkUrl();
                // With no URL there is nothing to encode, so a toast is shown and no screen opens.
                if (url == null) {

                    Toaster.showToast(WaitModeActivity.this,
                            getString(R.string.text_no_link_sms_sent));

                    return;
                }

                Intent intent = new Intent(WaitModeActivity.this, QRCodeActivity.class);
                intent.putExtra("LINK_URL", url);

                startActivity(intent);

            }

        });

        smsProblemText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String url = getLinkUrl();
                if (url == null) {

                    Toaster.showToast(WaitModeActivity.this,
                            getString(R.string.text_no_link_sms_sent));

                    return;
                }

                Intent intent = new Intent(WaitModeActivity.this, QRCodeActivity.class);
                intent.putExtra("LINK_URL", url);

                startActivity(intent);

            }

        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.text_checking_linked_status));
        // Not cancellable, so the dialog stays until hideProgress dismisses it after the check.
        progressDialog.setCancelable(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putBoolean("in_progress", checking);

    }

    View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            new AsyncTask() {

                // On AppException the message is posted to the UI thread and false is returned, so
                // a failed check is handled like an unlinked device and reopens the link form.
                private Boolean checkLinkStatus() {

                    boolean result = false;

                    try {

                        CoreApplication app = (CoreApplication) getApplication();
                        app.target.prepare();

                        // Reached only after prepare succeeds.
                        result = CoreManager.getInstance().scheduleManager.isLinked();

                    } catch (AppException ex) {

                        final AppException exception = ex;

                        v.post(new Runnable() {
                            @Override
                            public void run() {

                                Toast toast = Toast.makeText(
                                        WaitModeActivity.this,
                                            exception.getMessage(),
                                                Toast.LENGTH_LONG);

                                toast.show();

                            }
                        });

                    }

                    return result;

                }

                @Override
                protected final Object doInBackground(Object[] params) {

                    return checkLinkStatus();

                }

                @Override
                protected final void onPostExecute(Object resultObj) {
                    final Boolean result = (Boolean) resultObj;

                    super.onPostExecute(result);

                    hideProgress();

                    // Linked: close this screen. Not linked: open the link form again, unless this
                    // screen is already finishing.
                    if (result) {
                        WaitModeActivity.this.finish();
                    } else {

                        if (!WaitModeActivity.this.isFinishing()) {

                            Intent intent = new Intent(WaitModeActivity.this,
                                    LinkDevToParentAccActivity.class);
                            startActivity(intent);

                        }

                    }
                }

                @Override
                protected final void onPreExecute() {
                    super.onPreExecute();

                    // Runs on the UI thread before the background check starts, so the dialog is
                    // up during the whole check.
                    showProgress();
                }

            }.executeOnExecutor(executor);
        }
    };

}
