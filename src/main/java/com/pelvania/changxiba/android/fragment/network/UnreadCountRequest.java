package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class UnreadCountRequest extends BaseClient {
	private Params params;

	public UnreadCountRequest(Context context, Params params) {
		super(context);
		requestTips = true;
		this.params = params;
	}

	@Override
	protected RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("loginuserid", "" + this.params.currentuserid);
		params.add("pkey", "" + this.params.pkey);
		return params;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/getAllUnreadInfoCount";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

	@Override
	public Object onSuccess(String data) {
		Gson gson = new Gson();
		return gson.fromJson(data, Result.class);
	}

	@Override
	public void onError(int errorCode, String r_result) {

	}

	public static class Params {

		private String currentuserid;
		private String pkey;

		public Params(String currentuserid, String pkey) {
			this.currentuserid = currentuserid;
			this.pkey = pkey;
		}
	}

	public static class Result {
		private int result;
		public UnReadCount unreadcount;

		public int getResult() {
			return result;
		}
	}

	public static class UnReadCount {
		private int unreadfanscount;
		private int unreadlettercount;
		private int unreadsongcommentcount;
		private int unreadpraisecount;
		private int systeminfocount;

		public int getUnreadFanscount() {
			return unreadfanscount;
		}

		public int getUnreadcommentcount() {
			return unreadsongcommentcount;
		}

		public int getUnreadpraisecount() {
			return unreadpraisecount;
		}

		public int getUnreadlettercount() {
			return unreadlettercount;
		}

		public int getUnreadsystemcount() {
			return systeminfocount;
		}

		public int getUnread() {
			return unreadfanscount + unreadlettercount + unreadpraisecount
					+ unreadsongcommentcount + systeminfocount;
		}
	}

}
