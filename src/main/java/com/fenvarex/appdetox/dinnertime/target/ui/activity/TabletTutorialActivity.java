/*
 * Shows a swipeable tutorial in a ViewPager fed by TutorialPagerAdapter, with a row of indicator
 * dots built in code. Back steps one page back and leaves only from the first page. onOkButton
 * moves on to InitialActivity and closes the tutorial. onSetupButton plays the same demo video as
 * the activation screen. Both take a View, the shape needed for click handlers named in a layout.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.misc.TutorialPagerAdapter;

public class TabletTutorialActivity extends FragmentActivity {

	/**
	 * Filled in onCreate with one ImageView per dot, in page order. It is null before onCreate.
	 */
	public ImageView[] pageDots;

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;

	@Override
	public void onBackPressed() {
		// On page 2, for example, Back shows page 1, and only a Back press on page 0 finishes the
		// activity.
		if (viewPager.getCurrentItem() != 0) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		this.viewPager = (ViewPager) this.findViewById(R.id.tutorial_view_pager);
		this.indicatorLayout = (LinearLayout) findViewById(R.id.page_indicators);

		TutorialPagerAdapter adapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
		this.viewPager.setAdapter(adapter);

		// Clears any views the layout placed in the indicator row, so only the dots built below
		// remain.
		this.indicatorLayout.removeAllViews();
		// Add page 'dots'
		this.pageDots = new ImageView[4];
		// The dot count is fixed at four here and is not read from the adapter.
		for (int i = 0; i < 4; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 10 on each side, which puts 20 px between neighbouring dots.
			layoutParams.setMargins(10, 0, 10, 0);

			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(R.drawable.pages_indicator_dot);
			pageDots[i] = imageView;
			this.indicatorLayout.addView(imageView);
		}
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// Hiding the action bar leaves the pager and its buttons as the only navigation.
			actionBar.hide();
		}
	}

	public void onOkButton(View v) {
        final Intent intent = new Intent(this, InitialActivity.class);
        startActivity(intent);				        
        // finish removes the tutorial from the back stack, so Back from InitialActivity does not
        // return here.
        finish();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Goes to the parent activity declared for this one, as NavUtils resolves it.
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void onSetupButton(View v) {
		Intent videoPlayerIntent = new Intent(null, Uri.parse("ytv://2GDgJRRv3b8"),
                      this, OpenYouTubePlayerActivity.class);
		startActivity(videoPlayerIntent);
	}
}
