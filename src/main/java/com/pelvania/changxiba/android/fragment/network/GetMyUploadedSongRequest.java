/*
 * Fetches one page of a singer's songs with a GET to get.mvc/getSingerSongsList, then parses the
 * reply with Gson into Result, which holds a result string and a list of Model entries. The pkey
 * field is attached only while the app session reports a login. Each Model can render its datetime
 * as a relative time string.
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
 * 
 * @描述：获取我上传的mvc接口
 * 
 * 
 */
public class GetMyUploadedSongRequest extends BaseClient {

	private Params params;

	public static class Params {

		private String sid;
		private String currentuserid;
		private String pkey;
		private int pagesize;// 每页数
		private int pageno;// 页数

		public Params(String sid, String currentuserid, String pkey, int pagesize, int pageno) {
			super();
			this.sid = sid;
			this.currentuserid = currentuserid;
			this.pkey = pkey;
			this.pagesize = pagesize;
			this.pageno = pageno;
		}

	}

	/**
	 * Gson fills the private list by field name, and callers read it through list().
	 */
	public class Result {
		private List<Model> list;
		public String result;

		public List<Model> list() {
			return this.list;
		}
	}

	public static class Model implements Serializable {
		public int aid;
		public String address;
		public int cid;
		public String singerimgurl;
		public int id;
		public String listennum;
		public int isattention;
		public int commentcount;
		public String singerimgformat;
		public String praisenum;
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
		public int imgwidth;
		public int imgheight;
		public String Accompanyimgurl;
		public String songsurl;
		public String lyricurl;
		public String singerimgguid;
		public String thankfor;
		public String datetime;
		public int addressid;

		/**
		 * Takes the digits captured from "/Date(...)/" as epoch milliseconds, for example
		 * 1500000000000 from "/Date(1500000000000)/", and passes the Date to RelativeDateFormat. A
		 * null datetime or non-digit content inside the parentheses throws.
		 */
		public String getdatetimeDate() {
			String date = this.datetime;
			long businessFinishDate_long = Long.parseLong(date.replaceAll("\\/Date\\((.*)\\)\\/", "$1"));

			return RelativeDateFormat.format(new Date(businessFinishDate_long));
		}
	}

	public GetMyUploadedSongRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	protected RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		// Request field names are not taken one-for-one from Params: the sid field carries
		// currentuserid, and loginuserid carries sid. Keep that mapping in mind when changing
		// either side.
		requestParams.add("pagesize", params.pagesize + "");
		requestParams.add("pageno", params.pageno + "");
		requestParams.add("sid", params.currentuserid + "");
		requestParams.add("loginuserid", params.sid + "");
		// Without a login, pkey is left out entirely rather than sent empty. When it is present, a
		// null key becomes the text null.
		if (APP.getSession().isLogin()) {
			requestParams.add("pkey", params.pkey + "");
		}
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news() + "get.mvc/getSingerSongsList";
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
