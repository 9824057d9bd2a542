/*
 * Sets up app-wide state once per process: the shared login session, the AppConfig read from the
 * raw config resource, and the global image loader. Other classes reach the session and config
 * through the static getters, which return null until onCreate has run. The single DisplayOptions
 * constant holds the avatar options, used both as the loader's default and by the list adapters.
 */
package com.pelvania.changxiba.android;

import android.app.Application;

import com.pelvania.changxiba.android.utils.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class APP extends Application {
	private static Preferences.Session session;
	private static AppConfig appConfig;

	@Override
	public void onCreate() {
		super.onCreate();
		session = new Preferences.Session(this);
		Properties properties = new Properties();
		InputStream in = getResources().openRawResource(R.raw.config);
		try {
			// If the config cannot be read, startup stops with an unchecked exception, so a
			// running app always has appConfig set.
			properties.load(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		appConfig = new AppConfig(properties);
		// 图片缓存在磁盘上,分享时从磁盘缓存取头像文件
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(DisplayOptions.IMG.getOptions())
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		// 50 * 1024 * 1024 gives a disk cache of 52,428,800 bytes, and init has to run before any
		// displayImage call.
		ImageLoader.getInstance().init(config);
	}

	public static Preferences.Session getSession() {
		return session;
	}

	public static AppConfig getAppConfig() {
		return appConfig;
	}

	public enum DisplayOptions {
		IMG;

		/**
		 * Built once when the constant is initialized, so every caller shares this one options
		 * object.
		 */
		private final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_user_avatar)
				.showImageForEmptyUri(R.drawable.image_user_avatar)
				.showImageOnFail(R.drawable.image_user_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		public DisplayImageOptions getOptions() {
			return options;
		}
	}
}
