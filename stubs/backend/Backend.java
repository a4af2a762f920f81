/*
 * Stand-in for the app's servers, which can't be had here (the README names it): one small HTTP
 * server on 127.0.0.1 that keeps its state in memory (Store) and answers each API path the app
 * calls in the JSON shape the app's parser for it reads, computed from what was stored. Paths
 * outside the API are the file store (FileStore).
 *
 * Each area of handlers is one class whose constructor registers its paths with on(...) or
 * onUser(...), given as the Url constants themselves; the constructor list below names them.
 * Start it by hand with `java -cp <classes>:<fastjson> backend.Backend [port]`, or from code with
 * Backend.start(port) (0 = any free port).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

	/** Answers one API path; the answer is sent as JSON. */
	public interface Handler {
		JSONObject handle(Request request) throws Exception;
	}

	private static class Route {
		final Pattern pattern;
		final boolean needsUser;
		final Handler handler;

		Route(Pattern pattern, boolean needsUser, Handler handler) {
			this.pattern = pattern;
			this.needsUser = needsUser;
			this.handler = handler;
		}
	}

	public final Store store = new Store();
	public final FileStore files;
	public final PeopleApi people;
	public final ChatApi chat;
	public final ShowApi shows;
	public final FunChatApi funChats;
	public final GangApi gangs;
	public final DatingApi datings;
	public final DiscoveryApi discovery;
	public final SettingApi settings;
	private final List<Route> routes = new ArrayList<Route>();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static void main(String[] args) throws IOException {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend listening on " + backend.address());
		System.out.println("chat server on " + backend.chat.server.host() + ":" + Url.SERVER_PORT);
	}

	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		files = new FileStore(this);
		new AccountApi(this);
		people = new PeopleApi(this);
		new SocialApi(this);
		chat = new ChatApi(this);
		shows = new ShowApi(this);
		funChats = new FunChatApi(this);
		new MoneyApi(this);
		gangs = new GangApi(this);
		datings = new DatingApi(this);
		discovery = new DiscoveryApi(this);
		settings = new SettingApi(this);
		server.createContext("/", this::serve);
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address the app reaches this server at, e.g. http://127.0.0.1:8123. */
	public String address() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		chat.server.stop();
		executor.shutdownNow();
	}

	/** Answers the paths of a Url format, with or without a session. */
	public void on(String urlFormat, Handler handler) {
		routes.add(new Route(pattern(urlFormat), false, handler));
	}

	/** Answers the paths of a Url format for a logged-in user; without a session the answer is code 4. */
	public void onUser(String urlFormat, Handler handler) {
		routes.add(new Route(pattern(urlFormat), true, handler));
	}

	public static JSONObject ok() {
		return fail(JsonUtil.SUCCESS);
	}

	public static JSONObject fail(int code) {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		return answer;
	}

	/** A success answer carrying one field. */
	public static JSONObject answer(String key, Object value) {
		JSONObject answer = ok();
		answer.put(key, value);
		return answer;
	}

	/** The day of the time, counted in this machine's time zone. */
	static long day(long time) {
		return (time + TimeZone.getDefault().getOffset(time)) / (24L * 60 * 60 * 1000);
	}

	/** Page pageIndex (from 1; below 1, the first) of the list, size rows a page, as a view of it. */
	static <T> List<T> page(List<T> list, int pageIndex, int size) {
		int from = Math.min(list.size(), Math.max(0, (pageIndex - 1) * size));
		return list.subList(from, Math.min(list.size(), from + size));
	}

	/** The same page, copied into a JSON array. */
	static JSONArray pageJson(List<?> list, int pageIndex, int size) {
		return new JSONArray(new ArrayList<Object>(page(list, pageIndex, size)));
	}

	/**
	 * A Url format as a pattern of the path: each %d, %s or %f is one segment, given to the handler
	 * as a parameter; the query part is left out (its fields come as fields); a format that ends in
	 * "/" (the callers append to it) also takes the rest as a last parameter. Formats that differ
	 * only in their query share one handler.
	 */
	static Pattern pattern(String urlFormat) {
		int queryStart = urlFormat.indexOf('?');
		String path = queryStart < 0 ? urlFormat : urlFormat.substring(0, queryStart);
		StringBuilder regex = new StringBuilder();
		Matcher placeholder = Pattern.compile("%[dsf]").matcher(path);
		int last = 0;
		while (placeholder.find()) {
			// a number (%d) is digits only, so "/v2/user/%d" leaves "/v2/user/upbase" to its own handler
			regex.append(Pattern.quote(path.substring(last, placeholder.start())))
					.append(placeholder.group().equals("%d") ? "(-?[0-9]+)" : "([^/]*)");
			last = placeholder.end();
		}
		regex.append(Pattern.quote(path.substring(last)));
		if (path.endsWith("/")) {
			regex.append("(.*)");
		}
		return Pattern.compile(regex.toString());
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			if (!path.startsWith("/" + Url.SERVER_SUBPATH + "/")) {
				files.serve(exchange);
				return;
			}
			for (Route route : routes) {
				Matcher matcher = route.pattern.matcher(path);
				if (matcher.matches()) {
					answer(exchange, route, new Request(store, exchange, matcher));
					return;
				}
			}
			System.err.println("backend: no handler for " + exchange.getRequestMethod() + " " + path);
			send(exchange, 404, "text/plain", ("no handler for " + path).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	private void answer(HttpExchange exchange, Route route, Request request) throws IOException {
		JSONObject answer;
		try {
			synchronized (store) {
				answer = route.needsUser && request.user == null ? fail(JsonUtil.ERROR_TIMEOUT) : route.handler.handle(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			return;
		}
		if (!request.setCookies.isEmpty()) {
			exchange.getResponseHeaders().put("Set-Cookie", request.setCookies);
		}
		send(exchange, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes("UTF-8"));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
