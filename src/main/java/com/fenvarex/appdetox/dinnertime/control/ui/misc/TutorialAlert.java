/*
 * Stateless alert that opens TutorialActivity. loadState reports success without touching the
 * bundle, and saveState adds nothing to it.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarex.appdetox.dinnertime.control.ui.BaseAlert;

public final class TutorialAlert extends BaseAlert
{

	@Override
	public Class<? extends Activity> getActivityClass()
	{
		return TutorialActivity.class;
	}

	@Override
	protected boolean loadState(Bundle savedInstanceState)
	{
		// Nothing to load
		return true;
	}

	@Override
	public void saveState(Bundle outBundle)
	{
		// Nothing to save
	}

}
