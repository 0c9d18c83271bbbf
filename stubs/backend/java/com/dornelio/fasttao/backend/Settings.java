package com.dornelio.fasttao.backend;

import java.util.Map;

/** Backend replacement: settings: phone and password changes, feedback and app update. */
class Settings {

	static void register(Map<String, Backend.Route> routes) {
	}
}
