/*
 * Runs each request on its own new thread and posts the outcome to the main looper. There the
 * request's callback gets either the response or a RequestException, and a null response counts as
 * an error just like a thrown exception.
 */
package com.mitevia.requestmanger;

import android.os.Handler;
import android.os.Looper;

import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;

/**
 * 
 * 类名称：RequestManager
 *
 * 功能说明：请求管理：在子线程中执行请求，结果在主线程交给请求的回调（onResponse为服务器返回的数据，
 * 出错或没有返回时onError）
 *
 */
public class RequestManager {
	private static RequestManager instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created lazily; synchronized so that callers on different threads all get the same single
	 * instance.
	 */
	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void performRequest(final WebServiceRequest request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object response = null;
				RequestException error = null;
				try {
					response = request.execute();
					if (response == null) {
						error = new RequestException("服务器没有返回数据", null);
					}
				} catch (Exception e) {
					// Any Exception, checked or unchecked, is wrapped with its text appended to
					// the message and kept as the cause.
					error = new RequestException("请求失败：" + e, e);
				}
				final Object result = response;
				final RequestException exception = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The callback is read when the outcome is delivered, not when the request
						// starts, so one set after performRequest still receives it. With no
						// callback set, the outcome is dropped.
						if (request.getCallback() == null) {
							return;
						}
						if (exception != null) {
							request.getCallback().onError(exception);
						} else {
							request.getCallback().onResponse(result);
						}
					}
				});
			}
		}).start();
	}
}
