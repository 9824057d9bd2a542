package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.utils.RelativeDateFormat;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class UnReadPraiseRequest extends BaseClient {
	private Params params;

	public UnReadPraiseRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	protected RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("loginuserid", "" + this.params.currentuserid);
		params.add("pkey", "" + this.params.pkey);
		params.add("pagesize", "" + this.params.pagesize);
		params.add("pageno", "" + this.params.pageno);
		return params;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/getUnreadedPraiseList";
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
		private String currentuserid;
		private String pkey;
		private int pagesize;
		private int pageno;

		public Params(String currentuserid, String pkey, int pagesize, int pageno) {
			this.currentuserid = currentuserid;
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
		public int spid;
		public int songid;
		public int praisesingerid;
		public String singername;
		public String singerimgguid;
		public String singerimgurl;
		public String singerimgformat;
		public String address;
		public String praisedate;
		public int bepraisesingerid;
		public String accompanyname;
		public String colstatus;
		public int isattention;

		public String getdatetimeDate() {
			long unixTime = Long.parseLong(praisedate.replaceAll(
					"\\/Date\\((.*)\\)\\/", "$1"));
			return RelativeDateFormat.format(new Date(unixTime));
		}
	}
}
