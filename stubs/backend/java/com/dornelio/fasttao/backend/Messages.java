package com.dornelio.fasttao.backend;

import static com.dornelio.fasttao.backend.Backend.filter;
import static com.dornelio.fasttao.backend.Backend.find;
import static com.dornelio.fasttao.backend.Backend.pick;
import static com.dornelio.fasttao.backend.Backend.reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Backend replacement: the message tab's friends, notices and unread count. */
class Messages {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("Customer/getFriends", Messages::friends);
		routes.put("Notification/getMessageList", Messages::notices);
		routes.put("Notification/getUnreadCount", Messages::unreadCount);
	}

	/** The store's members (but the caller) and its customers, each as uid, uname, avatar. */
	private static Map<String, Object> friends(Backend.Request r) {
		Map<String, Object> me = r.user();
		Map<String, Object> member = me == null ? null : memberOf(me, r.get("store_id"));
		if (member == null) {
			return reply(0, me == null ? "请先登录" : "不是该门店的成员");
		}
		List<Map<String, Object>> employees = new ArrayList<>();
		for (Map<String, Object> m : filter("employees", "store_id", r.get("store_id"))) {
			if ("1".equals(String.valueOf(m.get("status"))) && !String.valueOf(m.get("uid")).equals(me.get("uid"))) {
				employees.add(pick(find("users", "uid", m.get("uid")), "uid", "uname", "avatar"));
			}
		}
		List<Map<String, Object>> customers = new ArrayList<>();
		for (Map<String, Object> c : filter("customers", "store_id", r.get("store_id"))) {
			customers.add(pick(find("users", "uid", c.get("uid")), "uid", "uname", "avatar"));
		}
		return reply(1, "", "employee", employees, "customer", customers);
	}

	/** The notices of the caller's stores, newest first (one page of 20); they become read. */
	private static Map<String, Object> notices(Backend.Request r) {
		Map<String, Object> me = r.user();
		if (me == null) {
			return reply(-1, "请先登录");
		}
		List<Map<String, Object>> all = noticesOf(me);
		int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
		List<Map<String, Object>> data = new ArrayList<>();
		for (Map<String, Object> notice : all.subList(Math.min(all.size(), (page - 1) * 20), Math.min(all.size(), page * 20))) {
			readers(notice).add(String.valueOf(me.get("uid")));
			data.add(pick(notice, "uid", "title", "ctime"));
		}
		return data.isEmpty() ? reply(0, "暂无数据") : reply(1, "", "data", data);
	}

	private static Map<String, Object> unreadCount(Backend.Request r) {
		Map<String, Object> me = r.user();
		if (me == null) {
			return reply(-1, "请先登录");
		}
		int count = 0;
		for (Map<String, Object> notice : noticesOf(me)) {
			count += readers(notice).contains(String.valueOf(me.get("uid"))) ? 0 : 1;
		}
		return reply(1, "", "count", count);
	}

	private static List<Map<String, Object>> noticesOf(Map<String, Object> user) {
		List<Map<String, Object>> notices = new ArrayList<>();
		for (Map<String, Object> notice : Backend.list("notices")) {
			if (memberOf(user, notice.get("store_id")) != null) {
				notices.add(notice);
			}
		}
		notices.sort((a, b) -> String.valueOf(b.get("ctime")).compareTo(String.valueOf(a.get("ctime"))));
		return notices;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> readers(Map<String, Object> notice) {
		return (List<Object>) notice.computeIfAbsent("read_by", k -> new ArrayList<Object>());
	}

	private static Map<String, Object> memberOf(Map<String, Object> user, Object storeId) {
		for (Map<String, Object> m : filter("employees", "uid", user.get("uid"))) {
			if (String.valueOf(m.get("store_id")).equals(String.valueOf(storeId)) && "1".equals(String.valueOf(m.get("status")))) {
				return m;
			}
		}
		return null;
	}
}
