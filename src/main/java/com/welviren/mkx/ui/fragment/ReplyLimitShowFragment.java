/*
 * Builds a reply screen: it reads a user ID, key and type from the host activity's intent, shows a
 * text box with a button that switches between the soft keyboard and an emoji pager, and posts the
 * typed text when the title bar's right button is pressed. onCreateView must run first, because it
 * fills the fields that onClick, initEmoji and sendReplyContent use. The reply is sent through
 * addAsyncTack, and the response comes back in handleNetWorkData, which closes the activity on a
 * zero result code and re-enables the send button otherwise.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.ui.widget.Util;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReplyLimitShowFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager_2 emojiPager;

	private EditText editText;
	/**
	 * The tag starts unset, so the first tap takes the else branch in onClick and opens the emoji
	 * pager; after that, onClick switches the tag between TAG_KEYBOARD and TAG_FACE.
	 */
	private TextView switch_keyboard_btn;
	private final String TAG_KEYBOARD = "keyboard";
	private final String TAG_FACE = "face";
	
	private int userID;
	private String key;
	// type区分reply类型（1为限时秀，其他为靓照）
	private int type;
	/**
	 * Created by initEmoji on the first emoji request and reused after that; it holds a single
	 * page.
	 */
	private List<EmojiFragment> fragmentPagers = null;
	
	/**
	 * Flag passed to addAsyncTack; handleNetWorkData does not check it, since this fragment sends
	 * only this one request.
	 */
	private static final int SEND_LIMIT_SHOW_REPLY = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.reply_limit_show_fragment,
				container, false);
		
		// Missing extras fall back to defaults: userID 0, type 1 and a null key.
		Intent intent = getActivity().getIntent();
		try {
			userID = intent.getIntExtra("userID", 0);
			key = intent.getStringExtra("key");
			type = intent.getIntExtra("type", 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With no user ID the host activity is closed, but the rest of the method still runs and
		// returns the inflated view.
		if (userID == 0) {
			getActivity().finish();
		}
		
		initTitleBar(0, true, 0);
		titleView.setText("回复评论");
		
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText("发送");
		
		editText = (EditText) view.findViewById(R.id.editText);
		switch_keyboard_btn = (TextView) view.findViewById(R.id.switch_keyboard_btn);
		editText.setOnClickListener(this);
		switch_keyboard_btn.setOnClickListener(this);
		emojiPager = (ViewPager_2) view.findViewById(R.id.emojiPager);
		
		// Opens the soft keyboard at once so typing can start without a tap.
		Util.showIM(editText);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.switch_keyboard_btn:
			if (switch_keyboard_btn.getTag() == TAG_KEYBOARD) {
				if (emojiPager.getVisibility() == View.VISIBLE) {
					emojiPager.setVisibility(View.GONE);
				}
				editText.requestFocus();
				Util.showIM(editText);
				switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
				switch_keyboard_btn.setTag(TAG_FACE);
			} else {
				Util.hideIM(editText);
				editText.setVisibility(View.VISIBLE);
				initEmoji();
				switch_keyboard_btn.setBackgroundResource(R.drawable.btn_keyborad_selector);
				switch_keyboard_btn.setTag(TAG_KEYBOARD);
			}
			break;
			
		case R.id.editText:
			// Tapping the text box while emojis are shown hides the pager and puts the button back
			// in its face state, so the next button tap opens the pager again.
			if (emojiPager.getVisibility() == View.VISIBLE) {
				emojiPager.setVisibility(View.GONE);
				switch_keyboard_btn.setTag(TAG_FACE);
				switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
			}
			break;
			
		default:
			break;
		}
	}
	
	private void initEmoji() {
		if (fragmentPagers == null) {
			fragmentPagers = new ArrayList<EmojiFragment>();
			// The single page receives editText and the reply type; its other arguments are passed
			// as 0 and null.
			fragmentPagers.add(new EmojiFragment(editText, 0, type, null, 0));

			// The child fragment manager is used because the emoji pages live inside this
			// fragment.
			MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
			emojiPager.setAdapter(adapter);
			emojiPager.setVisibility(View.VISIBLE);
		} else {
			emojiPager.setVisibility(View.VISIBLE);
		}
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentPagers.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentPagers.size();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void sendReplyContent(String content) {
		String url = null;
		if (type == 1) {
			url = Url.getUri(Url.SEND_LIMIT_SHOW_REPLY_URL, Url.PORT);
		} else {
			url = Url.getUri(Url.BEAUTIFUL_PIC_SEND_REPLY, Url.PORT);
		}
		// The template's placeholders are filled with userID, key and the URL-encoded text, in
		// that order; for example, "hi there" is sent as "hi+there".
		url = String.format(url, userID, key, URLEncoder.encode(content));
		addAsyncTack(SEND_LIMIT_SHOW_REPLY, url, RestfulHelper.RequestMethod.POST);
	}
	
	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		String content = editText.getText().toString();
		// Empty content only shows a toast, and no request is made.
		if (StringUtil.isEmptyString(content)) {
			Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The button stays disabled while the request runs. It is re-enabled unless the
			// result code is zero, because a zero code finishes the activity.
			baseBtn.setClickable(false);
			showWaitingDialog("发送评论中，请稍候", true);
			sendReplyContent(content);
		}
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		dismissWaitingDialog();
		// An empty response or a detached fragment only re-enables the send button, so the user
		// can try again.
		if (StringUtil.isEmptyString(result) || getActivity() == null) {
			baseBtn.setClickable(true);
			return;
		}
		// Only a code of 0 counts as success; any other code keeps the screen open for another
		// attempt.
		int resultCode = JsonUtil.getCode(result);
		if (resultCode == 0) {
			Toast.makeText(getActivity(), "回复发送成功~", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		} else {
			Toast.makeText(getActivity(), "发送失败，请重试", Toast.LENGTH_SHORT).show();
			baseBtn.setClickable(true);
		}
	}
}
