package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class UploadSongRequest extends BaseClient {
	private Params params;

	public UploadSongRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	protected RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("aid", ""+this.params.aid);
		params.add("sid", "" + this.params.sid);
		params.add("timelength", "" + this.params.timelength);
		params.add("sguid", "" + this.params.sguid);
		params.add("sformat", "" + this.params.sformat);
		params.add("pkey", "" + this.params.pkey);
		params.add("axisX", "" + this.params.axisX);
		params.add("axisY", "" + this.params.axisY);
		return params;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/uploadedSongs";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

	@Override
	public Object onSuccess(String data) {
		Gson gson = new Gson();
		Result result = gson.fromJson(data, Result.class);
		return result;
	}

	@Override
	public void onError(int errorCode, String r_result) {

	}

	public static class Params {
		private String aid, sid, timelength, sguid, sformat, pkey;
		private double axisX, axisY;

		public Params(String aid, String sid, String timelength, String sguid,
				String sformat, String pkey, double axisX, double axisY) {
			this.aid = aid;
			this.sid = sid;
			this.timelength = timelength;
			this.sguid = sguid;
			this.sformat = sformat;
			this.pkey = pkey;
			this.axisX = axisX;
			this.axisY = axisY;
		}
	}

	public static class Result {
		private String result;

		public String getResult() {
			return result;
		}
	}
}
