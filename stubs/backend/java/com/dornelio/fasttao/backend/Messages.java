package com.dornelio.fasttao.backend;

import java.util.Map;

/** Backend replacement: the message tab's friends, notices and unread count. */
class Messages {

	static void register(Map<String, Backend.Route> routes) {
	}
}
