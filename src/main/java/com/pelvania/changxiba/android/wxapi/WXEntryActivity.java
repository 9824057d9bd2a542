/*
 * Subclasses WXCallbackActivity without adding members, so it runs entirely on inherited behavior.
 */
package com.pelvania.changxiba.android.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	

}
