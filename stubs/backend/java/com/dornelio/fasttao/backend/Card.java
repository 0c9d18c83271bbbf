package com.dornelio.fasttao.backend;

import static com.dornelio.fasttao.backend.Backend.filter;
import static com.dornelio.fasttao.backend.Backend.find;
import static com.dornelio.fasttao.backend.Backend.list;
import static com.dornelio.fasttao.backend.Backend.pick;
import static com.dornelio.fasttao.backend.Backend.reply;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend replacement: the store card: store data, user data, employees (membership rows of "employees"),
 * regions ("regions") and landmarks ("communities") for the address, employee timelines
 * ("employee_timelines") and the business report, computed from the store's rows of "orders" and "goods".
 */
class Card {

	/** updateStore's form fields, each saved under the store key after ":" when it differs. */
	private static final String STORE_FIELDS = "store_name category_id category_name description address store_tel open_time"
			+ " closed_time allow_online_payment allow_to_the_shop allow_door_to_door_service door_to_door_service_limit"
			+ " allow_select_time allow_select_employee lat lng community:com_id com_name province:province_id"
			+ " province_name:province city:city_id city_name:city area:area_id area_name:area district building floor";

	static void register(Map<String, Backend.Route> routes) {
		routes.put("Shop/setStoreOpen", r -> setClosed(r, 0));
		routes.put("Shop/setStoreClosed", r -> setClosed(r, 1));
		routes.put("Shop/getStoreDetail", Card::storeDetail);
		routes.put("Shop/updateStore", Card::updateStore);
		routes.put("Shop/getCityList", r -> r.user() == null ? reply(0, "请先登录") : reply(1, "", "data",
				rows(filter("regions", "pid", r.get("pid").isEmpty() ? "0" : r.get("pid")), "area_id", "title")));
		routes.put("Shop/getPosition", Card::position);
		routes.put("Shop/getStoreStastics", Card::statistics);
		routes.put("User/getUserInfo", Card::userInfo);
		routes.put("User/updateUserInfo", Card::updateUser);
		routes.put("User/uploadAvatar", Card::uploadAvatar);
		routes.put("Employee/getStoreEmployee", Card::employees);
		routes.put("Employee/addStoreEmployee", Card::invite);
		routes.put("Employee/getEmployeeTimeline", Card::timeline);
		routes.put("Employee/delStoreEmployee", r -> manage(r, target -> {
			list("employees").remove(target);
			return reply(1, "删除成功");
		}));
		routes.put("Employee/setEmployeeUseable", r -> manage(r, target -> {
			if (!r.get("useable").matches("[01]")) {
				return reply(0, "设置失败");
			}
			target.put("useable", Integer.parseInt(r.get("useable")));
			return reply(1, "设置成功");
		}));
		routes.put("Employee/setEmployeeRoleid", r -> manage(r, target -> {
			if (!"1".equals(member(r.get("store_id"), r.user().get("uid")).get("roleid")) || !r.get("roleid").matches("[02]")) {
				return reply(0, "没有权限");
			}
			target.put("roleid", r.get("roleid"));
			return reply(1, "设置成功");
		}));
	}

	static String roleName(Object roleid) {
		return "1".equals(roleid) ? "店主" : "2".equals(roleid) ? "店长" : "店员";
	}

	/** The joined ("1") membership of a user in a store, or null. */
	static Map<String, Object> member(Object storeId, Object uid) {
		for (Map<String, Object> m : filter("employees", "store_id", storeId)) {
			if (String.valueOf(m.get("uid")).equals(String.valueOf(uid)) && "1".equals(String.valueOf(m.get("status")))) {
				return m;
			}
		}
		return null;
	}

	/** The signed-in user's membership of the store named by the call, or null. */
	private static Map<String, Object> me(Backend.Request r) {
		return r.user() == null ? null : member(r.get("store_id"), r.user().get("uid"));
	}

	private static boolean isClerk(Map<String, Object> member) {
		return member == null || "0".equals(member.get("roleid"));
	}

	private static List<Map<String, Object>> rows(List<Map<String, Object>> rows, String... fields) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			out.add(pick(row, fields));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> all(String name) {
		Object rows = Backend.state().get(name);
		return rows == null ? Collections.emptyList() : (List<Map<String, Object>>) rows;
	}

