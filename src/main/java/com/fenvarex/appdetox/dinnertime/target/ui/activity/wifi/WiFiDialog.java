/*
 * Shows the details of one scanned Wi-Fi network and lets the user connect to it or forget it,
 * either as a modal AlertDialog or embedded in a placeholder ViewGroup. Both public constructors
 * first run the private one, which inflates the shared layout, fills in signal strength and
 * security, and shows or hides the input fields; each then wires its own buttons. On connect, a
 * saved WifiConfiguration is passed on as it is. Otherwise createWiFiConfig builds one from the
 * scan result and the typed inputs, adding enterprise fields for WPA-EAP networks, before the
 * callback receives it.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomAlertBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WiFiDialog {
    static final String CNAME = WiFiDialog.class.getSimpleName();

    /**
     * Labels written into the dialog's signal and security text views; the security labels follow
     * the names of the WifiConfiguration.KeyMgmt constants chosen for the same capabilities in
     * createWiFiConfig.
     */
    private static final String EXCELLENT_WIFI_SIGNAL = "Excellent";
    private static final String GOOD_WIFI_SIGNAL = "Good";
    private static final String POOR_WIFI_SIGNAL = "Poor";
    private static final String FAIR_WIFI_SIGNAL = "Fair";
    private static final String NONE_WIFI_SIGNAL = "None";
    private static final String SECURITY_IEEE8021X = "IEEE8021X";
    private static final String SECURITY_NONE = "None";
    private static final String SECURITY_WPA_PSK = "WPA_PSK";
    private static final String SECURITY_WPA_EAP = "WPA_EAP";


    /**
     * Receives the configuration from the connect or forget button; cancelling never calls it.
     */
    WifiDialogCallback mDialogCallback;
    /**
     * Inflated once in the private constructor and hosted either by the AlertDialog or inside
     * phView's dialog_ph container.
     */
    private View dialogView;

    private TextView mSignalStrengthTv;
    private TextView mSecurityTV;
    private LinearLayout mPasswordLayout;
    private LinearLayout mEnterpriseAuthenticationLayout;
    private Spinner mEapMethodSpinner;
    private Spinner mPhase2Spinner;
    /**
     * These input fields are looked up only when no saved configuration was passed in. That is
     * also the only case in which createWiFiConfig runs, so they are set whenever it reads them.
     */
    private EditText mPasswordEt;
    private EditText mAnonymousIdentityEt;
    private EditText mIdentityEt;


    private ScanResult mScanResult;
    /**
     * Holds the saved configuration passed in, or null until the connect button builds one; once
     * it is non-null it is never rebuilt.
     */
    WifiConfiguration mWifiConfig;

    /**
     * True only for WPA networks whose capabilities mention EAP; an IEEE802.1X match is tested
     * first and leaves it false. It decides both whether the enterprise inputs are shown and
     * whether createWiFiConfig adds enterprise fields.
     */
    private boolean isEnterprise;

    /**
     * Placeholder host for the embedded form; it stays null when the AlertDialog form is used.
     */
    ViewGroup phView;

    /**
     * Must finish before either public constructor wires its buttons, since those read dialogView
     * and the views found here.
     */
    private WiFiDialog(final Context context, ScanResult scanResult, WifiConfiguration wifiConfiguration, WifiDialogCallback dialogCallback) {
        mScanResult = scanResult;
        mDialogCallback = dialogCallback;
        mWifiConfig = wifiConfiguration;
        dialogView = View.inflate(context, R.layout.dialog_connect_wifi, null);


        mSignalStrengthTv = (TextView) dialogView.findViewById(R.id.signal_strength_et);
        // level is the RSSI in dBm, bucketed with the same thresholds as the list's signal icons.
        // For example, -60 is not above -55 but is above -64, so it reads Good; anything at or
        // below -82 reads None.
        if (mScanResult.level > -55) {
            mSignalStrengthTv.setText(EXCELLENT_WIFI_SIGNAL);
        } else if (mScanResult.level > -64) {
            mSignalStrengthTv.setText(GOOD_WIFI_SIGNAL);
        } else if (mScanResult.level > -73) {
            mSignalStrengthTv.setText(FAIR_WIFI_SIGNAL);
        } else if (mScanResult.level > -82) {
            mSignalStrengthTv.setText(POOR_WIFI_SIGNAL);
        } else {
            mSignalStrengthTv.setText(NONE_WIFI_SIGNAL);
        }

        mSecurityTV = (TextView) dialogView.findViewById(R.id.security_tv);

        // The first matching test wins: a capabilities string like [WPA2-EAP-CCMP] contains both
        // WPA and EAP and is labelled WPA_EAP, [WPA2-PSK-CCMP][ESS] is WPA_PSK, and one with none
        // of these markers, such as [ESS], is treated as open.
        if (mScanResult.capabilities.contains("IEEE802.1X")) {
            mSecurityTV.setText(SECURITY_IEEE8021X);
        } else if (mScanResult.capabilities.contains("WPA") && mScanResult.capabilities.contains("EAP")) {
            mSecurityTV.setText(SECURITY_WPA_EAP);
            isEnterprise = true;
        } else if (mScanResult.capabilities.contains("WPA") && mScanResult.capabilities.contains("PSK")) {
            mSecurityTV.setText(SECURITY_WPA_PSK);
        } else {
            mSecurityTV.setText(SECURITY_NONE);
            // Open networks need no password, so the password row is hidden.
            mPasswordLayout = (LinearLayout) dialogView.findViewById(R.id.password_layout);
            mPasswordLayout.setVisibility(View.GONE);
        }

        // A saved configuration already holds its credentials, so the password row is hidden and
        // no inputs are looked up.
        if (mWifiConfig != null) {
            mPasswordLayout = (LinearLayout) dialogView.findViewById(R.id.password_layout);
            mPasswordLayout.setVisibility(View.GONE);
        } else {
            if (isEnterprise) {
                // The EAP and phase 2 spinners are found only for enterprise networks;
                // createWiFiEnterpriseConfig reads them and runs only under the same flag.
                mEnterpriseAuthenticationLayout = (LinearLayout) dialogView.findViewById(R.id.enterprise_authentication_param);
                mEnterpriseAuthenticationLayout.setVisibility(View.VISIBLE);
                mEapMethodSpinner = (Spinner) dialogView.findViewById(R.id.eap_methods_spinner);
                mPhase2Spinner = (Spinner) dialogView.findViewById(R.id.phase2_spinner);

            }

            mPasswordEt = (EditText) dialogView.findViewById(R.id.password_et);
            mAnonymousIdentityEt = (EditText) dialogView.findViewById(R.id.anonymous_identity_et);
            mIdentityEt = (EditText) dialogView.findViewById(R.id.identity_et);
        }

    }

    /**
     * Builds and shows a modal AlertDialog straight away. The Boolean connected is unboxed, so it
     * must not be null.
     */
    public WiFiDialog(Context context, ScanResult scanResult, WifiConfiguration wifiConfiguration, Boolean connected, WifiDialogCallback dialogCallback) {

        this(context, scanResult, wifiConfiguration, dialogCallback);

        CustomAlertBuilder builder = new CustomAlertBuilder(context);

        builder.setTitleText(scanResult.SSID);
        builder.setTitleColor(context.getResources().getColor(R.color.dt_red));
        builder.setTitleDividerColor(context.getResources().getColor(R.color.dt_red));


        builder.setCustomView(dialogView);

        // Cancel only dismisses the dialog; the callback is not told.
        builder.setNegativeButton(context.getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Connect is offered only while this network is not the current connection.
        if (!connected) {
            builder.setPositiveButton(context.getString(R.string.lbl_connect), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A configuration is built only when none was saved; a saved one is handed
                    // back unchanged.
                    if (mWifiConfig == null) {
                        createWiFiConfig();
                    }
                    mDialogCallback.onConfigSaved(mWifiConfig);
                    dialogInterface.dismiss();
                }
            });
        }

        // Forget is offered only for networks that came with a saved configuration.
        if (wifiConfiguration != null) {
            builder.setNeutralButton(context.getString(R.string.lbl_forget), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mDialogCallback.onConfigForgotten(mWifiConfig);
                    dialogInterface.dismiss();
                }
            });
        }

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // Clearing these window flags lets the dialog's text fields take focus and bring up the
        // soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();

    }

    /**
     * Shows the same form inside phView's dialog_ph RelativeLayout instead of a window, using the
     * buttons built into the layout. phView is made visible here, and every button empties
     * dialog_ph and hides phView again.
     */
    public WiFiDialog(Context context, ScanResult scanResult, WifiConfiguration wifiConfiguration, Boolean connected, ViewGroup phView, WifiDialogCallback dialogCallback) {

        this(context, scanResult, wifiConfiguration, dialogCallback);
        this.phView = phView;
        phView.setVisibility(View.VISIBLE);

        dialogView.findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout rl = (RelativeLayout) phView.findViewById(R.id.dialog_ph);
                rl.removeAllViews();
                phView.setVisibility(View.GONE);
            }
        });
        // The AlertDialog form supplies its own buttons and title, so only this form turns on the
        // layout's button row and title panel.
        dialogView.findViewById(R.id.btns_ph).setVisibility(View.VISIBLE);

        if (!connected) {
            Button positiveButton = (Button) dialogView.findViewById(R.id.positive_btn);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWifiConfig == null) {
                        createWiFiConfig();
                    }
                    mDialogCallback.onConfigSaved(mWifiConfig);
                    RelativeLayout rl = (RelativeLayout) phView.findViewById(R.id.dialog_ph);
                    rl.removeAllViews();
                    phView.setVisibility(View.GONE);
                }
            });
        }

        if (wifiConfiguration != null) {
            Button neutralButton = (Button) dialogView.findViewById(R.id.neutral_btn);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogCallback.onConfigForgotten(mWifiConfig);
                    RelativeLayout rl = (RelativeLayout) phView.findViewById(R.id.dialog_ph);
                    rl.removeAllViews();
                    phView.setVisibility(View.GONE);
                }
            });
        }

        dialogView.findViewById(R.id.titlePanel).setVisibility(View.VISIBLE);
        TextView titleView = (TextView) dialogView.findViewById(R.id.alertTitle);
        titleView.setText(scanResult.SSID);
        // Adding the view first gives it RelativeLayout.LayoutParams, because it was inflated
        // without a parent; the cast below relies on that order.
        RelativeLayout rl = (RelativeLayout) this.phView.findViewById(R.id.dialog_ph);
        rl.addView(dialogView);

        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) dialogView.getLayoutParams();
        // Dividing densityDpi by 160 converts dp to pixels: at 320 dpi the scale is 2, so the 600
        // dp width becomes 1200 px.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;

        rllp.width = Math.round(600 * scale);
        rllp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogView.setLayoutParams(rllp);
    }

    /**
     * Replaces mWifiConfig with a new configuration built from the scan result and the form's
     * inputs; callers run it only while mWifiConfig is null.
     */
    final void createWiFiConfig() {
        mWifiConfig = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes, so MyNet is stored
        // as "MyNet".
        mWifiConfig.SSID = String.format("\"%s\"",mScanResult.SSID);
        mWifiConfig.status = WifiConfiguration.Status.ENABLED;

        int wifiSecurity = -1;

        // Repeats the constructor's classification in the same order, so the key management
        // matches the security label shown.
        if (mScanResult.capabilities.contains("IEEE802.1X")) {
            wifiSecurity = WifiConfiguration.KeyMgmt.IEEE8021X;
        } else if (mScanResult.capabilities.contains("WPA") && mScanResult.capabilities.contains("EAP")) {
            wifiSecurity = WifiConfiguration.KeyMgmt.WPA_EAP;
        } else if (mScanResult.capabilities.contains("WPA") && mScanResult.capabilities.contains("PSK")) {
            String password = mPasswordEt.getText().toString();
            // The passphrase is quoted the same way as the SSID; among the non-enterprise cases,
            // only PSK networks read the password field here.
            mWifiConfig.preSharedKey = String.format("\"%s\"",password);
            wifiSecurity = WifiConfiguration.KeyMgmt.WPA_PSK;
        }else {
            wifiSecurity = WifiConfiguration.KeyMgmt.NONE;
        }

        // allowedKeyManagement is a BitSet indexed by the KeyMgmt constant, so exactly one scheme
        // is enabled.
        mWifiConfig.allowedKeyManagement.set(wifiSecurity);

        // isEnterprise is true only for the WPA_EAP branch above, so IEEE8021X networks get no
        // enterprise fields.
        if (isEnterprise) createWiFiEnterpriseConfig();
    }


    /**
     * Copies the enterprise inputs into the configuration through reflection on the nested
     * WifiConfiguration$EnterpriseField class, found by name at runtime, or through
     * WifiConfiguration.enterpriseConfig where that class is missing.
     */
    private void createWiFiEnterpriseConfig() {

        String password = mPasswordEt.getText().toString();

        String eapMethod = mEapMethodSpinner.getSelectedItem().toString();
        String phase2Method = mPhase2Spinner.getSelectedItem().toString();

        String identity = mIdentityEt.getText().toString();
        String anonymousIdentity = mAnonymousIdentityEt.getText().toString();

        try {

            boolean notFound = false;
            // getClasses lists only public member classes, and the nested class is matched by its
            // binary name.
            Class<?>[] wifiConfigClasses = WifiConfiguration.class.getClasses();
            Class<?> wifiEnterpriseFieldClass = null;
            for (Class<?> cls : wifiConfigClasses) {
                if (cls.getName().equals("android.net.wifi.WifiConfiguration$EnterpriseField")) {
                    wifiEnterpriseFieldClass = cls;
                    break;
                }
            }

            // Without that class (removed in API 18), every setValue call below is skipped and the
            // values go through the configuration's enterpriseConfig. The spinners' arrays list the
            // methods in the order of WifiEnterpriseConfig's Eap and Phase2 constants.
            if (wifiEnterpriseFieldClass == null) {
                notFound = true;
                WifiEnterpriseConfig enterpriseConfig = mWifiConfig.enterpriseConfig;
                // The spinner positions are passed straight through as the Eap and Phase2 constant
                // values.
                enterpriseConfig.setEapMethod(mEapMethodSpinner.getSelectedItemPosition());
                enterpriseConfig.setPhase2Method(mPhase2Spinner.getSelectedItemPosition());
                enterpriseConfig.setAnonymousIdentity(anonymousIdentity);
                enterpriseConfig.setIdentity(identity);
                enterpriseConfig.setPassword(password);
            }


            Field wcAnonymousId = null, wcEap = null, wcIdentity = null,
                    wcPassword = null, wcPhase2 = null;

            // Fields are matched by name, and any field that is absent stays null.
            for (Field f : WifiConfiguration.class.getFields()) {
                if (f.getName().equals("anonymous_identity")) {
                    wcAnonymousId = f;
                    continue;
                }
                if (f.getName().equals("eap")) {
                    wcEap = f;
                    continue;

                }
                if (f.getName().equals("identity")) {
                    wcIdentity = f;
                    continue;
                }
                if (f.getName().equals("password")) {
                    wcPassword = f;
                    continue;
                }
                if (f.getName().equals("phase2")) {
                    wcPhase2 = f;
                    continue;
                }
            }

            Method iSetValue = null;
            // If several setValue overloads exist, the last one listed is kept.
            if (!notFound) {
                for (Method m : wifiEnterpriseFieldClass.getMethods()) {
                    String name = m.getName().trim();
                    if (name.equals("setValue")) {
                        iSetValue = m;
                    }
                }
            }

            // Each call sets the value on the EnterpriseField object held in the matching
            // configuration field; here the spinners' item text is passed, not their positions.
            if (!notFound) {
                iSetValue.invoke(wcEap.get(mWifiConfig), eapMethod);
            }

            if (!notFound) {
                iSetValue.invoke(wcPhase2.get(mWifiConfig), phase2Method);
            }

            if (!notFound) {
                iSetValue.invoke(wcAnonymousId.get(mWifiConfig), anonymousIdentity);
            }

            if (!notFound) {
                iSetValue.invoke(wcIdentity.get(mWifiConfig), identity);
            }

            if (!notFound) {
                iSetValue.invoke(wcPassword.get(mWifiConfig), password);
            }

        } catch (IllegalAccessException | InvocationTargetException e) {
            // the enterprise fields stay unset when the hidden API can't be used
        }
    }

}
