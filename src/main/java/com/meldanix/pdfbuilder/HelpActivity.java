/*
 * Shows a bundled HTML help page in a WebView, picked by the lang string resource, with the action
 * bar's up arrow acting as the back key.
 */
package com.meldanix.pdfbuilder;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.lite.R;

public class HelpActivity extends SherlockActivity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		webView = (WebView) findViewById(R.id.webView);
		/*
		 *Get the language that is set at this moment.
	     */
		if("en".equals(getString(R.string.lang))){
			webView.loadUrl("file:///android_asset/help/help.html");
		} else if("de".equals(getString(R.string.lang))){
			webView.loadUrl("file:///android_asset/help/help_de.html");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			// Up behaves exactly like the back key, so it returns to whichever screen opened help
			// rather than to a fixed parent.
			super.onBackPressed();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
