package com.dornelio.fasttao.backend;

import static com.dornelio.fasttao.backend.Backend.filter;
import static com.dornelio.fasttao.backend.Backend.find;
import static com.dornelio.fasttao.backend.Backend.list;
import static com.dornelio.fasttao.backend.Backend.pick;
import static com.dornelio.fasttao.backend.Backend.reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement: orders, tickets and the order log. Seed lists (stubs/seed/order.json): "orders"
 * (each with its "goods" rows and, once confirmed, a "ticket"), "order_logs" {order_id, log_time, remark}
 * and "clerks" {store_id, employee_id, uid}: the store's staff who can serve an order.
 */
class Orders {

	static final Map<String, String> STATUS = new LinkedHashMap<>();
	private static final int PAGE = 10;

	static {
		STATUS.put("23", "已关闭");
		STATUS.put("22", "已完成");
		STATUS.put("21", "等待消费");
		STATUS.put("20", "等待确认");
		STATUS.put("10", "新订单");
		STATUS.put("0", "全部");
	}

	static void register(Map<String, Backend.Route> routes) {
		routes.put("Order/getOrderList", Orders::orderList);
		routes.put("Order/getOrderStatus", r -> new LinkedHashMap<String, Object>(STATUS));
		routes.put("Order/getOrderDetail", Orders::detail);
		routes.put("Order/getTicket", Orders::getTicket);
		routes.put("Order/checkTicket", Orders::checkTicket);
		routes.put("Order/checkOrder", Orders::checkOrder);
		routes.put("Order/remindBuyer", Orders::remindBuyer);
		routes.put("Order/getOrderLog", Orders::orderLog);
	}

	/** The order of the call's store_id (or any store when there is none), or null. */
	private static Map<String, Object> order(Backend.Request r) {
		Map<String, Object> order = find("orders", "order_id", r.get("order_id"));
		return order == null || !r.get("store_id").isEmpty() && !r.get("store_id").equals(order.get("store_id")) ? null : order;
	}

	private static Map<String, Object> buyer(Map<String, Object> order) {
		return find("users", "uid", order.get("buyer_id"));
	}

