/*
 * Fetches one page of a user's followings or fans with a GET to get.mvc/GetAttentionOrFansList,
 * sending the user id, list type and paging values as query fields. Gson parses the reply into
 * Result, whose attentionuserlist holds one Model per entry. Each Model can turn its
 * attentiondatetime into a relative time string.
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
 * 获取关注或粉丝列表
 */
public class GetFansOrAttentionListRequest extends BaseClient {
	private Params params;

	public GetFansOrAttentionListRequest(Context context, Params params) {
		super(context);
		this.params = params;
	}

	@Override
	public Object onSuccess(String tag) {
		return new Gson().fromJson(tag, Result.class);
	}

	@Override
	public void onError(int error, String errorInfo) {

	}

	public static class Params {

		private int pageno; // 当前页
		private int pagesize; // 每页条数
		private String attentionuserid; // 关注人的id
		private String selecttype; // 选择的类型关注或粉丝

		/**
		 * The argument order differs from the field order: id and type come first, then pagesize
		 * before pageno.
		 */
		public Params(String attentionuserid, String selecttype, int pagesize,
				int pageno) {

			this.pageno = pageno;
			this.pagesize = pagesize;
			this.attentionuserid = attentionuserid;
			this.selecttype = selecttype;

		}

	}

	public static class Result {
		public List<Model> attentionuserlist;

		public List<Model> getFollowsandfansList() {
			return attentionuserlist;
		}

	}

	public static class Model implements Serializable {

		public String address;

		public String besingerimgformat;

		public String besingerimgguid;

		public int besingerid;

		public String besingername;

		public int attentionstatus;

		public int isattention;

		public String besingerimgurl;

		public String attentiondatetime;

		public int said;

		public String getTime() {

			return RelativeDateFormat.format(getDate());
		}

		/**
		 * Strips the /Date(...)/ wrapper and reads what was inside as epoch milliseconds, so
		 * "/Date(1500000000000)/" becomes 1500000000000. A suffix such as +0800 inside the
		 * parentheses makes parseLong throw, and a null field throws on replaceAll.
		 */
		private java.util.Date getDate() {
			String date = this.attentiondatetime;
			long businessFinishDate_long = Long.parseLong(date.replaceAll(
					"\\/Date\\((.*)\\)\\/", "$1"));
			return new Date(businessFinishDate_long);
		}

	}

	@Override
	protected RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		// Prefixing "" turns every value into text, so a null id or type is sent as the literal
		// string null.
		requestParams.add("attentionuserid", "" + params.attentionuserid);
		requestParams.add("selecttype", "" + params.selecttype);
		requestParams.add("pagesize", "" + params.pagesize);
		requestParams.add("pageno", "" + params.pageno);
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/GetAttentionOrFansList";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

}
