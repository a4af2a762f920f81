/*
 * Tag with id, name, image and a list of short post records that can be parcelled. The list is
 * written with writeList and read back with the SimpleLimitshowInfo class loader.
 */
package com.welviren.mkx.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TagOfLimitshow implements Parcelable {
    public int tagID;
    public String name;
    public String img;
    public List<SimpleLimitshowInfo> share;
    
    public TagOfLimitshow(){
        
    }
    
    public TagOfLimitshow(Parcel parcel){
        tagID = parcel.readInt();
        name = parcel.readString();
        img = parcel.readString();
        // The list elements come back as SimpleLimitshowInfo objects because writeList stored each
        // one as Serializable. A null list is read back as null.
        share = parcel.readArrayList(SimpleLimitshowInfo.class.getClassLoader());
    }
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tagID);
        dest.writeString(name);
        dest.writeString(img);
        // Must stay last, matching the read order in the Parcel constructor.
        dest.writeList(share);
    }
    
    public static final Parcelable.Creator<TagOfLimitshow> CREATOR = new Creator<TagOfLimitshow>() {
        
        @Override
        public TagOfLimitshow[] newArray(int size) {
            return new TagOfLimitshow[size];
        }
        
        @Override
        public TagOfLimitshow createFromParcel(Parcel source) {
            return new TagOfLimitshow(source);
        }
    };
    
}
