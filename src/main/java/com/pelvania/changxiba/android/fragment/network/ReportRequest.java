/*
 * Posts a report on a song to InsertWarn with the reporter's id, the song id and the report text,
 * and parses the reply into Result.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * 举报作品
 */
public class ReportRequest extends BaseClient {
	private Params params;

	public static class Result {
		public String result;
	}

	public static class Params {
		private String warnuserid; // 举报人id
		private String songid; // 作品id
		/**
		 * Free text from the reporter, sent as given; a null becomes the text null.
		 */
		private String warntext; // 举报内容

		public Params(String warnuserid, String songid, String warntext) {
			this.warnuserid = warnuserid;
			this.songid = songid;
			this.warntext = warntext;
		}
	}

	public ReportRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	public Object onSuccess(String tag) {
		return new Gson().fromJson(tag, Result.class);
	}

	@Override
	public void onError(int error, String errorInfo) {

	}

	@Override
	protected RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		// Exactly these three fields are sent, with no pkey.
		requestParams.add("warnuserid", "" + params.warnuserid);
		requestParams.add("songid", "" + params.songid);
		requestParams.add("warntext", "" + params.warntext);
		return requestParams;
	}

	@Override
	protected String getURL() {
		// The path is joined to the configured base with no separator added here.
		return APP.getAppConfig().getRequest_news() + "get.mvc/InsertWarn";
	}

	@Override
	protected Method getMethod() {
		return Method.POST;
	}

}
