/*
 * Shows a seven-day consecutive sign-in reward dialog when the stored login count is between 1 and
 * 7. showSignDialog reads the reward list and the user's sign info, inflates the layout and binds
 * the view fields through initSignDialog. It then styles one day cell per reward through
 * setSignDialogStyle, clears the fields and shows a non-cancelable dialog. Afterwards it resets
 * the login count to 0 and saves the user, so later calls skip the dialog until the count is set
 * again. The singleton and its view fields are shared by all callers.
 */
package com.welviren.mkx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.LoginReward;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserSignInfo;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.util.List;

/**
 * Sign-in reward dialog. The view fields below hold the dialog being built by showSignDialog, and
 * are cleared once it has been filled in.
 */
public class LoginRewardView {

	/**
	 * Public and mutable. getInstance creates it lazily on the first call.
	 */
	public static LoginRewardView rewardView;

	public static LoginRewardView getInstance() {
		if (rewardView == null) {
			rewardView = new LoginRewardView();
		}
		return rewardView;
	}

	// 签到所需控件
	private ImageView firstDayRewardIcon, secDayRewardIcon, threeDayRewardIcon, fourDayRewardIcon, fiveDayRewardIcon,
			sixDayRewardIcon, sevenDayRewardIcon;
	private TextView firstDayTitle, secDayTitle, threeDayTitle, fourDayTitle, fiveDayTitle, sixDayTitle, sevenDayTitle;
	private TextView firstDayReward, secDayReward, threeDayReward, fourtDayReward, fiveDayReward, sixDayReward,
			sevenDayReward;
	private View firstDayLayout, secDayLayout, threeDayLayout, fourDayLayout, fiveDayLayout, sixDayLayout,
			seventDayLayout, signLayout, firstContainer;
	private ImageView titleImg;

	private boolean isSetItem, isSetMargin;

