package com.dornelio.fasttao.backend;

import java.util.Map;

/** Backend replacement: customers, neighbours, friends and notices. */
class Customers {

	static void register(Map<String, Backend.Route> routes) {
	}
}
