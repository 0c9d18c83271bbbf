package com.dornelio.fasttao.backend;

import static com.dornelio.fasttao.backend.Backend.filter;
import static com.dornelio.fasttao.backend.Backend.find;
import static com.dornelio.fasttao.backend.Backend.list;
import static com.dornelio.fasttao.backend.Backend.map;
import static com.dornelio.fasttao.backend.Backend.pick;
import static com.dornelio.fasttao.backend.Backend.reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Backend replacement: sign-in, registration, SMS codes, stores of a user and invitations. */
class Passport {

	static void register(Map<String, Backend.Route> routes) {
		routes.put("Oauth/authorize", Passport::authorize);
		routes.put("Oauth/sendRegisterSMS", r -> sendSms(r, false));
		routes.put("Oauth/sendFindPasswordSMS", r -> sendSms(r, true));
		routes.put("Oauth/checkRegisterSMS", r -> checkSms(r));
		routes.put("Oauth/checkPasswordSMS", r -> checkSms(r));
		routes.put("Oauth/register", Passport::registerUser);
		routes.put("Oauth/changePassword", Passport::resetPassword);
		routes.put("User/checkin", Passport::checkin);
		routes.put("Shop/create", Passport::createStore);
		routes.put("Shop/getUserStore", Passport::userStores);
		routes.put("Shop/uploadPhoto", Passport::uploadPhoto);
		routes.put("Shop/getStoreCategory", r -> reply(1, "", "data", filter("store_categories", "pid", r.get("pid").isEmpty() ? "0" : r.get("pid"))));
		routes.put("Employee/acceptInvite", r -> answerInvite(r, true));
		routes.put("Employee/rejectInvite", r -> answerInvite(r, false));
	}

	private static Map<String, Object> authorize(Backend.Request r) {
		Map<String, Object> user = find("users", "login", r.get("login"));
		if (user == null || !user.get("password").equals(r.get("passwd"))) {
			return reply(-1, "手机号或密码错误", "store", new ArrayList<>(), "invite", new ArrayList<>());
		}
		return signedIn(user, "登录成功");
	}

	/** The reply of a sign-in or registration: a new token, the user's stores and invitations. */
	private static Map<String, Object> signedIn(Map<String, Object> user, String msg) {
		String token = "tk" + Backend.randomDigits(16);
		map("tokens").put(token, user.get("uid"));
		return reply(1, msg, "uid", user.get("uid"), "uname", user.get("uname"), "oauth_token", token,
				"oauth_token_secret", "sc" + Backend.randomDigits(16), "store", stores(user, "1"), "invite", stores(user, "0"));
	}

	/** The stores where the user is a member ("1") or invited ("0"), as the sign-in lists them. */
	private static List<Map<String, Object>> stores(Map<String, Object> user, String memberStatus) {
		List<Map<String, Object>> stores = new ArrayList<>();
		for (Map<String, Object> member : memberships(user)) {
			if (memberStatus.equals(String.valueOf(member.get("status")))) {
				Map<String, Object> store = find("stores", "store_id", member.get("store_id"));
				Map<String, Object> item = pick(store, "store_id", "store_name", "owner_name", "login", "qrcode_url",
						"qrcode_image", "closed", "store_logo");
				item.put("uid", user.get("uid"));
				item.put("uname", user.get("uname"));
				item.put("roleid", member.get("roleid"));
				item.put("invite_code", member.get("invite_code"));
				if ("0".equals(memberStatus)) {
					item.put("closed", String.valueOf(store.get("closed")));
				}
				stores.add(item);
			}
		}
		return stores;
	}

	/** The user's membership rows, newest store first (latest add_time, then highest store_id). */
	private static List<Map<String, Object>> memberships(Map<String, Object> user) {
		List<Map<String, Object>> rows = filter("employees", "uid", user.get("uid"));
		Comparator<Map<String, Object>> added = Comparator.comparing(m -> Long.parseLong(String.valueOf(find("stores", "store_id", m.get("store_id")).get("add_time"))));
		rows.sort(added.thenComparing(m -> Long.parseLong(String.valueOf(m.get("store_id")))).reversed());
		return rows;
	}

