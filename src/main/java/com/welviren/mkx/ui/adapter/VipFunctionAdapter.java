/*
 * Lists VIP features, each row showing a VipFunction's text and icon resource. Views are recycled
 * through a ViewHolder that looks up its two child views once in its constructor and is kept on
 * the row's tag.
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
import com.welviren.mkx.model.VipFunction;

import java.util.List;

public class VipFunctionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<VipFunction> vipFunctions;

	public VipFunctionAdapter(Context context, List<VipFunction> vipFunctions) {
		this.context = context;
        // The caller's list is used as is and must not be null, since getCount calls size on it.
        this.vipFunctions = vipFunctions;
        inflater = LayoutInflater.from(context);
	}

    private static class ViewHolder
    {
        TextView name;
        ImageView headLog;
        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            headLog = (ImageView) view.findViewById(R.id.headLog);
        }
    }
    
	@Override
	public int getCount() {
		return vipFunctions.size();
	}

	@Override
	public Object getItem(int position) {
		return vipFunctions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new view runs the ViewHolder lookups; recycled views reuse the holder from their
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vipfunction_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        VipFunction vipFunction = vipFunctions.get(position);
        holder.name.setText(vipFunction.functionStr);
        // iconId is treated as a drawable resource id and set directly, with no image loader
        // involved.
        holder.headLog.setImageResource(vipFunction.iconId);
		return convertView;
	}
}
