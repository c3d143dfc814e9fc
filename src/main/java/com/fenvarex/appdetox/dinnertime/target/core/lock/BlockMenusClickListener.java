/*
 * Each click builds a fresh popup from the block menu, anchored to the clicked view. The popup's
 * item listener gets this object so it can reach the stored view and container.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.fenvarex.appdetox.dinnertime.R;

/**
 * Shows the options menu of the block page as a popup anchored to the clicked view.
 */
public final class BlockMenusClickListener implements View.OnClickListener {
    final Context    context;
    /**
     * The refresh item searches this view for the refresh button.
     */
    final View view;
    /**
     * The Wi-Fi item makes this container visible.
     */
    final ViewGroup container;

    public BlockMenusClickListener(final Context context, final View view,
            final ViewGroup container) {
        this.context = context;
        this.view = view;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(context, v);
        popup.inflate(R.menu.block_activity_menu);
        popup.setOnMenuItemClickListener(new BlockMenuItemClickListener(this));
        popup.show();
    }

}
