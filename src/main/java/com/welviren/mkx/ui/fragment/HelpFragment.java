/*
 * Shows the help screen: a title bar whose left button is restyled and closes the activity, and a
 * WebView that loads the bundled help.html with zoom turned off and UTF-8 as the default text
 * encoding.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welviren.mkx.R;

/**
 * 关于 help
 * 
 */
public class HelpFragment extends BaseFragment implements View.OnClickListener
{

	private WebView helpWebview;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.help_fragment_ui, container, false);
		initView(view);
		return view;
	}

	public void initView(View view)
	{
		initTitleBar(R.string.setting_help, true, 0);
		// Clears the back button's text so only the selector drawable shows.
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		helpWebview = (WebView) view.findViewById(R.id.helpWebView);
		helpWebview.getSettings().setBuiltInZoomControls(false);
		helpWebview.getSettings().setSupportZoom(false);
		// Combined with the two calls above, this keeps the page at a fixed, zoomed-out scale with
		// no zoom controls.
		helpWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		helpWebview.getSettings().setDefaultTextEncodingName("utf-8");
		helpWebview.loadUrl("file:///android_asset/help.html");
	}

	@Override
	public void onLeftButtonClick()
	{
		// Finishes the hosting activity before the base handler runs.
		getActivity().finish();
		super.onLeftButtonClick();
	}

}
