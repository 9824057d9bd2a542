/*
 * Base for every request in this package. A subclass supplies its URL, its method and its form
 * fields, and parses the reply text in onSuccess; that method's return value is what the caller's
 * RequestHandler receives.
 */
package com.pelvania.changxiba.android.fragment.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Sends getParams() to getURL() with loopj and hands the parsed reply to a RequestHandler. The
 * response handler is made in request(), so the callbacks run on the looper of the calling (UI)
 * thread; onComplete comes last.
 */
public abstract class BaseClient implements HttpResponseHandler {

	public enum Method {
		GET, POST
	}

	/**
	 * One static loopj client serves the requests of every subclass.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private Context context;

	protected boolean requestTips;

	public BaseClient(Context context) {
		this.context = context;
	}

	protected abstract RequestParams getParams();

	protected abstract String getURL();

	protected abstract Method getMethod();

	/**
	 * getURL, getParams and getMethod are read when request() runs, so parameter values are taken
	 * at send time.
	 */
	public void request(final RequestHandler handler) {
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				handler.onSuccess(BaseClient.this.onSuccess(responseString));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The subclass's own onError runs before the caller's handler on a failed reply.
				BaseClient.this.onError(statusCode, responseString);
				handler.onError(statusCode, responseString);
			}

			@Override
			public void onFinish() {
				handler.onComplete();
			}
		};
		// Anything but POST, including a null getMethod result, is sent with GET.
		if (getMethod() == Method.POST) {
			client.post(context, getURL(), getParams(), responseHandler);
		} else {
			client.get(context, getURL(), getParams(), responseHandler);
		}
	}

	public interface RequestHandler {
		void onSuccess(Object result);

		void onError(int statusCode, String content);

		void onComplete();
	}

	/**
	 * Callers that only need the parsed result extend this and implement onSuccess; errors and
	 * completion are ignored.
	 */
	public static abstract class SimpleRequestHandler implements RequestHandler {

		@Override
		public void onError(int statusCode, String content) {

		}

		@Override
		public void onComplete() {

		}
	}
}
