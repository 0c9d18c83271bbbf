package com.dornelio.fasttao.backend;

import static com.dornelio.fasttao.backend.Backend.filter;
import static com.dornelio.fasttao.backend.Backend.find;
import static com.dornelio.fasttao.backend.Backend.list;
import static com.dornelio.fasttao.backend.Backend.pick;
import static com.dornelio.fasttao.backend.Backend.reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Backend replacement: the store's goods, categories, vouchers (goods of category "1"), barcodes and goods pages. */
class Store {

	/** The goods fields that the store list reads (all required). */
	private static final String[] ITEM = { "goods_id", "store_id", "uid", "gcategory_id", "goods_name", "goods_logo", "closed",
			"add_time", "price", "old_price", "quantity", "is_promoting", "is_spreading", "visit_count", "order_count", "used_count",
			"qrcode_url", "qrcode_image", "invite_message", "goods_logo_url" };

	static void register(Map<String, Backend.Route> routes) {
		routes.put("Shop/getStoreGoods", Store::storeGoods);
		routes.put("Shop/getGoodsCategory", Store::categories);
		routes.put("Shop/addGoodsCategory", Store::addCategories);
		routes.put("Shop/delGoodsCategory", Store::delCategory);
		routes.put("Shop/addGoods", r -> saveGoods(r, null, false));
		routes.put("Shop/updateGoods", r -> saveGoods(r, find("goods", "goods_id", r.get("goods_id")), true));
		routes.put("Shop/getGoodsDetail", Store::detail);
		routes.put("Shop/addMoreGoods", Store::addMore);
		routes.put("Shop/addCoupon", Store::addCoupon);
		routes.put("Shop/setGoodsOpen", r -> setClosed(r, "0"));
		routes.put("Shop/setGoodsClosed", r -> setClosed(r, "1"));
		routes.put("Shop/delGoods", Store::delGoods);
		routes.put("Shop/scanBarCode", Store::scan);
	}

