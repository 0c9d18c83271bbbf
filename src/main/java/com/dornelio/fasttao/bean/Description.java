/*
 * Data holder for one attachment, with its id, info text and URL; GoodsBean keeps a list of these,
 * and toString prints it as JSON through ResponseObject.
 */
package com.dornelio.fasttao.bean;

public class Description extends ResponseObject {

	public String attach_id;
	public String attach_info;
	public String attach_url;

	public String getAttach_url() {
		return attach_url;
	}

	public void setAttach_url(String attach_url) {
		this.attach_url = attach_url;
	}

	/**
	 * This is the only constructor, so each instance is built with all three fields given, and
	 * null is stored as passed.
	 */
	public Description(String attach_id, String attach_info, String attach_url){
		this.attach_id = attach_id;
		this.attach_info = attach_info;
		this.attach_url = attach_url;
	}
	public String getAttach_info() {
		return attach_info;
	}
	public void setAttach_info(String attach_info) {
		this.attach_info = attach_info;
	}
	public String getAttach_id() {
		return attach_id;
	}
	public void setAttach_id(String attach_id) {
		this.attach_id = attach_id;
	}
}
