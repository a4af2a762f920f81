/*
 * Part of the stand-in for the app's servers (see Backend): the file store, in the manner of
 * Aliyun OSS. PUT /<bucket>/<object> stores the body when its Authorization is
 * "OSS <keyID>:" + base64(HMAC-SHA1(key, VERB\nContent-MD5\nContent-Type\nDate\n/<bucket>/<object>));
 * GET serves it back (signed or not: the buckets are public-read, a signature that is sent must be
 * right). A bucket may also be named first in the host ("<bucket>.<store's host>/<object>"). A last
 * segment "name@style" is the image service's instruction (its sizes) on the file "name": a PUT
 * stores "name", and a GET serves it as the image service does, heeding no signature. S3_URI gives
 * the app the address, the buckets and the keys, every field Base64 encoded. The bucket "mbm" holds
 * the emoji packs that the app fetches from the store's fixed address (EmojiFragment): per pack
 * emoticon/<id>/<id>.zip, which unpacks to <id>/config.json and a thumbnail <id>/thumb/<key> per
 * face, and the faces' GIFs at emoticon/<id>/large/<key>.gif; all plain pictures of one colour,
 * made here.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.welviren.mkx.http.Url;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FileStore {

	public final String keyID = Store.randomText(16);
	public final String key = Store.randomText(30);
	public final String bucket = "mkximg";
	public final String chatKeyID = Store.randomText(16);
	public final String chatKey = Store.randomText(30);
	public final String chatBucket = "mkxchat";
	/** The app's own bucket, chat bucket, and the shows' and emoji packs' buckets that the app names itself. */
	private final List<String> buckets = Arrays.asList(bucket, chatBucket, "mkxshare", "mbm");
	/** The emoji packs (EmojiFragment's emojiType 1 and 2), and the colours of their faces. */
	private static final String[] EMOJI_PACKS = {"aoaojian", "banana"};
	private static final Color[] EMOJI_COLORS = {new Color(255, 167, 38), new Color(102, 187, 106), new Color(66, 165, 245),
			new Color(171, 71, 188)};
	private final Backend backend;
	private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();

	FileStore(Backend backend) {
		this.backend = backend;
		backend.onUser(Url.S3_URI, request -> {
			return Backend.answer("s3", access());
		});
		for (String pack : EMOJI_PACKS) {
			addEmojiPack(pack);
		}
	}

	/** An emoji pack of four faces, as described at the top. */
	private void addEmojiPack(String id) {
		String base = "/mbm/emoticon/" + id + "/";
		JSONObject config = new JSONObject(true);// the faces read id, thumb and large as they are made
		config.put("id", id);
		config.put("thumb", "thumb");
		config.put("large", "large");
		JSONArray faces = new JSONArray();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (int i = 0; i < EMOJI_COLORS.length; i++) {
				JSONObject face = new JSONObject();
				face.put("key", id + (i + 1));
				face.put("name", "表情" + (i + 1));
				faces.add(face);
				out.putNextEntry(new ZipEntry(id + "/thumb/" + face.getString("key")));
				out.write(SettingApi.png(48, 48, EMOJI_COLORS[i]));
				out.closeEntry();
				put(base + "large/" + face.getString("key") + ".gif", SettingApi.picture(120, 120, EMOJI_COLORS[i], "gif"),
						"image/gif");
			}
			config.put("list", faces);
			out.putNextEntry(new ZipEntry(id + "/config.json"));
			out.write(config.toJSONString().getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		put(base + id + ".zip", zip.toByteArray(), "application/zip");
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
		String host = header(exchange, "Host").split("\\.")[0];
		if (buckets.contains(host)) {
			resource = "/" + host + resource;
		}
		String[] parts = resource.split("/", 3);
		if (parts.length < 3 || parts[2].length() == 0 || !buckets.contains(parts[1])) {
			Backend.send(exchange, 404, "text/plain", "NoSuchBucket".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String method = exchange.getRequestMethod();
		String name = resource.replaceFirst("@[^/]*$", "");
		boolean styled = method.equals("GET") && !name.equals(resource);// the image service's, which reads public files
		if (auth != null && !styled && !signed(exchange, resource, auth) || auth == null && method.equals("PUT")) {
			Backend.send(exchange, 403, "text/plain", "AccessDenied".getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("PUT")) {
			objects.put(name, Request.readAll(exchange.getRequestBody()));
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			types.put(name, type == null ? "application/octet-stream" : type);
			Backend.send(exchange, 200, "text/plain", new byte[0]);
		} else if (method.equals("GET")) {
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
