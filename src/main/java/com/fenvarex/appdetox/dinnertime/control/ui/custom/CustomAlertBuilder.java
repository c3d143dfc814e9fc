/*
 * Extends the platform AlertDialog.Builder so that the whole dialog body is one inflated layout,
 * whose title, divider, icon, message and custom panel are filled by the setters. The standard
 * setTitle, setMessage and setIcon overrides route into those layout views instead of the
 * platform's. Code written against AlertDialog.Builder therefore still lands in this layout. Both
 * create and show hide the layout's top panel when no title text has been set, so titles must be
 * set before either is called.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;

public class CustomAlertBuilder extends android.app.AlertDialog.Builder {

    private TextView titleView;
    private TextView messageView;

    private ImageView iconView;
    private View titleDivider;
    private View layoutView;

    public CustomAlertBuilder(Context context) {

        super(context);

        // inflate the layout and get the views
        layoutView = View.inflate(context, R.layout.custom_dialog_layout, null);
        // Setting the layout as the dialog view here means every later setter edits views that are
        // already part of the dialog.
        setView(layoutView);

        titleView = (TextView) layoutView.findViewById(R.id.alertTitle);
        messageView = (TextView) layoutView.findViewById(R.id.message);
        iconView = (ImageView) layoutView.findViewById(R.id.icon);
        titleDivider = layoutView.findViewById(R.id.titleDivider);

        // The base builder is left with no custom title; titles reach only titleView, because the
        // setTitle overrides never call super.
        super.setCustomTitle(null);
    }

    public final CustomAlertBuilder setTitleDividerColor(int color) {

        titleDivider.setBackgroundColor(color);
        return this;
    }

    public final CustomAlertBuilder setCustomView(View v) {

        FrameLayout customPanel = (FrameLayout) layoutView.findViewById(R.id.customPanel);
        customPanel.addView(v);
        // Hiding the message area lets the custom view take its place; a later setMessage still
        // fills messageView, but it stays hidden.
        layoutView.findViewById(R.id.contentPanel).setVisibility(View.GONE);
        return this;
    }

    public final CustomAlertBuilder setTitleText(CharSequence title) {

        titleView.setText(title);
        return this;
    }

    public final CustomAlertBuilder setTitleResId(int id) {

        titleView.setText(id);
        return this;
    }

    public final CustomAlertBuilder setMessageText(CharSequence message) {

        messageView.setText(message);
        return this;
    }

    public final CustomAlertBuilder setTitleColor(int color) {

        titleView.setTextColor(color);
        return this;
    }

    @Override
    public AlertDialog create() {

        // A title view with no text hides the whole top panel, so an untitled dialog shows no
        // empty header; the same check is repeated in show.
        if (titleView.getText().equals(""))
            layoutView.findViewById(R.id.topPanel).setVisibility(View.GONE);

        return super.create();
    }

    public final CustomAlertBuilder setMessageResId(int id) {

        messageView.setText(id);
        return this;
    }

    public final CustomAlertBuilder setIconResId(int id) {

        iconView.setImageResource(id);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(int icon) {

        // Delegates to the layout's icon view, so the platform icon slot is never used.
        return setIconResId(icon);
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {

        iconView.setImageDrawable(icon);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int message) {

        return setMessageResId(message);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {

        return setMessageText(message);
    }

    @Override
    public AlertDialog.Builder setTitle(int title) {

        return setTitleResId(title);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence text) {

        return setTitleText(text);
    }

    @Override
    public AlertDialog show() {

        if (titleView.getText().equals("")) {
            layoutView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }

        return super.show();
    }
}
