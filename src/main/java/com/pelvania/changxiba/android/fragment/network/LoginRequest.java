/*
 * Posts a phone number and password to the Login path and parses the reply into Result.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * 手机号登录; models carries the user's sid and pkey.
 */
public class LoginRequest extends BaseClient {
	private Params params;

	public static class Result {
		public String result;
		/**
		 * Typed with GetSingerInfoRequest's Model, so login and the user-info request share one
		 * user shape.
		 */
		public GetSingerInfoRequest.Model models;
	}

	public static class Params {
		private String phonenum; // 手机号
		private String password; // 密码

		public Params(String phonenum, String password) {
			this.phonenum = phonenum;
			this.password = password;
		}
	}

	public LoginRequest(Context context, Params params) {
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
		// Only these two fields are sent; no session values are needed before login.
		requestParams.add("phonenum", "" + params.phonenum);
		requestParams.add("password", "" + params.password);
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news() + "get.mvc/Login";
	}

	@Override
	protected Method getMethod() {
		// POST keeps the password out of the URL, in the form body.
		return Method.POST;
	}

}
