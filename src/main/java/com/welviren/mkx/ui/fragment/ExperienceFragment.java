/*
 * Shows the user's grade, level name and experience towards the next grade. The cached user is
 * drawn at once, then the user's record is requested by id. A reply with code 0 whose "user" field
 * parses replaces the application's stored user, passing both the parsed object and its raw JSON
 * text, and redraws. A failed or unparseable reply leaves the cached values on screen.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.util.JsonUtil;

/**
 * 我的等级. Shows the logged-in user's grade and how far the experience is towards the next
 * one. The cached user is drawn first and the server's copy replaces it.
 */
public class ExperienceFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Flag of the one request this screen sends.
	 */
	private static final int REQUEST_FLAG_GET_USER = 1;

	private TextView levelTextView;
	private TextView levelNameView;
	private ProgressBar levelProgressBar;
	private TextView levelProgressTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.experience_fragment, container, false);
		// The screen has no title bar, so the layout carries its own back button.
		view.findViewById(R.id.backBtn).setOnClickListener(this);
		levelTextView = (TextView) view.findViewById(R.id.levelTextView);
		levelNameView = (TextView) view.findViewById(R.id.levelNameView);
		levelProgressBar = (ProgressBar) view.findViewById(R.id.levelProgressBar);
		levelProgressTextView = (TextView) view.findViewById(R.id.levelProgressTextView);
		showLevel(getUser());
		// The URL template takes the user id as its only argument.
		String url = String.format(Url.getUri(Url.USERINFO_URI), getUser().getUserID());
		addAsyncTack(REQUEST_FLAG_GET_USER, url, RestfulHelper.RequestMethod.GET);
		return view;
	}

	/**
	 * The bar's maximum is the experience needed for the next grade and its progress the current
	 * experience; e.g. 30 of 100 shows "30/100" and a bar 30% full.
	 */
	private void showLevel(User user) {
		levelTextView.setText("LV:" + user.getGrade());
		levelNameView.setText(user.levelName);
		levelProgressBar.setMax(user.getNextExperience());
		levelProgressBar.setProgress(user.getCurrentExperience());
		levelProgressTextView.setText(user.getCurrentExperience() + "/" + user.getNextExperience());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.backBtn) {
			getActivity().finish();
		}
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// A detached fragment or a non-zero code returns silently, keeping what showLevel drew
		// from the cache.
		if (getActivity() == null || JsonUtil.getCode(result) != 0) {
			return;
		}
		String userData = JsonUtil.getString(result, "user");
		User user = JsonUtil.json2bean(userData, User.class);
		// A missing or unparseable "user" gives null, and then nothing is stored or redrawn.
		if (user != null) {
			MbmApplication.getInstance().setUser(user, userData);
			showLevel(user);
		}
	}
}
