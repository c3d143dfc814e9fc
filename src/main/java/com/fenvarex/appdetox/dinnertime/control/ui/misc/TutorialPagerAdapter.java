/*
 * Supplies the tutorial's pages to a ViewPager and keeps the activity's page-indicator dots in
 * step with the page that is showing. Each page is a new TutorialPageFragment that receives its
 * index through the "num" argument.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fenvarex.appdetox.dinnertime.target.ui.activity.TabletTutorialActivity;

/**
 * Pager adapter which represents the entire tutorial: the tablet's (TabletTutorialActivity) and
 * the parent's (TutorialActivity, the same screen).
 * 
 */
public final class TutorialPagerAdapter extends FragmentPagerAdapter {
	final TabletTutorialActivity activity;

	public TutorialPagerAdapter(TabletTutorialActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new TutorialPageFragment();
		Bundle args = new Bundle();
		args.putInt("num", position);

		// Sets arguments for the tutorial fragment
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// This must match the indexes TutorialPageFragment handles (0 to 3). A larger count would
		// yield pages whose view is null.
		return 4;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Selects only the dot at the shown position. For example, at position 2 with four dots,
		// dot 2 is selected and dots 0, 1 and 3 are cleared. The null check skips this while the
		// activity has no dots.
		if (activity.pageDots != null) {
			for (int i = 0; i < activity.pageDots.length; i++) {
				activity.pageDots[i].setSelected(i == position);
			}
		}
		super.setPrimaryItem(container, position, object);
	}
}
