package com.dornelio.fasttao.backend;

import static com.dornelio.fasttao.backend.Backend.filter;
import static com.dornelio.fasttao.backend.Backend.find;
import static com.dornelio.fasttao.backend.Backend.list;
import static com.dornelio.fasttao.backend.Backend.pick;
import static com.dornelio.fasttao.backend.Backend.reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement: a store's customers (rows of "customers": store_id, uid, vip), their
 * timelines ("timelines") and the neighbours of a position, by real distance.
 */
class Customers {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("Customer/getStoreCustomer", Customers::storeCustomers);
		routes.put("Customer/addStoreCustomer", Customers::addCustomer);
		routes.put("Customer/delStoreCustomer", r -> {
			Map<String, Object> row = customer(r.get("store_id"), r.get("uid"));
			return r.user() != null && row != null && list("customers").remove(row) ? reply(1, "删除成功") : reply(0, "删除失败");
		});
		routes.put("Customer/setCustomerVIP", r -> {
			Map<String, Object> row = customer(r.get("store_id"), r.get("uid"));
			if (r.user() == null || row == null || !r.get("vip").matches("[01]")) {
				return reply(0, "设置失败");
			}
			row.put("vip", Integer.parseInt(r.get("vip")));
			return reply(1, "设置成功");
		});
		routes.put("Customer/getCustomerTimeline", Customers::timeline);
		routes.put("User/neighbors", Customers::neighbors);
	}

	static Map<String, Object> customer(String storeId, Object uid) {
		for (Map<String, Object> row : filter("customers", "store_id", storeId)) {
			if (String.valueOf(row.get("uid")).equals(String.valueOf(uid))) {
				return row;
			}
		}
		return null;
	}

	private static Map<String, Object> storeCustomers(Backend.Request r) {
		if (r.user() == null) {
			return reply(-1, "请先登录");
		}
		List<Map<String, Object>> data = new ArrayList<>();
		for (Map<String, Object> row : filter("customers", "store_id", r.get("store_id"))) {
			Map<String, Object> user = find("users", "uid", row.get("uid"));
			String key = r.get("key");
			if ((r.get("vip").isEmpty() || r.get("vip").equals(String.valueOf(row.get("vip"))))
					&& (String.valueOf(user.get("uname")).contains(key) || String.valueOf(user.get("login")).contains(key))) {
				data.add(pick(user, "uid", "uname", "avatar"));
			}
		}
		return data.isEmpty() ? reply(0, "暂无客户", "data", data) : reply(1, "", "data", data);
	}

	private static Map<String, Object> addCustomer(Backend.Request r) {
		String phone = r.get("cellphone").replaceAll("[ -]", "");
		Map<String, Object> store = find("stores", "store_id", r.get("store_id"));
		if (r.user() == null || store == null) {
			return reply(0, "请先登录并选择门店");
		}
		if (!phone.matches("1\\d{10}")) {
			return reply(0, "手机号码格式不正确");
		}
		Map<String, Object> user = find("users", "login", phone);
		if (user == null) {
			user = new LinkedHashMap<>();
			int uid = 300;
			while (find("users", "uid", uid) != null) {
				uid++;
			}
			user.put("uid", String.valueOf(uid));
			user.put("login", phone);
			user.put("password", "");
			user.put("uname", phone);
			user.put("sex", "1");
			user.put("avatar", "");
			list("users").add(user);
		}
		String url = String.valueOf(store.get("qrcode_url"));
		Object[] invite = { "invite_phone", phone, "invite_url", url,
				"invite_message", "【快淘】" + store.get("store_name") + "邀请您成为会员，点击 " + url + " 查看店铺" };
		if (customer(r.get("store_id"), user.get("uid")) != null) {
			return reply(-1, "该用户已经是您的客户", invite);
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("store_id", r.get("store_id"));
		row.put("uid", user.get("uid"));
		row.put("vip", 0);
		list("customers").add(row);
		Map<String, Object> event = new LinkedHashMap<>();
		event.put("id", Backend.nextId("timelines", "id"));
		event.put("store_id", r.get("store_id"));
		event.put("uid", user.get("uid"));
		event.put("action", "add");
		event.put("action_title", "成为店铺客户");
		event.put("action_detail", "由" + r.user().get("uname") + "邀请");
		event.put("type", "0");
		event.put("credit", "0");
		event.put("mtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		list("timelines").add(event);
		return reply(1, "添加成功", invite);
	}

	private static Map<String, Object> timeline(Backend.Request r) {
		Map<String, Object> user = find("users", "uid", r.get("uid"));
		if (r.user() == null || user == null) {
			return reply(0, "用户不存在");
		}
		Map<String, Object> row = customer(r.get("store_id"), user.get("uid"));
		Map<String, Object> profile = pick(user, "uid", "uname", "avatar", "sex");
		profile.put("cellphone", user.get("login"));
		profile.put("vip", row == null ? 0 : row.get("vip"));
		profile.put("rolename", row == null ? "附近的人" : "1".equals(String.valueOf(row.get("vip"))) ? "VIP客户" : "客户");
		List<Map<String, Object>> events = new ArrayList<>();
		for (Map<String, Object> event : filter("timelines", "uid", user.get("uid"))) {
			if (r.get("store_id").equals(String.valueOf(event.get("store_id")))) {
				events.add(event);
			}
		}
		events.sort(Comparator.comparing((Map<String, Object> e) -> String.valueOf(e.get("mtime"))).reversed());
		int page = Math.max(1, r.get("page").matches("\\d+") ? Integer.parseInt(r.get("page")) : 1);
		return reply(1, "", "user", profile, "count", events.size(), "totalPages", (events.size() + 9) / 10, "nowPage", page,
				"data", events.subList(Math.min(events.size(), page * 10 - 10), Math.min(events.size(), page * 10)));
	}

	private static Map<String, Object> neighbors(Backend.Request r) {
		if (r.user() == null || !r.get("latitude").matches("-?[\\d.]+") || !r.get("longitude").matches("-?[\\d.]+")) {
			return reply(0, "无法获取您的位置");
		}
		double lat = Double.parseDouble(r.get("latitude")), lng = Double.parseDouble(r.get("longitude"));
		List<Map<String, Object>> people = new ArrayList<>();
		for (Map<String, Object> user : list("users")) {
			String ulat = String.valueOf(user.get("latitude")), ulng = String.valueOf(user.get("longitude"));
			if (ulat.matches("-?[\\d.]+") && ulng.matches("-?[\\d.]+") && !String.valueOf(user.get("uid")).equals(String.valueOf(r.user().get("uid")))) {
				Map<String, Object> person = pick(user, "uid", "uname", "avatar");
				person.put("meters", Card.distance(lat, lng, Double.parseDouble(ulat), Double.parseDouble(ulng)));
				person.put("is_member", customer(r.get("store_id"), user.get("uid")) == null ? 0 : 1);
				people.add(person);
			}
		}
		people.sort(Comparator.comparingDouble(p -> (Double) p.get("meters")));
		int limit = r.get("limit").matches("\\d+") ? Integer.parseInt(r.get("limit")) : 10;
		int page = Math.max(1, r.get("page").matches("\\d+") ? Integer.parseInt(r.get("page")) : 1);
		List<Map<String, Object>> data = new ArrayList<>(people.subList(Math.min(people.size(), (page - 1) * limit),
				Math.min(people.size(), page * limit)));
		for (Map<String, Object> person : data) {
			double meters = (Double) person.remove("meters");
			person.put("distance", meters < 1000 ? Math.round(meters) + "米" : String.format("%.1f公里", meters / 1000));
		}
		return reply(1, "", "data", data);
	}
}
