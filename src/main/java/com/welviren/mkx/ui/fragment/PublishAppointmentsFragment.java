/*
 * Collects the details of a new date (topic, headcount, who pays, time, address, description),
 * checks them, and posts them to the server. It then updates the locally stored user's currency
 * balance from the reply. Clicks on the choice buttons update their selection state and the
 * current and costType fields. The publish button goes through showSendCostTips, which may ask for
 * confirmation before sendDate checks the form and queues the request. handleNetWorkData receives
 * the reply, clears the isRequesting flag that sendDate set, and either finishes the activity or
 * shows a failure toast.
 */
package com.welviren.mkx.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.ui.view.NumberPicker;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.net.URLEncoder;
import java.util.Calendar;

public class PublishAppointmentsFragment extends BaseFragment implements
		View.OnTouchListener, View.OnClickListener {

	private EditText topicEtx;
	private TextView typeTwo, typeMore;
	private TextView myTreat, yourTreat, aaTreat;
	private EditText timeEtx, addressEtx, descEtx;
	private Button publishBtn;
	/**
	 * Request flag passed to addAsyncTack and compared in handleNetWorkData to recognize the
	 * publish reply.
	 */
	private final static int PUBLISH_DATE = 1;
	/**
	 * Number of people for the date: 2 while typeTwo is chosen, otherwise the count picked in the
	 * person-count dialog. It is sent unchanged in the publish URL.
	 */
	private int current = 2;
	/**
	 * Who pays: 1 for myTreat, 2 for yourTreat, 3 for aaTreat, following the button clicked last.
	 * It is sent in the publish URL.
	 */
	private int costType = 1;
	/**
	 * True from the moment a publish request is queued until its reply arrives, so repeated taps
	 * on publishBtn do not send it twice.
	 */
	private boolean isRequesting=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view=inflater.inflate(R.layout.publish_appointments_ui, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		initTitleBar(R.string.publish_date_title, true, 0);

		topicEtx = (EditText) view.findViewById(R.id.topicEtx);
		typeTwo = (TextView) view.findViewById(R.id.typeTwo);
		typeMore = (TextView) view.findViewById(R.id.typeMore);
		myTreat = (TextView) view.findViewById(R.id.myTreat);
		yourTreat = (TextView) view.findViewById(R.id.yourTreat);
		aaTreat = (TextView) view.findViewById(R.id.aaTreat);
		timeEtx = (EditText) view.findViewById(R.id.timeEtx);
		addressEtx = (EditText) view.findViewById(R.id.addressEtx);
		descEtx = (EditText) view.findViewById(R.id.descEtx);
		publishBtn = (Button) view.findViewById(R.id.publishBtn);

		// The initial selection matches the field defaults current = 2 and costType = 1.
		typeTwo.setSelected(true);
		myTreat.setSelected(true);
		// time is chosen through the picker dialog, not typed
		timeEtx.setInputType(InputType.TYPE_NULL);

		typeTwo.setOnClickListener(this);
		typeMore.setOnClickListener(this);
		myTreat.setOnClickListener(this);
		yourTreat.setOnClickListener(this);
		aaTreat.setOnClickListener(this);
		timeEtx.setOnClickListener(this);
		publishBtn.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on the down event and returns false, so the touch is not consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.timeEtx:
				showDateTimePicker();
				break;

			default:
				break;
			}

		}

		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Ignored while a publish request is outstanding.
		case R.id.publishBtn:
			if (!isRequesting)
				showSendCostTips();
			break;

		// Each choice case marks one button selected with white text and its siblings grey, then
		// records the choice in current or costType.
		case R.id.typeTwo:
			typeTwo.setSelected(true);
			typeMore.setSelected(false);
			typeTwo.setTextColor(Color.WHITE);
			typeMore.setTextColor(0xff666666);
			current = 2;
			break;
		case R.id.typeMore:
			typeTwo.setSelected(false);
			typeMore.setSelected(true);
			typeTwo.setTextColor(0xff666666);
			typeMore.setTextColor(Color.WHITE);
			// show() returns before the user picks, so current is set to 3 first. Confirming the
			// dialog later replaces it with the picked count, while dismissing the dialog leaves
			// 3.
			showPersonCountPicker();
			current = 3;
			break;
		case R.id.myTreat:
			myTreat.setSelected(true);
			yourTreat.setSelected(false);
			aaTreat.setSelected(false);
			myTreat.setTextColor(Color.WHITE);
			yourTreat.setTextColor(0xff666666);
			aaTreat.setTextColor(0xff666666);
			costType = 1;
			break;

		case R.id.yourTreat:
			myTreat.setSelected(false);
			yourTreat.setSelected(true);
			aaTreat.setSelected(false);
			myTreat.setTextColor(0xff666666);
			yourTreat.setTextColor(Color.WHITE);
			aaTreat.setTextColor(0xff666666);
			costType = 2;
			break;

		case R.id.aaTreat:
			myTreat.setSelected(false);
			yourTreat.setSelected(false);
			aaTreat.setSelected(true);
			myTreat.setTextColor(0xff666666);
			yourTreat.setTextColor(0xff666666);
			aaTreat.setTextColor(Color.WHITE);
			costType = 3;
			break;
		case R.id.timeEtx:
			showDateTimePicker();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the form in the order topic, time, address and stops at the first failure with a
	 * toast. Only then does it build the publish URL and queue the POST request.
	 */
	private void sendDate() {
		String topicStr = topicEtx.getText().toString();
		if (StringUtil.isEmptyString(topicStr))
			topicStr = topicEtx.getHint().toString();
		if (StringUtil.isContainInvalidChar(topicStr)) {
			Toast.makeText(getActivity(), getString(R.string.error_tips_topic),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String timeStr = timeEtx.getText().toString();
		if (StringUtil.isEmptyString(timeStr)) {
			Toast.makeText(getActivity(), getString(R.string.error_tips_time),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Parses the picker's text back into epoch milliseconds; the same parse is repeated when
		// the URL is built.
		long time = Utils.timeStrToLong("yyyy-MM-dd HH:mm", timeStr);
		long systemTime = System.currentTimeMillis()
				+ MbmApplication.getInstance().getIntervalTime();
		// the date must start at least two hours from now (server time)
		long twoHour = 2 * 60 * 60 * 1000;
		// Example: a start 1 h 59 min ahead leaves a difference below 7,200,000 ms and is
		// rejected.
		if (time - systemTime < twoHour) {
			Toast.makeText(getActivity(), getString(R.string.error_tips_time1),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String address = addressEtx.getText().toString();
		if (StringUtil.isEmptyString(address)) {
			Toast.makeText(getActivity(),
					getString(R.string.error_tips_address2), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (StringUtil.isContainInvalidChar(address)) {
			Toast.makeText(getActivity(),
					getString(R.string.error_tips_address1), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The description is optional and is sent even when empty.
		String desc = descEtx.getText().toString();

		showWaitingDialog("正在处理，请稍后 ...",false);
		String url = Url.getUri(Url.PUBLISH_DATE, Url.PORT);
		// Placeholders are filled in order: latitude, longitude, start time in ms, headcount, cost
		// type, then the URL-encoded topic, address and description.
		url = String.format(url,
				LocationUtil.getLastKnowLat(),
				LocationUtil.getLastKnowLon(),
				Utils.timeStrToLong("yyyy-MM-dd HH:mm", timeStr), current,
				costType, URLEncoder.encode(topicStr), URLEncoder.encode(address),
				URLEncoder.encode(desc));
		addAsyncTack(PUBLISH_DATE, url, RestfulHelper.RequestMethod.POST);
		// Set only after every check passes; a rejected form leaves it false so the user can
		// correct the form and tap again.
		isRequesting=true;
	}

	/**
	 * Reads the cost of adding a date. When it is positive, the user must confirm a dialog showing
	 * the cost before sendDate runs; otherwise sendDate runs at once. The cancel button only
	 * dismisses the dialog.
	 */
	private void showSendCostTips() {
		int cost = LoginRegResponseUtil.getInstance().getDatingAddCost();
		if (cost > 0) {
			showInfoDialog("需要消耗" + cost + "美豆，确定发布约会？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendDate();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, true);
		} else
			sendDate();
	}

	private void showPersonCountPicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.number_picker_dialog,
				null);
		final NumberPicker numberPicker = (NumberPicker) view
				.findViewById(R.id.numberPicker);
		builder.setView(view);
		builder.setTitle("选择约会人数");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Replaces the headcount with the picked number and shows it on the typeMore
				// button.
				current = numberPicker.getCurrent();
				typeMore.setText(String.format(
						getString(R.string.publish_date_type_two_more1),
						current));
				dialog.cancel();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Opens a dialog with a date picker and a 24-hour time picker preset to today and the current
	 * hour. On confirm it writes the choice into timeEtx as text for sendDate to parse; cancel
	 * leaves the field unchanged.
	 */
	private void showDateTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.date_time_dialog,
				null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		builder.setView(view);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);

		builder.setTitle("选择约会时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				// DatePicker months are zero-based, hence the + 1; for example, index 0 is written
				// as 01.
				sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				sb.append("  ");
				sb.append(timePicker.getCurrentHour()).append(":")
						.append(timePicker.getCurrentMinute());

				timeEtx.setText(sb);
				dialog.cancel();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The waiting dialog and isRequesting are cleared before the result code is checked, so after
	 * a failure the user can publish again.
	 */
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		int resultCode = JsonUtil.getCode(result);
		dismissWaitingDialog();
		isRequesting=false;
		if (resultCode == 0) {
			if (requestFlag == PUBLISH_DATE) {
				// The server reports how much currency was charged. The cached user's balance is
				// reduced by that amount and stored back through the application.
				int delCurrency = JsonUtil.getInt(result, "delCurrency");
				User user = getUser();
				UserVipInfo userVipInfo = user.getVip();
				int currency = 0;
				// A user without VIP info gets a new object whose balance starts from 0.
				if(userVipInfo!=null)
					currency=userVipInfo.getCurrency();
				else 
					userVipInfo=new UserVipInfo();
				int newCurrency=currency-delCurrency;
				// Clamped at zero: a balance of 5 with delCurrency 8 becomes 0, not -3.
				if(newCurrency<0)
					newCurrency=0;
				userVipInfo.setCurrency(newCurrency);
				user.setVip(userVipInfo);
				MbmApplication.getInstance().setUser(user, null);
				Toast.makeText(getActivity(),
						getString(R.string.publish_result_success),
						Toast.LENGTH_SHORT).show();
				// Closes the hosting activity after a successful publish.
				getActivity().finish();
			}

		} else {
			if (requestFlag == PUBLISH_DATE && getActivity() != null) {
				// Code 25 gets a dedicated not-enough-currency message; any other non-zero code
				// gets the generic failure text.
				if (resultCode == 25)
					Toast.makeText(getActivity(), "美豆不足",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getActivity(),
							getString(R.string.publish_result_fail),
							Toast.LENGTH_SHORT).show();
			}

		}
	}

}
