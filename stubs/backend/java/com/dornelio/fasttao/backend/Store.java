package com.dornelio.fasttao.backend;

import java.util.Map;

/** Backend replacement: the store's goods, categories, vouchers and promotions. */
class Store {

	static void register(Map<String, Backend.Route> routes) {
	}
}
