package com.dornelio.fasttao.backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Backend replacement: the web pages the app opens (agreements, store, user and goods pages) and the update file. */
class Pages {

	static byte[] page(String host, String path) {
		String body = null;
		if (path.equals("/term_of_use.html")) {
			body = "<h1>快淘注册使用协议</h1><p>使用快淘即表示您同意本协议。</p>";
		} else if (path.equals("/term_of_sale.html")) {
			body = "<h1>禁售商品管理</h1><p>禁止销售违法及违禁商品。</p>";
		} else if (path.endsWith(".apk")) { // only at an address that a row of app_versions gives
			Object apk = Backend.state().get("update_file");
			boolean named = false;
			for (Map<String, Object> version : Backend.list("app_versions")) {
				named |= String.valueOf(version.get("url")).endsWith(path);
			}
			return apk == null || !named ? null : String.valueOf(apk).getBytes(StandardCharsets.UTF_8);
		} else if (path.matches("/store_\\d+\\.html")) {
			Map<String, Object> store = Backend.find("stores", "store_id", path.replaceAll("\\D", ""));
			body = store == null ? null : "<h1>" + store.get("store_name") + "</h1><p>" + store.get("description") + "</p>";
		} else if (path.matches("/(goods|user)_\\d+_\\d+\\.html")) {
			body = Store.page(path);
		}
		return body == null ? null : ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}
}
