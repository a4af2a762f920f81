/*
 * Supplies a TextWatcher for a password EditText that undoes any edit which leaves a non-ASCII
 * character in the text. beforeTextChanged keeps the old text and onTextChanged records where the
 * inserted range ends. afterTextChanged then deletes the inserted characters, shows a toast and
 * puts the caret back. The caller has to attach it through getTextWather.
 */
package com.welviren.mkx.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.welviren.mkx.ui.view.ToastDialog;

/**
 * 用于密码输入，禁止输入中文字符
 *         
 */
public class PwdTextWatcher {
	private EditText editText;
	private String strBefore;
	private int changeEnd;
	private TextWatcher textWatcher;
	private Context ctx;

	public PwdTextWatcher(Context context, EditText edit) {
		this.editText = edit;
		this.ctx = context;
		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changeEnd = start + count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				strBefore = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals(strBefore)) {
					int tempSelection = changeEnd;
					// offset is the number of characters added. For example, "ab" becoming "ab中"
					// gives changeEnd 3 and offset 1, so [2,3) is deleted and the caret goes to 2.
					// The check runs on the whole text, not only on the new characters.
					int offset = s.toString().length() - strBefore.length();
					if (isCN(s.toString())) {
						ToastDialog.show(ctx, "不可以输入中文字符");
						s.delete(tempSelection - offset,
								tempSelection);
						tempSelection = tempSelection - offset;
						// setText fires the watcher again, but that nested pass sees text equal to
						// strBefore and does nothing.
						editText.setText(s);
						editText.setSelection(tempSelection);
					}
				}
			}
		};
	}

	public boolean isCN(String str) {
		boolean flag = false;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			// The UTF-8 byte count is larger than the character count only when some character is
			// outside ASCII, so "é" (2 bytes) is flagged as well as Chinese.
			if (bytes.length != str.length()) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public TextWatcher getTextWather() {
		return textWatcher;
	}
}
