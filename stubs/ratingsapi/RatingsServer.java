/*
 * Stand-in for the ratings API at http://ratings-api.example/, which can't be had: a small server on the JDK's
 * com.sun.net.httpserver that keeps the ratings in memory. POST add takes the form fields code, rating, tags
 * (comma-separated) and user; GET get/{user}/{code} answers the code's count, average and tags, and the times
 * that user rated it. Alone: java stubs/ratingsapi/RatingsServer.java [port, 80 by default]
 */
package ratingsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class RatingsServer {
	/** Each rating posted to add: its form fields, and "time", when it came, in seconds since 1970. */
	public final List<Map<String, String>> ratings = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer server;

	public RatingsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/add", this::add);
		server.createContext("/get/", this::get);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new RatingsServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	private void add(HttpExchange exchange) throws IOException {
		Map<String, String> rating = new HashMap<>();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : form.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2) {
				rating.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
		}
		if (!rating.containsKey("code") || !rating.containsKey("rating")) {
			answer(exchange, 400, "A rating needs a code and a rating");
			return;
		}
		rating.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		ratings.add(rating);
		answer(exchange, 200, "{\"result\":true}");
	}

	private void get(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/"); // "", "get", user, code
		int count = 0;
		float sum = 0;
		Map<String, Integer> tags = new LinkedHashMap<>();
		List<String> timestamps = new ArrayList<>();
		synchronized (ratings) {
			for (Map<String, String> rating : ratings) {
				if (rating.get("code").equals(path[3])) {
					count++;
					sum += Float.parseFloat(rating.get("rating"));
					for (String tag : rating.getOrDefault("tags", "").split(",")) {
						if (!tag.isEmpty()) {
							tags.merge(tag, 1, Integer::sum);
						}
					}
					if (path[2].equals(rating.get("user"))) {
						timestamps.add(rating.get("time"));
					}
				}
			}
		}
		List<String> pairs = new ArrayList<>();
		tags.forEach((tag, n) -> pairs.add("[\"" + tag.replace("\\", "\\\\").replace("\"", "\\\"") + "\"," + n + "]"));
		answer(exchange, 200, "{\"count\":" + count + ",\"average\":" + (count == 0 ? 0 : sum / count)
				+ ",\"tags\":[" + String.join(",", pairs) + "],\"timestamps\":[" + String.join(",", timestamps) + "]}");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
