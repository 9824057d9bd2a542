package com.pelvania.changxiba.android.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

public class ShareUtils {

	/**
	 * Shares a web page to one platform: the title, the page content and, when the image is not
	 * null, a picture.
	 */
	public static void shareWebsite(Activity activity, SHARE_MEDIA media,
			String title, String content, File image) {
		new ShareAction(activity).setPlatform(media).withTitle(title)
				.withText(content).withMedia(image).share();
	}
}
