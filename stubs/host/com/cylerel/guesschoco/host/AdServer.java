/*
 * Stand-in for the ad network's server (not rebuilt here): a small HTTP server on the loopback
 * address that answers the SDK's reachability GET of the base URL with 200, keeps the install
 * reports ("ins") and answers an action-status request ("la") with the status a test set for that
 * campaign (404 when none). start() points the SDK at it through "appdriver.server".
 */
package com.cylerel.guesschoco.host;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdServer {
	/** The query of each install report, in arrival order. */
	public final BlockingQueue<String> installs = new LinkedBlockingQueue<String>();
	/** Action status by campaign id. */
	public final Map<Integer, Integer> statuses = new ConcurrentHashMap<Integer, Integer>();
	private HttpServer server;

	/** Starts on a free port and returns the base URL, also set as "appdriver.server". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		InetSocketAddress address = server.getAddress();
		String base = "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
		System.setProperty("appdriver.server", base);
		return base;
	}

	public void stop() {
		System.clearProperty("appdriver.server");
		if (server != null) {
			server.stop(0);
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		Log.i("AdServer", path + "?" + query);
		int code = 404;
		String body = "";
		if (path.equals("/")) {
			code = 200;
		} else if (path.endsWith("/ins")) {
			installs.add(query);
			code = 200;
		} else if (path.endsWith("/la")) {
			for (String pair : query.split("&")) {
				Integer status = pair.startsWith("campaign_id=") ? statuses.get(Integer.valueOf(pair.substring(12))) : null;
				if (status != null) {
					code = 200;
					body = status.toString();
				}
			}
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
