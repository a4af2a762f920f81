/*
 * Tag record with an id, name and image that can be parcelled. TagClickable turns a tag into a
 * clickable text span. When clicked, it opens LimitshowOfTagUI with the tag passed as a Parcelable
 * extra under "tag". The Parcel constructor and writeToParcel must keep the same int, string,
 * string order.
 */
package com.welviren.mkx.model;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welviren.mkx.ui.activity.LimitshowOfTagUI;

public class ShareTag implements Parcelable {
    
    public int tagID;
    public String name;
    public String img;
    
    public ShareTag() {
        
    }
    
    public ShareTag(int tagID,String name,String img) {
        this.tagID = tagID;
        this.name = name;
        this.img = img;
    }
    
    /**
     * Reads back in writeToParcel order: tagID, then name, then img.
     */
    public ShareTag(Parcel dest) {
        this.tagID = dest.readInt();
        this.name = dest.readString();
        this.img = dest.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tagID);
        dest.writeString(this.name);
        dest.writeString(this.img);
    }
    public static final Creator<ShareTag> CREATOR = new Parcelable.Creator<ShareTag>() {

        @Override
        public ShareTag[] newArray(int size) {
            return new ShareTag[size];
        }

        @Override
        public ShareTag createFromParcel(Parcel source) {
            return new ShareTag(source);
        }
    };
    
    /**
     * Text span bound to one tag and the Context used to start the tag screen.
     */
    public static class TagClickable extends ClickableSpan{
        private Context context;
        private ShareTag tag;
        public TagClickable(Context context,ShareTag tag) {
            this.context = context;
            this.tag = tag;
           
        }

        @Override
        public void onClick(View widget) {
            
            // The screen receives the whole tag, which Android writes through writeToParcel under
            // the extra name "tag".
            Intent intent = new Intent(context,LimitshowOfTagUI.class);
            intent.putExtra("tag", tag);
            context.startActivity(intent);
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default link colour from the superclass but drops its underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
  
    }
}
