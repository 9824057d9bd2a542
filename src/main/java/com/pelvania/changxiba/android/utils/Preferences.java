package com.pelvania.changxiba.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	/**
	 * The login and settings, kept in the "session" preferences. No sid means not logged in; an
	 * sid without a pkey means the login has expired.
	 */
	public static class Session {
		private SharedPreferences preferences;
		public LoginInterface loginListener;

		public Session(Context context) {
			preferences = context.getSharedPreferences("session",
					Context.MODE_PRIVATE);
		}

		public String getSid() {
			return preferences.getString("sid", null);
		}

		// null 即删除
		public void setSid(String sid) {
			preferences.edit().putString("sid", sid).commit();
		}

		public String getPkey() {
			return preferences.getString("pkey", null);
		}

		public void setPkey(String pkey) {
			preferences.edit().putString("pkey", pkey).commit();
		}

		public boolean isLogin() {
			return getSid() != null && getPkey() != null;
		}

		// 推送开关
		public boolean getNewsPush() {
			return preferences.getBoolean("newsPush", true);
		}

		public void setNewsPush(boolean on) {
			preferences.edit().putBoolean("newsPush", on).commit();
		}

		// 声音开关
		public boolean getVoice() {
			return preferences.getBoolean("voice", true);
		}

		public void setVoice(boolean on) {
			preferences.edit().putBoolean("voice", on).commit();
		}

		public interface LoginInterface {
			void logIn();

			void logOut();
		}
	}
}
