/*
 * Base for serialisable beans whose toString prints every field of the subclass as JSON through
 * Gson.
 */
package com.dornelio.fasttao.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public abstract class ResponseObject implements Serializable {

	public static final long serialVersionUID = -5752410193949578084L;

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
