/*
 * startThisActivity packs a title, url and user into the intent, and onCreate reads them back
 * under the same keys to build the screen. The level block is filled only when a user was passed.
 * The web view is hidden when the url is empty; otherwise it loads the page.
 */
package com.welviren.mkx.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.User;
import com.welviren.mkx.util.StringUtil;

/**
 * 等级与称号说明. The top shows the given user's title, grade and experience; the page named by
 * the "url" extra is shown below it, and an empty url leaves only the level part.
 */
public class LevelWebViewUi extends BaseActivity implements View.OnClickListener {

	public static void startThisActivity(Context context, String title, String url, User user) {
		Intent intent = new Intent(context, LevelWebViewUi.class);
		// These three keys must match the ones onCreate reads.
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(getIntent().getStringExtra("title"));
		baseback.setVisibility(View.VISIBLE);
		baseback.setOnClickListener(this);

		// Inflated without a parent, then handed to the base screen's addView.
		View view = LayoutInflater.from(this).inflate(R.layout.level_webview_ui, null);
		addView(view);

		User user = (User) getIntent().getSerializableExtra("user");
		if (user != null) {
			TextView levelNameView = (TextView) view.findViewById(R.id.levelNameView);
			TextView levelTextView = (TextView) view.findViewById(R.id.levelTextView);
			ProgressBar levelProgressBar = (ProgressBar) view.findViewById(R.id.levelProgressBar);
			TextView levelProgressTextView = (TextView) view.findViewById(R.id.levelProgressTextView);
			levelNameView.setText(user.levelName);
			levelTextView.setText("LV:" + user.getGrade());
			// The bar runs from 0 to the experience the next grade needs.
			levelProgressBar.setMax(user.getNextExperience());
			// Example: with 50 current and 200 needed, the bar is a quarter full and the text
			// below reads "50/200".
			levelProgressBar.setProgress(user.getCurrentExperience());
			levelProgressTextView.setText(user.getCurrentExperience() + "/" + user.getNextExperience());
		}

		WebView webView = (WebView) view.findViewById(R.id.webView);
		String url = getIntent().getStringExtra("url");
		if (StringUtil.isEmptyString(url)) {
			webView.setVisibility(View.GONE);
		} else {
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			// A plain WebViewClient keeps clicked links loading inside this view instead of
			// passing them to another app.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener, and it closes the screen.
		if (v.getId() == R.id.baseback) {
			finish();
		}
	}
}