	/** True when the caller is a member of the store. */
	private static boolean member(Backend.Request r, Object storeId) {
		Map<String, Object> user = r.user();
		if (user == null) {
			return false;
		}
		for (Map<String, Object> m : filter("employees", "uid", user.get("uid"))) {
			if (String.valueOf(m.get("store_id")).equals(String.valueOf(storeId)) && "1".equals(String.valueOf(m.get("status")))) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> storeGoods(Backend.Request r) {
		if (!member(r, r.get("store_id"))) {
			return reply(-1, "请先登录");
		}
		String category = r.params.containsKey("gcategory_id") ? r.get("gcategory_id") : r.get("category_id");
		List<Map<String, Object>> groups = new ArrayList<>();
		List<Map<String, Object>> flat = new ArrayList<>();
		Map<String, Map<String, Object>> byCategory = new LinkedHashMap<>();
		for (Map<String, Object> goods : filter("goods", "store_id", r.get("store_id"))) {
			String gid = String.valueOf(goods.get("gcategory_id"));
			if (!category.isEmpty() && !"-1".equals(category) && !category.equals(gid)
					|| !String.valueOf(goods.get("goods_name")).contains(r.get("key"))) {
				continue;
			}
			Map<String, Object> group = byCategory.get(gid);
			if (group == null) {
				group = new LinkedHashMap<>();
				group.put("title", categoryName(gid));
				group.put("gcategory_id", gid);
				group.put("data", new ArrayList<>());
				byCategory.put(gid, group);
				groups.add(group);
			}
			Map<String, Object> item = pick(view(goods), ITEM);
			((List<Object>) group.get("data")).add(item);
			flat.add(item);
		}
		return flat.isEmpty() ? reply(0, "暂无数据", "categorys", groups, "data", flat) : reply(1, "", "categorys", groups, "data", flat);
	}

	private static String categoryName(String id) {
		Map<String, Object> category = find("goods_categories", "gcategory_id", id);
		return category == null ? "未分类" : String.valueOf(category.get("title"));
	}

	/** A goods row with the fields derived from it: its page, QR image, share text and picture address. */
	private static Map<String, Object> view(Map<String, Object> goods) {
		Map<String, Object> v = new LinkedHashMap<>(goods);
		String url = "http://www.shop-portal.example/goods_" + goods.get("store_id") + "_" + goods.get("goods_id") + ".html";
		if (goods.get("qrcode_attach") == null) {
			goods.put("qrcode_attach", Backend.keepUpload(Backend.qrPng(url)));
		}
		v.put("qrcode_url", url);
		v.put("qrcode_image", Backend.uploadUrl(String.valueOf(goods.get("qrcode_attach"))));
		v.put("invite_message", "快来看看" + goods.get("goods_name") + "，只要" + goods.get("price") + "元！" + url);
		String logo = String.valueOf(goods.get("goods_logo"));
		v.put("goods_logo_id", logo.matches("\\d+") ? logo : "");
		v.put("goods_logo_url", logo.matches("\\d+") ? Backend.uploadUrl(logo) : logo);
		v.put("gcategory_name", categoryName(String.valueOf(goods.get("gcategory_id"))));
		for (String zero : new String[] { "is_promoting", "is_spreading", "visit_count", "order_count", "used_count" }) {
			v.putIfAbsent(zero, "0");
		}
		return v;
	}

	private static Map<String, Object> categories(Backend.Request r) {
		if (!member(r, r.get("store_id"))) {
			return reply(0, "请先登录");
		}
		List<Map<String, Object>> data = new ArrayList<>();
		if ("all".equals(r.get("type"))) {
			Map<String, Object> all = new LinkedHashMap<>();
			all.put("gcategory_id", "-1");
			all.put("title", "全部分类");
			all.put("store_id", r.get("store_id"));
			all.put("status", "1");
			all.put("editable", "0");
			data.add(all);
		}
		for (Map<String, Object> c : list("goods_categories")) {
			String owner = String.valueOf(c.get("store_id"));
			// vouchers are made on their own screen, not picked for a goods item
			if (owner.equals(r.get("store_id")) || "0".equals(owner) && ("all".equals(r.get("type")) || !"1".equals(c.get("gcategory_id")))) {
				data.add(pick(c, "gcategory_id", "title", "store_id", "status", "editable"));
			}
		}
		return reply(1, "", "data", data);
	}

	private static Map<String, Object> addCategories(Backend.Request r) {
		if (!member(r, r.get("store_id"))) {
			return reply(0, "请先登录");
		}
		int added = 0;
		for (Map.Entry<String, String> e : new TreeMap<>(r.params).entrySet()) {
			if (e.getKey().matches("title\\[\\d+\\]") && !e.getValue().trim().isEmpty()) {
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("gcategory_id", Backend.nextId("goods_categories", "gcategory_id"));
				c.put("title", e.getValue().trim());
				c.put("pid", "0");
				c.put("store_id", r.get("store_id"));
				c.put("status", "1");
				c.put("editable", "1");
				list("goods_categories").add(c);
				added++;
			}
		}
		return added == 0 ? reply(0, "请输入分类名称") : reply(1, "添加成功");
	}

	private static Map<String, Object> delCategory(Backend.Request r) {
		Map<String, Object> c = find("goods_categories", "gcategory_id", r.get("gcategory_id"));
		if (c == null || !member(r, c.get("store_id")) || !"1".equals(c.get("editable"))) {
			return reply(0, "该分类不能删除");
		}
		if (!filter("goods", "gcategory_id", c.get("gcategory_id")).isEmpty()) {
			return reply(0, "该分类下还有商品，不能删除");
		}
		list("goods_categories").remove(c);
		return reply(1, "删除成功");
	}

	/** The rows of indexed fields such as spec[0][price]: index to field to value, in index order. */
	private static TreeMap<Integer, Map<String, String>> rows(Backend.Request r, String name) {
		TreeMap<Integer, Map<String, String>> rows = new TreeMap<>();
		Pattern key = Pattern.compile(Pattern.quote(name) + "\\[(\\d+)\\]\\[(\\w+)\\]");
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			Matcher m = key.matcher(e.getKey());
			if (m.matches()) {
				rows.computeIfAbsent(Integer.valueOf(m.group(1)), i -> new LinkedHashMap<>()).put(m.group(2), e.getValue());
			}
		}
		return rows;
	}

	private static Map<String, Object> newGoods(String storeId, Map<String, Object> user) {
		Map<String, Object> goods = new LinkedHashMap<>();
		goods.put("goods_id", Backend.nextId("goods", "goods_id"));
		goods.put("store_id", storeId);
		goods.put("uid", user.get("uid"));
		goods.put("closed", "0");
		goods.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		goods.put("goods_logo", "");
		goods.put("visit_count", "0");
		goods.put("order_count", "0");
		goods.put("used_count", "0");
		goods.put("spec", new ArrayList<>());
		goods.put("description", new ArrayList<>());
		return goods;
	}

	private static Map<String, Object> saveGoods(Backend.Request r, Map<String, Object> goods, boolean update) {
		String storeId = goods == null ? r.get("store_id") : String.valueOf(goods.get("store_id"));
		if (update && goods == null || !member(r, storeId)) {
			return reply(0, update ? "商品不存在" : "没有权限");
		}
		if (r.get("goods_name").trim().isEmpty()) {
			return reply(0, "请填写商品名称");
		}
		List<Map<String, Object>> specs = new ArrayList<>();
		double low = Double.MAX_VALUE;
		int stock = 0;
		for (Map<String, String> s : rows(r, "spec").values()) {
			if (!s.getOrDefault("price", "").matches("\\d+(\\.\\d{1,2})?")) {
				return reply(0, "请填写正确的价格");
			}
			Map<String, Object> spec = new LinkedHashMap<>();
			spec.put("spec_id", s.containsKey("spec_id") ? s.get("spec_id") : String.valueOf(specs.size() + 1));
			spec.put("spec_name", s.getOrDefault("spec_name", ""));
			spec.put("price", s.get("price"));
			spec.put("stock", s.getOrDefault("stock", "").isEmpty() ? "0" : s.get("stock"));
			low = Math.min(low, Double.parseDouble(s.get("price")));
			stock += Integer.parseInt(String.valueOf(spec.get("stock")));
			specs.add(spec);
		}
		if (specs.isEmpty() && !r.get("price").matches("\\d+(\\.\\d{1,2})?")) {
			return reply(0, "请填写正确的价格");
		}
		if (goods == null) {
			goods = newGoods(storeId, r.user());
			list("goods").add(goods);
		}
		goods.put("goods_name", r.get("goods_name").trim());
		goods.put("gcategory_id", r.get("gcategory_id").isEmpty() ? "0" : r.get("gcategory_id"));
		goods.put("sku", r.get("sku"));
		goods.put("goods_logo", r.get("goods_logo"));
		goods.put("spec", specs);
		goods.put("price", specs.isEmpty() ? r.get("price") : String.format("%.2f", low));
		goods.putIfAbsent("old_price", goods.get("price"));
		goods.put("quantity", specs.isEmpty() ? (r.get("quantity").isEmpty() ? "0" : r.get("quantity")) : String.valueOf(stock));
		List<Map<String, Object>> description = new ArrayList<>();
		for (Map<String, String> d : rows(r, "description").values()) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("attach_id", d.getOrDefault("attach_id", ""));
			item.put("attach_info", d.getOrDefault("attach_info", ""));
			item.put("attach_url", item.get("attach_id").toString().isEmpty() ? "" : Backend.uploadUrl(d.get("attach_id")));
			description.add(item);
		}
		goods.put("description", description);
		Backend.log("goods " + goods.get("goods_id") + " saved: " + goods.get("goods_name"));
		return !update ? reply(1, "添加成功", "goods_id", Integer.valueOf(String.valueOf(goods.get("goods_id"))))
				: reply(1, "修改成功");
	}

