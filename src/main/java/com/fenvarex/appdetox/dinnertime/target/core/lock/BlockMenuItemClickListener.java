/*
 * Handles clicks in the block page's popup menu. The Wi-Fi item shows the container held by the
 * owning BlockMenusClickListener. The refresh item asks the schedule manager to sync, then spins
 * the refresh button until HideSpinnerTask stops it 5000 ms later.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.util.AnimationHelper;
import com.fenvarex.appdetox.dinnertime.target.core.CoreApi;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;

final class BlockMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final BlockMenusClickListener wrapper;

    BlockMenuItemClickListener(BlockMenusClickListener wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Stays false for any item id other than the two handled ones, so the popup treats such
        // clicks as unhandled.
        boolean success = false;

        switch (menuItem.getItemId()) {

            case R.id.wi_fi_settings:

                // We extract the Wi-Fi settings container and simply set it
                // to visible.
                wrapper.container.setVisibility(View.VISIBLE);
                success = true;
                break;

            case R.id.refresh:
                // We refresh the current block state.

                final CoreManager coreManager = CoreManager.getInstance();

                // Without a CoreManager instance or schedule manager, neither sync nor spinner
                // happens, yet the click still counts as handled.
                if (coreManager != null) {

                    final CoreApi coreApi = coreManager.scheduleManager;

                    if (coreApi != null) {
                        coreApi.requestSync();
                        // Now we start the animation for the progress wheel.
                        try {
                            // A missing view or failed cast lands in the catch, after the sync has
                            // already been requested; the delayed HideSpinnerTask is posted on
                            // this same view.
                            final ImageView imageView = (ImageView) wrapper.view.findViewById(R.id.btn_refresh_block_state);
                            AnimationHelper.startSpinning(imageView);

                            // After a reasonable while, we cancel the spinner.
                            imageView.postDelayed(new HideSpinnerTask(this, imageView), 5000);
                        } catch (final Throwable ex) { /* Spinner not critical. */ }
                    }
                }
                success = true;
                break;

            default:
                break;

        }
        return success;
    }

}
