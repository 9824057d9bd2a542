// Stand-in for Umeng's share SDK (com.umeng.socialize.ShareAction), which no registry serves.
// share() sends nothing: it keeps the share in `last`, where a test can read it.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

public class ShareAction {
	/** The last share made, or null. */
	public static ShareAction last;

	public SHARE_MEDIA platform;
	public String title;
	public String text;
	public File image;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	// The SDK takes an image object; the file itself is kept here.
	public ShareAction withMedia(File image) {
		this.image = image;
		return this;
	}

	public void share() {
		last = this;
	}
}
