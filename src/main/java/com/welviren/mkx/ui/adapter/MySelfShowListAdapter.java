/*
 * Shows a list of shows that other users sent to the current user, one row per CostShow, each with
 * a tappable avatar, a sentence naming the sender, a time and a picture or video thumbnail. The
 * caller supplies data through refreshListView, and getView binds each row through a cached
 * ViewHolder. The sender's name becomes a ClickableSpan built by getSpan, and tapping the name,
 * the avatar or the media starts DetailUi, ShowImgUi or PlayVideoUi.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.CostShow;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MySelfShowListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount is 0 until refreshListView supplies a list.
     */
    private List<CostShow> list = new ArrayList<>();
    private LayoutInflater inflater;

    public MySelfShowListAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position number itself, so getItem(3) yields 3 rather than a CostShow.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflates and looks up the child views only when there is no recycled row. The holder is
        // kept in the tag so reused rows skip findViewById.
        if(convertView==null){
            viewHolder = new ViewHolder();
            // Inflating with a null parent leaves the row without layout params until the ListView
            // attaches it, so the height block below is skipped on a row's first bind.
            convertView = inflater.inflate(R.layout.my_self_show_item, null);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.createTimeText = (TextView) convertView.findViewById(R.id.createTime);
            viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.contentImg);
            viewHolder.contentLayout = convertView.findViewById(R.id.contentLayout);
            viewHolder.centerIconImageView = (ImageView) convertView.findViewById(R.id.centerIconImageView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CostShow costShow = list.get(position);
        if(costShow != null){
            // These views are made visible again because the unknown-type branch below hides them,
            // and a recycled row would otherwise stay hidden.
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.headImage.setVisibility(View.VISIBLE);
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.createTimeText.setVisibility(View.VISIBLE);
            // The avatar key is the user ID, a separator and the image name, for example 42/a.jpg.
            // The sex value is passed along to loadHeadImage.
            BaseFragment.loadHeadImage(costShow.user.getUserID()+File.separator+costShow.user.getImg(), viewHolder.headImage, costShow.user.getSex());
            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailUi.class);
                    intent.putExtra("userID", costShow.user.getUserID());
                    mContext.startActivity(intent);
                }
            });
            viewHolder.createTimeText.setText(TimeUtil.convertTimeToStr(costShow.time));
            viewHolder.content.setText(getSpan(costShow.user.getUname(), costShow.user.getUserID(), costShow.type));
            // A ClickableSpan only receives taps when LinkMovementMethod is set. Without it,
            // tapping the name does nothing.
            viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
            
            // Types 2 and 14 are pictures whose img is used as the full key. Tapping one opens
            // ShowImgUi with a one-element file list.
            if (costShow.type == 2 || costShow.type == 14) {
                BaseFragment.loadImage(costShow.img, viewHolder.contentImage);
                viewHolder.centerIconImageView.setVisibility(View.GONE);
                viewHolder.contentImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<String> list = new ArrayList<String>();
						list.add(costShow.img);
						Intent intent = new Intent(mContext, ShowImgUi.class);
						intent.putStringArrayListExtra("fileNameList",
								list);
						intent.putExtra("isShare", 0);
						intent.putExtra("loginUser", 1);
						mContext.startActivity(intent);
					}
				});
            } else if (costShow.type == 12 || costShow.type == 15) {
            	// Types 12 and 15 are videos whose thumbnail sits under the sender's ID folder.
            	// The video and thumbnail paths are both prefixed the same way, for example
            	// 42/clip.mp4 and 42/clip.jpg.
            	BaseFragment.loadImage(costShow.user.getUserID() + "/" + costShow.img, viewHolder.contentImage);
            	viewHolder.centerIconImageView.setVisibility(View.VISIBLE);
            	viewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PlayVideoUi.class);
						intent.putExtra("videoUrl", costShow.user.getUserID()+"/"+costShow.video);
						intent.putExtra("imgName", costShow.user.getUserID()+"/"+costShow.img);
						mContext.startActivity(intent);
					}
				});
            } else {
                // Any other type overwrites the span text with a prompt to update and hides the
                // avatar, media and time.
                viewHolder.content.setText("未知消息类型，请更新版本");
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.headImage.setVisibility(View.GONE);
                viewHolder.contentLayout.setVisibility(View.GONE);
                viewHolder.createTimeText.setVisibility(View.GONE);
            }
            
          //动态设置ListItem的高度
    		AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView
    				.getLayoutParams();
    		if (param != null) {
    			// Measures the row with an unspecified width and a zero AT_MOST height, then pins
    			// params.height to the measured height so the row fits its current content.
    			convertView.measure(
    					View.MeasureSpec.makeMeasureSpec(0,
    							View.MeasureSpec.UNSPECIFIED),
    					View.MeasureSpec.makeMeasureSpec(0,
    							View.MeasureSpec.AT_MOST));
    			param.height = convertView.getMeasuredHeight();
    			convertView.setLayoutParams(param);
    		}
        }
        return convertView;
    }

    
    /**
     * A null list is ignored and the old data stays. Otherwise the caller's list is kept by
     * reference rather than copied.
     */
    public void refreshListView(List<CostShow> list){
        if(list != null){
            this.list = list;
            notifyDataSetChanged();
        }
    }


    private class ViewHolder{
        private ImageView headImage;
        private TextView content;
        private TextView createTimeText;
        private ImageView contentImage;
        private View contentLayout;
        private ImageView centerIconImageView;
    }


    /**
     * Builds the name plus a fixed phrase, with the video wording for types 12 and 15. For example
     * "Ann" and type 12 gives an 11-character string, with the name at 0 to 3 made clickable and
     * light blue.
     */
    public SpannableString getSpan(String name1, int userID1, int type) {
        String contentString1 = name1 + (String.format("发一%s给你.", type==12 || type==15 ? "段视频" : "张图片"));
        SpannableString spanString1 = new SpannableString(contentString1);

        Clickable clickable1 = new Clickable(this.mContext, userID1);
        int start1 = contentString1.indexOf(name1);
        int end1 = start1 + name1.length();
        int length1 = contentString1.length();
        // The name is the prefix, so start1 is 0 and end1 is the name length.
        if (start1 >= 0 && end1 <= length1) {
            spanString1.setSpan(clickable1, start1, end1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spanString1.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_light_blue)), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString1;
    }

    /**
     * Span over the sender's name that opens DetailUi for the stored user ID. One onClick(View)
     * satisfies both ClickableSpan and View.OnClickListener.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private Context context;
        private int userID;

        public Clickable(Context context, int userID) {
            this.context = context;
            this.userID = userID;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, DetailUi.class);
            intent.putExtra("userID", userID);
            context.startActivity(intent);
        }
    }
    
}
