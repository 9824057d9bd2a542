/*
 * Posts a praise for a song to InsertPraise with the user, the song's author, the song and the
 * user's pkey, and parses the reply into Result.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * 点赞或取消点赞 (服务器切换状态)
 */
public class PraiseRequest extends BaseClient {
	private Params params;

	public static class Result {
		public String result;
	}

	public static class Params {
		private String singerid; // 用户id
		private String besingerid; // 作品作者的id
		private String pkey; // 用户密钥
		private String songid; // 作品id

		public Params(String singerid, String besingerid, String pkey, String songid) {
			this.singerid = singerid;
			this.besingerid = besingerid;
			this.pkey = pkey;
			this.songid = songid;
		}
	}

	public PraiseRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	public Object onSuccess(String tag) {
		// Result carries only the reply's result text; the new praise state is not part of it.
		return new Gson().fromJson(tag, Result.class);
	}

	@Override
	public void onError(int error, String errorInfo) {

	}

	@Override
	protected RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		// Each field is sent as text; a null value becomes "null".
		requestParams.add("singerid", "" + params.singerid);
		requestParams.add("besingerid", "" + params.besingerid);
		requestParams.add("pkey", "" + params.pkey);
		requestParams.add("songid", "" + params.songid);
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/InsertPraise";
	}

	@Override
	protected Method getMethod() {
		// POST sends the four fields in the form body.
		return Method.POST;
	}

}
