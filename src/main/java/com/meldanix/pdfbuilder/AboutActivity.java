package com.meldanix.pdfbuilder;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.lite.R;

public class AboutActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String html = "<h2>" + getString(R.string.app_name) + "</h2><p>Version "
				+ ChangelogActivity.versionName(this) + "</p><h3>Libraries</h3><ul>"
				+ "<li>ActionBarSherlock (Apache License 2.0)</li>"
				+ "<li>DragSortListView (Apache License 2.0)</li>"
				+ "<li>Universal Image Loader (Apache License 2.0)</li>"
				+ "<li>StickyGridHeaders (Apache License 2.0)</li>"
				+ "<li>iText 2.1.7 (MPL / LGPL)</li></ul>";
		((WebView) findViewById(R.id.webView)).loadData(html, "text/html; charset=utf-8", "utf-8");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
