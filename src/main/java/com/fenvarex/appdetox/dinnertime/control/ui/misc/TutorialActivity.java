package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.BaseFragmentActivity;

/**
 * The sign-up tutorial that TutorialAlert opens from the login screen: four pages, the last one
 * showing this phone's number, with one indicator dot per page.
 */
public class TutorialActivity extends BaseFragmentActivity {

    /**
     * One dot per page; TutorialPagerAdapter selects the dot of the page on screen.
     */
    ImageView[] pageDots;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        viewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.page_indicators);

        TutorialPagerAdapter adapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        indicatorLayout.removeAllViews();
        pageDots = new ImageView[adapter.getCount()];
        for (int i = 0; i < pageDots.length; i++) {
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            dot.setLayoutParams(params);
            dot.setImageResource(R.drawable.pages_indicator_dot);
            pageDots[i] = dot;
            indicatorLayout.addView(dot);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps one page at a time and only leaves the tutorial from the first page.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else {
            finish();
        }
    }

    /** Bound through android:onClick in activity_tutorial: back to the login screen. */
    public void onOkButton(View v) {
        finish();
    }

    /** Bound through android:onClick in activity_tutorial: the setup video. */
    public void onSetupButton(View v) {
        startActivity(new Intent(null, Uri.parse("ytv://2GDgJRRv3b8"), this, OpenYouTubePlayerActivity.class));
    }
}
