// Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves.
// The update service is not rebuilt: the check finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
