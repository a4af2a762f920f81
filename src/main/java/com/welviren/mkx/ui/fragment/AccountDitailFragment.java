/*
 * Shows a paged list of account records, fetched ten at a time by POST and appended to an
 * in-memory list. initView requests page 1, and each reply with a full page advances pageIndex.
 * onScroll and onScrollStateChanged request the next page when scrolling stops with the last row
 * in view. A short or empty page sets isBottom, which stops further requests.
 */
package com.welviren.mkx.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.VisitorInfo;
import com.welviren.mkx.ui.adapter.AccountDitailAdapter;
import com.welviren.mkx.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountDitailFragment extends BaseFragment implements AbsListView.OnScrollListener{
	private ListView mlistview;
	private AccountDitailAdapter mAccountDitailAdapter;
	/**
	 * Null until the first non-empty page. Each new page is merged with it into a fresh list that
	 * replaces it.
	 */
	private List<?> list;
	/**
	 * Set once a page returns fewer than 10 rows, or an empty page arrives while the footer is
	 * attached. It is never reset here, so paging stops for the life of the fragment.
	 */
	private boolean isBottom=false;
	/**
	 * The next page to request. It starts at 1 and rises only after a full page of 10 rows.
	 */
	private int pageIndex=1;
	/**
	 * The index just past the last visible row, kept current by onScroll.
	 */
	private int visibleLast;
	private View footerView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.account_ditail, null);
		footerView = inflater.inflate(R.layout.listview_footer_view, null);
		initView(view);
		return view;
	}

	private void initView(View view){
		initTitleBar(R.string.accout_detail, true, 0);
		mlistview = (ListView)view.findViewById(R.id.mlistview);
		mlistview.setOnScrollListener(this);
		mAccountDitailAdapter = new AccountDitailAdapter(getActivity(), list);
		mlistview.setAdapter(mAccountDitailAdapter);
		footerView.setOnClickListener(null);
		mlistview.addFooterView(footerView);
		getData(pageIndex);
	}
	
	/**
	 * 分页加载数据
	 * @param pageIndex
	 */
	private void getData(int pageIndex){
		List<NameValuePair> parameters=new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("pageIndex", pageIndex+""));
		// The page size is fixed at 10, which matches the < 10 test that marks the last page.
		parameters.add(new BasicNameValuePair("pageSize", "10"));
		addAsyncTack(1, Url.getUri(Url.ACCOUNT_RECORD_URL),parameters, RestfulHelper.RequestMethod.POST);
	}
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		int resultCode=JsonUtil.getCode(result);
		if(resultCode==0){
			switch (requestFlag) {
			case 1:
				mlistview.setVisibility(View.VISIBLE);
				String resultJson=JsonUtil.getString(result, "visitors");
				// Rows come from the "visitors" field of the reply and are parsed as VisitorInfo.
				// A null result leaves the list and the paging state untouched.
				List<VisitorInfo> mList=JsonUtil.json2List(resultJson,VisitorInfo.class);
				if(mList!=null){
					if(mList.size()>0){
						List<Object> all=new ArrayList<Object>();
						if(list!=null) all.addAll(list);
						all.addAll(mList);
						list=all;
						// The adapter is rebuilt over the merged list and the first visible
						// position is restored, so the view does not jump back to the top.
						int first=mlistview.getFirstVisiblePosition();
						mAccountDitailAdapter = new AccountDitailAdapter(getActivity(), list);
						mlistview.setAdapter(mAccountDitailAdapter);
						mlistview.setSelection(first);
					}
					// Empty page: hide the footer, show a toast and stop paging, but only while a
					// footer is attached. For example, page 3 returning 0 rows after two full
					// pages ends paging here.
					if(mList.size()==0){
						if(mlistview.getFooterViewsCount()!=0){
							footerView.setVisibility(View.GONE);
						    Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
						    isBottom=true;
						}
					}else if(mList!=null && mList.size()<10){
						isBottom=true;
						footerView.setVisibility(View.GONE);
					}else{
						footerView.setVisibility(View.VISIBLE);
						// A full page of 10 keeps the footer visible and moves on to the next
						// page.
						pageIndex++;
					}
				}
				break;
			}
		}
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// Once a footer is added, ListView wraps its adapter, so this count includes the
			// footer row. With 10 rows the count is 11, and a first visible row of 3 plus 8
			// visible rows gives visibleLast 11, which triggers the next load.
			int lastIndex = view.getAdapter().getCount();
			if(!isBottom && visibleLast ==lastIndex){
				getData(pageIndex);
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only records the position. Loading waits until the scroll goes idle.
		visibleLast=firstVisibleItem+visibleItemCount;
	}
}
