/*
 * Fetches one page of the singers list for an accompaniment id with a GET to
 * get.mvc/GetSingersListOfSong, also sending the login user id and two coordinates. Gson parses
 * the reply into Result, whose singerslist holds one RequsetModel per entry. Each RequsetModel
 * carries song, singer, lyric and image metadata, mostly as strings, and can convert its datetime
 * into a Date.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GetRecordInfoRequest extends BaseClient {

	/**
	 * Set once in the constructor and read by getParams each time the request fields are built.
	 */
	private Params param;

	public static class Params {

		private int accompanyid;
		private int pagesize;// 每页数
		private int pageno;// 页数
		private String loginuserid;
		/**
		 * The coordinates are held as strings and forwarded unchanged; nothing here parses or
		 * range-checks them.
		 */
		private String axisX;
		private String axisY;

		public Params(int accompanyid, int pagesize, int pageno, String loginuserid, String axisX, String axisY) {
			super();
			this.accompanyid = accompanyid;
			this.pagesize = pagesize;
			this.pageno = pageno;
			this.loginuserid = loginuserid;
			this.axisX = axisX;
			this.axisY = axisY;
		}

	}

	/**
	 * Gson fills the private singerslist by field name, so the getter name getRequestlist has no
	 * effect on parsing.
	 */
	public class Result {
		private List<RequsetModel> singerslist;

		public List<RequsetModel> getRequestlist() {
			return singerslist;
		}
	}

	/**
	 * Numeric-looking values such as praisenum, commentcount and imgwidth are typed as String, so
	 * Gson keeps JSON numbers or strings as text and callers must parse them.
	 */
	public static class RequsetModel implements Serializable {
		public int aid;
		public int cid;
		public String accompanyname;
		public String operasname;
		public String singername;
		public String categoryname;
		public String timelength;
		public String lyricfilename;
		public String lyricguid;
		public String lyricformat;
		public String songsguid;
		public String songsformat;
		public String praisenum;
		public String listennum;
		public String singerimgurl;
		public String singerimgguid;
		public String singerimgformat;
		public String addressid;
		public String commentcount;
		public String imgguid;
		public String imgformat;
		public String imgwidth;
		public String imgheight;
		public String isattention;
		public String issamecity;
		public String ispraise;
		public String datetime;
		public String lyricurl;
		public String songsurl;
		public String Accompanyimgurl;
		public String thankfor;
		public int id;
		public int sid;
		public String address;

		/**
		 * Strips the /Date(...)/ wrapper and parses the rest as epoch milliseconds, so
		 * "/Date(1500000000000)/" gives new Date(1500000000000). A null datetime, or any offset
		 * text inside the parentheses, throws.
		 */
		public java.util.Date getDate() {
			String date = this.datetime;
			long businessFinishDate_long = Long.parseLong(date.replaceAll("\\/Date\\((.*)\\)\\/", "$1"));
			return new Date(businessFinishDate_long);
		}

		/**
		 * The parameter order differs from the field order: id comes right after aid, and sid
		 * comes before categoryname. Positional calls must follow this signature. Gson does not
		 * call this constructor when parsing.
		 */
		public RequsetModel(int aid, int id, int cid, int sid,String categoryname, String address, String timelength, String songsguid, String songsformat, String praisenum, String listennum,
				String datetime, String singerimgguid, String singerimgformat, String addressid, String accompanyname, String singername, String operasname, String imgguid, String imgformat,
				String imgwidth, String imgheight, String singerimgurl, String Accompanyimgurl, String songsurl, String thankfor, String lyricfilename, String lyricguid, String lyricformat,
				String lyricurl, String commentcount, String isattention, String issamecity, String ispraise) {
			super();
			this.aid = aid;
			this.id = id;
			this.cid = cid;
			this.sid = sid;
			this.address = address;
			this.singerimgurl = singerimgurl;
			this.accompanyname = accompanyname;
			this.operasname = operasname;
			this.singername = singername;
			this.categoryname = categoryname;
			this.timelength = timelength;
			this.lyricfilename = lyricfilename;
			this.lyricguid = lyricguid;
			this.lyricformat = lyricformat;
			this.songsguid = songsguid;
			this.songsformat = songsformat;
			this.praisenum = praisenum;
			this.listennum = listennum;
			this.singerimgguid = singerimgguid;
			this.singerimgformat = singerimgformat;
			this.addressid = addressid;
			this.commentcount = commentcount;
			this.imgguid = imgguid;
			this.imgformat = imgformat;
			this.imgwidth = imgwidth;
			this.imgheight = imgheight;
			this.isattention = isattention;
			this.issamecity = issamecity;
			this.ispraise = ispraise;
			this.datetime = datetime;
			this.lyricurl = lyricurl;
			this.songsurl = songsurl;
			this.Accompanyimgurl = Accompanyimgurl;
			this.thankfor = thankfor;
		}

	}

	public GetRecordInfoRequest(Context context, Params params) {
		super(context);
		this.param = params;
	}

	@Override
	protected RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		// Each value is concatenated with "", so a null loginuserid or coordinate is sent as the
		// text null.
		requestParams.add("accompanyid", param.accompanyid + "");
		requestParams.add("pagesize", param.pagesize + "");
		requestParams.add("pageno", param.pageno + "");
		requestParams.add("loginuserid", param.loginuserid + "");
		requestParams.add("axisX", param.axisX + "");
		requestParams.add("axisY", param.axisY + "");
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news() + "get.mvc/GetSingersListOfSong";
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
