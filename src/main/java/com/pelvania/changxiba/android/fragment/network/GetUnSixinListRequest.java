/*
 * Fetches one page of unread private messages with GET to GetUnreadedLetterList. It sends the same
 * four fields as GetSixinListRequest and reuses its SinxinModel, differing only in the path.
 */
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
		// The local shadows the field; every value is read through this.params, and a null becomes
		// the text null.
		RequestParams params = new RequestParams();
		params.add("loginuserid", "" + this.params.loginuserid);
		params.add("pkey", "" + this.params.pkey);
		params.add("pagesize", "" + this.params.pagesize);
		params.add("pageno", "" + this.params.pageno);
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
		private int pagesize;
		private int pageno;

		public Params(String loginuserid, String pkey, int pagesize, int pageno) {
			this.loginuserid = loginuserid;
			this.pkey = pkey;
			this.pagesize = pagesize;
			this.pageno = pageno;
		}
	}

	public static class Result {
		/**
		 * Gson fills this private list by reflection; it is null when the reply lacks letterlist,
		 * so getletterlist can return null.
		 */
		private List<GetSixinListRequest.SinxinModel> letterlist;

		public List<GetSixinListRequest.SinxinModel> getletterlist() {
			return letterlist;
		}
	}
}
