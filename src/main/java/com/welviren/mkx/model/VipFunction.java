/*
 * Parcelable bundle describing one VIP feature: an icon id, a label, an intro image id, and a
 * detail text and title. writeToParcel and the Parcel constructor must handle the five fields in
 * the same order: int, String, int, String, String. Android rebuilds instances from a Parcel
 * through CREATOR.
 */
package com.welviren.mkx.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * VIP中间功能模块
 */
public class VipFunction implements Parcelable {
    public int iconId;
    public String functionStr;
    public int vipIntroduceImgId;
    public String functionDetailsStr;
    public String functionDetailsTitle;

    /**
     * Leaves both ints at 0 and all three strings null.
     */
    public VipFunction() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field to the wrong value.
     */
    public VipFunction(Parcel dest) {
        iconId = dest.readInt();
        functionStr = dest.readString();
        vipIntroduceImgId = dest.readInt();
        functionDetailsStr = dest.readString();
        functionDetailsTitle = dest.readString();
    }

    public VipFunction(int iconId, String functionStr, int vipIntroduceImgId, String functionDetailsStr,
            String functionDetailsTitle) {
        this.iconId = iconId;
        this.functionStr = functionStr;
        this.vipIntroduceImgId = vipIntroduceImgId;
        this.functionDetailsStr = functionDetailsStr;
        this.functionDetailsTitle = functionDetailsTitle;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconId);
        dest.writeString(functionStr);
        dest.writeInt(vipIntroduceImgId);
        dest.writeString(functionDetailsStr);
        dest.writeString(functionDetailsTitle);
    }

    /**
     * Android finds this field by the name CREATOR when unparceling, so it must stay public static
     * with that name.
     */
    public static final Creator<VipFunction> CREATOR = new Creator<VipFunction>() {

        @Override
        public VipFunction createFromParcel(Parcel source) {
            return new VipFunction(source);
        }

        @Override
        public VipFunction[] newArray(int size) {
            return new VipFunction[size];
        }
    };
}