	/**
	 * 每天连续登录弹出签到提示
	 * 
	 * @param ctx
	 */
	public void showSignDialog(final Context ctx) {
		// A null list means there is no reward data, and nothing is shown.
		List<LoginReward> rewardList = LoginRegResponseUtil.getInstance().getRewardInfo();
		if (rewardList != null) {

			User user = MbmApplication.getInstance().getUser_2();
			UserSignInfo signInfo = user.getSign();
			if (signInfo != null) {
				final int loginNum = signInfo.getLoginNum();
				// A count of 0 or above 7 shows nothing and leaves the stored count unchanged.
				if (loginNum >= 1 && loginNum <= 7) {// 连续登录1到7天
					LayoutInflater lay = LayoutInflater.from(ctx);
					View view = lay.inflate(R.layout.mbm_sign_ui, null);
					initSignDialog(view);
					// Matches each reward to a day cell in list order, so the first reward fills
					// day 1, the second fills day 2, and so on.
					int i = 1;
					for (LoginReward reward : rewardList) {
						// Rewards past the seventh match no case and are skipped. With fewer than
						// seven rewards, the remaining cells keep their layout defaults.
						switch (i) {
							case 1:
								setSignDialogStyle(firstDayTitle, firstDayReward, firstDayLayout, firstDayRewardIcon,
										loginNum, reward.getContent(), 1);
								break;
							case 2:
								setSignDialogStyle(secDayTitle, secDayReward, secDayLayout, secDayRewardIcon, loginNum,
										reward.getContent(), 2);
								break;
							case 3:
								setSignDialogStyle(threeDayTitle, threeDayReward, threeDayLayout, threeDayRewardIcon,
										loginNum, reward.getContent(), 3);
								break;
							case 4:
								setSignDialogStyle(fourDayTitle, fourtDayReward, fourDayLayout, fourDayRewardIcon,
										loginNum, reward.getContent(), 4);
								break;
							case 5:
								setSignDialogStyle(fiveDayTitle, fiveDayReward, fiveDayLayout, fiveDayRewardIcon,
										loginNum, reward.getContent(), 5);
								break;
							case 6:
								setSignDialogStyle(sixDayTitle, sixDayReward, sixDayLayout, sixDayRewardIcon, loginNum,
										reward.getContent(), 6);
								break;
							case 7:
								setSignDialogStyle(sevenDayTitle, sevenDayReward, seventDayLayout, sevenDayRewardIcon,
										loginNum, reward.getContent(), 7);
								break;
						}
						i++;
					}
					// The fields only served the styling loop above. The dialog still reaches its
					// views through the inflated view.
					clearSignViews();
					TextView sureSignView = (TextView) view.findViewById(R.id.sureSignUser);
					final Dialog signDialog = new Dialog(ctx, R.style.MyDialog);
					signDialog.setContentView(view, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					// The dialog is not cancelable, so the confirm view's click is the only close
					// path set here.
					signDialog.setCancelable(false);
					signDialog.show();

					sureSignView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(ctx, "领取成功", Toast.LENGTH_SHORT).show();
							signDialog.dismiss();
							signDialog.cancel();
							// The follow-up toast appears one second after the click, and only
							// when the share reward flag equals 1 and the tips text is not empty.
							// The tips are read again when the toast runs.
							if (LoginRegResponseUtil.getInstance().getAppShareReward() == 1
									&& !StringUtil.isEmptyString(LoginRegResponseUtil.getInstance().getRewardTips())) {
								// 如果分享的奖励可以领取，1秒后提示奖励信息
								v.postDelayed(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ctx, LoginRegResponseUtil.getInstance().getRewardTips(),
												Toast.LENGTH_LONG).show();
									}
								}, 1000);

							}
						}
					});
					// The reset runs right after show(), before confirm is tapped, so a later call
					// skips the dialog even if confirm is never tapped.
					signInfo.setLoginNum(0);
					user.setSign(signInfo);
					MbmApplication.getInstance().setUser(user, null);
				}
			}
		}
	}

	/**
	 * Binds every day cell view to its field and shrinks the cells on narrow screens. It must run
	 * before setSignDialogStyle, which uses those fields.
	 */
	private void initSignDialog(View view) {
		isSetMargin = false;
		isSetItem = false;
		float f = 0.19479166F;
		int i = (int) (f * Utils.getDisplayHeight(MbmApplication.getInstance()));

		firstDayTitle = (TextView) view.findViewById(R.id.firstDayTitle);
		firstDayReward = (TextView) view.findViewById(R.id.firstDayReward);
		firstDayLayout = view.findViewById(R.id.firstDayLayout);
		firstDayRewardIcon = (ImageView) view.findViewById(R.id.firstDayRewardIcon);

		secDayTitle = (TextView) view.findViewById(R.id.secDayTitle);
		secDayReward = (TextView) view.findViewById(R.id.secDayReward);
		secDayLayout = view.findViewById(R.id.secDayLayout);
		secDayRewardIcon = (ImageView) view.findViewById(R.id.secDayRewardIcon);

		threeDayTitle = (TextView) view.findViewById(R.id.threeDayTitle);
		threeDayReward = (TextView) view.findViewById(R.id.threeDayReward);
		threeDayLayout = view.findViewById(R.id.threeDayLayout);
		threeDayRewardIcon = (ImageView) view.findViewById(R.id.threeDayRewardIcon);

		fourDayTitle = (TextView) view.findViewById(R.id.fourDayTitle);
		fourtDayReward = (TextView) view.findViewById(R.id.fourtDayReward);
		fourDayLayout = view.findViewById(R.id.fourDayLayout);
		fourDayRewardIcon = (ImageView) view.findViewById(R.id.fourDayRewardIcon);

		fiveDayTitle = (TextView) view.findViewById(R.id.fiveDayTitle);
		fiveDayReward = (TextView) view.findViewById(R.id.fiveDayReward);
		fiveDayLayout = view.findViewById(R.id.fiveDayLayout);
		fiveDayRewardIcon = (ImageView) view.findViewById(R.id.fiveDayRewardIcon);

		sixDayTitle = (TextView) view.findViewById(R.id.sixDayTitle);
		sixDayReward = (TextView) view.findViewById(R.id.sixDayReward);
		sixDayLayout = view.findViewById(R.id.sixDayLayout);
		sixDayRewardIcon = (ImageView) view.findViewById(R.id.sixDayRewardIcon);

		sevenDayTitle = (TextView) view.findViewById(R.id.sevenDayTitle);
		sevenDayReward = (TextView) view.findViewById(R.id.sevenDayReward);
		seventDayLayout = view.findViewById(R.id.seventDayLayout);
		sevenDayRewardIcon = (ImageView) view.findViewById(R.id.sevenDayRewardIcon);

		signLayout = view.findViewById(R.id.signLayout);
		firstContainer = view.findViewById(R.id.firstContainer);

		titleImg = (ImageView) view.findViewById(R.id.titleImg);

		// One LayoutParams instance, taken from day five, is assigned to all seven cells, so they
		// all end up the same size.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fiveDayLayout.getLayoutParams();
		// Four cells share the screen width minus 60 px, so a 720 px screen gives 165 px. If that
		// is below the layout width, the height becomes 165 × 1.68, truncated to 277 px. Otherwise
		// the cells keep their sizes.
		int width = (Constant.screenWidth - 60) / 4;
		if (width < params.width) {
			params.width = width;
			params.height = (int) (params.width * 1.68);
			firstDayLayout.setLayoutParams(params);
			secDayLayout.setLayoutParams(params);
			threeDayLayout.setLayoutParams(params);
			fourDayLayout.setLayoutParams(params);
			fiveDayLayout.setLayoutParams(params);
			sixDayLayout.setLayoutParams(params);
			seventDayLayout.setLayoutParams(params);
		}

	}

	/**
	 * Drops the references to the inflated views so the long-lived singleton does not keep them
	 * after the dialog is built.
	 */
	private void clearSignViews() {
		firstDayRewardIcon = secDayRewardIcon = threeDayRewardIcon = fourDayRewardIcon = fiveDayRewardIcon = sixDayRewardIcon = sevenDayRewardIcon = null;
		firstDayTitle = secDayTitle = threeDayTitle = fourDayTitle = fiveDayTitle = sixDayTitle = sevenDayTitle = null;
		firstDayReward = secDayReward = threeDayReward = fourtDayReward = fiveDayReward = sixDayReward = sevenDayReward = null;
		firstDayLayout = secDayLayout = threeDayLayout = fourDayLayout = fiveDayLayout = sixDayLayout = seventDayLayout = signLayout = firstContainer = null;
		titleImg = null;
	}

	/**
	 * Styles one day cell against the login count. Days up to the count get the highlighted colors
	 * and the rewarded background, and later days get the dimmed colors and the plain background.
	 * The reward icon shows only on days before the count: with loginNum 3, days 1 and 2 show it,
	 * and day 3 is highlighted without it.
	 */
	private void setSignDialogStyle(TextView dayText, TextView rewardText, View dayLayout, ImageView rewardIcon,
			int loginNum, String content, int currentDay) {
		rewardText.setText(content);
		if (loginNum >= currentDay) {
			dayText.setTextColor(0xF0FFFFFF);
			rewardText.setTextColor(0xF0FFFFFF);
			dayLayout.setBackgroundResource(R.drawable.login_reward_dialog_rewarded_item);
			if (loginNum == currentDay)
				rewardIcon.setVisibility(View.INVISIBLE);
			else
				rewardIcon.setVisibility(View.VISIBLE);
		} else {
			dayText.setTextColor(0xFF95949C);
			rewardText.setTextColor(0xFF95949C);
			dayLayout.setBackgroundResource(R.drawable.pay_card_edittext_bg);
			rewardIcon.setVisibility(View.INVISIBLE);
		}
	}
}
