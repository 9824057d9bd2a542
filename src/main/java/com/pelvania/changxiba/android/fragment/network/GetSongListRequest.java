/*
 * Fetches one page of songs of a chosen list type with GET to getSongsList, also sending the
 * viewer's id and coordinates, and parses the reply into Song items. Song also serves as the item
 * type of the followed-users and nearby lists.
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
 * 获取作品列表 (type 3 最新榜, 1 好评榜)
 */
public class GetSongListRequest extends BaseClient {
	private Params params;

	public GetSongListRequest(Context context, Params params) {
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

		private int pageno; // 当前页
		private int pagesize; // 每页条数
		private String loginuserid;
		/**
		 * Sent as decimal text, e.g. 3 becomes "3".
		 */
		private int type;
		private double axisX;
		private double axisY;

		public Params(int pageno, int pagesize, String loginuserid, int type,
				double axisX, double axisY) {
			this.pageno = pageno;
			this.pagesize = pagesize;
			this.loginuserid = loginuserid;
			this.type = type;
			this.axisX = axisX;
			this.axisY = axisY;
		}

	}

	public static class Result {
		public List<Song> list;
	}

	/**
	 * All fields are strings, counts and flags included, so a number such as praisenum must be
	 * parsed before any arithmetic.
	 */
	public static class Song implements Serializable {
		public String id;
		public String sid;
		public String isattention;
		public String ispraise;
		public String praisenum;
		public String commentcount;
		public String categoryname;
		public String accompanyname;
		public String singername;
		public String singerimgurl;
		public String singerimgguid;
		public String address;
		public String lyricguid;
		public String lyricurl;
		public String songsurl;
		public String datetime;

		public String getTime() {
			// datetime must be "/Date(ms)/" or bare digits: "/Date(1400000000000)/" yields
			// 1400000000000, and other text makes parseLong throw NumberFormatException. Three
			// days after that moment the result is "3天前", since a delta of three days is past two
			// days but under thirty.
			long unixTime = Long.parseLong(datetime.replaceAll(
					"\\/Date\\((.*)\\)\\/", "$1"));
			return RelativeDateFormat.format(new Date(unixTime));
		}
	}

	@Override
	protected RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		requestParams.add("pageno", "" + params.pageno);
		requestParams.add("pagesize", "" + params.pagesize);
		requestParams.add("loginuserid", "" + params.loginuserid);
		requestParams.add("type", "" + params.type);
		// Coordinates go out as Java double text, e.g. 0.0 becomes "0.0".
		requestParams.add("axisX", "" + params.axisX);
		requestParams.add("axisY", "" + params.axisY);
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news() + "get.mvc/getSongsList";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

}
