/*
 * Parses an order's log response into header fields plus logs grouped by calendar day. parser
 * fills the scalar fields, then rebuilds keys and map from the logs array. keys lists each day
 * once, in first-seen order, and map holds that day's logs in response order.
 */
package com.dornelio.fasttao.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 订单记录页的数据（Order/getOrderLog 的整个返回）：订单号、状态、买家，以及按天分组的日志。
 * 返回的形状：{status, order_sn, order_status, order_status_name, buyer_id, buyer_name,
 * buyer_avatar, buyer_phone, logs:[{log_time, remark}, ...]}。
 * keys 和 map 随对象创建，parser 原地清空再填充（适配器在解析前就拿到了它们）：
 * keys 是日期（yyyy-MM-dd）按日志出现的先后，map 是日期对应的日志。
 */
public class OrderRecoder {

	private String order_sn;
	private String order_status;
	private String order_status_name;
	private String buyer_id;
	private String buyer_name;
	private String buyer_avatar;
	private String buyer_phone;
	private final ArrayList<String> keys = new ArrayList<String>();
	private final HashMap<String, ArrayList<RecoderLog>> map = new HashMap<String, ArrayList<RecoderLog>>();

	public void parser(JSONObject json) {
		if (json == null) {
			return;
		}
		order_sn = json.optString("order_sn");
		order_status = json.optString("order_status");
		order_status_name = json.optString("order_status_name");
		// isNull keeps buyer_id and buyer_name null when the value is missing or JSON null.
		buyer_id = json.isNull("buyer_id") ? null : json.optString("buyer_id");
		buyer_name = json.isNull("buyer_name") ? null : json.optString("buyer_name");
		buyer_avatar = json.optString("buyer_avatar");
		buyer_phone = json.optString("buyer_phone");

		// Clearing happens before the logs check, so a response without logs leaves both
		// collections empty instead of keeping the previous order's days.
		keys.clear();
		map.clear();
		JSONArray logs = json.optJSONArray("logs");
		if (logs == null) {
			return;
		}
		// Formats in the device's default time zone, so the day a log falls on depends on that
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < logs.length(); i++) {
			JSONObject item = logs.optJSONObject(i);
			if (item == null) {
				continue;
			}
			RecoderLog log = new RecoderLog();
			log.parser(item);
			// log_time is in seconds and Date takes milliseconds. Because log_time is a long, the
			// multiply does not overflow. A missing log_time is 0 and falls on the epoch day.
			String day = format.format(new Date(log.getLog_time() * 1000));
			ArrayList<RecoderLog> list = map.get(day);
			// The first log of a day creates that day's list and adds the day to keys. For
			// example, logs on days A, A, B give keys [A, B], with A mapped to two logs and B to
			// one.
			if (list == null) {
				list = new ArrayList<RecoderLog>();
				map.put(day, list);
				keys.add(day);
			}
			list.add(log);
		}
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getOrder_status_name() {
		return order_status_name;
	}

	public String getBuyer_id() {
		return buyer_id;
	}

	public String getBuyer_name() {
		return buyer_name;
	}

	public String getBuyer_avatar() {
		return buyer_avatar;
	}

	public String getBuyer_phone() {
		return buyer_phone;
	}

	public ArrayList<String> getKeys() {
		return keys;
	}

	public HashMap<String, ArrayList<RecoderLog>> getMap() {
		return map;
	}
}