	private static Map<String, Object> sendSms(Backend.Request r, boolean existing) {
		String phone = r.get("phone");
		if (!phone.matches("1\\d{10}")) {
			return reply(-1, "手机号码格式不正确");
		}
		if (!existing && find("users", "login", phone) != null) {
			return reply(0, "该手机号已注册");
		}
		if (existing && find("users", "login", phone) == null && r.user() == null) {
			return reply(-1, "该手机号未注册");
		}
		if (existing && r.user() != null && find("users", "login", phone) != null) {
			return reply(0, "该手机号已注册");
		}
		String code = Backend.randomDigits(6);
		map("sms").put(phone, code);
		Backend.log("SMS code " + code + " sent to " + phone);
		return reply(1, "验证码已发送");
	}

	private static Map<String, Object> checkSms(Backend.Request r) {
		String code = (String) map("sms").get(r.get("phone"));
		return code != null && code.equals(r.get("code")) ? reply(1, "验证成功") : reply(0, "验证码错误");
	}

	private static Map<String, Object> registerUser(Backend.Request r) {
		String phone = r.get("login");
		if (!r.get("code").equals(map("sms").get(phone))) {
			return reply(0, "验证码错误", "invite", new ArrayList<>());
		}
		if (find("users", "login", phone) != null) {
			return reply(-1, "该手机号已注册", "invite", new ArrayList<>());
		}
		if (r.get("password").length() < 6) {
			return reply(-3, "密码至少6位", "invite", new ArrayList<>());
		}
		map("sms").remove(phone);
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("uid", Backend.nextId("users", "uid"));
		user.put("login", phone);
		user.put("password", r.get("password"));
		user.put("uname", phone);
		user.put("sex", "1");
		list("users").add(user);
		// an invitation sent to this phone before it registered becomes the new user's
		for (Map<String, Object> member : filter("employees", "phone", phone)) {
			member.put("uid", user.get("uid"));
		}
		return signedIn(user, "注册成功");
	}

	private static Map<String, Object> resetPassword(Backend.Request r) {
		Map<String, Object> user = find("users", "login", r.get("phone"));
		if (user == null || !r.get("code").equals(map("sms").get(r.get("phone")))) {
			return reply(0, "验证码错误");
		}
		map("sms").remove(r.get("phone"));
		user.put("password", r.get("password"));
		return reply(1, "密码已重置");
	}

	private static Map<String, Object> checkin(Backend.Request r) {
		Map<String, Object> user = r.user();
		if (user == null) {
			return reply(0, "请先登录");
		}
		user.put("latitude", r.get("latitude"));
		user.put("longitude", r.get("longitude"));
		user.put("address", r.get("address"));
		return reply(1, "");
	}

