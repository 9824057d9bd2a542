/*
 * Fetches one song's details by song id with a GET to get.mvc/getSongInfoBySongID, also sending
 * the login user id and key. Gson parses the reply into Result, which holds a result string and
 * one Model. Model carries song, singer, lyric and image fields and can render its datetime as a
 * relative time string.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.utils.RelativeDateFormat;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.Date;

/**
 * 根据歌曲ID获取歌曲的详细信息
 */
public class GetSongInfoBySongID extends BaseClient {
	private Params params;

	public class Result {
		public String result;
		public Model model;

		public Model getModel() {
			return model;
		}
	}

	/**
	 * Counters such as listennum, praisenum and commentcount are ints here, so Gson needs JSON
	 * numbers or numeric strings for them. Any other text makes parsing fail.
	 */
	public static class Model implements Serializable {
		public int aid;
		public String address;
		public int cid;
		public String singerimgurl;
		public int id;
		public int listennum;
		public int isattention;
		public int commentcount;
		public String singerimgformat;
		public int praisenum;
		public String accompanyname;
		public String operasname;
		public String singername;
		public String categoryname;
		public String timelength;
		public int ispraise;
		public int issamecity;
		public String songsformat;
		public String songsguid;
		public String imgformat;
		public String imgguid;
		public String lyricformat;
		public String lyricguid;
		public String lyricfilename;
		public int sid;
		public String imgwidth;
		public String imgheight;
		public String Accompanyimgurl;
		public String songsurl;
		public String lyricurl;
		public String singerimgguid;
		public String thankfor;
		public String datetime;
		public int addressid;

		/**
		 * Reads the digits inside "/Date(...)/" as epoch milliseconds, so "/Date(1500000000000)/"
		 * gives 1500000000000, and formats that Date through RelativeDateFormat. A null value or
		 * offset text inside the parentheses throws.
		 */
		public String getdatetimeDate() {
			String date = this.datetime;
			long businessFinishDate_long = Long.parseLong(date.replaceAll(
					"\\/Date\\((.*)\\)\\/", "$1"));

			return RelativeDateFormat
					.format(new Date(businessFinishDate_long));
		}
	}

	public static class Params {
		private String loginuserid;// 登录用户id
		private String pkey;// 当前用户的pkey
		private String songid;// 歌曲id

		public Params(String loginuserid, String pkey, String songid) {
			this.loginuserid = loginuserid;
			this.pkey = pkey;
			this.songid = songid;
		}

	}

	public GetSongInfoBySongID(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	protected RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		// Every value is appended to "", so a null user id, key or song id is sent as the text
		// null.
		requestParams.add("loginuserid", params.loginuserid + "");
		requestParams.add("pkey", params.pkey + "");
		requestParams.add("songid", params.songid + "");
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/getSongInfoBySongID";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

	@Override
	public Object onSuccess(String tag) {
		return new Gson().fromJson(tag, Result.class);
	}

	@Override
	public void onError(int error, String errorInfo) {
	}

}
