/*
 * Shows a letter-indexed list built from ImageMappingTable.logoIconMap and returns the tapped
 * entry's tag to the calling activity as "car_id". Each map entry becomes a Content with its first
 * character as the section letter, and the list is sorted with PinyinComparator. A SideBar jumps
 * through the list and shows the current letter in a floating TextView that is added straight to
 * the window. That TextView is removed again in onDestroyView.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.model.Content;
import com.welviren.mkx.ui.adapter.MyAdapter;
import com.welviren.mkx.ui.view.SideBar;
import com.welviren.mkx.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AddTransportationFragment extends BaseFragment{
	
	private ListView mListView;
	private TextView mDialogText;
	private SideBar indexBar;
	/**
	 * Holds the floating letter view outside the fragment's hierarchy, so it must be removed by
	 * hand when the view is destroyed.
	 */
	private WindowManager mWindowManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.add_transportation_ui, container, false);
		initTitleBar(R.string.trasportation, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		super.onCreate(savedInstanceState);
		mListView = (ListView)rootView.findViewById(R.id.list);
		indexBar = (SideBar)rootView.findViewById(R.id.sideBar);
		
		mDialogText = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager =(WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The overlay is neither focusable nor touchable, so it shows the letter without taking
		// touches or focus from the list.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText );
		
		List<Content> list = new ArrayList<Content>();
		for (Map.Entry<String, Integer[]> entry : ImageMappingTable.logoIconMap.entrySet()) {
			String text = entry.getKey();
			// Each map value must hold at least two elements, which are passed to Content after
			// the section letter and the full key.
			Content content = new Content(text.charAt(0) + "" , text,entry.getValue()[0], entry.getValue()[1]);
			list.add(content);
		}
		Collections.sort(list, new PinyinComparator());
		MyAdapter adapter = new MyAdapter(getActivity(), list);
		mListView.setAdapter(adapter);
		indexBar.setListView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag on the row's title view becomes the "car_id" result.
				TextView text = (TextView)view.findViewById(R.id.title);
				Intent intent = new Intent();
				intent.putExtra("car_id",  text.getTag().toString());
				// The result is set before finish so the calling activity receives it in
				// onActivityResult.
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Removing the view stops the window from outliving the fragment's view; setting it to
		// null keeps a second call from removing it again.
		if (mWindowManager != null && mDialogText != null) {
			mWindowManager.removeView(mDialogText);
			mDialogText = null;
		}
		super.onDestroyView();
	}
}
