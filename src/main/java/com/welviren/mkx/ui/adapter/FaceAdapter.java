/*
 * Shows one page of face icons in a grid. The constructor copies the page's slice of the full list
 * into mList, and getView binds each cell from that page's entries. For type 0 the fileName entry
 * holds a drawable resource id; for type 1 it holds a file path, and a name is shown as well.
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
import com.welviren.mkx.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map> mList;
	private int page = 0;
	private int facePageSize = 20;
	private List<Map> faceList;
	private int type;
	private int itemSize = 0;
	
	public FaceAdapter(Context cxt,int page,List<Map> list,int pagesize,int type,int itemsize){
		mContext = cxt;
		mList = new ArrayList();
		this.page = page;
		this.faceList = list;
		this.type = type;
		this.facePageSize = pagesize;
		
		// The slice starts at page*pagesize and stops before the next page starts or at the end of
		// the list. For example, page 2 with pagesize 20 and 45 items copies indices 40 to 44,
		// which is five entries.
		int i = this.page * this.facePageSize;
		int iEnd = i + this.facePageSize;
		if (list != null) {
			int size = list.size();
			for(;i < size && i < iEnd;i++){
				mList.add(list.get(i));
			}
		}
		this.itemSize = itemsize;
	}
	

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View faceview   = null;
		FaceItem faceItem = null;
		if(convertView  == null){
			faceview = (View)LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
			faceItem = new FaceItem();
			faceItem.faceIcon = (ImageView)faceview.findViewById(R.id.imgdetail);
			faceItem.faceName = (TextView)faceview.findViewById(R.id.name);
			// The icon is made an itemSize square only when the cell is inflated. Recycled cells
			// keep that size.
			ViewGroup.LayoutParams params = faceItem.faceIcon.getLayoutParams();
			if ( null == params ){
				params = new ViewGroup.LayoutParams(itemSize,itemSize);
			}
			params.width = itemSize;
			params.height = itemSize;
			faceItem.faceIcon.setLayoutParams(params);
			faceview.setTag(faceItem);
		}
		else {
			faceview = convertView;
			faceItem = (FaceItem)faceview.getTag();
		}
		if(type == 0){
			// The index page*facePageSize+position points at the same entry that mList holds at
			// position. A type other than 0 or 1 leaves the cell's previous content in place.
			int faceid = (Integer)faceList.get(page * facePageSize + position).get("fileName");
			faceItem.faceIcon.setImageResource(faceid);
			faceItem.faceName.setVisibility(View.GONE);
		}
		else {
			if ( type == 1 ){
				Map map = faceList.get(page * facePageSize + position);
				String facePath = (String)map.get("fileName");
				String name    = (String)map.get("name");
				BaseFragment.imageLoader.displayImage(
						"file://"+facePath, faceItem.faceIcon,
						BaseFragment.getDisplayImageOptions());
				faceItem.faceName.setVisibility(View.VISIBLE);
				faceItem.faceName.setText(name);
			}
		}
		return faceview;
	}
	
	class FaceItem{
		ImageView faceIcon;
		TextView faceName;
	}

}
