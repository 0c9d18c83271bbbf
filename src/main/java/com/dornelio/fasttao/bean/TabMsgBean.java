package com.dornelio.fasttao.bean;

/**
 * 系统消息列表的一行。SysMessageActivity 把消息标题存入 content，所以 getTitle 返回的就是它。
 */
public class TabMsgBean {

	private String userid;
	private String content;
	private String createtime;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/** 消息标题，即 setContent 存入的文字 */
	public String getTitle() {
		return content;
	}
}
