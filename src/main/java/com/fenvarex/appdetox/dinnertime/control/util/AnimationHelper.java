/*
 * Builds and restarts an endless spin for an ImageView: one full turn per second at constant
 * speed, repeating until the animation is cleared.
 */
package com.fenvarex.appdetox.dinnertime.control.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public final class AnimationHelper {
    public static Animation createRotation(float pivotX, float pivotY) {
        // Pivot values here are absolute pixels within the view.
        Animation anim = new RotateAnimation(0f, 360f, pivotX, pivotY);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());

        return anim;
    }

    public static Animation startSpinning(ImageView image) {
        Animation spinAnimation = image.getAnimation();

        image.setVisibility(View.VISIBLE);
        // Pivot is the view centre, e.g. a 48x48 view gets 24,24; a view not yet laid out has size
        // 0 and spins around its corner.
        image.setPivotX(image.getWidth() / 2);
        image.setPivotY(image.getHeight() / 2);

        // An animation already attached is rewound and restarted rather than replaced by a second
        // one.
        if (spinAnimation == null) {
            spinAnimation = createRotation(image.getPivotX(), image.getPivotY());
            image.startAnimation(spinAnimation);
        } else {
            spinAnimation.reset();
            spinAnimation.start();
        }

        return spinAnimation;
    }
}
