/*
 * Bundles null-tolerant helpers for UTF-8 conversion and precompiled regex checks with the
 * input-field validators. Each EditText validator trims the field text and tests its rules in a
 * fixed order, so only the message of the first failing rule is reported, and then hands that
 * message to showError.
 */
package com.welviren.mkx.util;

import android.widget.EditText;
import android.widget.Toast;

import com.welviren.mkx.R;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 字符串工具类. The validators return null when the input is valid and the error text otherwise;
 * the EditText ones also show the text and mark the field with the error icon, which the screen's
 * TextWatcher clears on the next edit.
 */
public class StringUtil {

	/**
	 * UTF-8 is a charset that every Java platform must support, so this lookup cannot fail.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	/**
	 * Matches 13x, 15x other than 154, or 180 and 185-189, followed by 8 digits. The pattern is
	 * not anchored, so find() in filterPhone hits such a run inside longer text, while matches()
	 * in isValidateAccount needs the whole string.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}");
	private static final Pattern INVALID_CHAR_PATTERN = Pattern.compile("[<>\"'&\\\\%#|]");
	private static final Pattern SPACE_PATTERN = Pattern.compile("\\s");
	private static final int ERROR_COLOR = 0xFFEE2C5E;
	private static final int UNAME_MAX_LENGTH = 12;
	private static final int SIGN_MAX_LENGTH = 30;
	private static final int PWD_MIN_LENGTH = 6;
	private static final int PWD_MAX_LENGTH = 30;

	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	public static String newStringUtf8(byte[] data) {
		return data == null ? null : new String(data, UTF8);
	}

	public static byte[] getBytesUtf8(String str) {
		return str == null ? null : str.getBytes(UTF8);
	}

	public static String removeAllSpace(String str) {
		return str == null ? null : SPACE_PATTERN.matcher(str).replaceAll("");
	}

	public static boolean isHttpUrl(String url) {
		return url != null && (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8));
	}

	/**
	 * 包含 < > " ' & \ % # | 之一
	 */
	public static boolean isContainInvalidChar(String str) {
		// find() means one such character anywhere in the text is enough.
		return str != null && INVALID_CHAR_PATTERN.matcher(str).find();
	}

	/**
	 * True when the text holds no phone number, so a phone number is filtered out.
	 */
	public static boolean filterPhone(String str) {
		// For example, "call 13812345678 now" returns false, because find() scans the whole text.
		return str != null && !PHONE_PATTERN.matcher(str).find();
	}

	public static String isValidateEmail(String email) {
		if (isEmptyString(email)) {
			return "请输入邮箱";
		}
		if (!EMAIL_PATTERN.matcher(email).matches()) {
			return "邮箱格式不正确";
		}
		return null;
	}

	public static String isValidateEmail(EditText editText) {
		return showError(editText, isValidateEmail(editText.getText().toString().trim()));
	}

	/**
	 * 登录账号: an email or a phone number.
	 */
	public static String isValidateAccount(EditText editText) {
		String account = editText.getText().toString().trim();
		String error = null;
		if (isEmptyString(account)) {
			error = "请输入账号";
		} else if (isValidateEmail(account) != null && !PHONE_PATTERN.matcher(account).matches()) {
			error = "请输入正确的邮箱或手机号";
		}
		return showError(editText, error);
	}

	public static String isValidatePwd(EditText editText) {
		String pwd = editText.getText().toString().trim();
		String error = null;
		if (isEmptyString(pwd)) {
			error = "请输入密码";
		} else if (pwd.length() < PWD_MIN_LENGTH || pwd.length() > PWD_MAX_LENGTH) {
			error = "密码长度必须介于6~30位";
		} else if (pwd.contains(" ")) {
			error = "密码不允许有空格";
		}
		return showError(editText, error);
	}

	/**
	 * 昵称: 1 to 12 characters without invalid characters.
	 */
	public static String isValidateUname(EditText editText) {
		String uname = editText.getText().toString().trim();
		String error = null;
		if (isEmptyString(uname)) {
			error = "请输入昵称";
		} else if (uname.length() > UNAME_MAX_LENGTH) {
			error = "昵称不能超过12个字";
		} else if (isContainInvalidChar(uname)) {
			error = "昵称不能包含特殊字符";
		}
		return showError(editText, error);
	}

	/**
	 * 个性签名: may be empty, at most 30 characters without invalid characters.
	 */
	public static String isValidateSign(EditText editText) {
		String sign = editText.getText().toString().trim();
		String error = null;
		// There is no empty check: an empty signature passes both tests and gives null.
		if (sign.length() > SIGN_MAX_LENGTH) {
			error = "个性签名不能超过30个字";
		} else if (isContainInvalidChar(sign)) {
			error = "个性签名不能包含特殊字符";
		}
		return showError(editText, error);
	}

	/**
	 * Does nothing for a null result, so a passing check leaves any earlier marks on the field
	 * untouched.
	 */
	private static String showError(EditText editText, String error) {
		if (error != null) {
			editText.setTextColor(ERROR_COLOR);
			editText.setHintTextColor(ERROR_COLOR);
			editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mbm_input_error, 0);
			Toast.makeText(editText.getContext(), error, Toast.LENGTH_SHORT).show();
		}
		return error;
	}
}
