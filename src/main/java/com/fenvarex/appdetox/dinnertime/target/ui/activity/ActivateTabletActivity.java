/*
 * Entry screen for setting up a tablet, with three buttons. One opens the tutorial pager, one
 * starts activation in InitialActivity, and one plays a demo video in OpenYouTubePlayerActivity.
 * Each button only starts its activity and does not finish this one, so Back returns here. Up
 * navigation is enabled when an action bar exists.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.fenvarex.appdetox.dinnertime.R;

public class ActivateTabletActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_tablet);

		// getActionBar returns null under themes without an action bar, hence the check.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// The casts assume the layout defines these three ids as Buttons. If an id is missing,
		// findViewById gives null and setOnClickListener below throws.
		Button tutorialButton = (Button)findViewById(R.id.tutorial_button);
		Button activateButton = (Button)findViewById(R.id.activate_button);
		Button demoVideoButton = (Button)findViewById(R.id.demo_video_button);
		
		tutorialButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(ActivateTabletActivity.this,
						TabletTutorialActivity.class);
				ActivateTabletActivity.this.startActivity(intent);				
			}
		});
		activateButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public final void onClick(View v) {
				Intent intent = new Intent(ActivateTabletActivity.this,
						InitialActivity.class);
				ActivateTabletActivity.this.startActivity(intent);				
			}
		});
		
		demoVideoButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public final void onClick(View v) {
				// The intent has no action, only a data URI, and is aimed explicitly at the player
				// activity class.
				Intent videoPlayerIntent = new Intent(null, Uri.parse("ytv://2GDgJRRv3b8"),
	                       ActivateTabletActivity.this, OpenYouTubePlayerActivity.class);
				ActivateTabletActivity.this.startActivity(videoPlayerIntent);				
			}
		});
	}
}
