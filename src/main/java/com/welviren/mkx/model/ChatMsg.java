package com.welviren.mkx.model;

/**
 * 发往聊天服务器的一条消息: the stored message and the JSON line that goes over the socket.
 */
public class ChatMsg {

	private MessageInfo msg;// 本地保存的消息

	private String jsonMsg;// 发送的json

	public MessageInfo getMsg() {
		return msg;
	}

	public void setMsg(MessageInfo msg) {
		this.msg = msg;
	}

	public String getJsonMsg() {
		return jsonMsg;
	}

	public void setJsonMsg(String jsonMsg) {
		this.jsonMsg = jsonMsg;
	}
}
