package com.pelvania.changxiba.android;

import java.util.Properties;

/**
 * The app's settings, read from res/raw/config.properties: the base URLs of the song and user
 * APIs (both end with "/"), the push key and the OSS endpoint and bucket.
 */
public class AppConfig {
	private String request_news;
	private String request_user;
	private String push_api_key;
	private String oss_endpoint;
	private String oss_bucket;

	public AppConfig(Properties properties) {
		request_news = properties.getProperty("request_news");
		request_user = properties.getProperty("request_user");
		push_api_key = properties.getProperty("push_api_key");
		oss_endpoint = properties.getProperty("oss_endpoint");
		oss_bucket = properties.getProperty("oss_bucket");
	}

	public String getRequest_news() {
		return request_news;
	}

	public String getRequest_user() {
		return request_user;
	}

	public String getPush_api_key() {
		return push_api_key;
	}

	public String getOss_endpoint() {
		return oss_endpoint;
	}

	public String getOss_bucket() {
		return oss_bucket;
	}

	// 图片地址
	public String getImage(String guid, String format) {
		return getRequest_news() + "files/" + guid + format;
	}

	// 分享的歌曲页面地址
	public String getShareForumcontent(String songId) {
		return getRequest_news() + "share/" + songId;
	}
}
