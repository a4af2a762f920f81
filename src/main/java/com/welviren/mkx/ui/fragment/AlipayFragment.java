/*
 * Loads a web page whose URL comes from the hosting activity's "url" intent extra into a WebView.
 * Zoom is off and the default text encoding is UTF-8. The title bar's left button closes the
 * hosting activity.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welviren.mkx.R;

public class AlipayFragment extends BaseFragment implements View.OnClickListener
{
	private WebView alipayWebview;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView=inflater.inflate(R.layout.help_fragment_ui, container,false);
		initView(rootView);
		return rootView;
	}
	public void initView(View view){
		initTitleBar(0, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		alipayWebview=(WebView) view.findViewById(R.id.helpWebView);
		String url = getActivity().getIntent().getStringExtra("url");
		// Zoom is turned off in both controls and gestures, so the page stays at its default
		// scale.
		alipayWebview.getSettings().setBuiltInZoomControls(false); // 不显示缩放图标
		alipayWebview.getSettings().setSupportZoom(false);
		alipayWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE); // 设置显示比例
		alipayWebview.getSettings().setDefaultTextEncodingName("utf-8");
		alipayWebview.loadUrl(url);
	}
	
	@Override
	public void onLeftButtonClick() {
		// The left button closes the whole activity, not just this fragment.
		getActivity().finish();
		super.onLeftButtonClick();
	}
	
}
