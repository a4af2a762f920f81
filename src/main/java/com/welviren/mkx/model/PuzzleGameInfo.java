/*
 * Score-board entry for one user: id, image, name, sex and a long score. It is parcelled by
 * writeToParcel and rebuilt by the Parcel constructor, which CREATOR calls.
 */
package com.welviren.mkx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PuzzleGameInfo implements Parcelable {
	public int userID;
	public String img;
	public String uname;
	public int sex;
	public long score;

	public PuzzleGameInfo() {

	}

	/**
	 * Reads int, string, string, int, long, the same order writeToParcel writes; changing one side
	 * alone shifts every later value.
	 */
	public PuzzleGameInfo(Parcel source) {
		this.userID = source.readInt();
		this.img = source.readString();
		this.uname = source.readString();
		this.sex = source.readInt();
		this.score = source.readLong();
	}
	// ////////////////////////////Parcelable//////////////////////////////////
	public static final Parcelable.Creator<PuzzleGameInfo> CREATOR = new Parcelable.Creator<PuzzleGameInfo>() {
		public PuzzleGameInfo[] newArray(int size) {
			return new PuzzleGameInfo[size];
		}

		public PuzzleGameInfo createFromParcel(Parcel source) {
			return new PuzzleGameInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;// 默认
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The score goes last as a long. A reader expecting an int here would misread the stream.
		dest.writeInt(this.userID);
		dest.writeString(this.img);
		dest.writeString(this.uname);
		dest.writeInt(this.sex);
		dest.writeLong(this.score);
	}
}
