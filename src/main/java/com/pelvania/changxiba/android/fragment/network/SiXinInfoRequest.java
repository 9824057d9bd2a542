package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.pelvania.changxiba.android.APP;
import com.pelvania.changxiba.android.adapter.SinXinInfoAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SiXinInfoRequest extends BaseClient {

	private Params param;

	public SiXinInfoRequest(Context context, Params param) {
		super(context);
		this.param = param;
	}

	@Override
	protected RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("currentuserid", "" + param.currentuserid);
		params.add("beletteruserid", "" + param.beletteruserid);
		params.add("pagesize", "" + param.pagesize);
		params.add("pageno", "" + param.pageno);
		params.add("pkey", "" + param.pkey);
		return params;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_news()
				+ "get.mvc/GetLetterList";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

	@Override
	public Object onSuccess(String data) {
		SiXinInfoRequest.Result result;
		Gson gson = new Gson();
		result = gson.fromJson(data, SiXinInfoRequest.Result.class);
		return result;
	}

	@Override
	public void onError(int errorCode, String r_result) {

	}

	public static class Params {
		private String currentuserid;
		private String beletteruserid;
		private int pagesize;
		private int pageno;
		private String pkey;

		public Params(String currentuserid, String beletteruserid,
				int pagesize, int pageno, String pkey) {
			this.currentuserid = currentuserid;
			this.beletteruserid = beletteruserid;
			this.pagesize = pagesize;
			this.pageno = pageno;
			this.pkey = pkey;
		}
	}

	public static class Result implements Serializable {
		private int result;
		private ArrayList<SixinInfo> letterlist;

		public ArrayList<SixinInfo> getLetterlist() {
			ArrayList<String> dateRes = new ArrayList<String>();
			ArrayList<String> indexRes = new ArrayList<String>();
			ArrayList<SixinInfo> tempLetterlist = new ArrayList<SixinInfo>();
			tempLetterlist = letterlist;
			for (int i = 0; i < tempLetterlist.size(); i++) {
				SixinInfo model = tempLetterlist.get(i);
				if (i + 1 < tempLetterlist.size()) {
					Boolean res = intervalFromLastDate(
							tempLetterlist.get(i).createtime, tempLetterlist
									.get(i + 1).createtime);
					if (res) {
						dateRes.add(model.createtime);
						indexRes.add(String.valueOf(i));
					}
				}
				if (i == tempLetterlist.size() - 1) {
					Boolean res = intervalFromLastDate(
							tempLetterlist.get(i).createtime, null);
					if (res) {
						dateRes.add(model.createtime);
						indexRes.add(String.valueOf(i));
					}
				}
			}
			for (int i = 0; i < indexRes.size(); i++) {
				int begin2 = Integer.parseInt(indexRes.get(i));
				indexRes.set(i, String.valueOf(begin2 + i));
			}

			for (int i = 0; i < indexRes.size(); i++) {
				SixinInfo model = new SixinInfo("", "", "", "", "", "", "");
				Date date = getDate(dateRes.get(i));
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				model.createtime = df.format(date);
				int index2 = Integer.parseInt(indexRes.get(i)) + 1;
				if (index2 < tempLetterlist.size()) {
					tempLetterlist.add(index2, model);
				} else {
					tempLetterlist.add(model);
				}
			}
			return tempLetterlist;
		}

		private Date getDate(String dateString) {
			long unixTime = Long.parseLong(dateString.replaceAll(
					"\\/Date\\((.*)\\)\\/", "$1"));
			Date oriDate = new Date(unixTime);
			return oriDate;
		}

		public Boolean intervalFromLastDate(String date1, String date2) {
			// 首先获取date1和date2两个date的时间毫秒数
			Date oriDate = getDate(date1);
			Date now = new Date();
			if (date2 != null) {
				now = getDate(date2);
			}
			// More than two minutes apart
			Long mills = now.getTime() - oriDate.getTime();
			if (mills > 120000) {
				return true;
			} else {
				return false;
			}
		}

		public int getResult() {
			return result;
		}
	}

	public static class SixinInfo implements Serializable {
		public SixinInfo(String senduserid, String besenduserid, String msgid,
				String createtime, String msgtext, String singername,
				String singerimgurl) {
			this.singerid = senduserid;
			this.besingerid = besenduserid;
			this.msgid = msgid;
			this.createtime = createtime;
			this.msgtext = msgtext;
			this.singername = singername;
			this.singerimgurl = singerimgurl;
		}

		private static SimpleDateFormat format = new SimpleDateFormat(
				"yyyy年MM月dd日 HH:mm");
		private String slid;
		private String singerid;// 发信息的id
		private String besingerid;// 接收信息的id
		private String msgid;
		public String createtime;
		private String msgtext;
		private String singername;
		private String singerimgurl;

		private Date getDate() {
			long unixTime = Long.parseLong(createtime.replaceAll(
					"\\/Date\\((.*)\\)\\/", "$1"));
			Date oriDate = new Date(unixTime);
			return oriDate;
		}

		public SinXinInfoAdapter.SiXinInfoModel toSiXinInfoModel() {
			return new SinXinInfoAdapter.SiXinInfoModel(singerid, besingerid, msgid, createtime,
					msgtext, singername, singerimgurl);
		}

		public static List<SinXinInfoAdapter.SiXinInfoModel> toSiXinList(List<SixinInfo> list) {
			List<SinXinInfoAdapter.SiXinInfoModel> res = new ArrayList<>();
			for (SixinInfo n : list) {
				res.add(n.toSiXinInfoModel());
			}
			return res;
		}
	}
}
