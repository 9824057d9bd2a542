package com.pelvania.changxiba.android.fragment.network;

public interface HttpResponseHandler {
	Object onSuccess(String result);

	void onError(int errorCode, String r_result);
}
