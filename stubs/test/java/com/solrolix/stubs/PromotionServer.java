/*
 * Stand-in for the publisher's promotion server (not rebuilt): a JDK HttpsServer on 127.0.0.1 at
 * port 443, the port of Model.URL (stubs/hosts maps games.publisher.example here), with the
 * certificate for that name that the build makes and the tests trust (pom.xml). The game list
 * answers status 0 when the posted `v` is its version, else status 1 with `v` and the published
 * `app` items; it serves the images published with them and records the statistics posts.
 */
package com.solrolix.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionServer {
	public static final String BASE = "https://games.publisher.example/featuredgame/";
	private static HttpsServer server;
	private static volatile String version = "1";
	private static volatile JSONArray apps = new JSONArray();
	private static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	public static final List<String> statistics = new CopyOnWriteArrayList<String>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/featuredgame/gamelist_android.php", exchange -> {
			try {
				String v = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).optString("v");
				PaymentServer.answer(exchange, version.equals(v) ? "{\"status\":0}"
						: new JSONObject().put("status", 1).put("v", version).put("app", apps).toString());
			} catch (Exception e) {
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
			}
		});
		server.createContext("/featuredgame/statistic_android.php", exchange -> {
			statistics.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			PaymentServer.answer(exchange, "{\"status\":1}");
		});
		server.createContext("/featuredgame/images/", exchange -> {
			byte[] image = images.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
			if (image != null) {
				exchange.getResponseBody().write(image);
			}
			exchange.close();
		});
		server.start();
	}

	/** Serves the key and certificate of the trust store that the build made for the tests. */
	private static SSLContext sslContext() throws IOException {
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Publishes a new version of the game list. */
	public static void publish(String newVersion, JSONArray newApps) {
		version = newVersion;
		apps = newApps;
	}

	/** Serves an image at BASE + "images/" + name; returns its URL. */
	public static String serve(String name, byte[] image) {
		images.put("/featuredgame/images/" + name, image);
		return BASE + "images/" + name;
	}
}
