package com.welviren.mkx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import backend.Request;
import backend.Store;

/** Another user's phone: logs in to the chat server and keeps what it gets; asks the API in the user's name. */
class Phone implements Closeable {
	private final AppTestBase test;
	private final Store.User user;
	private final Socket socket;
	private final Writer out;
	final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
	/** Set when the server has closed the line. */
	volatile boolean closed;

	Phone(AppTestBase test, Store.User user) throws IOException {
		this(test, user, user.pwd);
	}

	Phone(AppTestBase test, Store.User user, String pwd) throws IOException {
		this.test = test;
		this.user = user;
		socket = new Socket(Url.SERVER_IP, Url.SERVER_PORT);
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (String line; (line = in.readLine()) != null;) {
					received.add(JSON.parseObject(line));
				}
			} catch (IOException e) {
				// closed here
			}
			closed = true;
		});
		reader.setDaemon(true);
		reader.start();
		JSONObject login = new JSONObject();
		login.put("msgID", 1);
		login.put("userID", user.userID);
		login.put("pwd", pwd);
		send(login);
	}

	void send(int toUserID, String text) throws IOException {
		JSONObject message = new JSONObject();
		message.put("msgID", 2);
		message.put("userID", toUserID);
		message.put("type", 1);
		message.put("msg", text);
		send(message);
	}

	/** The first packet of that msgID the phone gets, waiting for it. */
	JSONObject next(int msgID) {
		JSONObject[] got = new JSONObject[1];
		test.waitFor("msgID " + msgID + " at the phone", () -> {
			for (JSONObject packet : received) {
				if (packet.getIntValue("msgID") == msgID && received.remove(packet)) {
					got[0] = packet;
					return true;
				}
			}
			return false;
		});
		return got[0];
	}

	void send(JSONObject packet) throws IOException {
		out.write(packet.toJSONString() + "\n");
		out.flush();
	}

	/** The answer of the API path (a Url format, filled in), asked in a session of the phone's user. */
	JSONObject get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(test.backend.address() + path).openConnection();
		synchronized (test.backend.store) {
			connection.setRequestProperty("Cookie", Request.SESSION_COOKIE + "=" + test.backend.store.openSession(user));
		}
		try (InputStream in = connection.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
