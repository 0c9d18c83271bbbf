package com.dornelio.fasttao.backend;

import java.util.Map;

/** Backend replacement: orders, tickets and the order log. */
class Orders {

	static void register(Map<String, Backend.Route> routes) {
	}
}
