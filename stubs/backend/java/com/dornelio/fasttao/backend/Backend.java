package com.dornelio.fasttao.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Backend replacement: a small working stand-in for the app's HTTP/JSON backend
 * (index.php?app=api&mod=X&act=Y), listening on 127.0.0.1 ports 80 and 443 for every host name
 * in stubs/hosts; the API (index.php) answers over https alone. Its state is held in plain JDK collections, loaded at start from the files of stubs/seed/,
 * and kept in the system properties so that every Robolectric sandbox of the JVM shares one server.
 */
public class Backend {

	/** Answers one API call: returns the reply object (turned into JSON). */
	public interface Route {
		Map<String, Object> handle(Request r);
	}

	/** One API call: the form fields and the uploaded files. */
	public static class Request {
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		public String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		/** The signed-in user of this call, found by its token, or null. */
		public Map<String, Object> user() {
			Object uid = map("tokens").get(get("oauth_token"));
			return uid == null ? null : find("users", "uid", uid);
		}
	}

	private static final String KEY = "fasttao.backend.state";
	private static final Map<String, Route> ROUTES = new HashMap<>();
	private static final Random RANDOM = new Random();

	static {
		Passport.register(ROUTES);
		Store.register(ROUTES);
		Orders.register(ROUTES);
		Customers.register(ROUTES);
		Card.register(ROUTES);
		Settings.register(ROUTES);
		Messages.register(ROUTES);
	}

	/** Starts the server once per JVM and returns its state. */
	@SuppressWarnings("unchecked")
	public static synchronized Map<String, Object> start() {
		Map<String, Object> state = (Map<String, Object>) System.getProperties().get(KEY);
		if (state != null) {
			return state;
		}
		try {
			state = new LinkedHashMap<>();
			for (File file : new File("stubs/seed").listFiles()) {
				try (FileReader seed = new FileReader(file, StandardCharsets.UTF_8)) {
					Map<String, Object> part = new Gson().fromJson(seed, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
					for (Map.Entry<String, Object> e : ((Map<String, Object>) normalize(part)).entrySet()) {
						if (state.get(e.getKey()) instanceof List) {
							((List<Object>) state.get(e.getKey())).addAll((List<Object>) e.getValue());
						} else {
							state.put(e.getKey(), e.getValue());
						}
					}
				}
			}
			state.put("tokens", new HashMap<String, Object>());
			state.put("sms", new HashMap<String, Object>());
			state.put("uploads", new HashMap<String, Object>());
			state.put("log", new ArrayList<Object>());
			System.getProperties().put(KEY, state);
			for (Map<String, Object> store : list("stores")) {
				if (String.valueOf(store.get("qrcode_image")).isEmpty()) {
					store.put("qrcode_image", qrImage(String.valueOf(store.get("qrcode_url"))));
				}
			}
			String address = System.getProperty("backend.address", "127.0.0.1");
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", Backend::serve);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
			return state;
		} catch (Exception e) {
			throw new IllegalStateException("backend replacement could not start", e);
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> state() {
		return (Map<String, Object>) System.getProperties().get(KEY);
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) state().get(name);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> map(String name) {
		return (Map<String, Object>) state().get(name);
	}

	/** The first row of a list whose field equals the value (compared as text), or null. */
	public static Map<String, Object> find(String listName, String field, Object value) {
		for (Map<String, Object> row : list(listName)) {
			if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** Every row of a list whose field equals the value (compared as text). */
	public static List<Map<String, Object>> filter(String listName, String field, Object value) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : list(listName)) {
			if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** A new id for a list: one more than the largest numeric id field of its rows. */
	public static String nextId(String listName, String field) {
		long max = 0;
		for (Map<String, Object> row : list(listName)) {
			max = Math.max(max, Long.parseLong(String.valueOf(row.get(field))));
		}
		return String.valueOf(max + 1);
	}

	public static String randomDigits(int count) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < count; i++) {
			digits.append(RANDOM.nextInt(10));
		}
		return digits.toString();
	}

	/** A reply with the given status and message, followed by key/value pairs. */
	public static Map<String, Object> reply(int status, String msg, Object... pairs) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("status", status);
		reply.put("msg", msg);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			reply.put((String) pairs[i], pairs[i + 1]);
		}
		return reply;
	}

	/** A copy of a row with only the named fields. */
	public static Map<String, Object> pick(Map<String, Object> row, String... fields) {
		Map<String, Object> copy = new LinkedHashMap<>();
		for (String field : fields) {
			Object value = row.get(field);
			copy.put(field, value == null ? "" : value);
		}
		return copy;
	}

	/** Keeps an uploaded file and returns its id; it is served at {@link #uploadUrl(String)}. */
	public static String keepUpload(byte[] bytes) {
		String id = String.valueOf(map("uploads").size() + 1);
		map("uploads").put(id, bytes);
		return id;
	}

	public static String uploadUrl(String id) {
		return "http://www.shop.example/data/upload/" + id + ".jpg";
	}

	/** A PNG picture of the QR code of the text. */
	public static byte[] qrPng(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps a QR picture of the text and returns its address. */
	public static String qrImage(String text) {
		return uploadUrl(keepUpload(qrPng(text)));
	}

	/** Writes a line to the backend's log (standard output and the state's "log"). */
	@SuppressWarnings("unchecked")
	public static void log(String line) {
		((List<Object>) state().get("log")).add(line);
		System.out.println("[backend] " + line);
	}

	private static void serve(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			Request request = new Request();
			parseForm(exchange.getRequestURI().getRawQuery(), request.params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(exchange.getRequestBody());
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), request.params);
			}
			if (path.startsWith("/data/upload/") && path.endsWith(".jpg")) {
				String id = path.substring(13).replace(".jpg", "");
				send(exchange, (byte[]) map("uploads").get(id), "image/jpeg");
				return;
			}
			if (path.endsWith(".html") || path.endsWith(".apk")) {
				send(exchange, Pages.page(exchange.getRequestURI().getHost(), path), path.endsWith(".apk")
						? "application/vnd.android.package-archive" : "text/html; charset=utf-8");
				return;
			}
			Route route = ROUTES.get(request.get("mod") + "/" + request.get("act"));
			if (route == null || !(exchange instanceof HttpsExchange)) { // the API answers over https alone
				send(exchange, null, "text/plain");
				return;
			}
			Map<String, Object> reply;
			synchronized (Backend.class) {
				reply = route.handle(request);
			}
			send(exchange, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, byte[] body, String type) throws Exception {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseForm(String text, Map<String, String> into) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
			int nameAt = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				request.files.put(name, bytes);
			} else {
				request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Gson reads every number as a double: whole numbers become Integer or Long again. */
	@SuppressWarnings("unchecked")
	private static Object normalize(Object value) {
		if (value instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				copy.put(e.getKey(), normalize(e.getValue()));
			}
			return copy;
		}
		if (value instanceof List) {
			List<Object> copy = new ArrayList<>();
			for (Object item : (List<Object>) value) {
				copy.add(normalize(item));
			}
			return copy;
		}
		if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
			double d = (Double) value;
			return Math.abs(d) < Integer.MAX_VALUE ? (Object) (int) d : (Object) (long) d;
		}
		return value;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}
}
