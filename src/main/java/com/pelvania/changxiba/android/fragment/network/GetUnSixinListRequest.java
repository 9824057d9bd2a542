package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 获取未读私信列表
 */
public class GetUnSixinListRequest extends BaseClient {

	private Params params;

	public GetUnSixinListRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	protected RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("loginuserid", "" + this.params.loginuserid);
		params.add("pkey", "" + this.params.pkey);
		return params;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/GetUnreadedLetterList";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

	@Override
	public Object onSuccess(String data) {
		Gson gson = new Gson();
		return gson.fromJson(data, Result.class);
	}

	@Override
	public void onError(int errorCode, String r_result) {

	}

	public static class Params {
		private String loginuserid;
		private String pkey;

		public Params(String loginuserid, String pkey) {
			this.loginuserid = loginuserid;
			this.pkey = pkey;
		}
	}

	public static class Result {
		private List<GetSixinListRequest.SinxinModel> letterlist;

		public List<GetSixinListRequest.SinxinModel> getletterlist() {
			return letterlist;
		}
	}
}
