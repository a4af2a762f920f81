package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.GangInfoService;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.GangDetailUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 创建帮派界面
 */
public class CreateGangFragment extends BaseFragment implements View.OnClickListener {

	/** 创建帮派*/
	private static final int CREATE_GANG = 1;
	
	/**
	 * Tag passed to Clickable for the VIP link in the first condition line; Clickable.onClick
	 * turns it into a BuyServiceUi launch with request code BUY_VIP.
	 */
	private static final int CLICK_VIP = 2;
	
	/**
	 * Tag for the currency link in the second condition line; Clickable.onClick turns it into a
	 * TicketUi launch with request code BUY_MEIBI.
	 */
	private static final int CLICK_MEIBI = 3;
	
	private static final int CLICK_GANG_CARD = 4;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them to refresh a
	 * condition icon or, for GOTO_GANG_MAIN, to close the host activity.
	 */
	private static final int BUY_VIP = 5;
	
	private static final int BUY_MEIBI = 6;
	
	private static final int GOTO_GANG_MAIN = 7;
	
	/**
	 * User snapshot read in onCreateView. onActivityResult reads it again after a purchase screen
	 * returns, because the stored user may have changed there.
	 */
	private User user;
	
	/**
	 * Number of valid gang cards for gangCardId, read once in onCreateView. Any value above zero
	 * satisfies the second condition on its own and shows the card option.
	 */
	private int cardCount;
	
	/**
	 * Holds the unmet-conditions explanation. initView shows either this view or createView, and
	 * setConditionData fills it only while it is visible.
	 */
	private View condionView;
	
	private TextView condition1View;
	
	private ImageView isOK1;
	
	private TextView condition2View;
	
	private ImageView isOK2;

	private View createView;
	
	private EditText nameEditText;
	
	private EditText descEditText;
	
	private View gangCardView;
	
	private View gangCardLayout;
	
	private ImageView gangCard;
	
	private TextView cardNameView;
	
	/**
	 * Gang parsed from a successful create reply, kept so that onActivityResult can pass it back
	 * to the caller when GOTO_GANG_MAIN returns.
	 */
	private GangInfo gangInfo;
	
	/**
	 * ID of the valid gift of type 2. It is used for the card count, the card name, the card-based
	 * create URL and the local card deduction after creation.
	 */
	private int gangCardId;
	
	private TextView helpView;

