/*
 * Fetches a user's profile by id and key with a GET to get.mvc/getSingerModels under the user base
 * URL. Gson maps the reply's models object into Model, which exposes the id, key, name, avatar,
 * address and the follow, fan and unread counters. Result also reports whether no QQ, Weibo or
 * WeChat id is linked.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;
import android.text.TextUtils;

import com.pelvania.changxiba.android.APP;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * 获取用户的信息
 */
public class GetSingerInfoRequest extends BaseClient {

	public static class Result {
		private Model models;

		public Model getModels() {
			return models;
		}

		/**
		 * Returns true only when all three third-party ids are null or empty, so one linked
		 * account makes it false. A reply without models makes this throw.
		 */
		public boolean isPhoneLogin() {
			return TextUtils.isEmpty(models.qqnum) && TextUtils.isEmpty(models.weiboid) && TextUtils.isEmpty(models.weixinid);
		}

	}

	public static class Model {

		private String sid; // 用户id
		private String pkey; // 用户密钥
		private String singername; // 用户昵称
		private String singerimgguid; // 用户头像guid
		private String singerimgformat; // 用户头像格式
		private String singerimgurl; // 用户头像
		private String sex; // 用户性别
		private String qqnum; // QQ号
		private String weiboid; // 微博号
		private String weixinid; // 微信号;

		public String getSid() {
			return sid;
		}

		public String getPkey() {
			return pkey;
		}

		public String getSingername() {
			return singername;
		}

		/**
		 * Ignores the singerimgurl field and builds the avatar address from singerimgguid and
		 * singerimgformat through the app config.
		 */
		public String getSingerimgurl() {
			return APP.getAppConfig().getImage(singerimgguid, singerimgformat);
		}

		/**
		 * The counters stay as unparsed strings, so callers must convert them before comparing or
		 * adding.
		 */
		private String unreadallcount; // 未读通知总条数
		private String unreadlettercount; // 未读私信的条数
		private String follow_count; // 关注数
		private String fans_count; // 粉丝数
		private String unreadpraisecount; // 赞我的未读数
		private String unreadfanscount; // 新粉的未读数
		private String unreadsongcommentcount; // 作品评论的未读数
		private String datetime; // 注册时间
		private String address; // 所在地

		public String getunreadallcount() {
			return unreadallcount;
		}

		public String getfollow_count() {
			return follow_count;
		}

		public String getfans_count() {
			return fans_count;
		}

		public String getunreadpraisecount() {
			return unreadpraisecount;
		}

		public String getunreadfanscount() {
			return unreadfanscount;
		}

		public String getunreadlettercount() {
			return unreadlettercount;
		}

		public String getunreadsongcommentcount() {
			return unreadsongcommentcount;
		}

		public String getAddress() {
			return address;
		}
	}

	public static class Params {

		private String sid; // 用户id
		private String pkey; // 用户密钥

		public Params(String sid, String pkey) {
			super();
			this.sid = sid;
			this.pkey = pkey;
		}

	}

	/**
	 * Stored by the constructor without checks and read by getParams.
	 */
	private Params params;

	public GetSingerInfoRequest(Context context, Params params) {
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

	@Override
	protected RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		// sid is added as-is, while pkey goes through "" concatenation, so a null key is sent as
		// the text null.
		requestParams.add("sid", params.sid);
		requestParams.add("pkey", params.pkey + "");
		return requestParams;
	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_user() + "get.mvc/getSingerModels";

	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

}
