/*
 * Filled one field at a time through setters; of the four strings only the title has a getter, so
 * it is the one value other code can read from a row.
 */
package com.dornelio.fasttao.bean;

/**
 * 系统消息列表的一行：发送者 uid、标题和时间。
 */
public class TabMsgBean {

	private String userid;
	private String title;
	private String content;
	private String createtime;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/** 消息标题 */
	public String getTitle() {
		return title;
	}
}
