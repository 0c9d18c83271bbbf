package com.dornelio.fasttao.backend;

import java.util.Map;

/** Backend replacement: the store card: store data, user data, employees and the business report. */
class Card {

	static void register(Map<String, Backend.Route> routes) {
	}
}