	private static double number(Object value) {
		try {
			return Double.parseDouble(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> setClosed(Backend.Request r, int closed) {
		if (isClerk(me(r))) {
			return reply(0, "没有权限");
		}
		find("stores", "store_id", r.get("store_id")).put("closed", closed);
		return reply(1, closed == 0 ? "已开始营业" : "已打烊");
	}

	private static Map<String, Object> storeDetail(Backend.Request r) {
		Map<String, Object> me = me(r);
		if (me == null) {
			return reply(0, "店铺不存在");
		}
		Map<String, Object> store = find("stores", "store_id", r.get("store_id"));
		Map<String, Object> data = Passport.storeInfo(store, me);
		return reply(1, "", "data", data);
	}

	private static Map<String, Object> updateStore(Backend.Request r) {
		if (isClerk(me(r))) {
			return reply(0, "对不起，您还没有修改店铺资料的权限。");
		}
		if (r.params.containsKey("store_name") && r.get("store_name").trim().isEmpty()) {
			return reply(0, "店铺名称不能为空");
		}
		Map<String, Object> store = find("stores", "store_id", r.get("store_id"));
		for (String field : STORE_FIELDS.split(" ")) {
			String[] names = field.split(":");
			if (r.params.containsKey(names[0])) {
				store.put(names[names.length - 1], r.get(names[0]));
			}
		}
		if (!r.get("store_logo").isEmpty()) {
			store.put("store_logo_id", r.get("store_logo"));
			store.put("store_logo", Backend.uploadUrl(r.get("store_logo")));
		}
		return reply(1, "保存成功");
	}

	/** Landmarks within 3 km of the position, nearest first. */
	private static Map<String, Object> position(Backend.Request r) {
		double lat = number(r.get("lat"));
		double lng = number(r.get("lng"));
		List<Map<String, Object>> near = new ArrayList<>();
		for (Map<String, Object> c : list("communities")) {
			if (distance(lat, lng, number(c.get("lat")), number(c.get("lng"))) < 3000) {
				near.add(c);
			}
		}
		near.sort(Comparator.comparingDouble(c -> distance(lat, lng, number(c.get("lat")), number(c.get("lng")))));
		List<Map<String, Object>> data = rows(near, "com_id", "com_name", "province_id", "province", "city_id", "city", "area_id", "area");
		return r.user() == null || data.isEmpty() ? reply(0, "附近没有地标", "data", data) : reply(1, "", "data", data);
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	/**
	 * Today's report of a store: income of its orders done today (status "22"), their promotion share
	 * (prom_money), the orders and distinct buyers of today, the tickets issued today and those used;
	 * views, goods and joined employees are totals.
	 */
	private static Map<String, Object> statistics(Backend.Request r) {
		if (me(r) == null) {
			return reply(0, "没有权限");
		}
		String storeId = r.get("store_id");
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		double income = 0;
		double prom = 0;
		int orders = 0;
		int issued = 0;
		int used = 0;
		Set<String> buyers = new HashSet<>();
		for (Map<String, Object> o : all("orders")) {
			if (storeId.equals(String.valueOf(o.get("store_id"))) && number(o.get("add_time")) >= today) {
				boolean done = "22".equals(String.valueOf(o.get("order_status")));
				boolean ticket = o.get("ticket") != null && !String.valueOf(o.get("ticket")).isEmpty();
				orders++;
				buyers.add(String.valueOf(o.get("buyer_id")));
				income += done ? number(o.get("order_amount")) : 0;
				prom += done ? number(o.get("prom_money")) : 0;
				issued += ticket ? 1 : 0;
				used += ticket && done ? 1 : 0;
			}
		}
		int views = 0;
		int goods = 0;
		for (Map<String, Object> g : all("goods")) {
			if (storeId.equals(String.valueOf(g.get("store_id")))) {
				goods++;
				views += (int) number(g.get("visit_count"));
			}
		}
		int employees = 0;
		for (Map<String, Object> m : filter("employees", "store_id", storeId)) {
			employees += "1".equals(String.valueOf(m.get("status"))) ? 1 : 0;
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("left_money", String.format("%.2f", income));
		data.put("prom_money", String.format("%.2f", prom));
		data.put("views", views);
		data.put("orders", orders);
		data.put("customers", buyers.size());
		data.put("employees", employees);
		data.put("goods", goods);
		data.put("comments", all("comments").stream().filter(c -> storeId.equals(String.valueOf(c.get("store_id")))).count());
		data.put("coupon_down", issued);
		data.put("coupon_used", used);
		return reply(1, "", "data", data);
	}

	private static Map<String, Object> userInfo(Backend.Request r) {
		Map<String, Object> user = find("users", "uid", r.get("user_id"));
		if (r.user() == null || user == null) {
			return reply(0, "用户不存在");
		}
		String qrcodeurl = "http://www.shop.example/user_" + (r.get("store_id").isEmpty() ? "" : r.get("store_id") + "_")
				+ user.get("uid") + ".html";
		user.computeIfAbsent("qrcode_image", k -> Backend.qrImage(qrcodeurl));
		Map<String, Object> data = pick(user, "uid", "uname", "sex", "intro", "login", "qrcode_image");
		data.put("cellphone", user.get("cellphone") == null ? user.get("login") : user.get("cellphone"));
		data.put("avatar_middle", user.get("avatar") == null ? "" : user.get("avatar"));
		data.put("qrcodeurl", qrcodeurl);
		return reply(1, "", "data", data);
	}

	private static Map<String, Object> updateUser(Backend.Request r) {
		Map<String, Object> user = r.user();
		if (user == null || !String.valueOf(user.get("uid")).equals(r.get("uid"))) {
			return reply(0, "无权修改该用户的资料");
		}
		if (r.get("uname").trim().isEmpty() || r.get("uname").length() > 10) {
			return reply(0, "姓名应为1到10个字");
		}
		if (!r.get("sex").matches("[12]")) {
			return reply(0, "请选择性别");
		}
		if (!r.get("cellphone").isEmpty() && !r.get("cellphone").matches("1\\d{10}")) {
			return reply(0, "手机号码格式不正确");
		}
		for (String field : new String[] { "uname", "sex", "cellphone", "intro" }) {
			user.put(field, r.get(field));
		}
		if (!r.get("avatar_original").isEmpty()) {
			user.put("avatar", Backend.uploadUrl(r.get("avatar_original")));
		}
		return reply(1, "保存成功");
	}

	private static Map<String, Object> uploadAvatar(Backend.Request r) {
		byte[] file = r.files.get("store_logo");
		if (r.user() == null || file == null || file.length == 0) {
			return reply(0, "上传失败", "info", "上传失败");
		}
		r.user().put("avatar", Backend.uploadUrl(Backend.keepUpload(file)));
		return reply(1, "", "info", "头像已更新");
	}

	/** The members of a store other than its owner: joined, invited ("0") and refused ("-1"). */
	private static Map<String, Object> employees(Backend.Request r) {
		if (me(r) == null) {
			return reply(0, "没有权限", "data", new ArrayList<>());
		}
		List<Map<String, Object>> data = new ArrayList<>();
		for (Map<String, Object> m : filter("employees", "store_id", r.get("store_id"))) {
			if (!"1".equals(m.get("roleid"))) {
				Map<String, Object> user = find("users", "uid", m.get("uid"));
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("uid", String.valueOf(m.get("uid")));
				item.put("name", user == null ? m.get("phone") : user.get("uname"));
				item.put("cellphone", m.get("phone"));
				item.put("avatar", user == null || user.get("avatar") == null ? "" : user.get("avatar"));
				item.put("useable", m.get("useable"));
				item.put("status", String.valueOf(m.get("status")));
				data.add(item);
			}
		}
		return reply(1, "", "data", data);
	}

	/** Invites the numbers (";"-separated) to the store; a number of no user yet gets a row with uid "0". */
	private static Map<String, Object> invite(Backend.Request r) {
		Map<String, Object> me = me(r);
		if (isClerk(me)) {
			return reply(0, "没有邀请成员的权限");
		}
		List<String> invited = new ArrayList<>();
		for (String phone : r.get("cellphone").split(";")) {
			if (phone.isEmpty()) {
				continue;
			}
			if (!phone.matches("1\\d{10}")) {
				return reply(0, "手机号码格式不正确：" + phone);
			}
			Map<String, Object> user = find("users", "login", phone);
			Map<String, Object> row = null;
			for (Map<String, Object> m : filter("employees", "store_id", r.get("store_id"))) {
				if (phone.equals(m.get("phone")) || user != null && String.valueOf(user.get("uid")).equals(String.valueOf(m.get("uid")))) {
					row = m;
				}
			}
			if (row == null) {
				row = new LinkedHashMap<>();
				row.put("store_id", r.get("store_id"));
				row.put("uid", user == null ? "0" : user.get("uid"));
				row.put("roleid", "0");
				row.put("useable", 0);
				row.put("invite_code", "INV" + Backend.randomDigits(6));
				row.put("phone", phone);
				list("employees").add(row);
			} else if ("1".equals(String.valueOf(row.get("status")))) {
				continue;
			}
			row.put("status", "0");
			invited.add(phone);
		}
		if (invited.isEmpty()) {
			return reply(0, "该手机号已是店铺成员");
		}
		Map<String, Object> store = find("stores", "store_id", r.get("store_id"));
		String message = r.user().get("uname") + "邀请您加入「" + store.get("store_name") + "」，下载快淘并用本手机号登录即可加入："
				+ store.get("qrcode_url");
		Backend.log("invitation to " + invited + " for store " + store.get("store_id"));
		return reply(1, "", "invite_phone", String.join(";", invited), "invite_url", store.get("qrcode_url"),
				"invite_message", message);
	}

	private static Map<String, Object> timeline(Backend.Request r) {
		Map<String, Object> user = find("users", "uid", r.get("uid"));
		Map<String, Object> row = null;
		for (Map<String, Object> m : filter("employees", "store_id", r.get("store_id"))) {
			row = user != null && r.get("uid").equals(String.valueOf(m.get("uid"))) ? m : row;
		}
		if (me(r) == null || row == null) {
			return reply(0, "该成员不存在");
		}
		Map<String, Object> u = pick(user, "uid", "uname", "avatar");
		u.put("cellphone", user.get("login"));
		u.put("sex", (int) number(user.get("sex")));
		u.put("roleid", row.get("roleid"));
		u.put("rolename", roleName(row.get("roleid")));
		u.put("latitude", number(user.get("latitude")));
		u.put("longitude", number(user.get("longitude")));
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, Object> t : filter("employee_timelines", "uid", r.get("uid"))) {
			if (r.get("store_id").equals(String.valueOf(t.get("store_id")))) {
				items.add(t);
			}
		}
		items.sort((a, b) -> String.valueOf(b.get("mtime")).compareTo(String.valueOf(a.get("mtime"))));
		int page = Math.max(1, (int) number(r.get("page")));
		int pages = Math.max(1, (items.size() + 9) / 10);
		List<Map<String, Object>> data = items.subList(Math.min(items.size(), (page - 1) * 10), Math.min(items.size(), page * 10));
		return reply(1, "", "user", u, "count", items.size(), "totalPages", pages, "nowPage", page, "data", new ArrayList<>(data));
	}

	interface Change {
		Map<String, Object> apply(Map<String, Object> target);
	}

	/**
	 * Applies a change to a member of the store (uid "0": the first invitation of a number with no user yet)
	 * when the caller may: the owner for everyone but the owner, a manager ("2") for clerks, anyone for
	 * the bookable flag of oneself.
	 */
	private static Map<String, Object> manage(Backend.Request r, Change change) {
		Map<String, Object> me = me(r);
		Map<String, Object> target = null;
		for (Map<String, Object> m : filter("employees", "store_id", r.get("store_id"))) {
			if (target == null && r.get("uid").equals(String.valueOf(m.get("uid")))) {
				target = m;
			}
		}
		if (me == null || target == null) {
			return reply(0, "该成员不存在");
		}
		boolean may = "1".equals(me.get("roleid")) && !"1".equals(target.get("roleid"))
				|| "2".equals(me.get("roleid")) && "0".equals(target.get("roleid"))
				|| me == target && r.params.containsKey("useable");
		return may ? change.apply(target) : reply(0, "没有权限");
	}
}
