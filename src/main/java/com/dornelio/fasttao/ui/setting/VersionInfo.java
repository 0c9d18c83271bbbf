/*
 * Holds update information read from a JSON object by parser. All fields start as empty strings,
 * and optString with a "" default keeps them non-null even when keys are missing.
 */
package com.dornelio.fasttao.ui.setting;

import org.json.JSONObject;

/**
 * 服务器上的最新版本信息(Oauth/updateApp 的 data)
 */
public class VersionInfo {

	// 版本号，如 "1.2.0"；缺省为空串(按 0.0.0.0 比较)，不为 null
	private String version = "";

	// 更新说明
	private String describe = "";

	// 新版本安装包的下载地址
	private String url = "";

	public void parser(JSONObject data) {
		// Each call overwrites all three fields, so a missing key resets its field to "" instead
		// of keeping an earlier value.
		version = data.optString("version", "");
		describe = data.optString("describe", "");
		url = data.optString("url", "");
	}

	public String getVersion() {
		return version;
	}

	public String getDescribe() {
		return describe;
	}

	public String getUrl() {
		return url;
	}
}
