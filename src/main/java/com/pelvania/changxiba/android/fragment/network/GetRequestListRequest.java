/*
 * Fetches one page of accompaniments for a cid value with a GET to get.mvc/getAccompanyList,
 * passing a recommend flag. Gson parses the reply into Result, which can carry two lists, list and
 * newslist, both of RequsetModel. A RequsetModel holds names, durations, file guids and formats
 * for the accompaniment, vocal, lyric and image, plus ready-made URLs and recommend fields. It can
 * also convert its datetime to a Date.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * @描述：获取点歌列表
 * 
 * 
 */
public class GetRequestListRequest extends BaseClient {

	private Params param;

	public static class Params {

		private int cid;
		private int pagesize;// 每页数
		private int pageno;// 页数
		/**
		 * Sent as its integer text, so 1 becomes "1". The values the server accepts are not
		 * restricted here.
		 */
		private int isrecommend;// 是否推荐歌曲
		

		public Params(int cid, int pagesize, int pageno, int isrecommend) {
			super();
			this.cid = cid;
			this.pagesize = pagesize;
			this.pageno = pageno;
			this.isrecommend = isrecommend;
		}

	}

	/**
	 * Each list is filled only if the reply has a matching list or newslist property. A missing
	 * one stays null, so callers should check each getter's result.
	 */
	public class Result {
		private List<RequsetModel> list;
		private List<RequsetModel> newslist;
		
		
		public List<RequsetModel> getRequestlist() {
			return list;
		}
		public List<RequsetModel> getRequestnewslist() {
			return newslist;
		}
	}

	/**
	 * Every field except aid and cid is a String, so sizes, widths, heights, durations and the
	 * recommend flag and order arrive as text for the caller to parse.
	 */
	public static class RequsetModel implements Serializable {
		public int aid;
		public int cid;
		public String accompanyname;//歌名
		public String operasname;
		public String singername;//演唱者
		public String accompanytimelength;
		public String songstimelength;//人声时长
		public String lyricfilename;
		public String lyricguid;
		public String lyricformat;
		public String accompanysize;
		public String accompanyfilename;
		public String accompanyguid;
		public String accompanyformat;
		public String songfilename;
		public String songguid;
		public String songformat;
		public String imgfilename;
		public String imgguid;
		public String imgformat;
		public String imgwidth;
		public String imgheight;
		
		public String songlyricfilename;
		public String songlyricguid;
		public String songlyricformat;
		public String datetime;
		public String lyricurl;
		public String Accompanyurl;
		public String songsurl;
		public String Accompanyimgurl;
		public String songlyricurl;
		
		public String thankfor;
		public String isrecommend;
		public String recommendorder;
		/**
		 * Gson fills fields by name, so renaming one, including the capitalised Accompanyurl and
		 * Accompanyimgurl, stops it matching the reply's property.
		 */
		public String accompanynameping;
	

		

	

		/**
		 * Takes the digits inside "/Date(...)/" as epoch milliseconds, so "/Date(1500000000000)/"
		 * gives new Date(1500000000000). A null datetime, or offset text such as +0800 inside the
		 * parentheses, makes this throw.
		 */
		public java.util.Date getDate() {
			String date = this.datetime;
			long businessFinishDate_long = Long.parseLong(date.replaceAll("\\/Date\\((.*)\\)\\/", "$1"));
			return new Date(businessFinishDate_long);
		}

		/**
		 * Builds an entry by hand from 35 positional arguments in the same order as the fields;
		 * Gson does not call it. Many adjacent String arguments share a type, so swapping two of
		 * them still compiles.
		 */
		public RequsetModel(int aid, int cid, String accompanyname, String operasname, String singername, String accompanytimelength, String songstimelength, String lyricfilename,
				String lyricguid, String lyricformat, String accompanysize, String accompanyfilename, String accompanyguid, String accompanyformat, String songfilename, String songguid,
				String songformat, String imgfilename, String imgguid, String imgformat, String imgwidth, String imgheight, String songlyricfilename, String songlyricguid,
				String songlyricformat, String datetime, String lyricurl, String Accompanyurl, String songsurl, String Accompanyimgurl, String songlyricurl, String thankfor,
				String isrecommend, String recommendorder, String accompanynameping) {
			super();
			this.aid = aid;
			this.cid = cid;
			this.accompanyname = accompanyname;
			this.operasname = operasname;
			this.singername = singername;
			this.accompanytimelength = accompanytimelength;
			this.songstimelength = songstimelength;
			this.lyricfilename = lyricfilename;
			this.lyricguid = lyricguid;
			this.lyricformat = lyricformat;
			this.accompanysize = accompanysize;
			this.accompanyfilename = accompanyfilename;
			this.accompanyguid = accompanyguid;
			this.accompanyformat = accompanyformat;
			this.songfilename = songfilename;
			this.songguid = songguid;
			this.songformat = songformat;
			this.imgfilename = imgfilename;
			this.imgguid = imgguid;
			this.imgformat = imgformat;
			this.imgwidth = imgwidth;
			this.imgheight = imgheight;
			this.songlyricfilename = songlyricfilename;
			this.songlyricguid = songlyricguid;
			this.songlyricformat = songlyricformat;
			this.datetime = datetime;
			this.lyricurl = lyricurl;
			this.Accompanyurl = Accompanyurl;
			this.songsurl = songsurl;
			this.Accompanyimgurl = Accompanyimgurl;
			this.songlyricurl = songlyricurl;
			this.thankfor = thankfor;
			this.isrecommend = isrecommend;
			this.recommendorder = recommendorder;
			this.accompanynameping = accompanynameping;
			
		}

	}

	public GetRequestListRequest(Context context, Params params) {
		super(context);
		this.param = params;
	}

	@Override
	protected RequestParams getParams() {
		// Each int becomes text by appending "", so pageno 2 is sent as "2". Zero or negative
		// paging values are sent as given, with no bounds check.
		RequestParams requestParams = new RequestParams();
		requestParams.add("cid", param.cid + "");
		requestParams.add("pagesize", param.pagesize + "");
		requestParams.add("pageno", param.pageno + "");
		requestParams.add("isrecommend", param.isrecommend + "");
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news() + "get.mvc/getAccompanyList";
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