	private static void log(Map<String, Object> order, String remark) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("order_id", order.get("order_id"));
		row.put("log_time", System.currentTimeMillis() / 1000);
		row.put("remark", remark);
		list("order_logs").add(row);
	}

	private static Map<String, Object> orderList(Backend.Request r) {
		if (r.user() == null) {
			return reply(0, "请先登录");
		}
		String status = r.get("order_status");
		String key = r.get("search_key");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> order : filter("orders", "store_id", r.get("store_id"))) {
			Map<String, Object> buyer = buyer(order);
			if ((status.isEmpty() || "0".equals(status) || status.equals(order.get("order_status")))
					&& (key.isEmpty() || String.valueOf(order.get("order_sn")).contains(key)
							|| String.valueOf(order.get("order_title")).contains(key)
							|| String.valueOf(buyer.get("uname")).contains(key) || key.equals(buyer.get("login")))) {
				all.add(order);
			}
		}
		all.sort(Comparator.comparing((Map<String, Object> o) -> Long.parseLong(String.valueOf(o.get("add_time")))).reversed());
		int page = r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> order : all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE))) {
			Map<String, Object> row = pick(order, "order_id", "order_sn", "order_title", "order_amount", "order_status", "add_time");
			row.put("order_status_name", STATUS.get(order.get("order_status")));
			row.put("buyer_name", buyer(order).get("uname"));
			row.put("buyer_avatar", buyer(order).get("avatar"));
			rows.add(row);
		}
		return rows.isEmpty() ? reply(0, "暂无订单") : reply(1, "", "list", rows);
	}

	private static Map<String, Object> detail(Backend.Request r) {
		Map<String, Object> order = order(r);
		if (r.user() == null || order == null) {
			return reply(0, "订单不存在");
		}
		Map<String, Object> buyer = buyer(order);
		Map<String, Object> reply = reply(1, "");
		reply.putAll(pick(order, "order_sn", "order_status", "order_amount", "discount", "payment_type", "payment_time",
				"pay_time", "add_time", "employee_id", "buyer_id", "buyer_address", "goods"));
		reply.put("order_status_name", STATUS.get(order.get("order_status")));
		reply.put("buyer_name", buyer.get("uname"));
		reply.put("buyer_avatar", buyer.get("avatar"));
		reply.put("buyer_phone", buyer.get("login"));
		Map<String, Object> customer = Backend.state().containsKey("customers") ? customer(order) : null;
		reply.put("buyer_vip", customer == null ? 0 : customer.get("vip"));
		List<Map<String, Object>> clerks = new ArrayList<>();
		for (Map<String, Object> clerk : filter("clerks", "store_id", order.get("store_id"))) {
			Map<String, Object> user = find("users", "uid", clerk.get("uid"));
			Map<String, Object> row = pick(clerk, "employee_id", "uid");
			row.put("uname", user.get("uname"));
			row.put("avatar", user.get("avatar"));
			clerks.add(row);
		}
		reply.put("store_employees", clerks);
		return reply;
	}

	private static Map<String, Object> customer(Map<String, Object> order) {
		for (Map<String, Object> c : filter("customers", "uid", order.get("buyer_id"))) {
			if (String.valueOf(c.get("store_id")).equals(order.get("store_id"))) {
				return c;
			}
		}
		return null;
	}

	/** A ticket found at the till (no order_id) or checked against its order (order_id given). */
	private static Map<String, Object> getTicket(Backend.Request r) {
		Map<String, Object> order = r.get("ticket").isEmpty() ? null : find("orders", "ticket", r.get("ticket"));
		if (r.user() == null || order == null) {
			return reply(0, "快淘券不存在");
		}
		if (!r.get("order_id").isEmpty() && !r.get("order_id").equals(order.get("order_id"))) {
			return reply(0, "快淘券与订单不符");
		}
		if (!"21".equals(order.get("order_status"))) {
			return reply(0, "该快淘券已使用", "order_id", order.get("order_id"));
		}
		return reply(1, "验证通过", "order_id", order.get("order_id"));
	}

	/** Consumption confirmed with a valid ticket: the money is recorded and the order is done. */
	private static Map<String, Object> checkTicket(Backend.Request r) {
		Map<String, Object> order = find("orders", "order_id", r.get("order_id"));
		if (r.user() == null || order == null || !r.get("ticket").equals(order.get("ticket"))) {
			return reply(0, "快淘券无效");
		}
		if (!"21".equals(order.get("order_status"))) {
			return reply(0, "该快淘券已使用");
		}
		if (!r.get("charge_money").matches("\\d+(\\.\\d{0,2})?")) {
			return reply(0, "金额不正确");
		}
		order.put("order_status", "22");
		order.put("charge_type", r.get("charge_type"));
		order.put("charge_money", r.get("charge_money"));
		log(order, "确认消费，" + r.get("charge_type") + "收款" + r.get("charge_money") + "元");
		return reply(1, "交易成功");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> checkOrder(Backend.Request r) {
		Map<String, Object> order = order(r);
		String type = r.get("type");
		String status = order == null ? "" : (String) order.get("order_status");
		if (r.user() == null || order == null) {
			return reply(0, "订单不存在");
		}
		if ("delete".equals(type) && "23".equals(status)) {
			list("orders").remove(order);
			list("order_logs").removeAll(filter("order_logs", "order_id", order.get("order_id")));
			return reply(1, "已删除");
		}
		if (!"10".equals(status) && !"20".equals(status) || !"confirm".equals(type) && !"cancel".equals(type)) {
			return reply(0, "订单状态已改变");
		}
		if ("cancel".equals(type)) {
			order.put("order_status", "23");
			log(order, "商家取消订单");
			return reply(1, "已取消");
		}
		for (String field : new String[] { "employee_id", "payment_time", "payment_type" }) {
			if (r.params.containsKey(field)) {
				order.put(field, r.get(field));
			}
		}
		if (r.params.containsKey("order_amount")) {
			order.put("order_amount", String.format("%.2f", Double.parseDouble(r.get("order_amount"))));
		}
		List<Map<String, Object>> kept = new ArrayList<>();
		for (int i = 0; r.params.containsKey("goods[" + i + "][rec_id]"); i++) {
			String at = "goods[" + i + "]";
			for (Map<String, Object> goods : (List<Map<String, Object>>) order.get("goods")) {
				if (r.get(at + "[rec_id]").equals(goods.get("rec_id"))) {
					goods.put("count", r.get(at + "[count]"));
					goods.put("price", r.get(at + "[price]"));
					if (r.params.containsKey(at + "[spec_id]")) {
						goods.put("spec_id", r.get(at + "[spec_id]"));
						goods.put("spec_name", r.get(at + "[spec_name]"));
					}
					kept.add(goods);
				}
			}
		}
		order.put("goods", kept);
		order.put("order_status", "21");
		order.put("ticket", Backend.randomDigits(8));
		log(order, "商家确认订单，金额" + order.get("order_amount") + "元");
		return reply(1, "已确认");
	}

	private static Map<String, Object> remindBuyer(Backend.Request r) {
		Map<String, Object> order = order(r);
		if (r.user() == null || order == null || !"22".equals(order.get("order_status"))) {
			return reply(0, "无法邀请点评");
		}
		log(order, "已邀请买家点评");
		Backend.log("review reminder sent to " + buyer(order).get("login") + " for order " + order.get("order_sn"));
		return reply(1, "邀请已发送");
	}

	/** The order's log, oldest first, starting with the buyer's order itself. */
	private static Map<String, Object> orderLog(Backend.Request r) {
		Map<String, Object> order = order(r);
		if (r.user() == null || order == null) {
			return reply(0, "订单不存在");
		}
		Map<String, Object> buyer = buyer(order);
		List<Map<String, Object>> logs = new ArrayList<>();
		Map<String, Object> placed = new LinkedHashMap<>();
		placed.put("log_time", Long.parseLong(String.valueOf(order.get("add_time"))));
		placed.put("remark", "买家下单");
		logs.add(placed);
		for (Map<String, Object> log : filter("order_logs", "order_id", order.get("order_id"))) {
			logs.add(pick(log, "log_time", "remark"));
		}
		logs.sort(Comparator.comparing(l -> Long.parseLong(String.valueOf(l.get("log_time")))));
		return reply(1, "", "order_sn", order.get("order_sn"), "order_status", order.get("order_status"),
				"order_status_name", STATUS.get(order.get("order_status")), "buyer_id", buyer.get("uid"),
				"buyer_name", buyer.get("uname"), "buyer_avatar", buyer.get("avatar"), "buyer_phone", buyer.get("login"), "logs", logs);
	}
}
