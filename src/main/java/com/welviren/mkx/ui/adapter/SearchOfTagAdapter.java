/*
 * Binds a list of TagOfLimitshow entries to list rows: each row shows the tag's image and
 * formatted name above a horizontal strip of thumbnails, one for each of that tag's share entries.
 * getView inflates or reuses a row, keeps its child views in a ViewHolder stored as the view's
 * tag, and rebuilds the thumbnail strip on every bind. Tapping the tag area starts
 * LimitshowOfTagUI with a ShareTag built from the tag's id, name and image. Tapping a thumbnail
 * starts LimitShowBrowserUi with that entry's key. Both go through the Context given to the
 * constructor.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.ShareTag;
import com.welviren.mkx.model.SimpleLimitshowInfo;
import com.welviren.mkx.model.TagOfLimitshow;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.activity.LimitshowOfTagUI;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.Utils;

import java.util.List;

public class SearchOfTagAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. The adapter has no refresh method, so changes to this same
     * list show only after notifyDataSetChanged.
     */
    private List<TagOfLimitshow> limitshows;

    private Context context;
    private LinearLayout.LayoutParams layoutParams;
    private LayoutInflater inflater;

    public SearchOfTagAdapter(Context context, List<TagOfLimitshow> limitshows) {
        this.context = context;
        this.limitshows = limitshows;

        inflater = LayoutInflater.from(context);
        // One params object is shared by every thumbnail in every row. It is a 90dp square,
        // converted to pixels by Utils.dip2px, with a 4dp right margin that spaces the strip.
        layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(90.0F),Utils.dip2px(90.0F));
        layoutParams.setMargins(0,0,Utils.dip2px(4.0F),0);
    }

    @Override
    public int getCount() {
        return limitshows.size();
    }

    @Override
    public Object getItem(int position) {
        return limitshows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TagOfLimitshow tagOfLimitshow = limitshows.get(position);

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_tag_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag_format string resource is used as a format pattern, with the tag name as its
        // only argument.
        viewHolder.tagName.setText(String.format(context.getResources().getString(R.string.tag_format),tagOfLimitshow.name));
        BaseFragment.loadImage(tagOfLimitshow.img, viewHolder.tagImg);

        // A new listener is set on every bind, so a recycled row opens the tag for its current
        // position, not the tag it was first built for.
        viewHolder.tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LimitshowOfTagUI.class);
                intent.putExtra("tag", new ShareTag(tagOfLimitshow.tagID, tagOfLimitshow.name, tagOfLimitshow.img));
                context.startActivity(intent);
            }
        });

        final ViewHolder holder = viewHolder;
        // Recycled rows still hold the previous item's thumbnails, so the strip is emptied before
        // the loop adds one ImageView per share entry. An empty share list leaves the strip empty.
        holder.limitshows.removeAllViews();
        for (final SimpleLimitshowInfo limitShowInfo : tagOfLimitshow.share) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BaseFragment.loadImage(limitShowInfo.img, imageView);
            // Each listener captures its own loop element, so each thumbnail opens the entry it
            // displays.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LimitShowBrowserUi.class);
                    intent.putExtra("key", limitShowInfo.key);
                    context.startActivity(intent);
                }
            });

            holder.limitshows.addView(imageView);
        }

        return convertView;
    }

    /**
     * Caches the four child views, found once per inflated row, so later binds skip findViewById.
     */
    private static class ViewHolder {
        private ImageView tagImg;
        private TextView tagName;
        private LinearLayout limitshows;
        private View tagLayout;

        public ViewHolder(View view) {
            tagImg = (ImageView) view.findViewById(R.id.tagImg);
            tagName = (TextView) view.findViewById(R.id.tagName);
            limitshows = (LinearLayout) view.findViewById(R.id.limitshows);
            tagLayout = view.findViewById(R.id.tagLayout);
        }
    }
}
