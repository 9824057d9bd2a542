/*
 * Holds one shared pair of channel id and user id strings, created lazily by getInstance; both
 * stay null until set.
 */
package com.pelvania.changxiba.android.utils;

public class ChannelSingle {
	private String channelId;
	private String userId;
	private static ChannelSingle instance=null;
	public static ChannelSingle getInstance(){
		if(instance==null){
			instance = new ChannelSingle();
		}
		return instance;
	}
		
	//设置 
	public void setChannelId(String cId) {
		channelId = cId;
	}
	public void setUserId(String uId) {
		userId = uId;
	}
	//获取
	public String getChannelId(){
		return channelId;
	}
	public String getUserId() {
		return userId;
	}
}
