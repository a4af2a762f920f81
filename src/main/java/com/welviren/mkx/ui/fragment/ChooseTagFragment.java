/*
 * Lists the share tags held by LoginRegResponseUtil and returns the tapped tag to the caller as
 * the tag extra with RESULT_OK, closing the screen.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.ShareTag;
import com.welviren.mkx.ui.adapter.TagAdapter;
import com.welviren.mkx.util.LoginRegResponseUtil;

import java.util.List;

public class ChooseTagFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so layout params on the layout's root are not applied.
		View view = inflater.inflate(R.layout.choose_tag_layout, null);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		initTitleBar(R.string.tag_title, true, 0);
		listView = (ListView) view.findViewById(R.id.tags);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		List<ShareTag> tagList = LoginRegResponseUtil.getInstance().getShareTagsList();
		// With no tag list the ListView gets no adapter and stays empty.
		if(tagList != null)
			listView.setAdapter(new TagAdapter(getActivity(), tagList));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reading through the adapter ties the tag to the tapped row; ShareTag must be
		// Serializable or Parcelable for putExtra to accept it.
		ShareTag tag = (ShareTag) parent.getAdapter().getItem(position);
		Intent tagData = new Intent();
		tagData.putExtra("tag", tag);
		getActivity().setResult(Activity.RESULT_OK, tagData);
		getActivity().finish();
	}
}
