/*
 * post() writes a multipart body: each text field, then each file with a content type guessed from
 * its name, then the closing boundary, and returns the 2xx body decoded as UTF-8. updateFile
 * converts name/value pairs into the maps post() takes. Any exception or non-2xx status becomes
 * null, so callers cannot tell the causes apart.
 */
package com.dornelio.fasttao.httpUtils;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步 multipart/form-data 上传，须在后台线程调用；失败返回 null
 */
public class PostFile {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * @param url    地址
	 * @param params 文本参数（值为 null 的忽略）
	 * @param files  文件参数，key 为表单字段名（可为空）
	 * @return 响应内容，失败返回 null
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files) {
		// Every part starts with "--" plus this boundary and the body ends with it followed by
		// "--", matching the value sent in the Content-Type header.
		String boundary = "----FastTaoBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setInstanceFollowRedirects(true);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			try {
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						// Null keys or values are skipped rather than sent as empty parts.
						if (entry.getKey() == null || entry.getValue() == null) {
							continue;
						}
						StringBuilder sb = new StringBuilder();
						sb.append(PREFIX).append(boundary).append(LINE_END);
						sb.append("Content-Disposition: form-data; name=\"")
								.append(entry.getKey()).append("\"").append(LINE_END);
						sb.append(LINE_END);
						sb.append(entry.getValue()).append(LINE_END);
						out.write(sb.toString().getBytes("UTF-8"));
					}
				}
				if (files != null) {
					for (Map.Entry<String, File> entry : files.entrySet()) {
						File file = entry.getValue();
						if (entry.getKey() == null || file == null) {
							continue;
						}
						// Falls back to application/octet-stream when the name gives no known
						// type, e.g. a name without an extension.
						String type = URLConnection.guessContentTypeFromName(file.getName());
						if (type == null) {
							type = "application/octet-stream";
						}
						StringBuilder sb = new StringBuilder();
						sb.append(PREFIX).append(boundary).append(LINE_END);
						sb.append("Content-Disposition: form-data; name=\"")
								.append(entry.getKey()).append("\"; filename=\"")
								.append(file.getName()).append("\"").append(LINE_END);
						sb.append("Content-Type: ").append(type).append(LINE_END);
						sb.append(LINE_END);
						out.write(sb.toString().getBytes("UTF-8"));
						InputStream in = new FileInputStream(file);
						try {
							byte[] buf = new byte[4096];
							int n;
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
							}
						} finally {
							in.close();
						}
						out.write(LINE_END.getBytes("UTF-8"));
					}
				}
				// The final boundary carries the trailing "--" that tells the server no more parts
				// follow.
				out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
				out.flush();
			} finally {
				out.close();
			}

			// Only 200–299 responses are read; any other status returns null without reading the
			// error body.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				return new String(bos.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// disconnect runs on every path, including the early null return for a bad status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * @param filePart name 为表单字段名，value 为本地文件路径
	 * @return 响应内容，失败返回 null
	 */
	public static String updateFile(Context context, String url, List<NameValuePair> params,
			NameValuePair filePart) {
		// Pairs keep their list order; a repeated name keeps only its last value, and null names
		// or values are later skipped by post().
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (params != null) {
			for (NameValuePair pair : params) {
				map.put(pair.getName(), pair.getValue());
			}
		}
		Map<String, File> files = new HashMap<String, File>();
		// A null filePart or path sends text fields only; the path is not checked here, so a
		// missing file surfaces as an exception inside post() and a null result.
		if (filePart != null && filePart.getValue() != null) {
			files.put(filePart.getName(), new File(filePart.getValue()));
		}
		return post(url, map, files);
	}
}
