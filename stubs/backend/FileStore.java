/*
 * Part of the stand-in for the app's servers (see Backend): the file store, in the manner of
 * Aliyun OSS. PUT /<bucket>/<object> stores the body when its Authorization is
 * "OSS <keyID>:" + base64(HMAC-SHA1(key, VERB\nContent-MD5\nContent-Type\nDate\n/<bucket>/<object>));
 * GET serves it back (signed or not: the buckets are public-read, a signature that is sent must be
 * right). A last segment "name@style" (the image service's sizes) is served from "name". S3_URI
 * gives the app the address, the buckets and the keys, every field Base64 encoded.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.welviren.mkx.http.Url;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FileStore {

	public final String keyID = Store.randomText(16);
	public final String key = Store.randomText(30);
	public final String bucket = "mkximg";
	public final String chatKeyID = Store.randomText(16);
	public final String chatKey = Store.randomText(30);
	public final String chatBucket = "mkxchat";
	/** The app's own bucket, chat bucket, and the shows' bucket that the app names itself. */
	private final List<String> buckets = Arrays.asList(bucket, chatBucket, "mkxshare");
	private final Backend backend;
	private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();

	FileStore(Backend backend) {
		this.backend = backend;
		backend.onUser(Url.S3_URI, request -> {
			return Backend.answer("s3", access());
		});
	}

	/** What the app is given to reach the store ("s3" of S3_URI, "s3Info" of a login). */
	public JSONObject access() {
		JSONObject access = new JSONObject();
		access.put("keyID", encode(keyID));
		access.put("key", encode(key));
		access.put("bucket", encode(bucket));
		access.put("chatKeyID", encode(chatKeyID));
		access.put("chatKey", encode(chatKey));
		access.put("chatBucket", encode(chatBucket));
		access.put("url", encode(backend.address()));
		access.put("cdn", encode(backend.address() + "/" + bucket));
		access.put("chatUrlCdn", encode(backend.address() + "/" + chatBucket));
		return access;
	}

	/** A stored object by its resource "/<bucket>/<object>", null when there is none. */
	public byte[] get(String resource) {
		return objects.get(resource);
	}

	/** Stores an object the server makes itself (its catalogues' pictures and packs), as a PUT would. */
	public void put(String resource, byte[] data, String type) {
		objects.put(resource, data);
		types.put(resource, type);
	}

	void serve(HttpExchange exchange) throws IOException {
		String resource = exchange.getRequestURI().getRawPath();
		String[] parts = resource.split("/", 3);
		if (parts.length < 3 || parts[2].length() == 0 || !buckets.contains(parts[1])) {
			Backend.send(exchange, 404, "text/plain", "NoSuchBucket".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String method = exchange.getRequestMethod();
		if (auth != null && !signed(exchange, resource, auth) || auth == null && method.equals("PUT")) {
			Backend.send(exchange, 403, "text/plain", "AccessDenied".getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("PUT")) {
			objects.put(resource, Request.readAll(exchange.getRequestBody()));
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			types.put(resource, type == null ? "application/octet-stream" : type);
			Backend.send(exchange, 200, "text/plain", new byte[0]);
		} else if (method.equals("GET")) {
			String name = resource.replaceFirst("@[^/]*$", "");
			byte[] data = objects.get(name);
			if (data == null) {
				Backend.send(exchange, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
			} else {
				Backend.send(exchange, 200, types.get(name), data);
			}
		} else {
			Backend.send(exchange, 405, "text/plain", new byte[0]);
		}
	}

	private boolean signed(HttpExchange exchange, String resource, String auth) {
		int colon = auth.lastIndexOf(':');
		if (!auth.startsWith("OSS ") || colon < 4) {
			return false;
		}
		String id = auth.substring(4, colon);
		String secret = id.equals(keyID) ? key : id.equals(chatKeyID) ? chatKey : null;
		if (secret == null) {
			return false;
		}
		String toSign = exchange.getRequestMethod() + "\n" + header(exchange, "Content-MD5") + "\n"
				+ header(exchange, "Content-Type") + "\n" + header(exchange, "Date") + "\n" + resource;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
			return signature.equals(auth.substring(colon + 1));
		} catch (Exception e) {
			return false;
		}
	}

	private static String header(HttpExchange exchange, String name) {
		String value = exchange.getRequestHeaders().getFirst(name);
		return value == null ? "" : value;
	}

	private static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
