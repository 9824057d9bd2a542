/*
 * Sends a POST to get.mvc/UpdatePrivateSongs under the configured news base URL, carrying a user
 * id, user key and song id. Gson parses the reply into Result, whose only field is a result
 * string.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class DeleteSongsRequest extends BaseClient {
	private Params params;

	public static class Result {
		public String result;

	}

	public static class Params {
		private String singerid; // 用户id
		private String pkey; // 用户密钥
		private String songid; // 作品id

		public Params(String singerid, String pkey, String songid) {
			super();
			this.singerid = singerid;
			this.pkey = pkey;
			this.songid = songid;
		}
	}

	public DeleteSongsRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	/**
	 * Gson fills Result.result from the reply's result property. A missing property leaves it
	 * null.
	 */
	@Override
	public Object onSuccess(String tag) {
		return new Gson().fromJson(tag, Result.class);
	}

	@Override
	public void onError(int error, String errorInfo) {

	}

	@Override
	protected RequestParams getParams() {

		// All three values are copied from Params as given, with no empty or null checks.
		RequestParams requestParams = new RequestParams();
		requestParams.add("singerid", params.singerid);
		requestParams.add("pkey", params.pkey);
		requestParams.add("songid", params.songid);

		return requestParams;

	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/UpdatePrivateSongs";
	}

	@Override
	protected Method getMethod() {
		return Method.POST;
	}

}
