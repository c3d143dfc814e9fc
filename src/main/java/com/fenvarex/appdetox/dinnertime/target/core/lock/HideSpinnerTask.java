/*
 * Runs delayed after a refresh click and stops the refresh button's spin. Any failure is
 * swallowed.
 */
package com.fenvarex.appdetox.dinnertime.target.core.lock;

import android.view.View;
import android.widget.ImageView;

final class HideSpinnerTask implements Runnable {
    final BlockMenuItemClickListener wrapper;
    final ImageView imageView;

    HideSpinnerTask(BlockMenuItemClickListener wrapper, ImageView imageView) {
        this.wrapper = wrapper;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        try {
            imageView.clearAnimation();
            // The button is also hidden, not only stopped.
            imageView.setVisibility(View.GONE);
        } catch (final Throwable ex) {
            /* Indicator view might be missing. */
        }
    }
}
