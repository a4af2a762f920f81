/*
 * Part of the stand-in for the app's servers (see Backend): one API request as a handler sees it.
 * The values of the path's placeholders (in the order of the Url format), the query and form
 * fields, the body and the session's user.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class Request {

	public static final String SESSION_COOKIE = "JSESSIONID";

	public final String method;
	public final String path;
	public final byte[] body;
	/** The session's user, null without a session. */
	public final Store.User user;
	private final Store store;
	private final List<String> params = new ArrayList<String>();
	private final Map<String, String> query = new HashMap<String, String>();
	private final Map<String, String> form = new HashMap<String, String>();
	private final String rawQuery;
	final List<String> setCookies = new ArrayList<String>();

	Request(Store store, HttpExchange exchange, Matcher path) throws IOException {
		this.store = store;
		this.method = exchange.getRequestMethod();
		this.path = exchange.getRequestURI().getRawPath();
		for (int i = 1; i <= path.groupCount(); i++) {
			params.add(decode(path.group(i).replace("+", "%2B")));
		}
		rawQuery = exchange.getRequestURI().getRawQuery();
		parseFields(rawQuery, query);
		body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseFields(new String(body, "UTF-8"), form);
		}
		this.user = store.sessionUser(cookie(exchange.getRequestHeaders().getFirst("Cookie"), SESSION_COOKIE));
	}

	/** The value of the path's i-th placeholder (from 0). */
	public String param(int i) {
		return params.get(i);
	}

	public int intParam(int i) {
		return Integer.parseInt(param(i).trim());
	}

	/** A form field, else a query field of that name; null when neither is sent. */
	public String get(String name) {
		return form.containsKey(name) ? form.get(name) : query.get(name);
	}

	/** Every value of a query field that is sent several times, e.g. userIDs=5&userIDs=9. */
	public List<String> getAll(String name) {
		List<String> values = new ArrayList<String>();
		for (String field : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			if (field.startsWith(name + "=")) {
				values.add(decode(field.substring(name.length() + 1)));
			}
		}
		return values;
	}

	public int getInt(String name, int def) {
		String value = get(name);
		try {
			return value == null || value.trim().length() == 0 ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Opens a session for the user; the answer sets its cookie, which the app sends from then on. */
	public void login(Store.User user) {
		setCookies.add(SESSION_COOKIE + "=" + store.openSession(user) + "; Path=/; HttpOnly");
	}

	private static void parseFields(String text, Map<String, String> into) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String field : text.split("&")) {
			int index = field.indexOf('=');
			String name = index < 0 ? field : field.substring(0, index);
			if (name.length() > 0) {
				into.put(decode(name), index < 0 ? "" : decode(field.substring(index + 1)));
			}
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException e) {
			return text;// a lone '%' the app left unencoded
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String cookie(String header, String name) {
		if (header != null) {
			for (String pair : header.split(";")) {
				String[] parts = pair.trim().split("=", 2);
				if (parts.length == 2 && parts[0].equals(name)) {
					return parts[1];
				}
			}
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
