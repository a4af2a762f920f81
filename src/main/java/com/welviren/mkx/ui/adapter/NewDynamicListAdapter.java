/*
 * Shows a feed of activity entries (NewDynamicInfo), one row per entry, with the poster's avatar,
 * name, time, text, optional image and a type-specific caption. The current user's ID is read once
 * in the constructor. For type 5 entries it decides whether the thumbnail is blurred and which
 * center icon appears. Thumbnails for types 3 and 7, and for type 5 when someone else sent it,
 * load through getDisplayImageOptions, which blurs each decoded bitmap. Data arrives through
 * refreshListView, and each bind resets the optional views first because rows are recycled.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.welviren.mkx.R;
import com.welviren.mkx.model.GangBadge;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.NewDynamicInfo;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.GangDetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.GaussianBlur;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewDynamicListAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<NewDynamicInfo> list = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Taken once at construction, so a later change of the logged-in user is not reflected until a
     * new adapter is built.
     */
    private int mUserID;

    public NewDynamicListAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mUserID = MbmApplication.getInstance().getUser_2().getUserID();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position number, not the NewDynamicInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            // The null parent means no layout params on the first bind, so the height block below
            // only runs for rows the list has already attached.
            convertView = inflater.inflate(R.layout.new_dynamic_listview_item, null);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.createTimeText = (TextView) convertView.findViewById(R.id.createTime);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
            viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.contentImg);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.typeText);
            viewHolder.typeImage = (ImageView) convertView.findViewById(R.id.typeImage);
            viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.giftImage);
            viewHolder.badgeView = (ImageView) convertView.findViewById(R.id.badgeView);
            viewHolder.videoTag = (ImageView) convertView.findViewById(R.id.videoTopLeftTag);
            viewHolder.centerIconImageView = (ImageView) convertView.findViewById(R.id.centerIconImageView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final NewDynamicInfo info = list.get(position);
        if(info != null){
        	// These views are cleared first because a recycled row may still show them from an
        	// earlier type 5 entry.
        	viewHolder.videoTag.setVisibility(View.GONE);
        	viewHolder.centerIconImageView.setVisibility(View.GONE);
            if(!StringUtil.isEmptyString(info.getImg())){
                viewHolder.contentImage.setVisibility(View.VISIBLE);
                // Type 5 thumbnails live under the sender's folder (fromUserID). They stay clear
                // with a play icon only when the current user sent them. Otherwise they are
                // blurred, and the play icon appears only if the current user is the recipient,
                // with a different center icon for everyone else.
                if (info.getType() == 5) {
                	viewHolder.videoTag.setVisibility(View.VISIBLE);
                	viewHolder.centerIconImageView.setVisibility(View.VISIBLE);
					if (info.getFromUserID() == mUserID) {
						BaseFragment.loadImage(info.getFromUserID()
								+ File.separator
								+ info.getImg(), viewHolder.contentImage);
						viewHolder.centerIconImageView.setImageResource(R.drawable.video_play_icon);
					} else {
						BaseFragment.loadImage(info.getFromUserID()
								+ File.separator
								+ info.getImg(), viewHolder.contentImage,
								getDisplayImageOptions());
						if (info.getToUserID() == mUserID) {
							viewHolder.centerIconImageView.setImageResource(R.drawable.video_play_icon);
						} else {
							viewHolder.centerIconImageView.setImageResource(R.drawable.video_center_icon);
						}
					}
				} else if (info.getType() == 3) {
					BaseFragment.loadImage(info.getImg(),
							viewHolder.contentImage, getDisplayImageOptions());
				} else if (info.getType() == 7) {
					BaseFragment.loadImage(
							info.getUserID() + File.separator + info.getImg(),
							viewHolder.contentImage, getDisplayImageOptions());
				} else {
					BaseFragment.loadImage(
							info.getUserID() + File.separator + info.getImg(),
							viewHolder.contentImage);
				}
			} else {
				viewHolder.contentImage.setVisibility(View.GONE);
			}
            // The avatar key is userID, a separator and userImg, for example 42/me.jpg.
            BaseFragment.loadHeadImage(info.getUserID()+ File.separator+info.getUserImg(), viewHolder.headImage, info.getSex());
            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, DetailUi.class);
		            intent.putExtra("userID", info.getUserID());
		            mContext.startActivity(intent);
				}
			});
            // The name is passed through ExpressionUtil before display rather than shown raw.
            viewHolder.name.setText(ExpressionUtil.convetAllFaceToStr(mContext, info.getUname()));
            // Types 2 and 3 each get their own small marker drawable, and every other type hides
            // the marker.
            if(info.getType() == 2){
                viewHolder.typeImage.setVisibility(View.VISIBLE);
                viewHolder.typeImage.setImageResource(R.drawable.limit_read_icon);
            } else if (info.getType() == 3) {
                viewHolder.typeImage.setVisibility(View.VISIBLE);
                viewHolder.typeImage.setImageResource(R.drawable.limit_time_icon);
            } else {
                viewHolder.typeImage.setVisibility(View.GONE);
            }
            viewHolder.createTimeText.setText(TimeUtil.convertTimeToStr(info.getCreateTime())); 
            if(!StringUtil.isEmptyString(info.getContent())){
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setText(info.getContent());
            }else{
                viewHolder.contentText.setVisibility(View.GONE);
            }
            // These resets undo what cases 4 and 6 set, so a recycled row does not keep a gift
            // image, a badge or a gang link.
            viewHolder.giftImage.setVisibility(View.GONE);
            viewHolder.badgeView.setVisibility(View.GONE);
            viewHolder.typeText.setOnClickListener(null);
            viewHolder.typeText.setClickable(false);
            switch (info.getType()) {
            case 1:
                viewHolder.typeText.setText("上线提醒");
                break;
            case 2:
                viewHolder.typeText.setText("上传了新照片");
                break;
            case 3:
                viewHolder.typeText.setText("发布了身材秀");
                break;
            case 4:
                // If reading the gift name throws, the default label "礼物" stays and the row still
                // shows.
                GiftInfo giftInfo = LoginRegResponseUtil.getInstance().getGiftInfo(info.getGiftID());
                String name = "礼物";
                try{
                	name = giftInfo.getName();
                }catch(Exception e){
                	e.printStackTrace();
                }
                viewHolder.typeText.setText("收到一个" + name);
                viewHolder.giftImage.setVisibility(View.VISIBLE);
                BaseFragment.loadImage(LoginRegResponseUtil.getInstance().getGiftImgUrl(giftInfo), viewHolder.giftImage);
                break;
            case 5:
				if(info.getUserID() == info.getFromUserID()){
					viewHolder.typeText.setText("发送了一个专属秀");
				}else{
					viewHolder.typeText.setText("收到了一个专属秀");
				}
				break;
			case 6:
				// The badge view is shown whenever the type is 6, but its image loads only when
				// the entry carries a GangBadge.
				viewHolder.typeText.setText("创建帮派  "+ info.getName());	
				viewHolder.badgeView.setVisibility(View.VISIBLE);
				GangBadge gangBadge = info.getGangBadge();
				if(gangBadge!=null){
					gangBadge.loadBadgeImage(viewHolder.badgeView, null);
				}	
				// Only gang-creation rows make the caption tappable, opening GangDetailUi for this
				// entry's gang ID.
				viewHolder.typeText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, GangDetailUi.class);
						intent.putExtra("gangID", info.getGangID());
						mContext.startActivity(intent);
					}
				});
				break;
			case 7:
                viewHolder.typeText.setText("上传了私密照");
				break;
            default:
                // Unrecognised types show a prompt to update instead of a caption.
                viewHolder.typeText.setText("有未知新动态，请更新版本");
                break;
            }
            
          //动态设置ListItem的高度
    		AbsListView.LayoutParams param = (AbsListView.LayoutParams) convertView
    				.getLayoutParams();
    		if (param != null) {
    			// Measures with an unspecified width and a zero AT_MOST height, then fixes the row
    			// height to the result so it fits the views left visible above.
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
     * A new options object is built on each call. Loading and empty-URI states show the default
     * photo, results are cached in memory and on disc, and decoding uses RGB_565.
     */
    private DisplayImageOptions getDisplayImageOptions(){
		DisplayImageOptions options;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mbm_default_photo)
				.showImageForEmptyUri(R.drawable.mbm_default_photo) // 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bmp) {
						// Every bitmap loaded with these options is replaced by the result of
						// GaussianBlur.bitmapBlurFilter before display, which is what blurs the
						// thumbnails chosen above.
						Bitmap retBitmap = GaussianBlur.bitmapBlurFilter(bmp,
								false);
						return retBitmap;
					}
				}).build(); // 构建完成
		return options;
    }


    /**
     * A null list is ignored. Otherwise the caller's list is kept by reference and the view is
     * told to rebind.
     */
    public void refreshListView(List<NewDynamicInfo> list){
        if(list != null){
            this.list = list;
            notifyDataSetChanged();
        }
    }
    
    private class ViewHolder{
        private ImageView headImage;
        private TextView name;
        private TextView createTimeText;
        private TextView contentText;
        private ImageView contentImage;
        private TextView typeText;
        private ImageView typeImage;
        private ImageView giftImage, badgeView;
        /**
         * Declared as View although bound to an ImageView, since only its visibility is changed.
         */
        private View videoTag;
        private ImageView centerIconImageView;
    }

}
