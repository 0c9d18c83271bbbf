/*
 * Collects form fields in insertion order and joins them as key=value pairs with &; putting an
 * existing key again replaces its value but keeps its original position.
 */
package com.dornelio.fasttao.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单参数（application/x-www-form-urlencoded, UTF-8）
 */
public class RequestParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	/**
	 * 添加参数，key 或 value 为 null 时忽略
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/** 编码后的表单内容 */
	String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are both URL-encoded, e.g. "a b" and "x&y" become a+b=x%26y; an
				// empty map gives an empty string.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
