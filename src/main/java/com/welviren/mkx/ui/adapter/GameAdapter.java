/*
 * Fills the game center list, one row per Game from the list passed to the constructor. Each row
 * shows the game's name, and its icon is loaded through BaseFragment.loadImage from the game's img
 * field.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.methods.Game;
import com.welviren.mkx.ui.fragment.BaseFragment;

import java.util.List;

/**
 * 游戏中心列表: each game's icon and name. getItem gives the Game.
 */
public class GameAdapter extends BaseAdapter {

	private List<Game> games;
	private LayoutInflater inflater;

	public GameAdapter(Context context, List<Game> games) {
		this.games = games;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the two views found on first inflation, so recycled rows skip
		// findViewById.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_core_item, null);
			holder = new ViewHolder();
			holder.gameIcon = (ImageView) convertView.findViewById(R.id.gameIcon);
			holder.gameName = (TextView) convertView.findViewById(R.id.gameName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Game game = games.get(position);
		holder.gameName.setText(game.name);
		// The icon is set on every bind, so a recycled row does not keep the previous game's
		// image.
		BaseFragment.loadImage(game.img, holder.gameIcon);
		return convertView;
	}

	private static class ViewHolder {
		ImageView gameIcon;
		TextView gameName;
	}
}
