/*
 * Holds one shared X and Y coordinate pair, created lazily on the first getInstance call and read
 * or replaced through plain setters and getters.
 */
package com.pelvania.changxiba.android.utils;

public class ChannelAddress {
	private double axisX;
	private double axisY;
	//单例模式
	private static ChannelAddress instance=null;
	public static ChannelAddress getInstance(){
		if(instance==null){
			instance = new ChannelAddress();
		}
		return instance;
	}
	
	
	// 设置
	public void setChannelaxisY(double y) {
		axisY = y;
	}
	public void setChannelaxisX(double x) {
		axisX = x;
	}
	//获取
	public double getChannelaxisY() {
		return axisY;
	}
	public double getChannelaxisX() {
		return axisX;
	}
}