	private static Map<String, Object> createStore(Backend.Request r) {
		Map<String, Object> user = r.user();
		if (user == null || r.get("store_name").trim().isEmpty()) {
			return reply(0, "", "message", user == null ? "请先登录" : "请填写店铺名称");
		}
		Map<String, Object> store = new LinkedHashMap<>();
		String id = Backend.nextId("stores", "store_id");
		store.put("store_id", id);
		store.put("store_name", r.get("store_name"));
		store.put("uid", user.get("uid"));
		store.put("owner_name", user.get("uname"));
		store.put("login", user.get("login"));
		store.put("owner_card", r.get("owner_card"));
		store.put("owner_id", r.get("owner_id"));
		store.put("category_id", r.get("cate_id"));
		Map<String, Object> category = find("store_categories", "gcategory_id", r.get("cate_id"));
		store.put("category_name", category == null ? "" : category.get("title"));
		store.put("store_logo_id", r.get("store_logo"));
		store.put("store_logo", r.get("store_logo").isEmpty() ? "" : Backend.uploadUrl(r.get("store_logo")));
		store.put("allow_to_the_shop", r.get("allow_to_the_shop"));
		store.put("allow_door_to_door_service", r.get("allow_door_to_door_service"));
		store.put("door_to_door_service_limit", r.get("door_to_door_service_limit"));
		store.put("closed", 0);
		store.put("qrcode_url", "http://www.shop.example/store_" + id + ".html");
		store.put("qrcode_image", Backend.qrImage(String.valueOf(store.get("qrcode_url"))));
		store.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		list("stores").add(store);
		Map<String, Object> owner = new LinkedHashMap<>();
		owner.put("store_id", id);
		owner.put("uid", user.get("uid"));
		owner.put("roleid", "1");
		owner.put("status", "1");
		owner.put("useable", 0);
		list("employees").add(owner);
		return reply(1, "创建成功", "message", "创建成功", "store_id", id);
	}

	private static Map<String, Object> userStores(Backend.Request r) {
		Map<String, Object> user = r.user();
		if (user == null) {
			return reply(0, "请先登录", "data", new ArrayList<>());
		}
		List<Map<String, Object>> data = new ArrayList<>();
		for (Map<String, Object> member : memberships(user)) {
			if ("1".equals(String.valueOf(member.get("status")))) {
				data.add(storeInfo(find("stores", "store_id", member.get("store_id")), member));
			}
		}
		// the store asked for comes first
		data.sort(Comparator.comparing(s -> !String.valueOf(s.get("store_id")).equals(r.get("store_id"))));
		return reply(1, "", "data", data);
	}

	/** A store as the store screens read it, seen by one of its members. */
	static Map<String, Object> storeInfo(Map<String, Object> store, Map<String, Object> member) {
		Map<String, Object> info = new LinkedHashMap<>(store);
		Map<String, Object> user = find("users", "uid", member.get("uid"));
		info.put("uid", user.get("uid"));
		info.put("uname", user.get("uname"));
		info.put("owner_name", find("users", "uid", store.get("uid")).get("uname"));
		info.put("uavatar", user.get("avatar"));
		info.put("my_avatar", user.get("avatar") == null ? "" : user.get("avatar"));
		info.put("owner_tel", store.get("login"));
		info.put("roleid", member.get("roleid"));
		info.put("rolename", Card.roleName(member.get("roleid")));
		info.put("useable", member.get("useable"));
		info.put("state", "0".equals(String.valueOf(store.get("closed"))) ? "1" : "0");
		int count = 0;
		for (Map<String, Object> m : filter("employees", "store_id", store.get("store_id"))) {
			count += "1".equals(String.valueOf(m.get("status"))) ? 1 : 0;
		}
		info.put("employees", String.valueOf(count));
		return info;
	}

	private static Map<String, Object> uploadPhoto(Backend.Request r) {
		if (r.user() == null || r.files.isEmpty()) {
			return reply(0, "上传失败");
		}
		String id = Backend.keepUpload(r.files.values().iterator().next());
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("attach_id", id);
		data.put("image_url", Backend.uploadUrl(id));
		return reply(1, "", "data", data);
	}

	private static Map<String, Object> answerInvite(Backend.Request r, boolean accept) {
		Map<String, Object> user = r.user();
		Map<String, Object> member = find("employees", "invite_code", r.get("code"));
		if (user == null || member == null || !String.valueOf(member.get("uid")).equals(user.get("uid"))
				|| !"0".equals(String.valueOf(member.get("status")))) {
			return reply(0, "邀请不存在");
		}
		if (accept) {
			member.put("status", "1");
			return reply(1, "已加入门店");
		}
		member.put("status", "-1");
		return reply(1, "已拒绝邀请");
	}
}
