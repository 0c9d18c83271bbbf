/*
 * Holds one post: author, text, time, like count and message count, all as display strings.
 * Nothing parses it, so any field never set stays null.
 */
package com.dornelio.fasttao.bean;

/**
 * 生活圈的一条动态（MyLifeActivity 的示例数据，MyLifeAdapter 显示）。
 */
public class MyLifeBean {

	private String username;
	private String content;
	private String createTime;
	private String loveCount;
	private String msgCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLoveCount() {
		return loveCount;
	}

	public void setLoveCount(String loveCount) {
		this.loveCount = loveCount;
	}

	public String getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(String msgCount) {
		this.msgCount = msgCount;
	}
}
