/*
 * Lets the user spend VIP currency to buy prestige for a gang, with a help page in an embedded
 * WebView. The gang ID comes from the launching intent. An edit box previews the prestige that a
 * typed amount would yield. The buy button checks the amount against the local balance and sends a
 * GET request. On success, the server-reported deduction updates the shown balance, the stored
 * user and a running total of spent currency. When the screen is left, that total goes back to the
 * calling activity as its result, so the caller can account for the currency spent here.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;

import java.lang.reflect.Field;

public class GangDescriptionFragment extends BaseFragment implements View.OnClickListener {

	private WebView webView;
	private View loadingLayout;
	private TextView myMeibiCountView;
	private EditText meibiCountView;
	private TextView weiwangCountView;
	private int alreadyUseCyCount;
	private int gangID;
	/**
	 * This request flag is the only one this fragment sends, so handleNetWorkData does not inspect
	 * the flag.
	 */
	private static final int CY_BUY_WEIWANG_flag = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.gangdescription_ui, container,
				false);
		initView(view);
		return view;
	}

	@SuppressLint("NewApi")
	public void initView(View view) {
		initTitleBar(R.string.gang_description_title, true, 0);
		// The title-bar back control loses its text and uses an image selector instead.
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		myMeibiCountView = (TextView) view.findViewById(R.id.myMeibiCount);
		meibiCountView = (EditText) view.findViewById(R.id.meibiCount);
		weiwangCountView  = (TextView) view.findViewById(R.id.weiwangCount);
		// This is the starting balance. After that, only handBuyResult changes the field and the
		// stored user.
		myMeibiCountView.setText(String.valueOf(getUser().getVip().getCurrency()));
		
		view.findViewById(R.id.buy).setOnClickListener(this);
		// The value 0 is used when the launching intent has no gang ID.
		gangID = getActivity().getIntent().getIntExtra("gangID", 0);
		
		webView = (WebView) view.findViewById(R.id.webView);
		loadingLayout = (View) view.findViewById(R.id.loadingLayout);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		// Runs before the zoom controls are hidden, so the default zoom follows the screen
		// density.
		setDefaultZoom(webSettings);
		// API 11 and later can hide the on-screen zoom buttons directly. Older versions use the
		// reflection helper, and any failure there is ignored, leaving the buttons visible.
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.setDisplayZoomControls(false);
		} else {
			try {
				setZoomControlGone(webView);
			} catch (Exception e) {
			}
		}

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setDownloadListener(new MyDownLoadListener());
		webView.loadUrl("http://www.appsite.example/help/glevel.html");
		meibiCountView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				int cyCount ;
				if(StringUtil.isEmptyString(str)){
					cyCount = 0;
				}else{
					try {
						cyCount = Integer.valueOf(str);
					} catch (NumberFormatException e) {
						cyCount = 0;
					}
				}
				// Shows a preview only; nothing is sent. The product is truncated by the int cast.
				// With a ratio of 0.3, typing 25 shows 7 (from 7.5). Empty or non-numeric text
				// previews 0.
				weiwangCountView.setText(String.valueOf((int)(cyCount * LoginRegResponseUtil.getInstance().getCurrencyToPrestPercent())));
			}
		});
	}
	
	@Override
	public void onLeftButtonClick() {
		onBackPressed();
	}
	
	@Override
	public boolean onBackPressed() {
		// A result is set only if something was bought. Otherwise the caller receives the default
		// result with no data.
		if(alreadyUseCyCount > 0){
			 Intent data = new Intent();
			 data.putExtra("alreadyUseCyCount", alreadyUseCyCount);
			 getActivity().setResult(Activity.RESULT_OK, data);
		}
		getActivity().finish();
		return super.onBackPressed();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link in this same WebView and consumes the event, so navigation
			// stays on this screen.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView webview, String url,
				Bitmap favicon) {
			super.onPageStarted(webview, url, favicon);
			Log.i("test", "url=" + url);
			// The loading overlay is shown for each page start and hidden again in onPageFinished.
			loadingLayout.setVisibility(View.VISIBLE); 
		};

		@Override
		public void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			loadingLayout.setVisibility(View.GONE); 
		}
	}

	private void buyWeiWang(){
		
		String str=meibiCountView.getText().toString().trim();
		int currenBuyCy;
		if(StringUtil.isEmptyString(str)){
			currenBuyCy = 0;
		}else{
			try {
				currenBuyCy = Integer.valueOf(str);
			} catch (NumberFormatException e) {
				// Unparseable text, such as a number too large for an int, becomes
				// Integer.MAX_VALUE. It then fails the balance check below and shows the
				// insufficient-balance message, not the "not above 0" one.
				currenBuyCy = Integer.MAX_VALUE;
			}
		}
		
		if(currenBuyCy <= 0){
			Toast.makeText(getActivity(), "美豆不能小于0~", Toast.LENGTH_SHORT).show();
		}else if(currenBuyCy > getUser().getVip().getCurrency()){
			Toast.makeText(getActivity(), "您的美豆余额不足~", Toast.LENGTH_SHORT).show();
		}else{
			showWaitingDialog(R.string.buy_weiwang_wait, false, false);
			String url = Url.getUri(Url.CY_BUY_WEIWANG, Url.PORT);
			// The URL template takes the gang ID first and the amount second.
			String urlString = String.format(url,gangID,currenBuyCy);
			addAsyncTack(CY_BUY_WEIWANG_flag, urlString, RestfulHelper.RequestMethod.GET);
		}
	}
	
	private void handBuyResult(int delCurrency){
		// Uses the amount the server reports as deducted, not the typed amount. The sum is what
		// onBackPressed returns to the caller.
		alreadyUseCyCount += delCurrency;
		User user = getUser();
		int currenCy = user.getVip().getCurrency() - delCurrency;
		user.getVip().setCurrency(currenCy);
		myMeibiCountView.setText(String.valueOf(currenCy));
		// Saves the changed user so other screens that read the shared user see the new balance.
		MbmApplication.getInstance().setUser(user,  null);
	}
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView webview, String title) {
			super.onReceivedTitle(webview, title);
		};
	}

	private class MyDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Hands any download to whatever app handles ACTION_VIEW for that URL, instead of
			// downloading inside the WebView.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	private void setDefaultZoom(WebSettings webSettings) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int desity = dm.densityDpi;
		// Densities other than low, medium and high keep this MEDIUM default. For example, a 320
		// dpi screen matches no case and stays MEDIUM.
		WebSettings.ZoomDensity defaultZoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (desity) {
		case DisplayMetrics.DENSITY_LOW:
			defaultZoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			defaultZoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			defaultZoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		webSettings.setDefaultZoom(defaultZoomDensity);
	}

	// Hides the zoom buttons on old WebViews by swapping in a controller with hidden controls
	private void setZoomControlGone(View view) {
		Class<?> classType;
		Field field;
		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.buy:
			buyWeiWang();
			break;
		}
	}
	
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// The response can arrive after the fragment has left its activity. Returning here avoids
		// using a null activity for the dialog and the toasts.
		if(getActivity() == null){
			return;
		}
		dismissWaitingDialog();
		int resultCode = JsonUtil.getCode(result);
		// A code of 0 means success. Any other code leaves the balance unchanged and asks the user
		// to try again.
		if (resultCode == 0) {
			int delCurrency = JsonUtil.getInt(result, "delCurrency");
			handBuyResult(delCurrency);
			Toast.makeText(getActivity(), "您已成功消耗"+delCurrency+"美豆,购买威望值~", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "购买失败~请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
