/*
 * Serializable value object describing one listing entry. Only six fields are set, by the
 * constructor, and each has a getter. The remaining fields keep their defaults of 0 or null and
 * have no accessors.
 */
package com.pelvania.changxiba.android.utils;

import java.io.Serializable;

public class ListenSong implements Serializable {
	private int sid;//商家ID
	private String userName;//商家用户名
	private int isattention;//是否关注商家0，未关注1，关注
	private String userAddress;//商家地址
	private String userHeaderImageUrl;//商家图片地址
	private String userHeaderImageGuid;//商家图片地址(缩略图)
	private long songListenCount;//点歌人数
	private long songPraiseCount;//赞人数
	private int ispraise;//用户是否点赞 0未点赞1点赞了
	private String operasname;//戏曲名称
	private String categoryname;//分类名称
	private String lrcGuid;//歌词guid
	private String lrcUrl;//歌词url
	private String lrcFormat;//歌词格式
	private int issamecity;//是否同城
	private int commentcount;//评论数
	/**
	 * The argument order differs from the field order: isAt comes fourth, after Uaddress.
	 */
	public	ListenSong(int id, String Uname,String Uaddress, int isAt,
			    String header,String headerG) {
		this.sid = id;
		this.userName = Uname;
		this.userAddress = Uaddress;
		this.isattention = isAt;
		this.userHeaderImageUrl = header;
		this.userHeaderImageGuid = headerG;
	}
	
	// 获取用户地址
	public String GetAddress() {

		return this.userAddress;
	}

	// 获取用户id
	public int GetSid() {
		return sid;
	}

	// 获取用户名
	public String GetUserName() {
		return this.userName;
	}

	// 获取是否 关注
	public int Getisattention() {
		return this.isattention;
	}

	// 获取用户图片
	public String GetUserHeaderImageUrl() {
		return userHeaderImageUrl;
	}
	
	// 获取用户图片
		public String GetUserHeaderImageGuid() {
			return userHeaderImageGuid;
		}
	
	
}
