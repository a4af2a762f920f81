/*
 * Lists puzzle game results as a ranked table. Each row shows a 1-based rank, the player's name,
 * the score shown as a time, the head picture, and a button that starts PuzzleImgActivity for that
 * player. The list is handed in once through the constructor and read by position. Rows are
 * recycled through a ViewHolder that looks up its child views when the row is inflated.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.PuzzleGameInfo;
import com.welviren.mkx.ui.activity.PuzzleImgActivity;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.TimeUtil;

import java.io.File;
import java.util.List;

public class PuzzleGameInfoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference from the constructor, and nothing here replaces it. Changes must go into
     * this same list and be followed by notifyDataSetChanged.
     */
    private List<PuzzleGameInfo> puzzleGameInfos;
    private LayoutInflater inflater;

    public PuzzleGameInfoAdapter(Context context, List<PuzzleGameInfo> puzzleGameInfos) {
        this.context = context;
        this.puzzleGameInfos = puzzleGameInfos;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return puzzleGameInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return puzzleGameInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.puzzlegameinfo_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final PuzzleGameInfo puzzleGameInfo  = puzzleGameInfos.get(position);
        // The rank comes from the position alone: position 0 shows "NO.1" and position 4 shows
        // "NO.5", so the shown order is exactly the list's order.
        holder.number.setText("NO."+(position+1));
        holder.uname.setText(puzzleGameInfo.uname);
        // The score is divided by 1000 with long integer division before formatting, so 65432
        // becomes 65 and the remainder is dropped.
        holder.score.setText(TimeUtil.convertToMinuteTime(puzzleGameInfo.score / 1000L));

        BaseFragment.loadHeadImage(puzzleGameInfo.userID + File.separator + puzzleGameInfo.img, holder.headImage, puzzleGameInfo.sex);

        // The button passes type 1, the player's ID, and the undivided score as "downTime" to
        // PuzzleImgActivity.
        holder.dare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PuzzleImgActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("userID",puzzleGameInfo.userID);
                intent.putExtra("downTime",puzzleGameInfo.score);
                context.startActivity(intent);
            }
        });


        return convertView;
    }






    /**
     * Static, so it holds no reference to the adapter. Its constructor makes all the findViewById
     * calls once per inflated row.
     */
    static class ViewHolder {
        TextView number;
        TextView uname;
        TextView score;
        TextView dare;
        ImageView headImage;

        public ViewHolder(View itemView){
            number = (TextView)itemView.findViewById(R.id.number);
            uname = (TextView)itemView.findViewById(R.id.uname);
            score = (TextView)itemView.findViewById(R.id.score);
            dare = (TextView)itemView.findViewById(R.id.dare);
            headImage = (ImageView)itemView.findViewById(R.id.headImage);
        }
    }
}
