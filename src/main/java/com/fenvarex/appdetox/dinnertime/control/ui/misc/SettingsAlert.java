/*
 * Stateless alert that opens SettingsActivity. loadState reports success without reading the
 * bundle, and saveState writes nothing.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.app.Activity;
import android.os.Bundle;

import com.fenvarex.appdetox.dinnertime.control.ui.BaseAlert;

public final class SettingsAlert extends BaseAlert
{

	@Override
	public Class<? extends Activity> getActivityClass()
	{
		return SettingsActivity.class;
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
