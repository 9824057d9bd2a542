// Stand-in for Umeng's analytics SDK (com.umeng.analytics), which no registry serves.
// Analytics is a service that is not rebuilt: these calls only let the app's code run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}
}
