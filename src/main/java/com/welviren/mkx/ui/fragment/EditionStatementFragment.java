/*
 * Runs a four-page swipe intro whose last page holds a button that starts the app's login. Dots
 * under the pager follow the selected page. Login first checks a stored Weibo flag: with saved
 * Weibo credentials it sends an async GET tagged with request flag 0, which handleNetWorkData
 * answers; without that flag it goes through LoginTask. Each outcome opens MainUi, LoginUi or
 * RegisterLoginUi and finishes the host activity. A drag gesture on the button can also start
 * login, after a short scale-and-fade animation run through mHandler.
 */
package com.welviren.mkx.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.LoginTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.LoginUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.RegisterLoginUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;

public class EditionStatementFragment extends BaseFragment implements
		View.OnClickListener, View.OnTouchListener {
	private ViewPager_2 viewpager;
	private ArrayList<View> pageViews;
	private ImageView imageView;
	/**
	 * One dot per page, indexed like pageViews, so onPageSelected can address a dot by pager
	 * position.
	 */
	private ImageView[] imageViews;

	private ViewGroup viewPoint;
	private Button push_yue;

	private int lastX;
	private int lastY;
	/**
	 * The button's bounds before any drag, captured on the first ACTION_DOWN only, so ACTION_UP
	 * can snap it back.
	 */
	private int startLeft, startTop, startRight, startBottom;
	private int sreenHeight, sreenWidth;
	private int downX;
	private int moveSize;
	/**
	 * Stays true until the first touch, so later downs never overwrite the saved starting bounds
	 * with a dragged position.
	 */
	private Boolean isFrist = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.editionsatement_ui,
				container, false);
		// Must run before the adapter and listener are set, because initView is what assigns
		// viewpager.
		initView(rootView, inflater);
		viewpager.setAdapter(new NavigationPageAdapter());
		viewpager.setOnPageChangeListener(new NavigationPageChangeListener());
		return rootView;
	}

	/**
	 * Builds the four pages once and keeps them in pageViews, so the adapter reuses the same views
	 * and never re-inflates them. It also sizes imageViews to the page count and adds one 16dp dot
	 * per page, focused only at index 0.
	 */
	public void initView(View view, LayoutInflater inflater) {
		pageViews = new ArrayList<View>();
		View pageView1 = inflater.inflate(R.layout.newversion_page1, null);
		View pageView2 = inflater.inflate(R.layout.newversion_page2, null);
		View pageView3 = inflater.inflate(R.layout.newversion_page3, null);
		View pageView4 = inflater.inflate(R.layout.newversion_page4, null);
		push_yue = (Button) pageView4.findViewById(R.id.push_yue);
		push_yue.setOnClickListener(this);
		pageViews.add(pageView1);
		pageViews.add(pageView2);
		pageViews.add(pageView3);
		pageViews.add(pageView4);

		imageViews = new ImageView[pageViews.size()];
		viewpager = (ViewPager_2) view.findViewById(R.id.vg);
		viewPoint = (ViewGroup) view.findViewById(R.id.viewPoints);

		// Each getMetrics call queries the display again, so this reads it twice; it needs an
		// attached activity.
		sreenHeight = getMetrics().heightPixels;
		sreenWidth = getMetrics().widthPixels;
		// One indicator dot per page
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(getActivity());
			imageView.setPadding(Utils.dip2px(5), 0, Utils.dip2px(5), 0);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(16),
					Utils.dip2px(16)));
			imageViews[i] = imageView;
			if (i == 0) {
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
			} else {
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
			}
			viewPoint.addView(imageViews[i]);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.push_yue:
			intoClick();
			break;
		}
	}

	/**
	 * The version bookkeeping below runs right after login has started, not after it finishes,
	 * because both login paths are asynchronous.
	 */
	private void intoClick() {
		SharedPreferences preferences = MbmApplication.getInstance()
				.getSettings();
		boolean isWeiboLogin = preferences.getBoolean("isweibologin", false);
		if (isWeiboLogin)// weibo
		{
			showWaitingDialog("正在登陆，请稍后...", true);
			String weiboUserID = preferences.getString("weiuserid", null);
			String weiboPwd = preferences.getString("weibopwd", null);

			if (!StringUtil.isEmptyString(weiboUserID)
					&& !StringUtil.isEmptyString(weiboPwd)) {
				String urlString = Url.getUri(Url.LOGIN_URI);
				// The arguments fill the LOGIN_URI template in order, so their count and order
				// must match its placeholders.
				urlString = String.format(urlString, 1, 0, "N", 0, weiboUserID,
						weiboPwd, LocationUtil.getLastKnowLat(),
						LocationUtil.getLastKnowLon(), Utils.getVersionStr(),
						Utils.getImei(MbmApplication.getInstance()),
						Uri.encode(Build.MODEL), Uri.encode(Build.VERSION.RELEASE),
						Utils.getMobileType(), "N");
				// Flag 0 is what handleNetWorkData checks to tell this Weibo login reply apart
				// from other requests.
				addAsyncTack(0, urlString, RestfulHelper.RequestMethod.GET);

			} else {
				// A Weibo login with no stored user id or password falls back to the
				// register/login screen.
				startActivity(new Intent(getActivity(), RegisterLoginUi.class));
				getActivity().finish();
			}
		} else {
			normalLogin();
		}

		/**** Save version number ****/
		int currentVer = Utils.getAppVersionCode(getActivity());
		// Because the stored value defaults to 0, the first run always writes. Otherwise it writes
		// only when the installed version code is higher, for example 12 over 11, and then resets
		// the first-open time.
		int saveVer = preferences.getInt("currentVersionCode", 0);
		if (currentVer > saveVer) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("currentVersionCode", currentVer);
			editor.putLong("fristOpenTime", System.currentTimeMillis());
			editor.commit();
		}

	}

	/**
	 * Uses LoginTask only when the application reports an earlier login; otherwise it goes
	 * straight to RegisterLoginUi. It is also re-entered from the retry dialog, so one failed
	 * attempt can lead to another.
	 */
	private void normalLogin() {
		if (MbmApplication.getInstance().isHasLogIn()) {
			showWaitingDialog("正在登陆，请稍后...", true);
			LoginTask.getInstance().runTask(new LoginTask.LoginCallBack() {
				@Override
				public void execLoginCb(boolean result, int resultCode) {
					// The callback can arrive after the fragment is detached, and every branch
					// below needs the activity.
					if (getActivity() == null) {
						return;
					}
					if (result) {
						if (getView() != null) {
							// Waits 500 ms before opening MainUi, and checks the activity again
							// because it may be gone by then.
							getView().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (getActivity() != null) {
										{
											SharedPreferences.Editor editor = MbmApplication
													.getInstance()
													.getSettings().edit();
											// Clears isCheckVersion before MainUi opens.
											editor.putBoolean("isCheckVersion",
													false);
											editor.commit();

											startActivity(new Intent(
													getActivity(),
													MainUi.class));
											getActivity().finish();
										}
									}
								}
							}, 500);
						}
					} else {

						try {
							// A missing user config counts as 0 here, which allows the retry
							// dialog.
							int isChangePwd = 0;
							if (getUser().getConfig() != null) {
								isChangePwd = getUser().getConfig()
										.getIsChangePwd();
							}
							// The retry dialog appears only for result codes 1 or 4 while the
							// config flag is 0. Every other failure opens LoginUi with the error
							// message as an extra.
							if (isChangePwd == 0
									&& (resultCode == 1 || resultCode == 4)) {
								retryLoginDialog(JsonUtil
										.getErrorMsg(resultCode));
							} else {
								Intent intent = new Intent(getActivity(),
										LoginUi.class);
								intent.putExtra("error",
										JsonUtil.getErrorMsg(resultCode));
								getActivity().startActivity(intent);
								getActivity().finish();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			startActivity(new Intent(getActivity(), RegisterLoginUi.class));
			getActivity().finish();
		}
	}

	private void retryLoginDialog(String message) {
		// Tapping the dialog button starts normalLogin again before dismissing it.
		showInfoDialog(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				normalLogin();
				dialog.dismiss();
			}
		}, false, false);
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// Runs for every reply, so the waiting dialog shown by the Weibo branch closes whether or
		// not the reply parses.
		dismissWaitingDialog();
		int resultCode = JsonUtil.getCode(result);

		if (resultCode == 0) {

			if (requestFlag == 0) {
				String userString = JsonUtil.getString(result, "user");
				Object obj = JsonUtil.json2bean(userString, User.class);
				// If the user object does not parse, nothing further happens and the fragment
				// stays on screen.
				if (obj != null) {
					LoginRegResponseUtil.getInstance().handResponseInfo(result,
							false, true);
					Intent intent = new Intent(getActivity(), MainUi.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
		} else {
			if (requestFlag == 0) {
				String errorMsg = JsonUtil.getErrorMsg(resultCode);
				// Uses a fixed message when no error text is mapped for the code.
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = "登录失败，请重试";
				}
				Toast.makeText(MbmApplication.getInstance(), errorMsg,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), RegisterLoginUi.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}
	}

	/**
	 * Handles the message sent when a drag reaches the target zone. It scales the button from 1x
	 * to 4x around its centre over 500 ms. A fade from full to 0.2 opacity starts at 500 ms and
	 * lasts 500 ms, so the set ends at about 1000 ms and then calls intoClick.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			AnimationSet mAnimationSet = new AnimationSet(true);
			mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					intoClick();
				}
			});
			Animation mScaleAnimation = new ScaleAnimation(1.0f, 4.0f, 1.0f,
					4.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mScaleAnimation.setDuration(500);
			mScaleAnimation.setRepeatCount(0);
			mScaleAnimation.setStartOffset(0);

			Animation mAlphaAnimation = new AlphaAnimation(1.0f, 0.2f);
			mAlphaAnimation.setDuration(500);
			mAlphaAnimation.setRepeatCount(0);
			mAlphaAnimation.setStartOffset(500);
			mAnimationSet.addAnimation(mScaleAnimation);
			mAnimationSet.addAnimation(mAlphaAnimation);

			push_yue.startAnimation(mAnimationSet);

		}
	};

	/**
	 * Fills a fresh DisplayMetrics from the activity's default display and throws an exception if
	 * the fragment has no activity.
	 */
	public DisplayMetrics getMetrics() {
		DisplayMetrics metrice = new DisplayMetrics();
		Display defaultDisplay = getActivity().getWindowManager()
				.getDefaultDisplay();
		defaultDisplay.getMetrics(metrice);
		return metrice;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Works in raw screen coordinates so the moves are not thrown off by the view shifting
		// under the finger.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isFrist) {
				startTop = push_yue.getTop();
				startBottom = push_yue.getBottom();
				startLeft = push_yue.getLeft();
				startRight = push_yue.getRight();
				isFrist = false;
			}
			lastX = (int) event.getRawX();// Get the abscissa of touch
			lastY = (int) event.getRawY();// Get the ordinate of touch
			break;
		case MotionEvent.ACTION_MOVE:
			// The view moves by the finger's change since the last event; lastX and lastY are
			// reset after each layout.
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			int left = v.getLeft() + dx;
			int top = v.getTop() + dy;
			int right = v.getRight() + dx;
			int bottom = v.getBottom() + dy;
			// Clamps the left, right and top edges to the screen and keeps the width and height
			// while shifting.
			if (left < 0) {
				left = 0;
				right = left + v.getWidth();
			}
			if (right > sreenWidth) {
				right = sreenWidth;
				left = right - v.getWidth();
			}
			if (top < 0) {
				top = 0;
				bottom = top + v.getHeight();
			}

			// Dragged into the target area near the bottom centre
			if (bottom > sreenHeight * 105 / 128
					&& bottom < sreenHeight * 120 / 128
					&& right < sreenWidth / 2 + v.getWidth() / 2 + 10
					&& right > sreenWidth / 2 + v.getWidth() / 2 - 10) {

				// Removes this listener so the zone fires once and the animation and login are not
				// started again by later moves.
				v.setOnTouchListener(null);
				mHandler.sendEmptyMessage(1);
			}

			v.layout(left, top, right, bottom);
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;

		case MotionEvent.ACTION_UP:
			// Puts the view back at the bounds saved on the first touch.
			v.layout(startLeft, startTop, startRight, startBottom);
			break;
		}

		// Consumes every event so the view keeps receiving the move and up events of the gesture.
		return true;

	}

	private void playYue(View v, int time) {

		int[] ImageLocation = new int[2];
		v.getLocationOnScreen(ImageLocation);
		AnimationSet mAnimationSet = new AnimationSet(false);

		Animation mTranslateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE,
				30.0f, TranslateAnimation.ABSOLUTE, 0.0f,
				TranslateAnimation.ABSOLUTE, 30.0f);

		mTranslateAnimation.setDuration(time);
		mTranslateAnimation.setRepeatCount(Animation.INFINITE);
		mTranslateAnimation.setStartOffset(0);
		Animation mScaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleAnimation.setDuration(time);
		mScaleAnimation.setRepeatCount(Animation.INFINITE);
		mScaleAnimation.setStartOffset(0);
		mAnimationSet.addAnimation(mTranslateAnimation);
		mAnimationSet.addAnimation(mScaleAnimation);
		v.startAnimation(mAnimationSet);

	}

	/**
	 * Serves the prebuilt page views directly. Because instantiateItem returns the view itself,
	 * isViewFromObject can compare by identity.
	 */
	class NavigationPageAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return EditionStatementFragment.this.pageViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager_2) container).removeView(pageViews.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager_2) container).addView(pageViews.get(position));

			return EditionStatementFragment.this.pageViews.get(position);
		}
	}

	class NavigationPageChangeListener implements ViewPager_2.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Sets every dot to focused, then resets each dot except the one at position, so only
			// the selected page's dot stays focused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				if (position != i) {
					imageViews[i].setImageDrawable(getResources().getDrawable(
							R.drawable.page_indicator_unfocused));
				}
			}
		}
	}

}
