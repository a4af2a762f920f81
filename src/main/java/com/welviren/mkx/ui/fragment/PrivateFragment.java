/*
 * Shows a title bar and a WebView that loads a private.html page bundled in the app's assets, with
 * zoom disabled and text read as UTF-8. The left title button closes the hosting activity.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welviren.mkx.R;

public class PrivateFragment extends BaseFragment implements View.OnClickListener {

    private WebView privateWebview;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.private_fragment_ui, container,
                false);
        initView(view);
        return view;
    }

    /**
     * Clears the back button's text so only its selector image shows; the WebView settings are
     * applied before loadUrl so the first page uses them.
     */
    public void initView(View view) {
        initTitleBar(R.string.private_desc, true, 0);
        baseback.setText("");
        baseback.setBackgroundResource(R.drawable.btn_left_selector);
        privateWebview = (WebView) view.findViewById(R.id.privateWebView);
        privateWebview.getSettings().setBuiltInZoomControls(false);
        privateWebview.getSettings().setSupportZoom(false);
        privateWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        privateWebview.getSettings().setDefaultTextEncodingName("utf-8");
        privateWebview.loadUrl("file:///android_asset/private.html");

    }

    /**
     * Finishes the activity before handing the click on to the base class.
     */
    @Override
    public void onLeftButtonClick() {
        getActivity().finish();
        super.onLeftButtonClick();
    }
}