	private static Map<String, Object> detail(Backend.Request r) {
		Map<String, Object> goods = find("goods", "goods_id", r.get("goods_id"));
		if (goods == null || !member(r, goods.get("store_id"))) {
			return reply(0, "商品不存在");
		}
		Map<String, Object> v = view(goods);
		Map<String, Object> data = pick(v, "goods_id", "store_id", "goods_name", "gcategory_id", "gcategory_name", "goods_logo",
				"goods_logo_id", "goods_logo_url", "price", "old_price", "quantity", "closed", "sku", "qrcode_url", "qrcode_image",
				"invite_message", "visit_count", "order_count", "coupon_name", "coupon_price", "coupon_value", "coupon_quntity");
		data.put("spec", goods.get("spec"));
		data.put("description", goods.get("description"));
		data.put("start_time", Long.parseLong(String.valueOf(goods.getOrDefault("start_time", "0"))));
		data.put("end_time", Long.parseLong(String.valueOf(goods.getOrDefault("end_time", "0"))));
		Map<String, Object> store = find("stores", "store_id", goods.get("store_id"));
		Map<String, Object> info = pick(store, "store_id", "store_name", "store_logo", "address");
		info.put("owner_tel", store.get("login"));
		data.put("store_info", info);
		return reply(1, "", "data", data);
	}

