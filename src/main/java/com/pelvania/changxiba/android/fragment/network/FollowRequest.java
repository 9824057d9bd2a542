/*
 * Posts a follow change between two users to InsertAttention and parses the JSON reply into
 * Result, whose status reports the resulting relation.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * 关注 (type 1) 或取消关注 (type 2)
 */
public class FollowRequest extends BaseClient {
	private Params params;

	public static class Result {
		public String result;
		public String status; // 1 已关注, 2 互相关注
	}

	public static class Params {
		private String singerid; // 用户id
		private String besingerid; // 被关注的用户id
		private String pkey; // 用户密钥
		/**
		 * Sent as its decimal text, e.g. 2 becomes "2".
		 */
		private int type;

		public Params(String singerid, String besingerid, String pkey, int type) {
			this.singerid = singerid;
			this.besingerid = besingerid;
			this.pkey = pkey;
			this.type = type;
		}
	}

	public FollowRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	/**
	 * The parsed Result is what BaseClient hands to the caller's onSuccess.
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
		RequestParams requestParams = new RequestParams();
		// Every field goes out as text; a null singerid, besingerid or pkey is sent as "null".
		requestParams.add("singerid", "" + params.singerid);
		requestParams.add("besingerid", "" + params.besingerid);
		requestParams.add("pkey", "" + params.pkey);
		requestParams.add("type", "" + params.type);
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/InsertAttention";
	}

	@Override
	protected Method getMethod() {
		// POST puts the four fields in the request body instead of the URL.
		return Method.POST;
	}

}
