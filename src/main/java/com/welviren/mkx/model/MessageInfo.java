/*
 * Carries one chat message so it can be stored in fields and packed into an Android Parcel.
 * Identity rests on the long id alone: equals and hashCode ignore every other field.
 * CREATOR.createFromParcel reads the fields in exactly the sequence writeToParcel writes them. A
 * field that is added, removed or moved on one side must change the same way on the other, or
 * every later value is read from the wrong slot.
 */
package com.welviren.mkx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

public class MessageInfo implements Parcelable {
	/**
	 * Sole basis of equality and hashing. Two instances with the same id are equal even if every
	 * other field differs, and any two whose id was never set (0) match each other.
	 */
	private long id;// Id
	private String toUserId;// 消息接收者Id
	private String msg;// 消息(立刻发送)
	private String date;// 日期(立刻发送)
	private String from;// 消息发送者Id
	private int msgType;// 默认文本
	private String mark;// 图片发送情况 1 发送失败 0 发送成功
	private int sendFileState;// 语音和文件发送状态
	private int sendState;// 发送状态 -1 发送失败 0 发送中 1发送成功
	/**
	 * A separate int from the long id; it plays no part in equals or hashCode.
	 */
	private int msgID;
	/**
	 * Parcelled as a plain int; no range is enforced anywhere in this class.
	 */
	private int progress;
	private String title;
	private String img;
	private String link;

	private long anon;// 匿名情缘id（0为非匿名）

	/**
	 * Parcelled with writeSerializable, so User must be Serializable for this to compile; a null
	 * value comes back as null.
	 */
	private User recommendUser;
	private String userJson;
	private int isBurn;// 是否阅后即焚 1 是
	private int hasBurned;// 1已阅后即焚
	private String relDataJson;
	private int groupID;
	private int studioID;// 微工作室ID
	// 首次密聊标识(非服务器返回)
	private int flag;
	private int code;
	private int delCurrency;
	//消息用户类型(0用户,1酷仔)
	private int msgUserType;
	// 所属人id
	private int ownerID;

	/**
	 * Written with writeList and rebuilt as a new LinkedList on read; a null list stays null after
	 * the round trip.
	 */
	private LinkedList<Map<String, String>> dynamicMessages;

	public int getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(int ownerID) {
		this.ownerID = ownerID;
	}

	public int getStudioID() {
		return studioID;
	}

	public void setStudioID(int studioID) {
		this.studioID = studioID;
	}

	public long getAnon() {
		return anon;
	}

	public void setAnon(long anon) {
		this.anon = anon;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getHasBurned() {
		return hasBurned;
	}

	public void setHasBurned(int hasBurned) {
		this.hasBurned = hasBurned;
	}

	public int getIsBurn() {
		return isBurn;
	}

	public void setIsBurn(int isBurn) {
		this.isBurn = isBurn;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getRelDataJson() {
		return relDataJson;
	}

	public void setRelDataJson(String relDataJson) {
		this.relDataJson = relDataJson;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getMsgUserType() {
		return msgUserType;
	}

	public void setMsgUserType(int msgUserType) {
		this.msgUserType = msgUserType;
	}

	public int getDelCurrency() {
		return delCurrency;
	}

	public void setDelCurrency(int delCurrency) {
		this.delCurrency = delCurrency;
	}

	public String getUserJson() {
		return userJson;
	}

	public void setUserJson(String userJson) {
		this.userJson = userJson;
	}

	public User getRecommendUser() {
		return recommendUser;
	}

	public void setRecommendUser(User recommendUser) {
		this.recommendUser = recommendUser;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public LinkedList<Map<String, String>> getDynamicMessages() {
		return dynamicMessages;
	}

	public void setDynamicMessages(
			LinkedList<Map<String, String>> dynamicMessages) {
		this.dynamicMessages = dynamicMessages;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getSendFileState() {
		return sendFileState;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public void setSendFileState(int sendFileState) {
		this.sendFileState = sendFileState;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Returns early on the same reference, then compares only id. An instance of a subclass with
	 * the same id also counts as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return this == obj
				|| (obj != null && obj instanceof MessageInfo && ((MessageInfo) obj)
						.getId() == this.id);
	}

	/**
	 * Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same result
	 * Long.hashCode gives, so equal ids always hash alike; for example, id 0x100000002 gives 1 ^ 2
	 * = 3.
	 */
	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	// ////////////////////////////Parcelable//////////////////////////////////
	public static final Parcelable.Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {

		// Starts from an empty instance and sets the private fields directly, which the nested
		// class may do. Reads follow writeToParcel one for one, with longs where it wrote longs
		// and ints where it wrote ints.
		@Override
		public MessageInfo createFromParcel(Parcel source) {
			MessageInfo item = new MessageInfo();
			// 依次读取，要和后面的写入对应
			item.id = source.readLong();
			item.toUserId = source.readString();
			item.msg = source.readString();
			item.date = source.readString();
			item.from = source.readString();
			item.msgType = source.readInt();
			item.mark = source.readString();
			item.sendFileState = source.readInt();
			item.sendState = source.readInt();
			item.msgID = source.readInt();
			item.progress = source.readInt();
			item.title = source.readString();
			item.img = source.readString();
			item.link = source.readString();
			item.recommendUser = (User) source.readSerializable();
			item.userJson = source.readString();
			item.flag = source.readInt();
			item.delCurrency = source.readInt();
			item.msgUserType = source.readInt();
			item.groupID = source.readInt();
			item.relDataJson = source.readString();
			item.anon = source.readLong();
			item.isBurn = source.readInt();
			item.hasBurned = source.readInt();
			item.studioID = source.readInt();
			item.code = source.readInt();
			item.ownerID = source.readInt();
			// Read with this class's loader into a raw ArrayList, then copied into a LinkedList. A
			// null list was written as a null marker and comes back as null, so the copy is
			// skipped.
			ArrayList list = source.readArrayList(MessageInfo.class.getClassLoader());
			item.dynamicMessages = list == null ? null
					: new LinkedList<Map<String, String>>(list);
			return item;
		}

		// Lets the framework allocate typed arrays when unparcelling many messages; every slot
		// starts null.
		@Override
		public MessageInfo[] newArray(int size) {
			return new MessageInfo[size];
		}
	};

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;// 默认
	}

	/**
	 * 写入流
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the wire format. It must match createFromParcel field for field,
		// including the two longs, id and anon, which take a different width from the ints around
		// them.
		dest.writeLong(this.id);
		dest.writeString(this.toUserId);
		dest.writeString(this.msg);
		dest.writeString(this.date);
		dest.writeString(this.from);
		dest.writeInt(this.msgType);
		dest.writeString(this.mark);
		dest.writeInt(this.sendFileState);
		dest.writeInt(this.sendState);
		dest.writeInt(this.msgID);
		dest.writeInt(this.progress);
		dest.writeString(this.title);
		dest.writeString(this.img);
		dest.writeString(this.link);
		dest.writeSerializable(this.recommendUser);
		dest.writeString(this.userJson);
		dest.writeInt(this.flag);
		dest.writeInt(this.delCurrency);
		dest.writeInt(this.msgUserType);
		dest.writeInt(this.groupID);
		dest.writeString(this.relDataJson);
		dest.writeLong(this.anon);
		dest.writeInt(this.isBurn);
		dest.writeInt(this.hasBurned);
		dest.writeInt(this.studioID);
		dest.writeInt(this.code);
		dest.writeInt(this.ownerID);
		// Each map in the list goes through writeValue, so its keys and values must be types a
		// Parcel can hold; String-to-String maps qualify.
		dest.writeList(this.dynamicMessages);
	}

}
