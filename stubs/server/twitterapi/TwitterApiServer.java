package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

/**
 * Stand-in for Twitter's API server, not Twitter: a local HTTP server on 127.0.0.1 answering only
 * what twitter4j asks of it here (OAuth sign-in, status update, user, followers). Its authenticate
 * page grants at once. It keeps the tokens, users and posts it makes, answers from them and serves
 * each posted picture at /media/(index). start() points twitter4j at it.
 */
public class TwitterApiServer {
	public static class Post {
		public final long userId;
		public final String status;
		public final byte[] media;

		Post(long userId, String status, byte[] media) {
			this.userId = userId;
			this.status = status;
			this.media = media;
		}
	}

	public final String url;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final Map<String, Long> accessTokens = new HashMap<String, Long>();
	private final Map<Long, String> screenNames = new HashMap<Long, String>();
	private int issued = 0;

	private TwitterApiServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				answer(exchange, 500, "{}");
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Starts a server and sets twitter4j's addresses to it, before twitter4j is first used. */
	public static TwitterApiServer start() throws IOException {
		TwitterApiServer server = new TwitterApiServer();
		System.setProperty("twitter4j.restBaseURL", server.url + "/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", server.url + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.accessTokenURL", server.url + "/oauth/access_token");
		System.setProperty("twitter4j.oauth.authenticationURL", server.url + "/oauth/authenticate");
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> form = contentType != null && contentType.startsWith("multipart/form-data")
				? multipart(body.toByteArray(), contentType.substring(contentType.indexOf("boundary=") + 9))
				: urlEncoded(body.toString(StandardCharsets.UTF_8));
		Map<String, byte[]> query = urlEncoded(exchange.getRequestURI().getRawQuery());
		Map<String, String> oauth = new HashMap<String, String>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
		while (matcher.find()) {
			oauth.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
		}
		// Only this token is taken from the Authorization header; the OAuth signature, nonce and
		// timestamp are never checked, unlike Twitter, which refuses a request that is not signed
		// right.
		String token = oauth.get("oauth_token");

		if (path.equals("/oauth/request_token")) {
			// Tokens come from a plain counter (request-1, request-2 and so on), where Twitter's
			// are random.
			issued++;
			callbacks.put("request-" + issued, text(form.get("oauth_callback")));
			answer(exchange, 200, "oauth_token=request-" + issued + "&oauth_token_secret=request-secret-" + issued
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authenticate") && callbacks.containsKey(text(query.get("oauth_token")))) {
			String requestToken = text(query.get("oauth_token"));
			verifiers.put(requestToken, "verifier-" + requestToken);
			exchange.getResponseHeaders().set("Location", callbacks.get(requestToken) + "?oauth_token=" + requestToken
					+ "&oauth_verifier=verifier-" + requestToken);
			answer(exchange, 302, "");
		} else if (path.equals("/oauth/access_token") && token != null
				&& verifiers.containsKey(token) && verifiers.get(token).equals(text(form.get("oauth_verifier")))) {
			verifiers.remove(token);
			callbacks.remove(token);
			// Each exchange makes a new user numbered from 1000 up, even when the same person
			// signs in again, where Twitter gives back that person's one account.
			long userId = 1000 + screenNames.size();
			screenNames.put(userId, "player" + userId);
			accessTokens.put(userId + "-access", userId);
			answer(exchange, 200, "oauth_token=" + userId + "-access&oauth_token_secret=secret-" + userId
					+ "&user_id=" + userId + "&screen_name=player" + userId);
		} else if (path.startsWith("/media/")) {
			byte[] media = posts.get(Integer.parseInt(path.substring(7))).media;
			exchange.sendResponseHeaders(200, media.length);
			exchange.getResponseBody().write(media);
			exchange.close();
		} else if (!path.startsWith("/1.1/") || !accessTokens.containsKey(token)) {
			answer(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else if (path.equals("/1.1/statuses/update.json") || path.equals("/1.1/statuses/update_with_media.json")) {
			Post post = new Post(accessTokens.get(token), text(form.get("status")), form.get("media[]"));
			posts.add(post);
			// Ids count up from 1 in the order posts arrive, unlike Twitter's status ids.
			answer(exchange, 200, new JSONObject().put("id", posts.size()).put("text", post.status)
					.put("user", user(post.userId)).toString());
		} else if (path.equals("/1.1/account/verify_credentials.json")) {
			answer(exchange, 200, user(accessTokens.get(token)).toString());
		} else if (path.equals("/1.1/users/show.json") && screenNames.containsKey(Long.valueOf(text(query.get("user_id"))))) {
			answer(exchange, 200, user(Long.parseLong(text(query.get("user_id")))).toString());
		} else if (path.equals("/1.1/followers/list.json")) {
			// Here everyone who has signed in follows everyone else.
			JSONArray users = new JSONArray();
			for (long userId : screenNames.keySet()) {
				if (userId != Long.parseLong(text(query.get("user_id")))) {
					users.put(user(userId));
				}
			}
			// Every follower comes back in one page with cursor 0, where Twitter splits a long
			// list into pages reached by cursor.
			answer(exchange, 200, new JSONObject().put("users", users).put("next_cursor", 0).put("previous_cursor", 0).toString());
		} else {
			answer(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
		}
	}

	private JSONObject user(long userId) throws Exception {
		return new JSONObject().put("id", userId).put("screen_name", screenNames.get(userId)).put("name", screenNames.get(userId));
	}

	private static String text(byte[] value) {
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	private static Map<String, byte[]> urlEncoded(String encoded) {
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		// Latin-1 keeps every byte as one char, so binary parts come back unchanged.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headersEnd > 0 && name.find()) {
				fields.put(name.group(1), part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
