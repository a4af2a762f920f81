/*
 * Shows the About screen for the signed-in user: the app version, an upgrade row whose label
 * depends on a per-user flag, and rows for help, privacy, update checking and feedback.
 * onCreateView opens that user's private preferences and then calls initView, which reads the
 * flag, fills the texts and routes the four rows to onClick. onClick starts the matching activity
 * for help, privacy and feedback, or hands the upgrade row to UpdateAppHelper.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.http.UpdateAppHelper;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.FeedbackUi;
import com.welviren.mkx.ui.activity.HelpUi;
import com.welviren.mkx.ui.activity.PrivateUi;
import com.welviren.mkx.util.Utils;

public class AboutFragment extends BaseFragment implements View.OnClickListener{
	private TextView versionNumberView;
	private SharedPreferences settings;
	private View helpLayout,privateLayout,upgradeLayout,feedbackLayout;
	private TextView updateView;
	private SharedPreferences.Editor editor;
	private TextView updateIconView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		User user = getUser();
		View view = inflater.inflate(R.layout.setting_about_ui, container, false);
		// The preferences file is named after the user ID, so the "version" flag is kept
		// separately for each account. settings must be assigned before initView runs, because
		// initView reads it.
		settings=getActivity().getSharedPreferences(user.getUserID()+"", Context.MODE_PRIVATE);
		editor =settings.edit();
		initView(view);
		return view;
	}


	public void initView(View view){
		initTitleBar(R.string.setting_about, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		versionNumberView=(TextView)view.findViewById(R.id.versionNumber);
		versionNumberView.setText(getString(R.string.about_desc1)+Utils.getAppVersion(getActivity()));
		// A stored true for "version" switches the row to the system_desc21 text and shows the
		// icon. With no stored value, the default false keeps the plain upgrade label and leaves
		// the icon as the layout defines it.
		boolean updateVersion=settings.getBoolean("version",false);  
		updateView =(TextView)view.findViewById(R.id.upgradeView);
		updateIconView = (TextView) view.findViewById(R.id.upgradeIconView);
		if(updateVersion){
			updateView .setText(getString(R.string.system_desc21));
			updateIconView.setVisibility(View.VISIBLE);
		}else{
			updateView .setText(getString(R.string.setting_upgrade));
		}
		helpLayout =view.findViewById(R.id.helpLayout);
		helpLayout.setOnClickListener(this);
		privateLayout =view.findViewById(R.id.privateLayout);
		privateLayout.setOnClickListener(this);
		upgradeLayout=view.findViewById(R.id.upgradeLayout);
		upgradeLayout.setOnClickListener(this);
		feedbackLayout=view.findViewById(R.id.feedbackLayout);
		feedbackLayout.setOnClickListener(this);
	}
	
	@Override
	public void onLeftButtonClick() {
		// Closes the hosting activity before the base handler runs, so the back button leaves the
		// whole screen and not just this fragment.
		getActivity().finish();
		super.onLeftButtonClick();
	}
	
	@Override
	public void onClick(View v) {
		// Base handling runs first for every click. Only the four row IDs below are acted on here,
		// and any other ID falls through the switch.
		super.onClick(v);
		switch(v.getId()){
		case R.id.helpLayout:
			Intent intent=new Intent(getActivity(),HelpUi.class);
			startActivity(intent);
			break;
		case R.id.privateLayout:
			Intent privateIntent=new Intent(getActivity(),PrivateUi.class);
			startActivity(privateIntent);
			break;
		case R.id.upgradeLayout:
			// The update check is delegated with the argument false, and this fragment does not
			// look at its outcome.
			UpdateAppHelper.getInstance(getActivity()).checkUpdate(false);
			break;
		case R.id.feedbackLayout:
			startActivity(new Intent(getActivity(),FeedbackUi.class));
			break;
		}
	}


}
