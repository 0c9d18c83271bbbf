/*
 * Every method is an empty default, so subclasses override only the callbacks they need and
 * skipped ones do nothing.
 */
package com.dornelio.fasttao.http;

/**
 * 请求回调，全部在主线程执行，顺序为 onStart → onSuccess / onFailure → onFinish
 */
public class AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
	}

	public void onStart() {
	}

	/** HTTP 2xx，content 为响应内容 */
	public void onSuccess(String content) {
	}

	/** 非 2xx 或网络错误，content 为响应内容（可能为 null） */
	public void onFailure(Throwable error, String content) {
	}

	public void onFinish() {
	}
}
