// Stand-in for com.mengle.lib (a helper library that no registry serves): tip() shows a Toast.
package com.mengle.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Utils {

	/** Shows the text as a Toast on the main thread (one caller is a network thread). */
	public static void tip(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
