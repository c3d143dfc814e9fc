/*
 * Shows a web page, with an optional title, from the "URL" and "TITLE" values in the launching
 * intent. Both values are saved under the same keys so they survive recreation. The back key and
 * the action bar's up button step back through the WebView's history before leaving the activity.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvarex.appdetox.dinnertime.R;

public class WebViewActivity extends Activity
{
	private String url;
	private WebView webView;
	private String title;

	@Override
	public void onBackPressed()
	{
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setProgressBarVisibility(true);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.activity_web_view);

		// A saved state takes precedence over the intent. The saved url is the page first loaded,
		// not a page reached by following links, because url is never updated after this.
		if (savedInstanceState != null)
		{
			url = savedInstanceState.getString("URL");
			title = savedInstanceState.getString("TITLE");
		}
		else
		{
			// Load url
			Bundle arguments = getIntent().getExtras();
			url = arguments.getString("URL");
			title = arguments.getString("TITLE");
		}

		// Action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);

		webView = ((WebView) findViewById(R.id.webView));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		if (title != null)
			setTitle(title);

		webView.loadUrl(url);
		// Returning false keeps link navigation inside this WebView, so the pages visited join the
		// history that onBackPressed walks.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Let the WebView load every page itself
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Up is handled like back, so it also goes back through the page history first.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("URL", url);
		outState.putString("TITLE", title);
	}

}
