package com.welviren.mkx.http;

import com.welviren.mkx.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * HTTP请求. Every call returns the response body as a String, or null on failure. The session
 * cookie that the server sets (on login) is kept and sent with every later request until deinit.
 */
public class RestfulHelper {

	public enum RequestMethod {
		GET, POST
	}

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
	private static final String JSON_TYPE = "application/json; charset=UTF-8";

	/**
	 * Cookie name to value, from the Set-Cookie headers of the answers.
	 */
	private static final Map<String, String> cookies = new LinkedHashMap<String, String>();

	public static String get(String url) {
		return request(RequestMethod.GET, url, null, null);
	}

	public static String post(String url) {
		return request(RequestMethod.POST, url, null, null);
	}

	/**
	 * A Map or a List of NameValuePair is sent as a form; any other object (a String, a JSON
	 * object) is sent as the body.
	 */
	public static String post(String url, Object params) {
		if (params instanceof Map) {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
				appendField(form, String.valueOf(entry.getKey()), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
			}
			return request(RequestMethod.POST, url, form.toString(), FORM_TYPE);
		} else if (params instanceof List) {
			return request(RequestMethod.POST, url, toForm((List<?>) params), FORM_TYPE);
		}
		return request(RequestMethod.POST, url, params == null ? null : params.toString(), JSON_TYPE);
	}

	/**
	 * 表单提交, application/x-www-form-urlencoded in UTF-8.
	 */
	public static String doFormPost(String url, List<NameValuePair> params) {
		return request(RequestMethod.POST, url, toForm(params), FORM_TYPE);
	}

	/**
	 * 退出登录时丢掉会话
	 */
	public static void deinit() {
		synchronized (cookies) {
			cookies.clear();
		}
	}

	private static String toForm(List<?> params) {
		StringBuilder form = new StringBuilder();
		for (Object param : params) {
			NameValuePair pair = (NameValuePair) param;
			appendField(form, pair.getName(), pair.getValue() == null ? "" : pair.getValue());
		}
		return form.toString();
	}

	private static void appendField(StringBuilder form, String name, String value) {
		try {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String request(RequestMethod method, String url, String body, String contentType) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(toAscii(url)).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod(method.toString());
			con.setUseCaches(false);
			String cookie = getCookieHeader();
			if (cookie.length() > 0) {
				con.setRequestProperty("Cookie", cookie);
			}
			if (method == RequestMethod.POST) {
				byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
				con.setDoOutput(true);
				if (contentType != null) {
					con.setRequestProperty("Content-Type", contentType);
				}
				con.setFixedLengthStreamingMode(data.length);
				OutputStream out = con.getOutputStream();
				out.write(data);
				out.close();
			}
			int status = con.getResponseCode();
			keepCookies(con.getHeaderFields());
			if (status >= 400) {
				LogUtil.log(LogUtil.LOG_ENUM.ERROR, "请求失败, HTTP " + status);
				return null;
			}
			return readBody(con.getInputStream());
		} catch (IOException e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "请求失败:" + e.getMessage());
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Characters beyond ASCII that callers put into a URL as they are (e.g. "&edu=本科") go out
	 * percent-encoded in UTF-8, as the phone's HTTP stack sends them.
	 */
	private static String toAscii(String url) throws UnsupportedEncodingException {
		StringBuilder ascii = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			ascii.append(c < 0x80 ? String.valueOf((char) c) : URLEncoder.encode(new String(Character.toChars(c)), "UTF-8"));
		}
		return ascii.toString();
	}

	private static String getCookieHeader() {
		StringBuilder header = new StringBuilder();
		synchronized (cookies) {
			for (Map.Entry<String, String> cookie : cookies.entrySet()) {
				if (header.length() > 0) {
					header.append("; ");
				}
				header.append(cookie.getKey()).append('=').append(cookie.getValue());
			}
		}
		return header.toString();
	}

	/**
	 * Keeps name=value of each Set-Cookie header (its name in any case); an empty value removes
	 * the cookie.
	 */
	private static void keepCookies(Map<String, List<String>> headers) {
		synchronized (cookies) {
			for (Map.Entry<String, List<String>> header : headers.entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
					continue;
				}
				for (String setCookie : header.getValue()) {
					String pair = setCookie.split(";", 2)[0];
					int index = pair.indexOf('=');
					if (index <= 0) {
						continue;
					}
					String name = pair.substring(0, index).trim();
					String value = pair.substring(index + 1).trim();
					if (value.length() == 0) {
						cookies.remove(name);
					} else {
						cookies.put(name, value);
					}
				}
			}
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
