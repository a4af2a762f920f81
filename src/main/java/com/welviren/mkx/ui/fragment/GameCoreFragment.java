/*
 * Shows the user's bean balance and a list of games, and launches the game that is tapped. The
 * game list comes from the shared login-response holder when the view is built. The balance is
 * read again from the current user on every resume. Tapping the balance row opens the beans
 * screen. Tapping a game opens either a native puzzle screen or a web view that carries the user's
 * identity.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.methods.Game;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.MyMeiDouUI;
import com.welviren.mkx.ui.activity.PuzzleImgActivity;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.ui.adapter.GameAdapter;
import com.welviren.mkx.util.LoginRegResponseUtil;

import java.util.List;

public class GameCoreFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private ListView listView;
	private TextView mymeidou;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_core_layout, null);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		initTitleBar(R.string.gamecore_desc_title, true, 0);
		mymeidou = (TextView)view.findViewById(R.id.mymeidou);
		view.findViewById(R.id.meidouLayout).setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.games);
		// If the holder has no list, the ListView gets no adapter, shows no rows and so never
		// reaches onItemClick.
		List<Game> games = LoginRegResponseUtil.getInstance().getGamesList();
		if(games != null){
		listView.setAdapter(new GameAdapter(getActivity(), games));
		}
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the count is current after returning from the beans screen
		// or from a game.
		mymeidou.setText(String.valueOf(getUser().beans));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.meidouLayout:
			startActivity(new Intent(getActivity(), MyMeiDouUI.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Game game = (Game) ((Adapter) parent.getAdapter()).getItem(position);
		if(game != null){
			// Only the game whose name equals this fixed text opens a native activity; every other
			// game opens in the web view.
			if(game.name.equals("美女拼图")){
				startActivity(new Intent(getActivity(),PuzzleImgActivity.class));
			}else{
				 // The query is appended after a "?", so game.url is expected to carry no query of
				 // its own. For example, user 12 and game 3 give
				 // url?userID=12&session=<session>&gameID=3.
				 WebViewUi.startThisActivity(getActivity(), game.name, game.url+String.format("?userID=%d&session=%s&gameID=%d",getUser().getUserID(),MbmApplication.getInstance().getSeesion(),game.id));
			}
		}
	}

}
