/*
 * Part of the stand-in for the app's servers (see Backend): J40-J41: settings, push, feedback, background.
 * Each user's push switch and do-not-disturb hours, the feedback users sent, and the catalogue of
 * chat backgrounds, whose pictures and zip packs the server keeps in its file store.
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class SettingApi {

	private static final long DAY = 24L * 60 * 60 * 1000;
	/** The longest feedback the app lets through. */
	private static final int MAX_FEEDBACK = 250;

	/** A user's push settings: isPush 0 on, 1 off; do-not-disturb from start to end (ms of the day), off when equal. */
	public static class PushConfig {
		public int isPush;
		public long dndStartTime;
		public long dndEndTime;
	}

	private final Store store;
	public final Map<Integer, PushConfig> configs = new HashMap<Integer, PushConfig>();
	/** Feedback, oldest first: {"userID","content","time"}. */
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();

	SettingApi(Backend backend) {
		this.store = backend.store;
		addChatBg(backend, 1, "rose", "玫瑰", new Color(236, 64, 122));
		addChatBg(backend, 3, "sea", "海洋", new Color(41, 121, 255));

		backend.onUser(Url.SETTING_PUSH, request -> {
			int isPush = request.intParam(0);
			if (isPush != 0 && isPush != 1) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			}
			config(request.user).isPush = isPush;
			return Backend.ok();
		});
		// dnd/<start>/<end>
		backend.onUser(Url.SETTING_TROUBLE, request -> {
			String[] times = request.param(0).split("/");
			long start = times.length == 2 ? number(times[0]) : -1;
			long end = times.length == 2 ? number(times[1]) : -1;
			if (start < 0 || start >= DAY || end < 0 || end >= DAY) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			}
			PushConfig config = config(request.user);
			config.dndStartTime = start;
			config.dndEndTime = end;
			return Backend.ok();
		});
		// GET_USER_CONFIG is "/config/" itself; the other config paths are answered by their areas first.
		backend.onUser(Url.GET_USER_CONFIG, request -> {
			if (request.param(0).length() > 0) {
				System.err.println("backend: no handler for " + request.method + " " + request.path);
				return Backend.fail(JsonUtil.ERROR_NOT_FOUND);
			}
			PushConfig push = config(request.user);
			JSONObject config = new JSONObject();
			config.put("isChangePwd", request.user.isChangePwd);
			config.put("isEmailChecked", request.user.isEmailChecked);
			config.put("isPush", push.isPush);
			config.put("dndStartTime", push.dndStartTime);
			config.put("dndEndTime", push.dndEndTime);
			return Backend.answer("config", config);
		});
		backend.onUser(Url.FEEDBACK_URI, request -> {
			String content = request.get("content") == null ? "" : request.get("content").trim();
			if (content.length() == 0 || content.length() > MAX_FEEDBACK) {
				return Backend.fail(JsonUtil.ERROR_INPUT);
			}
			JSONObject item = new JSONObject();
			item.put("userID", request.user.userID);
			item.put("content", content);
			item.put("time", System.currentTimeMillis());
			feedback.add(item);
			return Backend.ok();
		});
	}

	public PushConfig config(Store.User user) {
		PushConfig config = configs.get(user.userID);
		if (config == null) {
			config = new PushConfig();
			configs.put(user.userID, config);
		}
		return config;
	}

	/**
	 * A chat background of the catalogue ("background" of the server's configuration): its picture,
	 * and its pack, a zip of one entry named by the key, which the app unpacks into its background
	 * folder.
	 */
	private void addChatBg(Backend backend, int type, String key, String name, Color color) {
		byte[] picture = png(360, 640, color);
		String base = "/" + backend.files.bucket + "/chatbg/" + key;
		backend.files.put(base + ".png", picture, "image/png");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(key));
			out.write(picture);
			out.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		backend.files.put(base + ".zip", zip.toByteArray(), "application/zip");
		JSONObject bg = new JSONObject();
		bg.put("type", type);
		bg.put("key", key);
		bg.put("name", name);
		bg.put("img", backend.address() + base + ".png");
		bg.put("zip", backend.address() + base + ".zip");
		store.config.getJSONArray("background").add(bg);
	}

	/** A picture of one colour, as PNG. */
	static byte[] png(int width, int height, Color color) {
		return picture(width, height, color, "png");
	}

	/** A picture of one colour, in the format that ImageIO names ("png", "gif"). */
	static byte[] picture(int width, int height, Color color, String format) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static long number(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
