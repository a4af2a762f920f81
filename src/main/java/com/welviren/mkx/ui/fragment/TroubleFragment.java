/*
 * Lets a user turn push notifications and a do-not-disturb window on or off and choose the
 * window's start and end times. The choices are kept in a preferences file named after the user
 * ID, and each change is sent to the server. On creation the view is inflated and a user-config
 * request is queued. When that reply reaches handleNetWorkData, the stored flags and times are
 * refreshed and the switches, layouts and labels are set from them. Each switch or button queues a
 * GET whose request flag tells handleNetWorkData which branch to run, and one shared editor writes
 * every result back to preferences.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserConfig;
import com.welviren.mkx.ui.view.SwitchButton;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.TimeUtil;

public class TroubleFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request flags passed to addAsyncTack and matched in handleNetWorkData to choose how each
	 * reply is handled; this one is used by the push toggle.
	 */
	private static final int GET_SETTING_PUSH = 0;

	/**
	 * Used both when do-not-disturb is switched off and when a new time window is committed.
	 */
	private static final int GET_SETTING_TROUBLE = 1;

	/**
	 * Used only by the config load queued from initView.
	 */
	private static final int GET_USER_CONFIG = 2;

	private LinearLayout loadingLayout;

	private SwitchButton pushSlipButton;

	/**
	 * Set only while handleNetWorkData applies the server's push flag to pushSlipButton, so the
	 * listener returns early instead of sending a push request for a change the user did not make.
	 */
	private boolean applyingConfig;

	private SwitchButton troubleSlipButton;

	private SwitchButton mediaAllowButton;

	private LinearLayout troubleLayout;

	private LinearLayout timeSettingLayout;

	private TextView settingTroubleTime;

	private TextView commitView;

	private TextView settingStartTimeView;

	private TextView settingEndTimeView;

	/**
	 * Do-not-disturb start as milliseconds since midnight, as produced by countTimes; compared
	 * with endTime before committing, because equal values mean the window is off.
	 */
	private long startTime;

	private long endTime;

	/**
	 * Display form of the start time, built as hour + ":" + minute with no zero padding, so 8:05
	 * is kept as "8:5".
	 */
	public String startTimes = "00:00";

	public String endTimes = "00:00";

	/**
	 * Preferences file named by the current user ID, so each account keeps its own push, media and
	 * time settings; editor is the single editor every write in this class goes through.
	 */
	private SharedPreferences settings;

	private SharedPreferences.Editor editor;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		User user = getUser();
		View view = inflater.inflate(R.layout.trouble_ui, container, false);
		settings = getActivity().getSharedPreferences(
				user.getUserID() + "", Activity.MODE_PRIVATE);
		editor = settings.edit();
		initView(view);
		return view;
	}

	/**
	 * 初始化视图
	 * 
	 * @param view
	 */
	public void initView(View view) {
		initTitleBar(R.string.setting_push, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		// The reply to this request is handled in handleNetWorkData, which uses the view fields
		// assigned below.
		getTroubleSetting();
		pushSlipButton = (SwitchButton) view.findViewById(R.id.pushSlipButton);
		troubleSlipButton = (SwitchButton) view
				.findViewById(R.id.troubleSlipButton);
		mediaAllowButton = (SwitchButton) view
				.findViewById(R.id.mediaAllowButton);
		troubleLayout = (LinearLayout) view.findViewById(R.id.troubleLayout);
		timeSettingLayout = (LinearLayout) view
				.findViewById(R.id.timeSettingLayout);
		settingTroubleTime = (TextView) view
				.findViewById(R.id.settingTroubleTime);
		commitView = (TextView) view.findViewById(R.id.commit);
		settingStartTimeView = (TextView) view
				.findViewById(R.id.settingStartTimeView);
		settingEndTimeView = (TextView) view
				.findViewById(R.id.settingEndTimeView);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		// Media permission is kept only on the device: it defaults to allowed, and each toggle
		// writes the new value straight back with no server call.
		mediaAllowButton.setChecked(settings.getBoolean("mediaAllow", true));
		mediaAllowButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							editor.putBoolean("mediaAllow", true);
							editor.commit();
						} else {
							editor.putBoolean("mediaAllow", false);
							editor.commit();
						}
					}
				});
		troubleSlipButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning do-not-disturb on only shows the time section, and nothing is
						// sent until commit. Turning it off sends 0/0 at once, since equal start
						// and end times are read as off when the config loads.
						if (isChecked) {// 显示时间设置窗口
							timeSettingLayout.setVisibility(View.VISIBLE);
						} else {
							timeSettingLayout.setVisibility(View.GONE);
							titleLoadView.setVisibility(View.VISIBLE);
							String addr = Url.getUri(Url.SETTING_TROUBLE) + "0"
									+ "/"
									+ "0";
							addAsyncTack(GET_SETTING_TROUBLE, addr,
									RestfulHelper.RequestMethod.GET);
						}
					}
				});
		pushSlipButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (applyingConfig) {
							return;
						}
						// The path ends in 0 to enable push and 1 to disable it, matching the
						// config load, where getIsPush() == 0 means push is on. The do-not-disturb
						// section is shown only while push is on.
						if (isChecked) {
							titleLoadView.setVisibility(View.VISIBLE);
							troubleLayout.setVisibility(View.VISIBLE);
							timeSettingLayout.setVisibility(View.GONE);
							String addr = Url.getUri(Url.SETTING_PUSH) + 0;
							addAsyncTack(GET_SETTING_PUSH, addr,
									RestfulHelper.RequestMethod.GET);
						} else {
							titleLoadView.setVisibility(View.VISIBLE);
							troubleLayout.setVisibility(View.GONE);
							timeSettingLayout.setVisibility(View.GONE);
							String addr = Url.getUri(Url.SETTING_PUSH) + 1;
							addAsyncTack(GET_SETTING_PUSH, addr,
									RestfulHelper.RequestMethod.GET);
						}
					}
				});

		settingStartTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(0);
			}
		});
		settingEndTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker(1);
			}
		});
		commitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Equal times would be read back as do-not-disturb off, so they are refused.
				// Otherwise the times are saved locally first and then sent as start/end in
				// milliseconds, e.g. 22:00 to 7:30 gives 79200000/27000000.
				if (startTime == endTime) {
					Toast.makeText(getActivity(), "开始时间和结束时间不能相同", Toast.LENGTH_SHORT).show();
				} else {
					titleLoadView.setVisibility(View.VISIBLE);
					settingTroubleTime(startTime, endTime, startTimes,
							endTimes);
					String addr = Url.getUri(Url.SETTING_TROUBLE) + startTime
							+ "/" + endTime;
					addAsyncTack(GET_SETTING_TROUBLE, addr, RestfulHelper.RequestMethod.GET);
				}
			}
		});
	}

	/**
	 * Shows a 24-hour picker for the start time (type 0) or the end time (any other type). Because
	 * show() returns at once, the lines after it run first: they reload startTime and endTime from
	 * preferences and preset the picker from the stored value. Pressing the positive button then
	 * updates one pair of fields, saves all four values and refreshes the labels.
	 */
	private void showTimePicker(final int type) {
		String title = "选择开始时间";
		if (type != 0) {
			title = "选择结束时间";
		}
		// 加载视图获取时间视图
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.time_ui, null);
		// 根据视图获取时间选择组建
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.timePicker);
		// 24时制
		timePicker.setIs24HourView(true);

		// 提示框
		new AlertDialog.Builder(getActivity()).setTitle(title)
				.setIcon(0).setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (type == 0) {
							startTimes = timePicker.getCurrentHour() + ":"
									+ timePicker.getCurrentMinute();
							// countTimes turns the picked hour and minute into milliseconds, e.g.
							// 20:30 gives 73800000.
							startTime = countTimes(timePicker.getCurrentHour(),
									timePicker.getCurrentMinute());
						} else {
							endTimes = timePicker.getCurrentHour() + ":"
									+ timePicker.getCurrentMinute();
							endTime = countTimes(timePicker.getCurrentHour(),
									timePicker.getCurrentMinute());
						}
						settingTroubleTime.setText(new StringBuilder(
								String.valueOf(startTimes))
								.append(getString(R.string.setting_trouble_to))
								.append(endTimes).toString());
						settingTroubleTime(startTime, endTime, startTimes,
								endTimes);
						settingStartTimeView.setText("设置开始时间:  "
								+ TimeUtil.countTroubleTime(startTime));
						settingEndTimeView.setText("设置结束时间:  "
								+ TimeUtil.countTroubleTime(endTime));
					}
				}).setNegativeButton("取消", null).show();
		// The defaults 20 and 8 apply only when no time has been stored yet.
		startTime = settings.getLong("startTime", 20);
		endTime = settings.getLong("endTime", 8);
		// countTroubleTime's text is split on the colon into hour and minute; any parse or split
		// failure is caught and leaves the picker at its own current time.
		try {
			if (type == 0) {
				timePicker.setCurrentHour(Integer.parseInt(TimeUtil
						.countTroubleTime(startTime).split(":")[0]));
				timePicker.setCurrentMinute(Integer.parseInt(TimeUtil
						.countTroubleTime(startTime).split(":")[1]));
			} else {
				timePicker.setCurrentHour(Integer.parseInt(TimeUtil
						.countTroubleTime(endTime).split(":")[0]));
				timePicker.setCurrentMinute(Integer.parseInt(TimeUtil
						.countTroubleTime(endTime).split(":")[1]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取免打扰设置
	 */
	private void getTroubleSetting() {
		String addr = Url.getUri(Url.GET_USER_CONFIG);
		addAsyncTack(GET_USER_CONFIG, addr, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * Every reply hides both loading indicators, whatever its code. Only a code of 0 changes
	 * anything, so a failed request leaves the stored values untouched and the switch as the user
	 * set it.
	 */
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		int resultCode = JsonUtil.getCode(result);
		loadingLayout.setVisibility(View.GONE);
		titleLoadView.setVisibility(View.GONE);
		if (resultCode == 0) {
			if (requestFlag == GET_SETTING_PUSH) {
				// The stored flag is flipped rather than read from the switch: a stored true
				// becomes false after a successful reply to turning push off.
				editor.putBoolean("isPush", !settings.getBoolean("isPush", true));
				editor.commit();
			} else if (requestFlag == GET_SETTING_TROUBLE) {
				titleLoadView.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "设置已生效", Toast.LENGTH_SHORT).show();
			} else if (requestFlag == GET_USER_CONFIG) {
				// The server's times are saved first, then startTime, endTime and both strings are
				// read back from preferences, so the fields and labels below use the values now
				// stored, with the text forms rebuilt by countTroubleTime.
				String dataString = JsonUtil.getString(result, "config");
				UserConfig userConfig = JsonUtil.json2bean(dataString,
						UserConfig.class);
				editor.putBoolean("isPush", (userConfig.getIsPush() == 0));
				editor.commit();
				settingTroubleTime(userConfig.getDndStartTime(),
						userConfig.getDndEndTime(),
						TimeUtil.countTroubleTime(userConfig.getDndStartTime()),
						TimeUtil.countTroubleTime(userConfig.getDndEndTime()));
				boolean flagPush = settings.getBoolean("isPush", true);
				startTime = settings.getLong("startTime", 20);
				endTime = settings.getLong("endTime", 8);
				startTimes = settings.getString("startTimes", "20:00");
				endTimes = settings.getString("endTimes", "8:00");
				applyingConfig = true;
				pushSlipButton.setChecked(flagPush);
				applyingConfig = false;
				// Equal start and end times mean do-not-disturb is off, so both the trouble switch
				// and the time section follow that comparison.
				troubleSlipButton.setChecked(userConfig.getDndStartTime() != userConfig
						.getDndEndTime());
				troubleLayout.setVisibility(flagPush ? View.VISIBLE
						: View.GONE);
				timeSettingLayout.setVisibility((userConfig
						.getDndStartTime() == userConfig.getDndEndTime()) ? View.GONE
						: View.VISIBLE);
				settingStartTimeView.setText("设置开始时间:  "
						+ TimeUtil.countTroubleTime(userConfig
								.getDndStartTime()));
				settingEndTimeView.setText("设置结束时间:  "
						+ TimeUtil.countTroubleTime(userConfig.getDndEndTime()));
				settingTroubleTime.setText(new StringBuilder(String.valueOf(startTimes))
						.append(getString(R.string.setting_trouble_to))
						.append(endTimes).toString());
			}
		}
	}

	/**
	 * Writes all four time values in one commit; every save of times in this class goes through
	 * here, so the millisecond and text forms are stored together.
	 */
	private void settingTroubleTime(long startTime, long endTime,
			String startTimes, String endTimes) {
		editor.putLong("startTime", startTime);
		editor.putLong("endTime", endTime);
		editor.putString("startTimes", startTimes);
		editor.putString("endTimes", endTimes);
		editor.commit();
	}

	/**
	 * Converts an hour and minute to milliseconds since midnight: 8:05 gives 8*3600000 + 5*60000 =
	 * 29100000.
	 */
	private long countTimes(long hour, long min) {
		return hour * 60 * 60 * 1000 + min * 60 * 1000;
	}

	@Override
	public void onLeftButtonClick() {
		// Back on the title bar closes the host activity.
		getActivity().finish();
		super.onLeftButtonClick();
	}
}
