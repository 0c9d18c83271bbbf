/*
 * Holds one comment's title, body and creation time. Nothing parses it, so each field stays null
 * until its setter runs, and the time is kept as display text.
 */
package com.dornelio.fasttao.bean;

/**
 * 评论列表的一条评论（CommentListActivity 的示例数据，CommentAdapter 显示）。
 */
public class Comment {

	private String title;
	private String content;
	private String createTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
}
