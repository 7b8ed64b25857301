/*
 * Stand-in for the game's payment server (not rebuilt): a JDK HttpServer on 127.0.0.1 at the port
 * of DHGooglePaymentManager's URLs (stubs/hosts maps payment.example here). /google_play/check
 * answers {"error":0} when the billing stand-in holds the purchase in `data`, else {"error":-1};
 * /google_play/finish records the order as finished.
 */
package com.solrolix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PaymentServer {
	private static HttpServer server;
	private static volatile PlayBillingService play;
	public static final List<String> checked = new CopyOnWriteArrayList<String>();
	public static final List<String> finished = new CopyOnWriteArrayList<String>();

	public static synchronized void start(PlayBillingService billing) throws IOException {
		play = billing;
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8101), 0);
		server.createContext("/google_play/check", exchange -> {
			try {
				JSONObject data = new JSONObject(form(exchange).get("data"));
				checked.add(data.optString("orderId"));
				boolean held = play.holds(data.optString("token"), data.optString("product_id"), data.optString("package"));
				answer(exchange, held ? "{\"error\":0}" : "{\"error\":-1}");
			} catch (Exception e) {
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
			}
		});
		server.createContext("/google_play/finish", exchange -> {
			finished.add(form(exchange).get("orderId"));
			answer(exchange, "{\"error\":0}");
		});
		server.start();
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return form;
	}

	static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
