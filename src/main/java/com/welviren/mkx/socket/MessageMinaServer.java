package com.welviren.mkx.socket;

import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.ChatMsg;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.MinaInitChat;
import com.welviren.mkx.util.StringUtil;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

/**
 * 即时通信的socket客户端. Speaks to the chat server at Url.SERVER_IP:Url.SERVER_PORT in UTF-8
 * text lines, one JSON object per line: after connecting it sends the login line of MinaInitChat,
 * sends MinaInitChat's heartbeat line whenever it has written nothing for HEARTBEAT_SECONDS, and
 * hands every line it receives to MessageManager.
 */
public class MessageMinaServer extends IoHandlerAdapter {

	/**
	 * True from the login line until the connection closes.
	 */
	public static boolean isSocketConn = false;

	private static final int CONNECT_TIMEOUT_MILLIS = 10000;
	private static final int HEARTBEAT_SECONDS = 30;
	private static final int MAX_LINE_LENGTH = 1024 * 1024;

	private static MessageMinaServer minaServer;
	private NioSocketConnector connector;
	/**
	 * Read without the lock, so a send never waits for a connect in progress.
	 */
	private volatile IoSession session;

	private MessageMinaServer() {
	}

	public static synchronized MessageMinaServer getInstance() {
		if (minaServer == null) {
			minaServer = new MessageMinaServer();
		}
		return minaServer;
	}

	/**
	 * 连接服务器并登录. Blocks until connected; false when no login is stored or the server cannot
	 * be reached.
	 */
	public synchronized boolean connect() {
		if (session != null && session.isConnected()) {
			return true;
		}
		String loginJson = MinaInitChat.getLoginJsonStr();
		if (StringUtil.isEmptyString(loginJson)) {
			return false;
		}
		if (connector == null) {
			connector = new NioSocketConnector();
			connector.setConnectTimeoutMillis(CONNECT_TIMEOUT_MILLIS);
			TextLineCodecFactory codecFactory = new TextLineCodecFactory(Charset.forName("UTF-8"),
					LineDelimiter.UNIX, LineDelimiter.AUTO);
			codecFactory.setDecoderMaxLineLength(MAX_LINE_LENGTH);
			codecFactory.setEncoderMaxLineLength(MAX_LINE_LENGTH);
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactory));
			connector.getSessionConfig().setIdleTime(IdleStatus.WRITER_IDLE, HEARTBEAT_SECONDS);
			connector.setHandler(this);
		}
		try {
			ConnectFuture future = connector.connect(new InetSocketAddress(Url.SERVER_IP, Url.SERVER_PORT));
			future.awaitUninterruptibly();
			session = future.getSession();
			session.write(loginJson);
			isSocketConn = true;
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "聊天服务器已连接");
			return true;
		} catch (Exception e) {
			LogUtil.log(LogUtil.LOG_ENUM.ERROR, "聊天服务器连接失败:" + e.getMessage());
			return false;
		}
	}

	/**
	 * 断开服务器连接
	 */
	public synchronized void disconnect() {
		isSocketConn = false;
		if (session != null) {
			session.closeNow();
			session = null;
		}
		if (connector != null) {
			connector.dispose();
			connector = null;
		}
	}

	/**
	 * 发送一条消息. The result comes back to the chat screen through MessageManager: sendState 0
	 * when the line was written, 1 (failed, also stored) when it was not or no connection is up.
	 */
	public void sendMessage(final ChatMsg chatMsg) {
		IoSession currentSession = session;
		if (currentSession == null || !currentSession.isConnected()) {
			onSendResult(chatMsg, false);
			return;
		}
		// One line per message: a trailing line break the caller put in would add an empty line.
		currentSession.write(chatMsg.getJsonMsg().trim()).addListener(new IoFutureListener<WriteFuture>() {
			@Override
			public void operationComplete(WriteFuture future) {
				onSendResult(chatMsg, future.isWritten());
			}
		});
	}

	private void onSendResult(ChatMsg chatMsg, boolean isSent) {
		MessageInfo messageInfo = chatMsg.getMsg();
		messageInfo.setSendState(isSent ? 0 : 1);
		MessageInfoService.getInstance().updateSendState(messageInfo.getId(), isSent ? "0" : "1");
		MessageManager.getInstance().refreshSendResultMsg(chatMsg);
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		MessageManager.getInstance().handleReceiveMsg(message.toString());
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) {
		session.write(MinaInitChat.getLiveJsonStr());
	}

	@Override
	public void sessionClosed(IoSession closedSession) {
		if (closedSession == session) {
			session = null;
			isSocketConn = false;
		}
		LogUtil.log(LogUtil.LOG_ENUM.INFO, "聊天服务器连接已断开");
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		LogUtil.log(LogUtil.LOG_ENUM.ERROR, "聊天连接出错:" + cause.getMessage());
		session.closeNow();
	}
}
