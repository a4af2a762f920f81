/*
 * Shows task entries in a list. Each row has a numbered title, an optional reward and description,
 * a progress line, and an action button whose look and click depend on the task status. For status
 * 1 the button calls getTaskReward on the owning TaskFragment with the task id; the fragment also
 * supplies the Activity used to inflate rows. A task-type badge is sized once in the constructor
 * from the screen size in Constant and chosen per row from the once and level fields.
 * refreshListView replaces the list and redraws.
 */
package com.welviren.mkx.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.TaskInfo;
import com.welviren.mkx.ui.fragment.TaskFragment;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	private List<TaskInfo> list = new ArrayList<TaskInfo>();
	private LayoutInflater inflater;
	private TaskFragment taskFragment;
	private int tkTypeW = 0;
	private int tkTypeH = 0;

	public TaskListAdapter(TaskFragment taskFragment) {
		this.taskFragment = taskFragment;
		inflater = LayoutInflater.from(taskFragment.getActivity());

		// Screens within 640x960 scale the badge from that base; larger screens keep a fixed
		// 114x116 pixels. A 480x800 screen gives 480*114/640 = 85 wide by 800*116/960 = 96 high
		// after truncation. Both bounds must hold, so a 720x800 screen takes the fixed size.
		// Constant must hold the screen size before construction.
		if (Constant.screenWidth <= 640 && Constant.screenHeight <= 960) {
			tkTypeW = (int) (Constant.screenWidth * 114.0 / 640.0);
			tkTypeH = (int) (Constant.screenHeight * 116.0 / 960.0);
		} else {
			tkTypeW = 114;
			tkTypeH = 116;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int paramInt) {
		// Returns the position itself, not the TaskInfo.
		return paramInt;
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {
		ViewHolder viewHolder;
		final TaskInfo taskInfo = list.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.task_listview_item, null);

			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.rewardView = (TextView) convertView.findViewById(R.id.rewardView);
			viewHolder.taskDesc = (TextView) convertView.findViewById(R.id.taskDesc);
			viewHolder.taskProgress = (TextView) convertView.findViewById(R.id.taskProgress);
			viewHolder.taskBtn = (TextView) convertView.findViewById(R.id.taskBtn);
			viewHolder.taskType = (ImageView) convertView.findViewById(R.id.taskType);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 标题
		String title = (position + 1) + "." + taskInfo.getTkname();
		viewHolder.title.setText(title);

		// 获得奖励
		String reward = taskInfo.getRewardStr();
		// Only null hides the reward; an empty string still leaves the view visible.
		if (reward != null) {
			viewHolder.rewardView.setVisibility(View.VISIBLE);
			viewHolder.rewardView.setText(reward);
		} else {
			viewHolder.rewardView.setVisibility(View.GONE);
		}

		// 任务描述
		String taskDesc = taskInfo.getTkdesc();
		// A null or empty description hides the view; otherwise the text is shown after a fixed
		// label prefix.
		if (taskDesc != null && !"".equals(taskDesc)) {
			viewHolder.taskDesc.setVisibility(View.VISIBLE);
			viewHolder.taskDesc.setText("任务描述：" + taskDesc);
		} else {
			viewHolder.taskDesc.setVisibility(View.GONE);
		}

		int status = taskInfo.getTkstatus();
		// Each status sets the button's visibility and listener explicitly because rows are
		// reused; status 0 clears the listener so a recycled row keeps no reward click. A status
		// other than 0, 1 or 2 matches no case and leaves the progress text and button as the
		// reused row had them.
		switch (status) {
		case 0:
			// 未完成
			int tkprogress = taskInfo.getTkprogress() ;
			int tktotal  = taskInfo.getTktotal() ;
			viewHolder.taskProgress.setText("任务进度:" + tkprogress + "/" + tktotal);
			viewHolder.taskBtn.setVisibility(View.VISIBLE);
			viewHolder.taskBtn.setText("进行中");
			viewHolder.taskBtn.setBackgroundResource(R.drawable.btn_gray);
			viewHolder.taskBtn.setOnClickListener(null);
			break;
		case 1:
			// 已完成
			final int taskId = taskInfo.getTkid();
			viewHolder.taskProgress.setText("任务进度：已完成");
			viewHolder.taskBtn.setVisibility(View.VISIBLE);
			viewHolder.taskBtn.setText("领取奖励");
			viewHolder.taskBtn.setBackgroundResource(R.drawable.btn_blue_selector);
			viewHolder.taskBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View paramView) {
					taskFragment.getTaskReward(taskId);
				}
			});
			break;
		case 2:
			// 已完成已领取
			viewHolder.taskProgress.setText("任务进度:已完成");
			viewHolder.taskBtn.setVisibility(View.GONE);
			break;
		}
		// Reuses the badge's existing RelativeLayout params and overwrites their width and height
		// with the constructor's values on each bind.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) viewHolder.taskType.getLayoutParams();
		rl.width = tkTypeW;
		rl.height = tkTypeH;
		viewHolder.taskType.setLayoutParams(rl);
		viewHolder.taskType.setVisibility(View.VISIBLE);
		// Order matters: a task with once 0 shows the everyday badge whatever its level. Otherwise
		// level 1 or 2 picks a badge, and any other level hides it.
		if (taskInfo.getTkonce() == 0) {
			viewHolder.taskType.setImageResource(R.drawable.task_type_everyday);
		} else if (taskInfo.getTklevel() == 1) {
			viewHolder.taskType.setImageResource(R.drawable.task_type_new);
		} else if (taskInfo.getTklevel() == 2) {
			viewHolder.taskType.setImageResource(R.drawable.task_type_high);
		} else {
			viewHolder.taskType.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView rewardView;
		TextView taskDesc;
		TextView taskProgress;
		TextView taskBtn;
		ImageView taskType;
	}

	/**
	 * A null argument is ignored and keeps the current list without a redraw.
	 */
	public void refreshListView(List<TaskInfo> list) {
		if (list != null) {
			this.list = list;
			this.notifyDataSetChanged();
		}
	}

}
