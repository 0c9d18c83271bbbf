/*
 * post() encodes the params on the calling thread, queues onStart on the main looper, and runs the
 * request on a shared pool; the outcome comes back through the same Handler as onSuccess or
 * onFailure, then onFinish. Since onStart is queued before the job is submitted, it always runs
 * before the result callbacks.
 */
package com.dornelio.fasttao.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步表单 POST：请求在后台线程执行，回调在主线程
 */
public class AsyncHttpClient {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * Shared by all instances: at most four requests run at once and the rest wait; daemon threads
	 * do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AsyncHttpClient");
					t.setDaemon(true);
					return t;
				}
			});

	private static Handler mainHandler;

	public AsyncHttpClient() {
	}

	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public void post(final String url, RequestParams params,
			final AsyncHttpResponseHandler responseHandler) {
		final Handler handler = getMainHandler();
		// Null params send an empty body; encoding here, before the thread switch, means later
		// changes to params do not affect this request.
		final String body = params == null ? "" : params.getParamString();
		handler.post(new Runnable() {
			@Override
			public void run() {
				responseHandler.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String content = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = open(url, body);
					try {
						int code = conn.getResponseCode();
						// Statuses of 400 and above are read from the error stream, because
						// getInputStream throws for them; this keeps the server's text for
						// onFailure.
						InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
						content = readBody(in, conn.getContentType());
						// Anything outside 200–299 becomes an IOException such as "HTTP 404", with
						// the body still passed along.
						if (code < 200 || code >= 300) {
							error = new IOException("HTTP " + code);
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					error = e;
				}
				final String result = content;
				final Throwable failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (failure == null) {
								responseHandler.onSuccess(result);
							} else {
								responseHandler.onFailure(failure, result);
							}
						} finally {
							responseHandler.onFinish();
						}
					}
				});
			}
		});
	}

	/** 发送表单 POST */
	private static HttpURLConnection open(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		// The bytes are computed first so their length can be declared for fixed-length streaming
		// mode.
		byte[] data = body.getBytes("UTF-8");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return conn;
	}

	/**
	 * Uses the charset parameter of Content-Type, e.g. text/html; charset="gbk" gives gbk once
	 * quotes are stripped, else UTF-8; a null stream gives null.
	 */
	private static String readBody(InputStream in, String contentType) throws IOException {
		if (in == null) {
			return null;
		}
		String charset = "UTF-8";
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					charset = part.substring(8).replace("\"", "").trim();
				}
			}
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
