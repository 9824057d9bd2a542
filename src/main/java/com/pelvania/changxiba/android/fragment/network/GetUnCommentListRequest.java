package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.utils.RelativeDateFormat;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GetUnCommentListRequest extends BaseClient {

	private Params params;

	public GetUnCommentListRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	protected RequestParams getParams() {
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
				+ "get.mvc/getUnreadedCommentList";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

	@Override
	public Object onSuccess(String data) {
		Result result;
		Gson gson = new Gson();
		result = gson.fromJson(data, Result.class);
		return result;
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

	public class Result {
		private List<Model> modellist;

		public List<Model> modellist() {
			return modellist;
		}
	}

	public static class Model implements Serializable {
		public int scid;
		public int songid;
		public int singerid;
		public String singername;
		public String singerimgguid;
		public String singerimgurl;
		public String singerimgformat;
		public String accompanyname;
		public String commentcontents;
		public String commentdate;
		public String address;
		public int besingerid;
		public String besingername;
		public int isattention;

		public String getdatetimeDate() {
			long unixTime = Long.parseLong(commentdate.replaceAll(
					"\\/Date\\((.*)\\)\\/", "$1"));
			return RelativeDateFormat.format(new Date(unixTime));
		}
	}
}
