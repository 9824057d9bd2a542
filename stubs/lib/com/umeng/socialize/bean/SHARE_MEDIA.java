// Stand-in for Umeng's share SDK platform list (com.umeng.socialize.bean), which no registry serves.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
