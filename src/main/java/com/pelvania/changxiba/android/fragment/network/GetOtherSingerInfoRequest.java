/*
 * Looks up a user's profile by id with a GET to get.mvc/getSingerInfo under the user base URL.
 * Gson maps the reply's models object into Model. Result can also tell whether the account has no
 * QQ, Weibo or WeChat id linked. Model exposes the name, address and avatar, plus the follow, fan
 * and unread counters as strings.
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
public class GetOtherSingerInfoRequest extends BaseClient {

	public static class Result {
		private Model models;

		public Model getModels() {
			return models;
		}

		/**
		 * Returns true only when qqnum, weiboid and weixinid are all null or empty, so any one
		 * linked id makes it false. It throws if the reply had no models object.
		 */
		public boolean isPhoneLogin() {
			return TextUtils.isEmpty(models.qqnum) && TextUtils.isEmpty(models.weiboid) && TextUtils.isEmpty(models.weixinid);
		}

	}

	public static class Model {

		private String sid; // 用户id
		private String address; // 地点
		private String singername; // 用户昵称
		private String singerimgguid; // 用户头像guid
		private String singerimgurl; // 用户头像
		private String pkey; // 用户密钥
		private String sex; // 用户性别
		private String qqnum; // QQ号
		private String weiboid; // 微博号
		private String weixinid; // 微信号;
		public String getSingername() {
			return singername;
		}
		/**
		 * Builds the avatar address from singerimgguid and singerimgformat through the app config,
		 * so the singerimgurl field from the reply is not used here.
		 */
		public String getSingerimgurl() {
			return APP.getAppConfig().getImage(singerimgguid, singerimgformat);
		}

		
		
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

		/**
		 * The counters arrive as strings and are returned unparsed, so callers must convert them
		 * before any arithmetic.
		 */
		private String unreadallcount; // 未读通知总条数
		private String unreadlettercount; // 未读私信的条数
		private String follow_count; // 关注数
		private String fans_count; // 粉丝数
		private String unreadpraisecount; // 赞我的未读数
		private String unreadfanscount; // 新粉的未读数
		private String unreadsongcommentcount; // 作品评论的未读数
		private String datetime; // 注册时间
		private String singerimgformat; // 用户头像格式

	public String getAddress(){
		return address;
	}
	}

	public static class Params {
		private String sid; // 用户id

		public Params(String sid) {
			super();
			this.sid = sid;
		}

	}

	private Params params;

	public GetOtherSingerInfoRequest(Context context, Params params) {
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
		// Only the id is sent; no pkey goes with this lookup.
		requestParams.add("sid", params.sid);

		return requestParams;

	}

	@Override
	protected String getURL() {
		return APP.getAppConfig().getRequest_user() + "get.mvc/getSingerInfo";
	}

	@Override
	protected Method getMethod() {
		return Method.GET;
	}

}
