// Stands in for the old ShowcaseView library (com.github.espiandev.showcaseview), not served.
// A plain overlay over the window with the title, the text and an OK button; no highlight.
package com.github.espiandev.showcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShowcaseView extends LinearLayout {
	public static final int ITEM_ACTION_ITEM = 3;

	private final ConfigOptions options;
	private final ViewGroup parent;
	private OnShowcaseEventListener listener;
	private boolean shown;

	public static class ConfigOptions {
		public boolean hideOnClickOutside = false;
	}

	public interface OnShowcaseEventListener {
		void onShowcaseViewHide(ShowcaseView showcaseView);

		void onShowcaseViewShow(ShowcaseView showcaseView);
	}

	private ShowcaseView(Activity activity, String title, String text, ConfigOptions options) {
		super(activity);
		this.options = options != null ? options : new ConfigOptions();
		parent = (ViewGroup) activity.getWindow().getDecorView();
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xCC000000);
		int pad = (int) (24 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		TextView titleTV = new TextView(activity);
		titleTV.setTextColor(Color.WHITE);
		titleTV.setTextSize(22);
		titleTV.setText(title);
		addView(titleTV);
		TextView textTV = new TextView(activity);
		textTV.setTextColor(Color.WHITE);
		textTV.setText(text);
		addView(textTV);
		Button ok = new Button(activity);
		ok.setText(com.meldanix.pdfbuilder.lite.R.string.ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
		addView(ok);
	}

	/** The target view is not highlighted; a null target is fine. */
	public static ShowcaseView insertShowcaseView(View view, Activity activity, String title,
			String text, ConfigOptions options) {
		ShowcaseView sv = new ShowcaseView(activity, title, text, options);
		sv.show();
		return sv;
	}

	public static ShowcaseView insertShowcaseView(int viewId, Activity activity, String title,
			String text, ConfigOptions options) {
		return insertShowcaseView(activity.findViewById(viewId), activity, title, text, options);
	}

	/** type ITEM_ACTION_ITEM: itemId is a menu item id of the action bar. */
	public static ShowcaseView insertShowcaseViewWithType(int type, int itemId, Activity activity,
			String title, String text, ConfigOptions options) {
		return insertShowcaseView(activity.findViewById(itemId), activity, title, text, options);
	}

	/** The listener hears onShowcaseViewShow at once when the overlay is already shown. */
	public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
		this.listener = listener;
		if (shown && listener != null) {
			listener.onShowcaseViewShow(this);
		}
	}

	public void show() {
		if (shown) {
			return;
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		shown = true;
		if (listener != null) {
			listener.onShowcaseViewShow(this);
		}
	}

	public void hide() {
		if (!shown) {
			return;
		}
		parent.removeView(this);
		shown = false;
		if (listener != null) {
			listener.onShowcaseViewHide(this);
		}
	}

	/** Consumes every touch outside the button; a tap hides only with hideOnClickOutside. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (options.hideOnClickOutside && event.getAction() == MotionEvent.ACTION_UP) {
			hide();
		}
		return true;
	}
}
