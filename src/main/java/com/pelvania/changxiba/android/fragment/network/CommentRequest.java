/*
 * Posts a comment on a song to the InsertComment path as five form fields and reads the JSON reply
 * into Result.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * 评论作品
 */
public class CommentRequest extends BaseClient {
	private Params params;

	public static class Result {
		public String result;
	}

	public static class Params {
		private String songid; // 作品id
		private String singerid; // 用户id
		private String besingerid; // 作品作者的id
		private String commentcontents; // 评论内容
		private String pkey; // 用户密钥

		public Params(String songid, String singerid, String besingerid,
				String commentcontents, String pkey) {
			this.songid = songid;
			this.singerid = singerid;
			this.besingerid = besingerid;
			this.commentcontents = commentcontents;
			this.pkey = pkey;
		}
	}

	public CommentRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	public Object onSuccess(String tag) {
		// Gson maps the reply's "result" member onto Result.result; a new Gson is made on each
		// call.
		return new Gson().fromJson(tag, Result.class);
	}

	/**
	 * Nothing is done here on failure; the caller's RequestHandler still gets onError afterwards.
	 */
	@Override
	public void onError(int error, String errorInfo) {

	}

	@Override
	protected RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		// "" + value turns each field into text, so a null field is sent as the word null rather
		// than left out.
		requestParams.add("songid", "" + params.songid);
		requestParams.add("singerid", "" + params.singerid);
		requestParams.add("besingerid", "" + params.besingerid);
		requestParams.add("commentcontents", "" + params.commentcontents);
		requestParams.add("pkey", "" + params.pkey);
		return requestParams;
	}

	@Override
	protected String getURL() {
		// The path is appended to the configured base with no separator added here.
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/InsertComment";
	}

	@Override
	protected Method getMethod() {
		return Method.POST;
	}

}
