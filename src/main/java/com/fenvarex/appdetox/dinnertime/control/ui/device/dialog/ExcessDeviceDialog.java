/*
 * Shows a non-cancelable notice about excess target devices, with message text that carries a
 * tappable link. Creating the object is what shows it: the constructor inflates the content, hands
 * it to a separate CustomAlertBuilder with red title styling, and calls show() on that builder.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.device.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.CustomAlertBuilder;

/**
 * Displays dialog informing the user about excess target devices, with a link to DinnerTime Plus
 * 
 */
public final class ExcessDeviceDialog extends AlertDialog {

    /**
     * Anchor markup passed as the format argument of the message string resource, and then parsed
     * by Html.fromHtml.
     */
    private String plusLinkHtml = "<a href=\"https://play.google.com/store/apps/details?id=com.fenvarex.appdetox.dinnertimeplus\">DinnerTime Plus</a>";

    public ExcessDeviceDialog(Activity activity) {
        super(activity);

        final LayoutInflater inflater = getLayoutInflater();
        final View excessTgtDevsView = inflater.inflate(R.layout.excess_target_device_dialog, null, false);
        final TextView excessTgtDevsTv = (TextView) excessTgtDevsView.findViewById(R.id.excess_target_device_tv);
        excessTgtDevsTv.setText(Html.fromHtml(activity.getResources().getString(R.string.excess_target_device, plusLinkHtml)));
        // Without this movement method the link would be drawn but would ignore taps.
        excessTgtDevsTv.setMovementMethod(LinkMovementMethod.getInstance());

        final CustomAlertBuilder builder = new CustomAlertBuilder(activity);
        builder.setTitleResId(R.string.title_excess_target_device);
        builder.setTitleColor(activity.getResources().getColor(R.color.dt_red));
        builder.setTitleDividerColor(activity.getResources().getColor(R.color.dt_red));
        builder.setCustomView(excessTgtDevsView);
        builder.setCancelable(false);
        // The null listener gives the OK button no handler of its own.
        builder.setPositiveButton(getContext().getString(R.string.lbl_ok), null);
        builder.show();
    }
}
