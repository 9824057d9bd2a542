/*
 * Fetches one page of comments on a song with GET to getCommentList and parses the reply's
 * modellist into Comment objects. Each Comment can turn its server timestamp into relative text.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.utils.RelativeDateFormat;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 获取作品的评论列表
 */
public class GetCommentListRequest extends BaseClient {

	private Params params;

	public GetCommentListRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	protected RequestParams getParams() {
		// The local shadows the field, hence this.params for the values.
		RequestParams params = new RequestParams();
		params.add("pageno", "" + this.params.pageno);
		params.add("pagesize", "" + this.params.pagesize);
		params.add("loginuserid", "" + this.params.loginuserid);
		params.add("songid", "" + this.params.songid);
		params.add("pkey", "" + this.params.pkey);
		return params;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/getCommentList";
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
		private int pageno;
		private int pagesize;
		private String loginuserid;
		private String songid;
		private String pkey;

		public Params(int pageno, int pagesize, String loginuserid,
				String songid, String pkey) {
			this.pageno = pageno;
			this.pagesize = pagesize;
			this.loginuserid = loginuserid;
			this.songid = songid;
			this.pkey = pkey;
		}
	}

	public static class Result {
		public List<Comment> modellist;
	}

	/**
	 * Serializable, so a Comment can be stored in a Bundle or Intent extra as one value.
	 */
	public static class Comment implements Serializable {
		public int scid;
		public int songid;
		public int singerid;
		public String singername;
		public String singerimgguid;
		public String singerimgurl;
		public String singerimgformat;
		public String commentcontents;
		public String commentdate;
		public String address;
		public int besingerid;
		public String besingername;
		public int isattention;

		public String getdatetimeDate() {
			// The regex keeps what lies between "/Date(" and ")/", so "/Date(1400000000000)/"
			// gives 1400000000000 ms. Text that does not match is passed on unchanged, so bare
			// digits also parse. Anything else makes parseLong throw NumberFormatException, and a
			// null commentdate throws NullPointerException.
			long unixTime = Long.parseLong(commentdate.replaceAll(
					"\\/Date\\((.*)\\)\\/", "$1"));
			// For a comment made 90 minutes ago this gives "1小时前", since 90 minutes divided by one
			// hour is 1.
			return RelativeDateFormat.format(new Date(unixTime));
		}
	}
}
