/*
 * Shows a row of tone-curve filters inside a container the caller supplies, and applies the tapped
 * one to a GPUImageView. showFilterView inflates the grid, sizes it through adjustGridView and
 * replaces whatever the container held, while showOrHideFilterView switches on the container's
 * visibility. A tap reads the chosen entry's asset file name from FilterAdapter and runs
 * FilterAsyncTask, which builds the filter and records its name in currentFilterName.
 */
package com.welviren.mkx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welviren.mkx.R;
import com.welviren.mkx.ui.adapter.FilterAdapter;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FilterOperationHelper {
	
	private Context mContext;
	private ViewGroup mFilterContainer;
	private FilterAdapter mFilterAdapter;
	private GPUImageView mGPUImageView;
	private GridView mGridView;
	
	/**
	 * Starts empty, so tapping an entry whose file name is empty does nothing until another filter
	 * has been applied.
	 */
	private String currentFilterName="";
	
	
	private final String TAG = getClass().getSimpleName();
	
	public FilterOperationHelper(Context context, ViewGroup filterContainer, GPUImageView gpuImageView){
		mContext = context;
		mFilterContainer = filterContainer;
		mGPUImageView = gpuImageView;
		mFilterAdapter = new FilterAdapter(mContext);
	}
	
	public void showFilterView() {
		if( mFilterContainer != null ) {

			
			View view = LayoutInflater.from(mContext).inflate(R.layout.image_editor_filter, null);
			
			adjustGridView(view);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Clearing first means repeated calls leave one grid rather than a stack of them.
			mFilterContainer.removeAllViews();
			mFilterContainer.addView(view, params);
			mFilterContainer.setTag(view.getTag());
			mFilterContainer.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	public void hideFilterView() {
		mFilterContainer.setVisibility(View.GONE);
	}
	
	public void showOrHideFilterView() {
		if( mFilterContainer.getVisibility() == View.GONE ) {
			showFilterView();
		} else {
			hideFilterView();
		}
	}
	/**
	 * Sizes the grid to hold every filter in one row and applies the chosen filter on click.
	 */
	private void adjustGridView(View view) {
		
		mGridView = (GridView) view.findViewById(R.id.filter_gridView);
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		int filterCount = mFilterAdapter.getCount();
		float columnWidth = mContext.getResources().getDimension(R.dimen.filter_column_width);
		// Fits every column plus a 10dp gap before, between and after them: with 60px columns, 5
		// filters and dip2px(10) returning 20, the width is 60*5 + 20*6 = 420px.
		params.width = ((int) columnWidth) * filterCount + Utils.dip2px(10) * (filterCount+1);
		
		mGridView.setLayoutParams(params);
		// One column per filter keeps all entries in a single row.
		mGridView.setNumColumns(mFilterAdapter.getCount());
		mGridView.setAdapter(mFilterAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setTag(R.id.filter_tag, 1);
				mFilterAdapter.notifyDataSetChanged();
				String filterName = ((FilterAdapter.Filter)mFilterAdapter.getItem(position)).fileName;
				
				// Skips the task when the tapped filter is the one recorded as applied.
				if(!currentFilterName.equals(filterName)){
					new FilterAsyncTask().execute(filterName);
				}	
			}
		});
	}
	
	class FilterAsyncTask extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			
			// An empty name selects the plain GPUImageFilter, and any other name is opened as a
			// tone-curve file from the app's assets.
			if(params[0] != null && params[0].equals("")){
				
				mGPUImageView.setFilter(new GPUImageFilter());
			}else{
				GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
				try {
					InputStream is = mContext.getAssets().open(params[0]);
					curveFilter.setFromCurveFileInputStream(is);
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "FilterAsyncTask IOException:" + e.getMessage());
					e.printStackTrace();
				}
				mGPUImageView.setFilter(curveFilter);
			}
		
			currentFilterName = params[0];
			
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			
			
			
		}
		
		
		
		
	}
}