	private static Map<String, Object> addMore(Backend.Request r) {
		if (!member(r, r.get("store_id"))) {
			return reply(0, "请先登录");
		}
		if (r.get("gcategory_id").isEmpty()) {
			return reply(0, "请选择商品分类");
		}
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> row : rows(r, "goods").values()) {
			if (!row.getOrDefault("goods_name", "").trim().isEmpty()) {
				if (!row.getOrDefault("price", "").matches("\\d+(\\.\\d{1,2})?")) {
					return reply(0, row.get("goods_name") + "的价格不正确");
				}
				rows.add(row);
			}
		}
		if (rows.isEmpty()) {
			return reply(0, "请填写商品名称");
		}
		for (Map<String, String> row : rows) {
			Map<String, Object> goods = newGoods(r.get("store_id"), r.user());
			goods.put("goods_name", row.get("goods_name").trim());
			goods.put("gcategory_id", r.get("gcategory_id"));
			goods.put("price", row.get("price"));
			goods.put("old_price", row.get("price"));
			goods.put("quantity", row.getOrDefault("quantity", "0"));
			goods.put("sku", "");
			list("goods").add(goods);
		}
		return reply(1, "添加成功");
	}

	private static Map<String, Object> addCoupon(Backend.Request r) {
		if (!member(r, r.get("store_id"))) {
			return reply(0, "", "data", "请先登录");
		}
		String name = r.get("coupon_name").trim();
		if (name.isEmpty() || !r.get("coupon_values").matches("\\d+(\\.\\d{1,2})?") || !r.get("coupon_price").matches("\\d+(\\.\\d{1,2})?")) {
			return reply(0, "", "data", "请填写代金券的标题、面值和售价");
		}
		long start;
		long end;
		try {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			start = r.get("start_time").isEmpty() ? 0 : day.parse(r.get("start_time")).getTime() / 1000;
			end = r.get("end_time").isEmpty() ? 0 : day.parse(r.get("end_time")).getTime() / 1000;
		} catch (Exception e) {
			return reply(0, "", "data", "日期格式不正确");
		}
		if (end != 0 && end < start) {
			return reply(0, "", "data", "结束日期不能早于开始日期");
		}
		Map<String, Object> coupon = newGoods(r.get("store_id"), r.user());
		coupon.put("gcategory_id", "1");
		coupon.put("goods_name", name);
		coupon.put("price", r.get("coupon_price"));
		coupon.put("old_price", r.get("coupon_values"));
		coupon.put("quantity", r.get("coupon_quantity").isEmpty() ? "不限" : r.get("coupon_quantity"));
		coupon.put("sku", "");
		coupon.put("coupon_name", name);
		coupon.put("coupon_price", r.get("coupon_price"));
		coupon.put("coupon_value", r.get("coupon_values"));
		coupon.put("coupon_quntity", r.get("coupon_quantity"));
		coupon.put("use_times", r.get("use_times"));
		coupon.put("start_time", String.valueOf(start));
		coupon.put("end_time", String.valueOf(end));
		coupon.put("get_by", r.get("get_by_invite_customer") + r.get("get_by_collect_store") + r.get("get_by_collect_goods"));
		list("goods").add(coupon);
		return reply(1, "添加成功", "data", "添加成功");
	}

	private static Map<String, Object> setClosed(Backend.Request r, String closed) {
		Map<String, Object> goods = find("goods", "goods_id", r.get("goods_id"));
		if (goods == null || !member(r, goods.get("store_id"))) {
			return reply(0, "商品不存在");
		}
		goods.put("closed", closed);
		return reply(1, "0".equals(closed) ? "已上架" : "已下架");
	}

	private static Map<String, Object> delGoods(Backend.Request r) {
		Map<String, Object> goods = find("goods", "goods_id", r.get("goods_id"));
		if (goods == null || !member(r, goods.get("store_id"))) {
			return reply(0, "商品不存在");
		}
		list("goods").remove(goods);
		return reply(1, "删除成功");
	}

	private static Map<String, Object> scan(Backend.Request r) {
		Map<String, Object> known = find("barcodes", "sku", r.get("code"));
		if (r.user() == null || known == null) {
			return reply(0, r.user() == null ? "请先登录" : "未找到该商品，请手动填写");
		}
		return reply(1, "", "data", pick(known, "sku", "goods_name", "price", "goods_logo"));
	}

	/** The goods and user web pages (goods_<store>_<goods>.html, user_<store>_<uid>.html), or null. */
	static String page(String path) {
		synchronized (Backend.class) {
			return pageBody(path);
		}
	}

	private static String pageBody(String path) {
		Matcher m = Pattern.compile("/(goods|user)_(\\d+)_(\\d+)\\.html").matcher(path);
		if (!m.matches()) {
			return null;
		}
		Map<String, Object> store = find("stores", "store_id", m.group(2));
		if ("user".equals(m.group(1))) {
			Map<String, Object> user = find("users", "uid", m.group(3));
			return store == null || user == null ? null
					: "<h1>" + user.get("uname") + "</h1><p>" + store.get("store_name") + "</p><p>" + user.getOrDefault("intro", "") + "</p>";
		}
		Map<String, Object> goods = find("goods", "goods_id", m.group(3));
		if (store == null || goods == null || !m.group(2).equals(String.valueOf(goods.get("store_id")))) {
			return null;
		}
		goods.put("visit_count", String.valueOf(Integer.parseInt(String.valueOf(goods.getOrDefault("visit_count", "0"))) + 1));
		return "<h1>" + goods.get("goods_name") + "</h1><p>￥" + goods.get("price") + "</p><p>" + store.get("store_name") + "</p>";
	}
}
