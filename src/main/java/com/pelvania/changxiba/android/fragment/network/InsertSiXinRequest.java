package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class InsertSiXinRequest extends BaseClient {
	private Params params;

	public InsertSiXinRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	protected RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("singerid", this.params.senduserid);
		params.add("besingerid", this.params.besenduserid);
		params.add("pkey", this.params.pkey);
		params.add("messagetext", this.params.messagetext);
		return params;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/InsertLetter";
	}

	@Override
	protected Method getMethod() {
		return Method.POST;
	}

	@Override
	public Object onSuccess(String data) {
		InsertSiXinRequest.Result result;
		Gson gson = new Gson();
		result = gson.fromJson(data, InsertSiXinRequest.Result.class);
		return result;
	}

	@Override
	public void onError(int errorCode, String r_result) {

	}

	public static class Params {

		private String senduserid;
		private String besenduserid;
		private String pkey;
		private String messagetext;

		public Params(String senduserid, String besenduserid, String pkey,
				String messagetext) {
			this.senduserid = senduserid;
			this.besenduserid = besenduserid;
			this.pkey = pkey;
			this.messagetext = messagetext;
		}
	}

	public static class Result {
		private int result;

		public int getResult() {
			return result;
		}
	}
}
