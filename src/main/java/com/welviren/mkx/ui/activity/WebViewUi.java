package com.welviren.mkx.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welviren.mkx.ui.fragment.AlipayFragment;

/**
 * 网页界面. Shows the page named by the "url" extra under the "title" extra.
 */
public class WebViewUi extends BaseActivity {

	public static void startThisActivity(Context context, String title, String url) {
		Intent intent = new Intent(context, WebViewUi.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment loads the "url" extra and leaves the title text to this screen.
		titleView.setText(getIntent().getStringExtra("title"));
		addFragment(new AlipayFragment());
	}
}
