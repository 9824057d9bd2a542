// Stand-in for Baidu's push SDK (com.baidu.android.pushservice), which no registry serves.
// Push is a service that is not rebuilt: these calls only let the app's code run.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour,
			int endMinute) {
	}
}
