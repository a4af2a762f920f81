/*
 * Holds storage access settings: a key id, key and bucket for general use, a second set for chat,
 * a url, and two cdn strings. It can be parcelled. writeToParcel writes the nine strings and
 * CREATOR reads them back in the same order.
 */
package com.welviren.mkx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class S3Access implements Parcelable {
	
	/**
	 * The private fields are reached through getters and setters. cdn and chatUrlCdn are public
	 * and have none.
	 */
	private String keyID;
	private String key;
	
	private String bucket;
	private String chatKeyID;
	private String chatKey;
	private String chatBucket;
	//protected, auth-read
	private String url;
	//镜像地址 cdn + /其他属性
	public String cdn;
	
	/**
	 * Public like cdn, and parcelled last, after cdn.
	 */
	public String chatUrlCdn;
	
	/**
	 * Needed by createFromParcel, which builds an empty instance and then sets each private field
	 * directly.
	 */
	public S3Access() {
		
	}
	
	// ////////////////////////////Parcelable//////////////////////////////////
	public static final Creator<S3Access> CREATOR = new Creator<S3Access>() {
		
		@Override
		public S3Access createFromParcel(Parcel source) {
			// Reads the nine strings in the order writeToParcel writes them.
			S3Access videoInfo = new S3Access();
			// 依次读取，要和后面的写入对应
			videoInfo.keyID = source.readString();
			videoInfo.key = source.readString();
			videoInfo.bucket = source.readString();
	         
			videoInfo.chatKeyID = source.readString();
			videoInfo.chatKey = source.readString();
			videoInfo.chatBucket = source.readString();
			videoInfo.url = source.readString();
			videoInfo.cdn = source.readString();
			videoInfo.chatUrlCdn = source.readString();
			return videoInfo;
		}
		
		@Override
		public S3Access[] newArray(int size) {
			return new S3Access[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;// 默认
	}
	
	/**
	 * 写入流
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nine writeString calls. createFromParcel reads them back in this order, so new fields
		// must be added at the same spot on both sides.
		dest.writeString(this.keyID);
		dest.writeString(this.key);
		dest.writeString(this.bucket);
		dest.writeString(this.chatKeyID);
		dest.writeString(this.chatKey);
		dest.writeString(this.chatBucket);
		dest.writeString(this.url);
		dest.writeString(this.cdn);
		dest.writeString(this.chatUrlCdn);
	}

	/**
	 * Each getter and setter below passes its field through unchanged; null values are allowed.
	 */
	public String getKeyID() {
		return keyID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}



	public String getChatKeyID() {
		return chatKeyID;
	}

	public void setChatKeyID(String chatKeyID) {
		this.chatKeyID = chatKeyID;
	}

	public String getChatKey() {
		return chatKey;
	}

	public void setChatKey(String chatKey) {
		this.chatKey = chatKey;
	}

	public String getChatBucket() {
		return chatBucket;
	}

	public void setChatBucket(String chatBucket) {
		this.chatBucket = chatBucket;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	
	
	
	
}
