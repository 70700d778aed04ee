package com.meldanix.pdfbuilder;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meldanix.pdfbuilder.lite.R;

public class ChangelogActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String html = "<h2>Version " + versionName(this) + "</h2>"
				+ "<p>Create PDFs from images, PDF tools and PDF to PNG conversion.</p>";
		((WebView) findViewById(R.id.webView)).loadData(html, "text/html; charset=utf-8", "utf-8");
	}

	/** The installed version name, "" when it cannot be read. */
	static String versionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (NameNotFoundException e) {
			return "";
		}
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
