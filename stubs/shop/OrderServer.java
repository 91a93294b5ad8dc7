/*
 * Stand-in for the shop's order API (http://photobook.example/api/index.php?co=order&me=insert), which cannot be had.
 * Compiled for the tests and the start only, not into the app. It keeps each order's form under a new order number.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderServer {
	/** Form fields that every order must carry: the archive name and the totals. */
	static final String[] REQUIRED = { "file_name", "order_sub_total", "shipping_price", "order_total" };

	/** The orders received, by order number; each holds its form fields (a name may repeat, as item_name[]). */
	public final Map<String, Map<String, List<String>>> orders = new LinkedHashMap<String, Map<String, List<String>>>();
	/** When set, each order is refused with this message (status 0), as a shop that takes no orders answers. */
	public volatile String refusal;
	private final HttpServer server;
	private int last = 1000;

	public OrderServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/index.php", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, List<String>> query = parse(ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) body.write(buf, 0, n);
		Map<String, List<String>> form = parse(body.toString("UTF-8"));
		String answer;
		if (!"order".equals(first(query, "co")) || !"insert".equals(first(query, "me"))) {
			answer = reply("0", "unknown request");
		} else if (refusal != null) {
			answer = reply("0", refusal);
		} else if (!complete(form)) {
			answer = reply("0", "missing archive name or totals");
		} else {
			synchronized (orders) {
				String number = String.valueOf(++last);
				orders.put(number, form);
				answer = reply("1", number);
			}
		}
		byte[] out = answer.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static boolean complete(Map<String, List<String>> form) {
		for (String name : REQUIRED) {
			String v = first(form, name);
			if (v == null || v.isEmpty()) return false;
		}
		return true;
	}

	private static String first(Map<String, List<String>> m, String name) {
		List<String> v = m.get(name);
		return v == null ? null : v.get(0);
	}

	private static String reply(String status, String message) {
		return "{\"status\":\"" + status + "\",\"message\":\"" + message + "\"}";
	}

	/** Decodes a query or an application/x-www-form-urlencoded body; a name without "=" gets an empty value. */
	static Map<String, List<String>> parse(String s) throws IOException {
		Map<String, List<String>> m = new LinkedHashMap<String, List<String>>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			List<String> v = m.get(name);
			if (v == null) m.put(name, v = new ArrayList<String>());
			v.add(value);
		}
		return m;
	}
}
