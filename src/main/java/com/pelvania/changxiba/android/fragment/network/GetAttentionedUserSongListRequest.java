/*
 * Fetches one page of songs by users the logged-in user follows, with GET to
 * getAttentionedUserSongsList, and parses the reply into a list of GetSongListRequest.Song.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 获取我关注的用户的作品列表
 */
public class GetAttentionedUserSongListRequest extends BaseClient {
	private Params params;

	public GetAttentionedUserSongListRequest(Context context, Params params) {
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

	public static class Params {

		/**
		 * Sent as decimal text; page 1 of size 10 gives pageno=1 and pagesize=10 in the query.
		 */
		private int pageno; // 当前页
		private int pagesize; // 每页条数
		private String loginuserid;
		private String pkey;

		public Params(int pageno, int pagesize, String loginuserid, String pkey) {
			this.pageno = pageno;
			this.pagesize = pagesize;
			this.loginuserid = loginuserid;
			this.pkey = pkey;
		}

	}

	public static class Result {
		/**
		 * Song items are shared with GetSongListRequest, so the same getTime formatting applies to
		 * them.
		 */
		public List<GetSongListRequest.Song> list;
	}

	@Override
	protected RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		requestParams.add("pageno", "" + params.pageno);
		requestParams.add("pagesize", "" + params.pagesize);
		requestParams.add("loginuserid", "" + params.loginuserid);
		// A null pkey or loginuserid is sent as the text null.
		requestParams.add("pkey", "" + params.pkey);
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/getAttentionedUserSongsList";
	}

	@Override
	protected Method getMethod() {
		// GET puts all four fields, pkey included, in the query string.
		return Method.GET;
	}

}
