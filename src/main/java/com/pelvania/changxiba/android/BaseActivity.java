package com.pelvania.changxiba.android;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

	/**
	 * Called before setContentView by the start screen. The app has no guide screen (no layout,
	 * image or activity for one), so there is nothing to open.
	 */
	protected void openGuide() {
	}
}
