/*
 * Stand-in for com.keyes.youtube.OpenYouTubePlayerActivity, a video player library that no
 * registry serves as a jar. Started with data ytv://<video id>, it hands the video's web page to
 * whatever app views it (if any) and closes.
 */
package com.keyes.youtube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class OpenYouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		if (data != null && "ytv".equals(data.getScheme())) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.youtube.com/watch?v=" + data.getHost())));
			}
			catch (ActivityNotFoundException e) {
				// nothing on this phone shows web pages
			}
		}
		finish();
	}
}
