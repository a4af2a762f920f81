/*
 * Shows a user's old photos as list rows. Each row has the photo image and two flags: one shown
 * when the photo name is in delOldPhotoList, the other when it is in checkPhotoList. All three
 * lists come from the constructor and are kept by reference, so edits the caller makes to them
 * show once notifyDataSetChanged runs.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.ui.fragment.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TimeMachineAdapter extends BaseAdapter {

	private List<String> oldPhotoList = new ArrayList<String>();
	private LayoutInflater inflater;
	private Context context;
	private List<String> delOldPhotoList = new ArrayList<String>();
	// 审核中的相册
	private List<String> checkPhotoList = new ArrayList<String>();
	private int userID;

	public TimeMachineAdapter(Context context, int userID,
			List<String> oldPhotoList, List<String> delOldPhotoList,
			List<String> checkPhotoList) {
		this.context = context;
		this.oldPhotoList = oldPhotoList;
		this.delOldPhotoList = delOldPhotoList;
		this.checkPhotoList = checkPhotoList;
		this.userID = userID;
	}

	@Override
	public int getCount() {
		return oldPhotoList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return oldPhotoList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		TempView tempView;
		if (arg1 == null) {
			// The inflater is looked up from the Context only when a new row has to be built.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arg1 = inflater.inflate(R.layout.timemachine_item_ui, null);
			tempView = new TempView();
			tempView.delOldView = (TextView) arg1.findViewById(R.id.delOldView);
			tempView.userHeadImage = (ImageView) arg1
					.findViewById(R.id.userHeadImage);
			tempView.checkingTag = (ImageView) arg1
					.findViewById(R.id.checkingTag);
			arg1.setTag(tempView);
		} else {
			tempView = (TempView) arg1.getTag();
		}
		// The image path is the user id, the file separator, the photo name and a fixed @30p
		// suffix.
		BaseFragment
				.loadImage(
						userID + File.separator + oldPhotoList.get(arg0) + "@" + 30 + "p",
						tempView.userHeadImage);
		String imgName = oldPhotoList.get(arg0);
		// Both flags are set in each branch so a reused row drops flags from the photo it showed
		// before. Matching uses String equality on the photo name.
		if (delOldPhotoList.contains(imgName)) {
			tempView.delOldView.setVisibility(View.VISIBLE);
		} else {
			tempView.delOldView.setVisibility(View.GONE);
		}
		if (checkPhotoList.contains(imgName)) {
			tempView.checkingTag.setVisibility(View.VISIBLE);
		} else {
			tempView.checkingTag.setVisibility(View.GONE);
		}
		return arg1;
	}

	public class TempView {

		// 照片在删除列表中时显示
		public TextView delOldView;

		public ImageView userHeadImage;
		// 旧相册是否正在审核
		public ImageView checkingTag;
	}
}
