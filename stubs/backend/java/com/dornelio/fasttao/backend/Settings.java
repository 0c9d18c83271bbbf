package com.dornelio.fasttao.backend;

import static com.dornelio.fasttao.backend.Backend.filter;
import static com.dornelio.fasttao.backend.Backend.find;
import static com.dornelio.fasttao.backend.Backend.list;
import static com.dornelio.fasttao.backend.Backend.map;
import static com.dornelio.fasttao.backend.Backend.pick;
import static com.dornelio.fasttao.backend.Backend.reply;

import java.util.LinkedHashMap;
import java.util.Map;

/** Backend replacement: settings: phone and password changes, feedback and app update. */
class Settings {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("User/changePhoneNumber", Settings::changePhone);
		routes.put("User/changePassword", Settings::changePassword);
		routes.put("Shop/feedBack", Settings::feedback);
		routes.put("Oauth/updateApp", Settings::newestVersion);
	}

	/** The new number must be free and carry the code texted to it; the password must be the user's. */
	private static Map<String, Object> changePhone(Backend.Request r) {
		Map<String, Object> user = r.user();
		String phone = r.get("newphone");
		if (user == null) {
			return reply(0, "请先登录");
		}
		if (!user.get("password").equals(r.get("password"))) {
			return reply(0, "密码不正确");
		}
		if (!r.get("code").equals(map("sms").get(phone))) {
			return reply(0, "验证码错误");
		}
		if (find("users", "login", phone) != null) {
			return reply(0, "该手机号已注册");
		}
		map("sms").remove(phone);
		for (Map<String, Object> store : filter("stores", "uid", user.get("uid"))) {
			store.put("login", phone);
		}
		for (Map<String, Object> member : filter("employees", "uid", user.get("uid"))) {
			member.put("phone", phone);
		}
		user.put("login", phone);
		user.put("cellphone", phone);
		return reply(1, "修改成功");
	}

	private static Map<String, Object> changePassword(Backend.Request r) {
		Map<String, Object> user = r.user();
		if (user == null) {
			return reply(0, "请先登录");
		}
		if (!user.get("password").equals(r.get("old_password"))) {
			return reply(0, "原密码不正确");
		}
		if (r.get("new_password").length() < 6) {
			return reply(-3, "密码至少6位");
		}
		user.put("password", r.get("new_password"));
		return reply(1, "修改成功");
	}

	private static Map<String, Object> feedback(Backend.Request r) {
		Map<String, Object> user = r.user();
		if (user == null || !r.get("uid").equals(user.get("uid")) || r.get("feedback").trim().isEmpty()) {
			return reply(0, "反馈失败");
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("feedback_id", Backend.nextId("feedbacks", "feedback_id"));
		row.put("uid", user.get("uid"));
		row.put("feedback", r.get("feedback"));
		row.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		list("feedbacks").add(row);
		return reply(1, "反馈成功");
	}

	/** The highest version of "app_versions"; its file is served as "update_file" at its url. */
	private static Map<String, Object> newestVersion(Backend.Request r) {
		Map<String, Object> newest = null;
		for (Map<String, Object> row : list("app_versions")) {
			if (newest == null || compare(String.valueOf(row.get("version")), String.valueOf(newest.get("version"))) > 0) {
				newest = row;
			}
		}
		return newest == null ? reply(0, "暂无版本") : reply(1, "", "data", pick(newest, "version", "describe", "url"));
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
