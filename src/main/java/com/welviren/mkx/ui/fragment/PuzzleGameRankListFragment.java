/*
 * Loads one ranking list from the server and shows it in a ListView, with an EmptyLayout overlay
 * for the loading, empty and error states. The type and gameID given to newInstance travel in the
 * arguments bundle, are read in onCreate, and fill the request URL. The reply's rows are added to
 * the adapter's list, and the error view's retry button reaches onClick to request again.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.PuzzleGameInfo;
import com.welviren.mkx.ui.adapter.PuzzleGameInfoAdapter;
import com.welviren.mkx.ui.view.EmptyLayout;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PuzzleGameRankListFragment extends BaseFragment {

	private ListView rankList;
	private PuzzleGameInfoAdapter adapter;
	private List<PuzzleGameInfo> puzzleGameInfos;
	private int type, gameID;
	private EmptyLayout emptyLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments, both type and gameID stay 0.
		if (bundle != null) {
			type = bundle.getInt("type");
			gameID = bundle.getInt("gameID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.puzzle_game_ranklist_layout, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		rankList = (ListView) view.findViewById(R.id.rankList);
		emptyLayout = new EmptyLayout(getActivity(), rankList);
		puzzleGameInfos = new ArrayList<PuzzleGameInfo>();
		adapter = new PuzzleGameInfoAdapter(getActivity(), puzzleGameInfos);

		// Routes the error view's buttons to this fragment's onClick, which handles retryBtn.
		emptyLayout.setErrorButtonClickListener(this);
		rankList.setAdapter(adapter);
		emptyLayout.showLoading();
		getNetData();
	}

	private void getNetData() {
		String url = Url.getUri(Url.GAME_RANK_LIST);
		url = String.format(url, type, gameID);
		// Flag 0 is the only request this fragment sends, so the reply handler does not check it.
		addAsyncTack(0, url, RestfulHelper.RequestMethod.POST);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.retryBtn) {
			emptyLayout.showLoading();
			getNetData();
		}
	}

	/**
	 * Stores the parameters as arguments rather than fields, so onCreate can read them when the
	 * framework recreates the fragment.
	 */
	public static PuzzleGameRankListFragment newInstance(int type, int gameID) {
		PuzzleGameRankListFragment puzzleGameRankListFragment = new PuzzleGameRankListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("gameID", gameID);
		puzzleGameRankListFragment.setArguments(bundle);
		return puzzleGameRankListFragment;
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// Skips the reply when the fragment is no longer attached to an activity.
		if (getActivity() != null) {
			int reusltCode = JsonUtil.getCode(result);
			if (reusltCode == 0) {
				String usersStr = JsonUtil.getString(result, "users");
				List<PuzzleGameInfo> list = JsonUtil.json2List(usersStr,
						PuzzleGameInfo.class);
				if (list != null && list.size() > 0) {
					// Rows are appended to the list the adapter holds, then the adapter is told to
					// redraw.
					puzzleGameInfos.addAll(list);
					adapter.notifyDataSetChanged();
				} else {
					// A missing or empty users array shows the empty state instead of a blank
					// list.
					emptyLayout.showEmpty();
				}
			} else {
				// Any non-zero code shows the error view, whose retry button leads back to
				// getNetData.
				emptyLayout.showError();
			}
		}
	}
}
