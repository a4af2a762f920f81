/*
 * Part of the stand-in for the app's servers (see Backend): the chat server that the app's socket
 * client (socket/MessageMinaServer) talks to on Url.SERVER_PORT. Each server binds its own random
 * loopback address (127.x.y.z), so runs side by side never meet; host() gives it.
 *
 * Both ways one JSON object per UTF-8 line. A client logs in first (msgID 1 with userID and pwd,
 * 11 with userID and a third-party token); a wrong login is closed. It then keeps the line alive
 * (0), sends private messages (2: userID is the receiver), gang messages (120: gangID) and read
 * receipts (4). A private message goes to the receiver's open connection as msgID 2 with userID the
 * sender and the sender's profile fields, a gang message as 120 to the other members (GangApi's
 * gangs), with the gang's lamp state (anon); for a receiver who is offline it is kept and pushed
 * after the next login, all together as msgID 103 with "msgList". One that can't go out comes back
 * to the sender as 111 with the error code; a gang message its sender has no right for, as 122 with
 * code 12. The lamp message (type 33, msg {"anon":1|0}) of a VIP master or deputy turns the gang's
 * lamp off or on, told to the members online as 122 with code 15 or 16. A second login of the same
 * account closes the first with 105. A live-room message (132: studioID, its content in relData)
 * goes as 132 to the other users in the room (DiscoveryApi's studios), with the content in msg and
 * the room's ownerID. A picture private show (type 14 or 30, msg {"img","currency"}) is kept by
 * FunChatApi, which gives it the id it is bought by and delivers it. System messages (119, such as
 * GangApi's gang applications and invitations) go out as the areas deliver them.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.util.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ChatServer {

	/** The lines' msgIDs, as MinaInitChat and MessageManager read and write them. */
	public static final int LOGIN = 1;
	public static final int PRIVATE_MSG = 2;
	public static final int LOGIN_THIRD_PARTY = 11;
	public static final int OFFLINE_MSG = 103;
	public static final int LOGGED_IN_ELSEWHERE = 105;
	public static final int SEND_ERROR = 111;
	public static final int SYSTEM_MSG = 119;
	public static final int GANG_MSG = 120;
	public static final int GANG_NOTICE = 122;
	public static final int LIVE_MSG = 132;
	/** Codes of GANG_NOTICE: no right for the message, lamp turned off, lamp turned on. */
	public static final int NO_RIGHT = 12, LAMP_OFF = 15, LAMP_ON = 16;
	/** Message types of a gang's lamp, voice, photo and video; each needs its factor in gangRights. */
	private static final int TYPE_LAMP = 33, TYPE_VOICE = 3, TYPE_PHOTO = 2, TYPE_VIDEO = 12;
	/** Message types of a picture private show (私房), plain and burnt after reading. */
	private static final int TYPE_COST_SHOW = 14, TYPE_BURN_COST_SHOW = 30;

	private final Backend backend;
	private final Store store;
	private final ServerSocket server;
	/** Logged-in connections by userID. */
	private final Map<Integer, Connection> online = new HashMap<Integer, Connection>();
	/** Messages for users who were offline, by userID, oldest first. */
	private final Map<Integer, List<JSONObject>> offline = new HashMap<Integer, List<JSONObject>>();
	/** Gangs whose lamp is off (匿名聊天): their messages come without the sender's name. */
	private final Set<Integer> lampOff = new HashSet<Integer>();

	ChatServer(Backend backend) throws IOException {
		this.backend = backend;
		this.store = backend.store;
		this.server = bind();
		Thread acceptor = new Thread(this::accept, "chat-server " + host());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private static ServerSocket bind() throws IOException {
		Random random = new Random();
		for (int tries = 1;; tries++) {
			byte[] address = {127, (byte) (1 + random.nextInt(254)), (byte) (1 + random.nextInt(254)),
					(byte) (1 + random.nextInt(254))};
			try {
				return new ServerSocket(Url.SERVER_PORT, 50, InetAddress.getByAddress(address));
			} catch (BindException e) {
				if (tries == 20) {
					throw e;
				}
			}
		}
	}

	/** The address the app reaches the chat server at (its port is Url.SERVER_PORT). */
	public String host() {
		return server.getInetAddress().getHostAddress();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (store) {
			for (Connection connection : new ArrayList<Connection>(online.values())) {
				connection.close();
			}
		}
	}

	/**
	 * Hands a message to the user: at once while online, else after the next login. The caller
	 * holds the store's lock.
	 */
	public void deliver(int userID, JSONObject packet) {
		Connection connection = online.get(userID);
		if (connection != null) {
			connection.send(packet);
		} else {
			List<JSONObject> kept = offline.get(userID);
			if (kept == null) {
				offline.put(userID, kept = new ArrayList<JSONObject>());
			}
			kept.add(packet);
		}
	}

	/** A message as its receiver gets it: from the sender, with the sender's profile fields. */
	public static JSONObject message(int msgID, Store.User from, int type, String msg) {
		JSONObject packet = new JSONObject();
		packet.put("msgID", msgID);
		packet.put("userID", from.userID);
		packet.put("type", type);
		packet.put("msg", msg);
		packet.put("time", System.currentTimeMillis());
		packet.put("uname", from.uname);
		packet.put("img", from.img);
		packet.put("sex", from.sex);
		packet.put("age", from.age);
		packet.put("height", from.height);
		packet.put("mark", from.marks());
		return packet;
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				new Connection(server.accept()).start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** One line from a client, under the store's lock. */
	private void receive(Connection connection, JSONObject packet) {
		int msgID = packet.getIntValue("msgID");
		if (msgID == LOGIN || msgID == LOGIN_THIRD_PARTY) {
			Store.User user = store.user(packet.getIntValue("userID"));
			boolean valid = user != null && (msgID == LOGIN ? user.pwd != null && user.pwd.equals(packet.getString("pwd"))
					: !user.thirdParty.isEmpty() && packet.getString("token") != null);
			if (valid) {
				login(connection, user);
			} else {
				connection.close();
			}
		} else if (connection.user == null) {
			connection.close();// 未登录
		} else if (msgID == PRIVATE_MSG) {
			sendPrivate(connection, packet);
		} else if (msgID == GANG_MSG) {
			sendToGang(connection, packet);
		} else if (msgID == LIVE_MSG) {
			sendToStudio(connection, packet);
		}
		// The keep-alive (0) and the read receipt (4) need no answer: the app marks its messages read itself.
	}

	private void login(Connection connection, Store.User user) {
		Connection before = online.put(user.userID, connection);
		if (before != null && before != connection) {
			JSONObject elsewhere = new JSONObject();
			elsewhere.put("msgID", LOGGED_IN_ELSEWHERE);
			before.send(elsewhere);
			before.close();
		}
		connection.user = user;
		List<JSONObject> kept = offline.remove(user.userID);
		if (kept != null) {
			JSONObject packet = new JSONObject();
			packet.put("msgID", OFFLINE_MSG);
			packet.put("msgList", new JSONArray(new ArrayList<Object>(kept)));
			connection.send(packet);
		}
	}

	private void sendPrivate(Connection connection, JSONObject packet) {
		Store.User to = store.user(packet.getIntValue("userID"));
		if (to == null || to == connection.user) {
			connection.send(error(packet, to == null ? JsonUtil.ERROR_NOT_FOUND : JsonUtil.ERROR_OPERATION));
			return;
		}
		if (costShow(connection.user, to, null, packet.getIntValue("type"), packet.getString("msg"))) {
			return;
		}
		JSONObject message = message(PRIVATE_MSG, connection.user, packet.getIntValue("type"), packet.getString("msg"));
		message.put("isBurn", packet.getIntValue("isBurn"));
		message.put("isPay", packet.getIntValue("isPay"));
		deliver(to.userID, message);
	}

	private void sendToGang(Connection connection, JSONObject packet) {
		GangApi.Gang gang = backend.gangs.gangs.get(packet.getIntValue("gangID"));
		GangApi.Member member = gang == null ? null : gang.members.get(connection.user.userID);
		if (member == null) {
			connection.send(error(packet, gang == null ? JsonUtil.ERROR_GANG_NOT_EXIST : JsonUtil.ERROR_NOT_IN_GANG));
			return;
		}
		int type = packet.getIntValue("type");
		if (type == TYPE_LAMP) {
			boolean vip = connection.user.vipEndTime > System.currentTimeMillis();
			if (!vip || !member.master && !member.deputy) {
				connection.send(gangNotice(gang, NO_RIGHT, type));
				return;
			}
			boolean off = JSON.parseObject(packet.getString("msg")).getIntValue("anon") == 1;
			if (off ? lampOff.add(gang.gangID) : lampOff.remove(gang.gangID)) {
				for (Integer userID : gang.members.keySet()) {
					if (online.containsKey(userID)) {
						online.get(userID).send(gangNotice(gang, off ? LAMP_OFF : LAMP_ON, type));
					}
				}
			}
			return;
		}
		int right = type == TYPE_VOICE ? 7 : type == TYPE_PHOTO ? 3 : type == TYPE_VIDEO ? 5 : 2;
		if (connection.user.gangRights % right != 0) {
			connection.send(gangNotice(gang, NO_RIGHT, type));
			return;
		}
		if (!costShow(connection.user, null, gang, type, packet.getString("msg"))) {
			deliverToGang(gang, connection.user, type, packet.getString("msg"), packet.getIntValue("isBurn"));
		}
	}

	/** A picture private show goes through FunChatApi (to the user, else to the gang); false for other types. */
	private boolean costShow(Store.User from, Store.User to, GangApi.Gang gang, int type, String msg) {
		if (type != TYPE_COST_SHOW && type != TYPE_BURN_COST_SHOW) {
			return false;
		}
		JSONObject show = JSON.parseObject(msg);
		backend.funChats.send(from, to, gang, type, show.getString("img"), null, show.getIntValue("currency"));
		return true;
	}

	private void sendToStudio(Connection connection, JSONObject packet) {
		DiscoveryApi.Studio studio = backend.discovery.studios.get(packet.getIntValue("studioID"));
		if (studio == null || !studio.members.contains(connection.user.userID)) {
			connection.send(error(packet, studio == null ? JsonUtil.ERROR_LIVE_NOT_EXIST : JsonUtil.ERROR_OPERATION));
			return;
		}
		JSONObject message = message(LIVE_MSG, connection.user, packet.getIntValue("type"), packet.getString("relData"));
		message.put("isBurn", packet.getIntValue("isBurn"));
		deliverToStudio(studio, message);
	}

	/** A live-room message from a user in the room to the others in it. The caller holds the store's lock. */
	public void deliverToStudio(DiscoveryApi.Studio studio, JSONObject message) {
		message.put("studioID", studio.studioID);
		message.put("ownerID", studio.ownerID);
		for (Integer userID : studio.members) {
			if (userID != message.getIntValue("userID")) {
				deliver(userID, message);
			}
		}
	}

	/** A gang message from a member, with the gang's lamp state, to the other members. The caller holds the store's lock. */
	public void deliverToGang(GangApi.Gang gang, Store.User from, int type, String msg, int isBurn) {
		JSONObject message = message(GANG_MSG, from, type, msg);
		message.put("gangID", gang.gangID);
		message.put("isBurn", isBurn);
		message.put("anon", lampOff.contains(gang.gangID) ? 1 : 0);
		for (Integer userID : gang.members.keySet()) {
			if (userID != from.userID) {
				deliver(userID, message);
			}
		}
	}

	private static JSONObject gangNotice(GangApi.Gang gang, int code, int type) {
		JSONObject notice = new JSONObject();
		notice.put("msgID", GANG_NOTICE);
		notice.put("gangID", gang.gangID);
		notice.put("code", code);
		notice.put("type", type);
		return notice;
	}

	/** The answer to a message that can't go out: what was sent, with the code. */
	private static JSONObject error(JSONObject packet, int code) {
		JSONObject answer = new JSONObject(packet);
		answer.put("msgID", SEND_ERROR);
		answer.put("code", code);
		return answer;
	}

	private class Connection extends Thread {
		private final Socket socket;
		private final Writer out;
		/** Set by a valid login. */
		Store.User user;

		Connection(Socket socket) throws IOException {
			super("chat-connection " + socket.getRemoteSocketAddress());
			setDaemon(true);
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() > 0) {
						JSONObject packet = JSON.parseObject(line);
						synchronized (store) {
							receive(this, packet);
						}
					}
				}
			} catch (IOException | RuntimeException e) {
				if (!socket.isClosed()) {
					System.err.println("chat server: " + e);
				}
			} finally {
				close();
			}
		}

		synchronized void send(JSONObject packet) {
			try {
				out.write(packet.toJSONString());
				out.write('\n');
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			synchronized (store) {
				if (user != null && online.get(user.userID) == this) {
					online.remove(user.userID);
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