	/**
	 * Confirm handler for the dialog shown by createGang. It builds the create URL from the form
	 * and starts an asynchronous POST tagged CREATE_GANG, whose reply arrives in
	 * handleNetWorkData.
	 */
	private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String gangName = nameEditText.getText().toString();
			// Only the name is trimmed; the description is sent as typed.
			gangName = gangName.trim();
			String gangDesc = descEditText.getText().toString();
			String uriTemp;
			// Both fields are URL-encoded before they go into the URL template. If UTF-8 were
			// reported unsupported, the unencoded text would be used.
			try {
				gangName = URLEncoder.encode(gangName, "UTF-8");
				gangDesc = URLEncoder.encode(gangDesc, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String uri;
			// The selected state of the card image, toggled in onClick, picks the endpoint. The
			// card URL also takes the card ID and a count of 1 as extra format arguments.
			if (gangCard.isSelected()) {
				uriTemp = Url.getUri(Url.CREATE_GANG_CARD, Url.PORT);
				uri = String.format(uriTemp, gangName, gangDesc, gangCardId, 1);
			} else {
				uriTemp = Url.getUri(Url.CREATE_GANG, Url.PORT);
				uri = String.format(uriTemp, gangName, gangDesc);
			}
			// The waiting dialog cannot be cancelled by the user; handleNetWorkData dismisses it
			// as soon as any reply arrives.
			showWaitingDialog("帮派创建中...", false);
			
			addAsyncTack(CREATE_GANG, uri, RestfulHelper.RequestMethod.POST);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initTitleBar(R.string.gangTitle, true, 0);
		// The right button is the create button; initView hides it again when the conditions are
		// not met.
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText("创建");
		baseBtn.setTextColor(0xff157cf5);

		// User and card data must be loaded before initView and setConditionData run, since both
		// read user and cardCount.
		user = MbmApplication.getInstance().getUser_2();
		gangCardId = LoginRegResponseUtil.getInstance().getValidGiftIDByType(2);
		cardCount = LoginRegResponseUtil.getInstance().getValidGiftCount(gangCardId);
		
		View gangMainFragmentView = inflater.inflate(R.layout.create_gang_fragment, container, false);
		initView(gangMainFragmentView);
		setConditionData();
		return gangMainFragmentView;
	}

	/**
	 * 初始化界面
	 * @param gangMainFragmentView
	 * void
	 */
	private void initView(View gangMainFragmentView) {
		condionView = gangMainFragmentView.findViewById(R.id.condionView);
		createView = gangMainFragmentView.findViewById(R.id.createView);
		// Currency defaults to 0 when the user has no VIP info, so in that case the cost check can
		// pass only through a gang card.
		int currency = 0;
		if (user.getVip() != null) {
			currency = user.getVip().getCurrency();
		}
		// 创建帮派条件是1、vip，2、足够美豆或者帮派卡
		if (Utils.isVip(user) && ((currency >= LoginRegResponseUtil.getInstance().getCreateGangCost()) || (cardCount > 0))) {
			condionView.setVisibility(View.GONE);
			createView.setVisibility(View.VISIBLE);
			// The right button follows the same choice, so createGang can only be reached while
			// the form is showing.
			baseBtn.setVisibility(View.VISIBLE);
		} else {
			condionView.setVisibility(View.VISIBLE);
			createView.setVisibility(View.GONE);
			baseBtn.setVisibility(View.GONE);
		}
		condition1View = (TextView) gangMainFragmentView.findViewById(R.id.condition1);
		isOK1 =  (ImageView) gangMainFragmentView.findViewById(R.id.isOk1);
		condition2View = (TextView) gangMainFragmentView.findViewById(R.id.condition2);
		isOK2 = (ImageView) gangMainFragmentView.findViewById(R.id.isOk2);
		nameEditText = (EditText) gangMainFragmentView.findViewById(R.id.nameEditText);
		descEditText = (EditText) gangMainFragmentView.findViewById(R.id.descEditText);
		gangCardView = gangMainFragmentView.findViewById(R.id.gangCardView);
		gangCardLayout = gangMainFragmentView.findViewById(R.id.gangCardLayout);
		gangCardLayout.setOnClickListener(this);
		gangCard = (ImageView) gangMainFragmentView.findViewById(R.id.gangCard);
		cardNameView = (TextView) gangMainFragmentView.findViewById(R.id.cardNameView);
		helpView = (TextView) gangMainFragmentView.findViewById(R.id.helpView);
		helpView.setOnClickListener(this);
		String cardName = getCardName();
		// With no cards the card row stays hidden and no card name is set.
		if (cardCount <= 0) {
			gangCardView.setVisibility(View.GONE);
		} else {
			cardNameView.setText(cardName);
			gangCardView.setVisibility(View.VISIBLE);
		}	
	}

	/**
	 * 获取帮派卡名称
	 * @return
	 * String
	 */
	private String getCardName() {
		// Returns null when there is no GiftInfo for gangCardId; initView only uses the name when
		// cardCount is positive.
		String name = null;
		GiftInfo info = LoginRegResponseUtil.getInstance().getGiftInfo(gangCardId);
		if (info != null) {
			name = info.getName();
		}
		
		return name;
	}

	/**
	 * 设置创建帮派条件详情
	 * void
	 */
	private void setConditionData() {
		// Nothing is done while the form is shown, because the condition texts are not displayed
		// then.
		if (condionView.getVisibility() == View.GONE) {
			return;
		}
		String condition1 = getString(R.string.create_gang_condition_one);
		String vip = getString(R.string.create_gang_condition_one_vip);
		// The VIP label is inserted into the template and then found again by getCondition1Span,
		// which turns it into a link.
		condition1 = String.format(condition1, vip);
		condition1View.setMovementMethod(LinkMovementMethod.getInstance());
		condition1View.setText(getCondition1Span(condition1, vip));
		// This icon reflects only the VIP check; the cost check is shown by isOK2.
		if (Utils.isVip(user)) {
			isOK1.setBackgroundResource(R.drawable.modify_image);
		} else {
			isOK1.setBackgroundResource(R.drawable.no_pressed);
		}
		
		String condition2 = getString(R.string.create_gang_condition_two);
		String meibiStr = getString(R.string.create_gang_condition_two_meibi);
		String gangCard = getString(R.string.create_gang_condition_two_card);
		int currency = 0;
		if (user.getVip() != null) {
			currency = user.getVip().getCurrency();
		}
		// The template gets the cost, the current currency, the currency label and the card label
		// in that order, so its placeholders must follow this order.
		condition2 = String.format(condition2, LoginRegResponseUtil.getInstance().getCreateGangCost(), currency, meibiStr, gangCard);
		condition2View.setMovementMethod(LinkMovementMethod.getInstance());
		condition2View.setText(getCondition2Span(condition2, meibiStr, gangCard));
		if ((currency >= LoginRegResponseUtil.getInstance().getCreateGangCost()) || (cardCount > 0)) {
			isOK2.setBackgroundResource(R.drawable.modify_image);
		} else {
			isOK2.setBackgroundResource(R.drawable.no_pressed);
		}		
	}
	
	/**
	 * Makes the VIP label inside str a coloured link that opens the VIP purchase screen. indexOf
	 * gives -1 when the label is missing, so no link is added; a label at index 0 is skipped too.
	 * Example: str "Need VIP status" with vip "VIP" gives start 5 and end 8.
	 */
	public SpannableString getCondition1Span(String str, String vip) {
		SpannableString span = new SpannableString(str);
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, 0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		int meibiStart = str.indexOf(vip);
		int meibiEnd = meibiStart + vip.length();
		int strLenght = str.length();
		if ((meibiStart > 0) && (meibiEnd <= strLenght)) {
			span.setSpan(new Clickable(getActivity(), CLICK_VIP), meibiStart, meibiEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_light_green)), meibiStart, meibiEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return span;
	}
	
	/**
	 * Works like getCondition1Span, but links the currency label to the currency purchase screen.
	 */
	public SpannableString getCondition2Span(String str, String meibiStr, String gangCard) {
		SpannableString span = new SpannableString(str);
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, 0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		int meibiStart = str.indexOf(meibiStr);
		int meibiEnd = meibiStart + meibiStr.length();
		int strLenght = str.length();
		if ((meibiStart > 0) && (meibiEnd <= strLenght)) {
			span.setSpan(new Clickable(getActivity(), CLICK_MEIBI), meibiStart, meibiEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_light_green)), meibiStart, meibiEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return span;
	}
	
	/**
	 * 创建帮派
	 * void
	 */
	private void createGang() {
		// Checks the form first, then asks for confirmation; the request itself is only sent from
		// okListener once the user confirms.
		String gangName = nameEditText.getText().toString();
		String gangDesc = descEditText.getText().toString();
		if (!isValid(gangName, gangDesc)) {
			return;
		}
		String msg;
		// The message names either one card or the configured currency cost, matching the branch
		// okListener will take.
		if (gangCard.isSelected()) {
			msg = "将使用1张帮派卡创建帮派30天";
		} else {
			msg = "将花费" + LoginRegResponseUtil.getInstance().getCreateGangCost() + "美豆创建帮派30天";
		}
		showInfoDialog(msg, okListener, true, false);
	}
	
	/**
	 * Returns true only when both fields are non-empty according to StringUtil. Only the first
	 * failing field gets a toast.
	 */
	private boolean isValid(String gangName, String gangDesc) {
		boolean result = false;
		if (StringUtil.isEmptyString(gangName)) {
			Toast.makeText(getActivity(), "帮派名字不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmptyString(gangDesc)) {
			Toast.makeText(getActivity(), "帮派介绍不能为空", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	} 
	
	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		// Called for the right title-bar button set up in onCreateView.
		createGang();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gangCardLayout:
			// Toggling the selection switches both the confirmation text and the request URL
			// between card mode and currency mode.
			if (!gangCard.isSelected()) {
				gangCard.setSelected(true);
			} else {
				gangCard.setSelected(false);
			}
			break;
		case R.id.helpView:
			// Opens the help page in the in-app web view, with the help-description title.
			WebViewUi.startThisActivity(getActivity(), "帮助说明", "http://www.gang-help.example/help/ghelp.html");
			break;
			default:
				break;
		}
	}

	/**
	 * 处理删除财富返回数据
	 * @param result
	 * void
	 */
	private void handleDelResult(String result) {
		// Applies the currency and card counts the server reports as deducted to the locally
		// stored user and gift data. Example: a balance of 150 with delCurrency 100 becomes 50,
		// while delCurrency 200 is clamped to 0.
		int delCurrency = (Integer) JsonUtil.getObject(result, "delCurrency");
		int delGangCard = (Integer) JsonUtil.getObject(result, "delGangCard");
		User user = MbmApplication.getInstance().getUser_2();
		UserVipInfo vipInfo = user.getVip();
		// A user without VIP info gets an empty one, so the user always holds a VIP object after
		// setVip.
		if (vipInfo == null) {
			vipInfo = new UserVipInfo();
		}
		if (delCurrency > 0) {
			int currency = vipInfo.getCurrency();
			currency -= delCurrency;
			if (currency < 0) {
				currency = 0;
			}
			vipInfo.setCurrency(currency);
		}
		user.setVip(vipInfo);
		if (delGangCard > 0) {
			LoginRegResponseUtil.getInstance().useOneValidGift(gangCardId, delGangCard);
		}
		// Saves the updated user back into the application so that later reads see the new
		// balance.
		MbmApplication.getInstance().setUser(user, null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case BUY_VIP:
			// After the VIP screen returns, the user is read again and only the first icon is
			// updated.
			user =  MbmApplication.getInstance().getUser_2();
			if (Utils.isVip(user)) {
				isOK1.setBackgroundResource(R.drawable.modify_image);
			} else {
				isOK1.setBackgroundResource(R.drawable.no_pressed);
			}
			break;
		case BUY_MEIBI:
			user =  MbmApplication.getInstance().getUser_2();
			int currency = 0;
			if (user.getVip() != null) {
				currency = user.getVip().getCurrency();
			}
			// Only the currency is compared here; the card count is not read again.
			if (currency >= LoginRegResponseUtil.getInstance().getCreateGangCost()) {
				isOK2.setBackgroundResource(R.drawable.modify_image);
			} else {
				isOK2.setBackgroundResource(R.drawable.no_pressed);
			}
			break;
			case GOTO_GANG_MAIN:
				// If GangDetailUi returns no intent, a new one is built, so the created gang is
				// always passed back with RESULT_OK before the host activity finishes.
				if (data == null) {
					data = new Intent(getActivity(), GangDetailUi.class);
				}
				data.putExtra("gangInfo", gangInfo);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
				break;
			
		default:
			break;
		}
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// The waiting dialog is dismissed for every reply before the code is checked.
		dismissWaitingDialog();
		// A code of 0 means success; any other code for CREATE_GANG is mapped to a toast below.
		int code = JsonUtil.getCode(result);
		if (code == 0) {
			switch (requestFlag) {
			case CREATE_GANG:
				// Deductions are applied before the gang is parsed, so they take effect even if no
				// gang object is parsed from the reply.
				handleDelResult(result);
				String gangStr = JsonUtil.getString(result, "gang");
				gangInfo = JsonUtil.json2bean(gangStr, GangInfo.class);
				if (gangInfo != null) {
					Toast.makeText(getActivity(), "创建帮派成功", Toast.LENGTH_SHORT).show();
					// The new gang ID is recorded through the application event, GangInfoService
					// and the stored user. The detail screen is then opened for a result, and when
					// it returns, onActivityResult ends this screen.
					MbmApplication.getInstance().joinGangEvent(gangInfo.gangID);
					GangInfoService.getInstance().saveGangID(gangInfo.gangID);
					GangInfoService.getInstance().saveGangInfo(gangInfo);
					User user =  MbmApplication.getInstance().getUser_2();
					user.setGangID(gangInfo.gangID);
					MbmApplication.getInstance().setUser(user, null);
					// 进入帮派
					Intent intent = new Intent(getActivity(), GangDetailUi.class);
					intent.putExtra("gangInfo", gangInfo);
					startActivityForResult(intent, GOTO_GANG_MAIN);
				} else {
					Toast.makeText(getActivity(), "创建帮派失败", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		} else {
			switch (requestFlag) {
			case CREATE_GANG:
			{
				switch (code) {
				// 不是vip不能创建
				case 16:
					Toast.makeText(getActivity(), "你还不是vip，不能创建帮派", Toast.LENGTH_SHORT).show();
					break;
				// 美豆不足
				case 25:
					Toast.makeText(getActivity(), "美豆不足，创建帮派失败", Toast.LENGTH_SHORT).show();
					break;
				// 没有帮派卡
				case 42:
					Toast.makeText(getActivity(), "你还没有帮派卡，不能使用帮派卡创建帮派", Toast.LENGTH_SHORT).show();
					break;
					// 已经有帮派了
				case 63:
					Toast.makeText(getActivity(), "你已经加入了一个帮派，不能再创建帮派", Toast.LENGTH_SHORT).show();
					break;
				case 74:
					Toast.makeText(getActivity(), "帮派卡不足", Toast.LENGTH_SHORT).show();
					break;
					default:
						Toast.makeText(getActivity(), "创建帮派失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Link span for the condition texts, whose tag picks the purchase screen to open. It calls the
	 * fragment's startActivityForResult, so results arrive in this fragment's onActivityResult.
	 */
	class Clickable extends ClickableSpan {

		private Context context;
		
		private int tag;
		
		public Clickable(Context context, int tag) {
			this.context = context;
			this.tag = tag;
		}

		@Override
		public void onClick(View widget) {
			Intent intent;
			switch (tag) {
			case CLICK_VIP:
				intent = new Intent(context, BuyServiceUi.class);
				startActivityForResult(intent, BUY_VIP);
				break;
			case CLICK_MEIBI:
				intent = new Intent(context, TicketUi.class);
				startActivityForResult(intent, BUY_MEIBI);
				break;
				
			default:
				break;
			}
			
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// The underline is turned off, so the links stand out only through the colour span set
			// next to them.
			ds.setUnderlineText(false);
		}
		
	}
}
