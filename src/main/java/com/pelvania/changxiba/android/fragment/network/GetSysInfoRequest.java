package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.utils.DateUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.List;

public class GetSysInfoRequest extends BaseClient {
	private static Result result;
	private Params params;
	public static Result getResult() {
		return result;
	}

	public GetSysInfoRequest(Context context, Params param) {
		super(context);
		this.params = param;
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
				+ "get.mvc/getInformationList";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

	@Override
	public Object onSuccess(String data) {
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

	public static class Result {
		private int result;
		private List<informationModel> list;
		private List<warninfoModel> warninfolist;

		public List<informationModel> list() {
			return list;
		}

		public int getResult() {
			return result;
		}

		public List<warninfoModel> warninfoModel() {
			return warninfolist;
		}
	}

	public static class warninfoModel {
		public int wid;
		public int songid;
		public int warnuserid;
		public String warntext;
		public int isreaded;
		public String colstatus;
		public String warndatetime;

		public Date getDatetime() {
			return DateUtils.getDate(warndatetime);
		}
	}

	public static class informationModel {
		public String infoimageformat;
		public String infoimageguid;
		public int infoimageheight;
		public String infoimagename;
		public String infoimageurl;
		public int infoimagewidth;
		public String information_date;
		public String informationcontent;
		public String informationdate;
		public int informationid;
		public String informationtitle;

		public Date getDatetime() {
			return DateUtils.getDate(information_date);
		}
	}
}
