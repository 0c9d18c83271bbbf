/*
 * Parses one log line. A missing log_time becomes 0 and a missing remark becomes an empty string.
 */
package com.dornelio.fasttao.bean;

import org.json.JSONObject;

/**
 * 订单记录的一条日志：log_time（Unix 秒）和 remark。
 */
public class RecoderLog {

	private long log_time;
	private String remark;

	public void parser(JSONObject json) {
		if (json == null) {
			return;
		}
		log_time = json.optLong("log_time");
		remark = json.optString("remark");
	}

	public long getLog_time() {
		return log_time;
	}

	public String getRemark() {
		return remark;
	}
}
