/*
 * Routes launches by the role held in CoreApplication.mode, which is read again on create and on
 * every resume. CONTROL opens the parent screen through ControlManager and TARGET opens
 * InitialActivity, and both finish this screen. Any other mode shows an uninstall notice when a
 * fixed other package is installed, or else a mode-choice screen whose buttons open the same two
 * screens or a demo video. A button tap does not finish this screen, so returning to it runs the
 * routing again and moves on if a role was stored in the meantime.
 */
package com.fenvarex.appdetox.dinnertime.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.control.ui.HomeFragment;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.InitialActivity;

public class SelectModeActivity extends Activity implements View.OnClickListener {

    /**
     * Label of the other installed package, set by isProInstalled and used in the uninstall texts.
     */
    private String proAppName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Written on every creation, replacing any stored app_version value.
        String appVersion = "lite";
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("app_version", appVersion)
                .commit();

        refreshMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start refreshMode therefore runs twice, once from onCreate and once here.
        refreshMode();
    }

    private void refreshMode() {
        ExperimentGroup mode = ((CoreApplication) getApplication()).mode;
        switch (mode) {
            case CONTROL:
                openParentMode();
                // Finished, so the screen is neither opened again on resume nor left behind it.
                finish();
                break;
            case TARGET:
                openKidMode();
                finish();
                break;
            default: {

                // Check if the pro app is installed
                if (isProInstalled()) {
                    // The uninstall notice takes precedence over the mode choice; isProInstalled
                    // must run first because it fills proAppName for these formats.
                    setContentView(R.layout.activity_uninstall_required);
                    TextView titleTextView = (TextView) findViewById(R.id.uninstall_title);
                    TextView descTextView = (TextView) findViewById(R.id.uninstall_desc);
                    titleTextView.setText(getString(R.string.uninstall_title, proAppName));
                    descTextView.setText(getString(R.string.uninstall_desc, proAppName));
                } else {
                    setContentView(R.layout.activity_select_mode);

                    ActionBar actionBar = getActionBar();
                    if (actionBar != null) {
                        // The choice screen shows without an action bar when the theme supplies
                        // one.
                        actionBar.hide();
                    }

                    Button parentModeButton = (Button) findViewById(R.id.parent_mode_button);
                    Button kidModeButton = (Button) findViewById(R.id.kid_mode_button);
                    Button demoVideoButton = (Button) findViewById(R.id.demo_video_button);

                    parentModeButton.setOnClickListener(this);
                    kidModeButton.setOnClickListener(this);
                    // The demo button is optional in the layout; without it only the two mode
                    // buttons respond.
                    if (demoVideoButton != null) {
                        demoVideoButton.setOnClickListener(this);
                    }
                }
            }
        }
    }

    private boolean isProInstalled() {
        boolean result = false;

        PackageManager pm = getPackageManager();

        try {
            // Looks up a fixed package name; NameNotFoundException means it is absent, leaving
            // result false and proAppName unchanged.
            PackageInfo packageInfo = pm.getPackageInfo("com.fenvarex.appdetox.dinnertimeplus", PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {
                proAppName = pm.getApplicationLabel(pm.getApplicationInfo(packageInfo.packageName, 0)).toString();
                result = true;
            }

        } catch (PackageManager.NameNotFoundException ex) {
        }

        return result;
    }


    private void openKidMode() {
        Intent intent = new Intent(this, InitialActivity.class);
        startActivity(intent);
    }

    private void openParentMode() {
        ControlManager.startActivityWithFlags(this, new HomeFragment());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_mode_button: {
                openParentMode();
                break;
            }
            case R.id.kid_mode_button: {
                openKidMode();
                break;
            }
            case R.id.demo_video_button: {
                // Opens the player activity explicitly, handing it a ytv scheme URI as its data.
                Intent intent = new Intent(null, Uri.parse("ytv://2GDgJRRv3b8"), this, OpenYouTubePlayerActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Its View parameter matches the signature that a layout's android:onClick attribute needs; it
     * only closes this screen.
     */
    public void onCloseAppButton(View view) {
        finish();
    }
}
