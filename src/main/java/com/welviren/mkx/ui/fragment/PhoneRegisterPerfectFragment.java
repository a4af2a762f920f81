/*
 * Fragment for the last step of sign-up: it collects a nickname, a sex choice and agreement to the
 * privacy statement, and posts them with registration context that initView reads from the host
 * activity's intent. On submit, onClick validates the form and builds a query string with
 * readyComitData. In phone mode (registerType 0) it adds the phone fields, then POSTs the whole
 * string with addAsyncTack under flag 0. handleNetWorkData routes each response by its request
 * flag and result code. It then either stores the login and opens PhoneRegisterHeadUi, goes to
 * MainUi, or shows an error toast. Flag 2 answers to the profile update built in uploadImgData and
 * always ends in MainUi.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.PhoneRegisterHeadUi;
import com.welviren.mkx.ui.activity.PrivateUi;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.ShareSdk;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class PhoneRegisterPerfectFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Request flag for the profile update POST from uploadImgData. handleNetWorkData tells it
	 * apart from flag 0 (registration) and flag 1 (the GET built from sid).
	 */
	private static final int REQUEST_UPLOAD_IMG = 2;
	/**
	 * nameEditText: 昵称
	 */
	private EditText nameEditText;
	private TextView maleCheckBox;
	private TextView femaleCheckBox;
	private View submitBtn;
	/**
	 * Only updateSelectSexView changes this, to 1 (male) or 2 (female). Because it starts at 1, a
	 * submit without tapping either box sends sex=1.
	 */
	private int selectSex = 1; // 记录选中的性别
	/**
	 * Read from the intent extra "type" with default 1. It is sent as the type parameter and
	 * passed to MainUi as "firstLoginType".
	 */
	private int type;
	private String sid = ""; // 第三方平台调用记录的标识，作为唯一标志
	private String userName = ""; // 第三方平台返回的用户名称
	private TextView private_about; // 隐私声明
	private ImageView agree_check; // 同意隐私声明
	private boolean isCheckAgree = true; // 默认同意隐私声明
	/**
	 * 0 selects the PHONE_REGISTER endpoint with phone, pwd, secret and code added. Any other
	 * value uses PHONE_REGISTER_URI with "&appID=MBM" appended.
	 */
	private int registerType;

	private String code; // 手机注册验证码
	private String secret; // 密钥
	private String phone; // 手机号
	private String pwd; // 用户输入密码
	/**
	 * Holds the raw text of the latest network response, overwritten in every handleNetWorkData
	 * call.
	 */
	private String resultStr;
	private String token;
	private EditText invite_code;
    private String userIcon;

	/**
	 * Sent as the img parameter in uploadImgData, but only when it is not an empty string.
	 */
	private String uploadFileName; // 上传的头像名字

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(
				R.layout.phone__register__perfect_layout_bak, container, false);
		initView(rootView);
		StatService.onEvent(getActivity(), "Other", "一键注册");
		return rootView;
	}

	public void initView(View view) {
		// All registration context comes from the launching activity's intent, so this must run
		// before any submit. A string extra that was not supplied stays null.
		sid = getActivity().getIntent().getStringExtra("sid");
		userName = getActivity().getIntent().getStringExtra("userName");
		token = getActivity().getIntent().getStringExtra("token");
		type = getActivity().getIntent().getIntExtra("type", 1);
		registerType = getActivity().getIntent().getIntExtra("registerType", 0);
		code = getActivity().getIntent().getStringExtra("code");
		secret = getActivity().getIntent().getStringExtra("secret");
		phone = getActivity().getIntent().getStringExtra("phone");
		pwd = getActivity().getIntent().getStringExtra("pwd");
        userIcon=getActivity().getIntent().getStringExtra("userIcon");
		initTitleBar(R.string.complete_info, true, 0);
		// Clears the title-bar back button's text so only the selector drawable shows.
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);

		invite_code = (EditText) view.findViewById(R.id.invite_code);
		agree_check = (ImageView) view.findViewById(R.id.agree_check);
		maleCheckBox = (TextView) view.findViewById(R.id.maleCheckBox);
		femaleCheckBox = (TextView) view.findViewById(R.id.femaleCheckBox);
		nameEditText = (EditText) view.findViewById(R.id.nameEditText);

		// Prefills the nickname with the name from the intent, so the user can keep or edit it.
		if (!StringUtil.isEmptyString(userName)) {
			nameEditText.setText(userName);
		}
		private_about = (TextView) view.findViewById(R.id.private_about);
		submitBtn = view.findViewById(R.id.submitBtn);

		private_about.setOnClickListener(this);
		agree_check.setOnClickListener(this);
		maleCheckBox.setOnClickListener(this);
		femaleCheckBox.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

	}

	/**
	 * Gives the chosen box its checked icon and text colour color_999999, gives the other box the
	 * unchecked icon and registerSexTextColor, then records the choice. An index other than 1 or 2
	 * changes neither the views nor selectSex.
	 */
	private void updateSelectSexView(int sexIndex) {
		Drawable unselectbg = getActivity().getResources().getDrawable(
				R.drawable.register_sex_uncheck_bg);
		Drawable man = getActivity().getResources().getDrawable(
				R.drawable.register_sex_male_checked_bg);
		Drawable woman = getActivity().getResources().getDrawable(
				R.drawable.register_sex_female_checked_bg);
		if (sexIndex == 1) {
			maleCheckBox.setCompoundDrawablesWithIntrinsicBounds(man, null,
					null, null);
			femaleCheckBox.setCompoundDrawablesWithIntrinsicBounds(unselectbg,
					null, null, null);
			maleCheckBox.setTextColor(getResources().getColor(
					R.color.color_999999));
			femaleCheckBox.setTextColor(getResources().getColor(
					R.color.registerSexTextColor));
			selectSex = 1;
		} else if (sexIndex == 2) {
			maleCheckBox.setCompoundDrawablesWithIntrinsicBounds(unselectbg,
					null, null, null);
			femaleCheckBox.setCompoundDrawablesWithIntrinsicBounds(woman, null,
					null, null);
			maleCheckBox.setTextColor(getResources().getColor(
					R.color.registerSexTextColor));
			femaleCheckBox.setTextColor(getResources().getColor(
					R.color.color_999999));
			selectSex = 2;
		}
	}

	/**
	 * Only the nickname, phone model and OS version are URL-encoded. Every other value is appended
	 * as is, so a null extra appears as the text "null". For example, a nickname "a b" is sent as
	 * "?uname=a+b". If UTF-8 encoding fails, the trimmed raw name is sent instead.
	 */
	private StringBuilder readyComitData() {
		String name = nameEditText.getText().toString().trim();
		String model = Build.MODEL;
		String os = Build.VERSION.RELEASE;
		try {
			name = URLEncoder.encode(name, "utf-8");
			model = URLEncoder.encode(model, "utf-8");
			os = URLEncoder.encode(os, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("?uname=" + name);
		stringBuilder.append("&type=" + type);
		stringBuilder.append("&openID=" + sid);
		stringBuilder.append("&token=" + token);
		stringBuilder.append("&sex=" + selectSex);
		stringBuilder.append("&imei=" + Utils.getImei(getActivity()));
		stringBuilder.append("&version=" + Utils.getVersionStr());
		stringBuilder.append("&lat=" + LocationUtil.getLastKnowLat());
		stringBuilder.append("&lon=" + LocationUtil.getLastKnowLon());
		stringBuilder.append("&phoneModel=" + model);
		stringBuilder.append("&os=" + os);
		stringBuilder.append("&netType=" + Utils.getMobileType());
		return stringBuilder;
	}

	/**
	 * String.valueOf turns a null pwd into the text "null" before encoding, so URLEncoder never
	 * receives null. phone, secret and code are appended without encoding, e.g.
	 * "&phone=13800000000&pwd=a%26b&secret=...&code=...".
	 */
	private String readyPhoneRegisterData() {
		StringBuilder stringBuilder = readyComitData();
		String encodedPwd = String.valueOf(pwd);
		try {
			encodedPwd = URLEncoder.encode(encodedPwd, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		stringBuilder.append("&phone=").append(phone).append("&pwd=")
				.append(encodedPwd).append("&secret=").append(secret).append("&code=")
				.append(code);
		return stringBuilder.toString();
	}

	@Override
	public void onLeftButtonClick() {
		// Finishing the host activity ends the whole registration screen, not just this fragment.
		getActivity().finish();
		super.onLeftButtonClick();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.maleCheckBox:
			updateSelectSexView(1);
			break;
		case R.id.femaleCheckBox:
			updateSelectSexView(2);
			break;
		case R.id.submitBtn:
			// The submit proceeds only when isValidateUname returns null. Any other result stops
			// it here with no request sent.
			if (StringUtil.isValidateUname(nameEditText) == null) {
				if (selectSex == -1) {
					Toast.makeText(getActivity(), "请选择性别", Toast.LENGTH_SHORT)
							.show();
				} else {

					// The agreement is checked before the stats event and the waiting dialog, so
					// an unchecked box sends no request and shows no dialog.
					if (!isCheckAgree) {
						Toast.makeText(getActivity(), "同意我们声明呗，亲！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					StatService.onEvent(getActivity(), "Other", "一键注册->完成");

					String urlString;
					// The dialog opened here is closed at the start of handleNetWorkData,
					// whichever response arrives.
					showWaitingDialog("正在注册，请稍候", true);
					if (registerType == 0) {
						urlString = Url.getUri(Url.PHONE_REGISTER)
								+ readyPhoneRegisterData();
					} else {
						urlString = Url.getUri(Url.PHONE_REGISTER_URI)
								+ readyComitData()+"&appID=MBM";
						// 不记录带 token 的完整地址
						LogUtil.log(LogUtil.LOG_ENUM.INFO,"提交注册url："+Url.getUri(Url.PHONE_REGISTER_URI));
					}
					// Flag 0 sends the response to the registration branch of handleNetWorkData.
					addAsyncTack(0,
							urlString, RestfulHelper.RequestMethod.POST);
				}
			}
			break;
		case R.id.agree_check:
			// Each tap flips the state. A checked box shows check_box and sets the flag to false;
			// an unchecked box shows checked_box and sets it to true. The ternary in each branch
			// simply negates isCheckAgree.
			if (isCheckAgree) {
				agree_check.setImageResource(R.drawable.check_box);
				isCheckAgree = !isCheckAgree ? true : false;
			} else {
				agree_check.setImageResource(R.drawable.checked_box);
				isCheckAgree = !isCheckAgree ? true : false;
			}
			break;
		case R.id.private_about:
			// Opens the privacy statement screen; the agreement state is left unchanged.
			Intent privateIntent = new Intent(getActivity(), PrivateUi.class);
			startActivity(privateIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		boolean isSucess;
		resultStr = result;
		// The dialog is dismissed before branching, so it closes even for the ignored flag-1
		// response.
		dismissWaitingDialog();
		// The result code taken from the JSON response chooses the branch below.
		int resultCode = JsonUtil.getCode(result); // 请求结果
		if (requestFlag == 0) {
			// Code 0 means the registration branch succeeded. The app is marked as logged in
			// before the response is stored, whether or not storing succeeds.
			if (resultCode == 0) {
				MbmApplication.getInstance().setHasLogIn(true);
				if (!StringUtil.isEmptyString(sid)) {
					String urlweibo = Url.getUri(Url.ADD_WEI_BO_URL);
					// String.format puts sid into the ADD_WEI_BO_URL template. This GET runs only
					// when sid is non-empty, and its flag-1 response is ignored.
					urlweibo = String.format(urlweibo, sid);
					addAsyncTack(1,
							urlweibo, RestfulHelper.RequestMethod.GET);
				}
				// The boolean returned after saving the response decides between the head-picture
				// screen, which receives userIcon, and a "registration failed, please retry"
				// toast.
				isSucess = LoginRegResponseUtil.getInstance()
						.handResponseInfo(result, true, false); // 保存注册信息到本地
                if (isSucess) {
                    Intent mIntent=new Intent(getActivity(), PhoneRegisterHeadUi.class);
                    mIntent.putExtra("userIcon",userIcon);
                    startActivity(mIntent);
                }else {
                    Toast.makeText(getActivity(),"注册失败，请重试",Toast.LENGTH_SHORT).show();
                }
			} else if (96 == resultCode) {
				// Code 96 also marks the app as logged in, but it skips the head-picture screen
				// and goes straight to MainUi, finishing the host activity.
				MbmApplication.getInstance().setHasLogIn(true);
				Intent intent = new Intent(getActivity(), MainUi.class);
				intent.putExtra("firstLoginType", type);
				startActivity(intent);
				getActivity().finish();
			} else if (3 == resultCode) {
				// Codes 3, 10, 57 and 97 each show their own message: client input error, email
				// already used, device blocked, and the auth-code hint string. Any other non-zero
				// code shows the generic failure toast.
				Toast.makeText(getActivity(), "客户端输入错误，请重试",
						Toast.LENGTH_SHORT).show();
			} else if (10 == resultCode) {
				Toast.makeText(getActivity(), "邮箱已被使用，请重试",
						Toast.LENGTH_SHORT).show();
			} else if (57 == resultCode) {
				Toast.makeText(getActivity(), "对不起，您的设备已被封",
						Toast.LENGTH_SHORT).show();
			} else if (97 == resultCode) {
				Toast.makeText(getActivity(),
						R.string.phone_auth_code_validate_hint,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "注册失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestFlag == 1) {
			// 绑定微博的结果无需处理
		} else if (requestFlag == REQUEST_UPLOAD_IMG) {
			// A non-zero code only shows the upload-failed toast. gotoMainUI runs in both cases.
			if (resultCode != 0) {
                Toast.makeText(getActivity(),"上传头像失败！请在进入曰曰后再上传头像!",Toast.LENGTH_SHORT).show();
			}
            gotoMainUI();
		}
	}

	/**
	 * Opens MainUi without "firstLoginType" and finishes the host activity. It is reached from
	 * every share callback.
	 */
	private void nextStep() {
		Intent intent = new Intent(getActivity(), MainUi.class);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Writes the app icon to "appIcon" in the image cache and opens OnekeyShare with that file.
	 * Error, completion and cancel all go to nextStep. Any exception is caught and dropped, so
	 * when one occurs no share opens and no navigation happens.
	 */
	private void showShareUI(boolean silent, String platform,
			boolean captureView, String text) {
		try {
			Bitmap bm = ((BitmapDrawable) getActivity().getResources()
					.getDrawable(R.drawable.icon)).getBitmap();
			File iconFile = new File(FileUtil.getImageCachePath(), "appIcon");
			// Deletes any earlier copy so saveBitmapToCache writes the icon to a fresh file.
			if (iconFile.exists()) {
				iconFile.delete();
			}
			String imgPath = iconFile.getAbsolutePath();
			ImageUtil.saveBitmapToCache(bm, imgPath, 100, false);
			String imgUrl = "http://img.app.example/10000/share_icon.png";
			String pageUrl = "http://www.app.example/share.html";
			OnekeyShare oks = ShareSdk.showShare(getActivity(), false,
					platform, text, imgPath, pageUrl, imgUrl);
			oks.setCallback(new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					nextStep();
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
                                       HashMap<String, Object> arg2) {
					nextStep();
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					nextStep();
				}
			});
			oks.show(getActivity());
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void gotoMainUI() {


		// Dismisses the waiting dialog here as well, then opens MainUi with the same
		// "firstLoginType" that the code 96 path uses.
		dismissWaitingDialog();

		Intent intent = new Intent(getActivity(), MainUi.class);
		intent.putExtra("firstLoginType", type);
		startActivity(intent);

		getActivity().finish();

	}

	/**
	 * Builds the profile update query with fixed birthday and height and empty car, edu, purpose
	 * and sports fields, then POSTs it under REQUEST_UPLOAD_IMG. If UTF-8 encoding throws, both
	 * uname and signature are missing, because they share one try block.
	 */
	private void uploadImgData() {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("?uname=").append(
					URLEncoder.encode(nameEditText.getText().toString().trim(),
							"utf-8"));
			buffer.append("&signature=").append("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (!StringUtil.isEmptyString(uploadFileName)) {

			buffer.append("&img=").append(uploadFileName);
		}
		buffer.append("&birthday=").append("1990-7-16");
		buffer.append("&height=").append("0");
		buffer.append("&car=");
		buffer.append("&edu=");
		buffer.append("&purpose=");
		buffer.append("&sports=");
		String url = Url.getUri(Url.UPDATE_MSG_URI) + buffer.toString();
		addAsyncTack(REQUEST_UPLOAD_IMG, url, RestfulHelper.RequestMethod.POST);
	}

}
