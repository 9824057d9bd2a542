package com.pelvania.changxiba.android.fragment.network;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.UnreadAttentionListActivity;
import com.pelvania.changxiba.android.utils.RelativeDateFormat;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GetUnReadAttentionRequest extends BaseClient {
	private GetUnReadAttentionRequest.Params params;

	public GetUnReadAttentionRequest(UnreadAttentionListActivity context,
			GetUnReadAttentionRequest.Params params) {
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
				+ "get.mvc/GetUnreadedFansList";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

	@Override
	public Object onSuccess(String data) {
		GetUnReadAttentionRequest.Result result;
		Gson gson = new Gson();
		result = gson.fromJson(data, GetUnReadAttentionRequest.Result.class);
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
		private List<Model> attentionuserlist;

		public List<Model> attentionuserlist() {
			return attentionuserlist;
		}
	}

	public static class Model implements Serializable {
		public int said;
		public int besingerid;
		public String besingerimgguid;
		public String besingerimgurl;
		public String besingername;
		public String besingerimgformat;
		public String address;
		public String attentiondatetime;
		public int attentionstatus;
		public int isattention;

		public String getdatetimeDate() {
			long unixTime = Long.parseLong(attentiondatetime.replaceAll(
					"\\/Date\\((.*)\\)\\/", "$1"));
			return RelativeDateFormat.format(new Date(unixTime));
		}
	}
}
