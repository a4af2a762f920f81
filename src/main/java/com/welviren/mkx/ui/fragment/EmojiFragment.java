/*
 * Builds a paged grid of emoticons for a message screen. It either inserts built-in faces as text
 * into an EditText, or sends animated faces from a downloaded set as messages. onCreateView calls
 * initView and then initEmoji, which fills viewLst and dotsViewLst; ViewPagerAdapter and
 * setDotsColor read those lists by page index. For a downloadable set, a ZipDownloadTask looked up
 * by url in ZipDownLoadManager reports progress through updateProgress, which passes it to
 * handler. On success handZipDownLaodBack runs initEmoji again, so initEmoji must have run first
 * to set url.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.R;
import com.welviren.mkx.http.ZipDownLoadManager;
import com.welviren.mkx.http.ZipDownloadTask;
import com.welviren.mkx.model.DynamicEmojiDesc;
import com.welviren.mkx.service.CacheService;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.adapter.FaceAdapter;
import com.welviren.mkx.ui.view.MyViewPager;
import com.welviren.mkx.ui.view.TextProgressBar;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.SharedPreferencesUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 短信表情布局 */
@SuppressLint("ValidFragment")
public class EmojiFragment extends BaseFragment implements ViewPager_2.OnPageChangeListener,ZipDownloadTask.ZipDownLaodBack {
	/**
	 * One GridView per page, in page order; the pager adapter serves views from this list by
	 * position.
	 */
	private List<View> viewLst = new ArrayList<View>();
	private LinearLayout dotsContainer;
	private MyViewPager viewPager;
	private PagerAdapter adapter;

	/**
	 * One indicator dot per page, at the same index as its page in viewLst.
	 */
	private List<ImageView> dotsViewLst = new ArrayList<ImageView>();

	/**
	 * The only message code handler acts on; it carries a download progress value in arg1.
	 */
	private static final int HANDLER_UPDATE_PROGRESS = 1;
	private ImageView briefImg;//主题介绍图片
	private View downLaodView;//下载进度view
	private TextProgressBar faceDownloadProgress;
	private TextView emojiNameView;
	private EditText message;
	private MessageBaseFragment messageFragment;
	/**
	 * keyID and userType are passed unchanged to sendTotalMessage when an animated face is sent.
	 */
	private int keyID;
	private int userType;
	/**
	 * 0 selects the built-in faces; 1 and 2 each pick a downloadable set with its own name, brief
	 * image and download url.
	 */
	private int emojiType;
	private ImageView vipIcon;
	/**
	 * All fields keep their defaults here, so emojiType is 0 and the built-in face layout is used.
	 */
	public EmojiFragment() {
		super();
	}
	public EmojiFragment(EditText message,int keyID,int userType,MessageBaseFragment fragment,int emojiType) {
		super();
		this.message = message;
		this.keyID = keyID;
		this.userType = userType;
		this.messageFragment = fragment;
		this.emojiType = emojiType;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emoji_ui, null);
		initView(view);
		// Built-in faces use 5 columns and 15 per page from face map 0; any other type uses 4
		// columns and 8 per page as animated faces.
		if(emojiType==0){
			initEmoji(5, 15, 0, 0);
		}else{
			initEmoji(4, 8, 1, 1);
		}
		return view;
	}

	private void initView(View view){
		// A view made again for this fragment starts without the pages and dots of the old one.
		viewLst.clear();
		dotsViewLst.clear();
		dotsContainer = (LinearLayout) view.findViewById(R.id.dotsContainer);
		viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		briefImg = (ImageView) view.findViewById(R.id.briefImg);
		downLaodView = view.findViewById(R.id.downLaodView);
		faceDownloadProgress = (TextProgressBar) view.findViewById(R.id.progress_bar);
		// The progress bar also acts as the download button; its clicks reach onClick through this
		// fragment.
		faceDownloadProgress.setText("点击下载");
		faceDownloadProgress.setOnClickListener(this);
		emojiNameView = (TextView) view.findViewById(R.id.emojiName);
		vipIcon = (ImageView) view.findViewById(R.id.vipIcon);
		// Sets 1 and 2 show their own name and brief image; any other type hides the VIP icon.
		if(emojiType==1){
			emojiNameView.setText(R.string.vip_emoji_name1);
			briefImg.setImageResource(R.drawable.aoaojiao_brief);
		}else if(emojiType==2){
			emojiNameView.setText(R.string.vip_emoji_name2);
			briefImg.setImageResource(R.drawable.xiangjiao_brief);
		}else{
			vipIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Set by initEmoji only when emojiType is 1 or 2, and otherwise stays null; downloadFace uses
	 * it as the key into ZipDownLoadManager.
	 */
	private String url = null;
	/**
	 * Collects one map per face into resIDs, then cuts the list into pages of pagesize. Each page
	 * is a GridView with its own FaceAdapter and a matching dot.
	 */
	private void initEmoji(int colnums,int pagesize,int type,int faceIndex){
		List<Map> resIDs = new ArrayList<Map>();
		int itemSize = 0;
		if(type==0){//自带表情
			Map<String,Integer> face = ExpressionUtil.getFaceMap(faceIndex);
			Map<String, Object> map = null;
			// The built-in "name" is a counter starting at 1 that follows the face map's iteration
			// order.
			int n=1;
			for(Map.Entry<String, Integer> entry : face.entrySet()){
				map = new HashMap<String, Object>();
				map.put("fileName", face.get(entry.getKey()));
				map.put("name", n);
				resIDs.add(map);
				n++;
			}
		}else{//动态表情
			if(emojiType==1){
				url = "http://mbm.oss.aliyuncs.com/emoticon/aoaojian/aoaojian.zip";
			}else if(emojiType==2){
				url = "http://mbm.oss.aliyuncs.com/emoticon/banana/banana.zip";
			}
			// While a download for this set is running, this fragment re-attaches as its callback
			// and shows the current progress. It returns without building pages;
			// handZipDownLaodBack builds them once the download finishes.
			if(ZipDownLoadManager.getInstance().isLoading(url)){//正在下载
				ZipDownloadTask task = ZipDownLoadManager.getInstance().getTask(url);
				task.setCallBack(this);
				downLaodView.setVisibility(View.VISIBLE);
				faceDownloadProgress.setProgress(task.getProgress());
				faceDownloadProgress.setText("下载中...");
				faceDownloadProgress.setClickable(false);
				return;
			}
			// The id string saved for this type selects the cached description, stored under
			// "emoji" plus that string.
			String emojiIDs = SharedPreferencesUtil.getInstance().getStr("dynamicEmojiIDs"+emojiType);
			DynamicEmojiDesc emojiDesc = (DynamicEmojiDesc)CacheService.getInstance().getCacheObj("emoji"+emojiIDs, DynamicEmojiDesc.class);
			if(emojiDesc!=null){
				List<DynamicEmojiDesc.EmojiInfo> dynamicEmojiLst = emojiDesc.list;
				// The set counts as downloaded only when the number of files in the
				// emojiPath/id/thumb folder equals the number of entries in the description.
				int cacheEmojiCount = FileUtil.getFileCount(FileUtil.getEmojiPath()+File.separator+emojiDesc.id+File.separator+emojiDesc.thumb);
				if(dynamicEmojiLst!=null && dynamicEmojiLst.size()>0){
					// A count mismatch means a partial download, so the cached description is
					// deleted and the download button is offered again.
					if(dynamicEmojiLst.size()!=cacheEmojiCount){//未下载完
						downLaodView.setVisibility(View.VISIBLE);
						faceDownloadProgress.setText("点击下载");
						faceDownloadProgress.setClickable(true);
						CacheService.getInstance().deleteJson("emoji"+emojiIDs);
					}else{//已下载
						downLaodView.setVisibility(View.GONE);
						Map<String, Object> map = null;
						for(DynamicEmojiDesc.EmojiInfo emojiInfo : dynamicEmojiLst){
							map = new HashMap<String, Object>();
							// fileName is the local thumbnail path; dynamicEmojiUrl is largeUrlPre
							// plus key plus ".gif", which FaceListener sends.
							map.put("fileName", FileUtil.getEmojiPath()+File.separator+emojiInfo.thumFolder+File.separator+emojiInfo.key);
							map.put("dynamicEmojiUrl",emojiInfo.largeUrlPre+emojiInfo.key+".gif");
							map.put("name", emojiInfo.name);
							resIDs.add(map);
						}
					}
				}else{//未下载
					downLaodView.setVisibility(View.VISIBLE);
				}
			}else{//未下载
				downLaodView.setVisibility(View.VISIBLE);
			}
		}
		itemSize = faceIndex==0 ? (int) (getResources().getDimension(R.dimen.normal_face_width)):(int) (getResources().getDimension(R.dimen.second_face_width));
		int size = resIDs==null? 0:resIDs.size();
		// Rounds up: 31 faces with pagesize 15 gives 31/15.0 = 2.07, so 3 pages. An empty list
		// gives 0 pages, so no grids or dots are added.
		int pageNo = (int) Math.ceil(size / Float.valueOf(pagesize));
		/** 根据表情总数填充视图 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels and are applied only to dots after the first, so the first dot has
		// no left gap.
		params.setMargins(5, 0, 0, 0);
		for (int i = 0; i < pageNo; i++) {
			/** 给视图配置adapter */
			GridView appPage = new GridView(getActivity());
			appPage.setSelector(R.color.transparent);
			appPage.setNumColumns(colnums);//自带表情行列数    动态表情
			// Every FaceAdapter gets the full list plus its page index i and the page size.
			appPage.setAdapter(new FaceAdapter(getActivity(), i,resIDs,pagesize,type,itemSize));
			appPage.setOnItemClickListener(new FaceListener(faceIndex));
			viewLst.add(appPage);
			/** 添加小视图点 **/
			ImageView dotView = new ImageView(getActivity());
			// The first dot starts focused because the pager opens on page 0.
			if (i == 0) {
				dotView.setImageResource(R.drawable.b_page_indicator_focused);
			} else {
				dotView.setImageResource(R.drawable.page_indicator);
				dotView.setLayoutParams(params);
			}
			dotsContainer.addView(dotView);
			dotsViewLst.add(dotView);
		}
		// Tells the pager that viewLst changed, so the new pages are shown.
		adapter.notifyDataSetChanged();
	}

	/** 更新页面指示点 */
	private void setDotsColor(int position) {
		// Highlights the dot at position and resets all others; a position past the end leaves
		// every dot plain.
		int len = dotsViewLst.size();
		for (int i = 0; i < len; i++) {
			if (i == position) {
				dotsViewLst.get(i).setImageResource(
						R.drawable.b_page_indicator_focused);
			} else {
				dotsViewLst.get(i).setImageResource(
						R.drawable.page_indicator);
			}
		}
	}

	/** 表情点击监听 **/
	private class FaceListener implements AdapterView.OnItemClickListener {
		/**
		 * 0 inserts a built-in face into the text field; 1 sends an animated face.
		 */
		int faceIndex = 0;
		public FaceListener(int faceIndex){
			this.faceIndex = faceIndex;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The clicked item is taken as one of the maps built in initEmoji.
			Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			//type: 0 自带表情  1：动态表情
			if(faceIndex==0){
				// For built-in faces, "fileName" holds the drawable resource id, not a path.
				onClick_RandomInsertFace((Integer)map.get("fileName"), message);
			}else if(faceIndex==1){
				// Users who are not VIP get a dialog instead; confirming it opens BuyServiceUi
				// from the parent fragment.
				if(!Utils.isVip(getUser())){
					showInfoDialog("您当前为非VIP，是否购买VIP？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getActivity(),BuyServiceUi.class);
							getParentFragment().startActivity(intent);
							dialog.dismiss();
						}
					}, true, true);
				}else{
					String msg = (String) map.get("dynamicEmojiUrl");
					// The gif url is wrapped as a JSON object with a single "url" field and sent
					// as message type 16.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("url", msg);
					msg = jsonObject.toJSONString();
					if(messageFragment instanceof MessageFragment){
						((MessageFragment)messageFragment).sendTotalMessage(keyID,userType,16,msg,0);
					}else{
						messageFragment.sendTotalMessage(keyID,userType,16,msg,0);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The parent handles the click first; here a click on the progress bar starts the
		// download.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.progress_bar://下载表情
			downloadFace();
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// On a new thread it drops pending progress messages and removes the manager callback
		// registered under 1, the same value passed to ZipDownloadTask in downloadFace. It then
		// clears and releases both page lists.
		new Thread(){
			@Override
			public void run() {
				handler.removeMessages(HANDLER_UPDATE_PROGRESS);
				ZipDownLoadManager.getInstance().removeCallBack(1);
				if(viewLst!=null){
					viewLst.clear();
					viewLst = null;
				}
				if(dotsViewLst!=null){
					dotsViewLst.clear();
					dotsViewLst = null;
				}
				handler.removeMessages(HANDLER_UPDATE_PROGRESS);
			}
		}.start();
	}

	/**下载表情*/
	private void downloadFace(){
		// Reuses the running task for url, or creates and registers a new one. In either case it
		// disables the button and attaches this fragment for progress and completion.
		ZipDownloadTask task = null;
		if(ZipDownLoadManager.getInstance().isLoading(url)){//正在下载
			task = ZipDownLoadManager.getInstance().getTask(url);
		}else{//未下载
			task = new ZipDownloadTask(1,emojiType);
			ZipDownLoadManager.getInstance().addTask(task, url);
		}
		faceDownloadProgress.setText("下载中...");
		faceDownloadProgress.setClickable(false);
		task.setCallBack(this);
	}

	/** emoji insert method **/
	private void onClick_RandomInsertFace(int drawResID,EditText tempEdit) {
		CharSequence face_str = "";
		Map<String,Integer> faceMap = ExpressionUtil.getFaceMap(0);//自带表情map
		for(Map.Entry<String, Integer> entry : faceMap.entrySet()){
			if(entry.getValue()==drawResID){
				face_str = entry.getKey();//表情对应的key值   如：[emo-1]
				break;
			}
		}

		face_str = ExpressionUtil.convetLocalFaceToStr(getActivity(), face_str);
		int index = tempEdit.getSelectionStart();
		Editable etb = tempEdit.getText();
		int length  = etb.length();
		// Only inserts when the current text is at most 240 characters; longer text is left as it
		// is.
		if(length <= 240){
			// With the cursor inside the text, the field is rebuilt as prefix, space, face, space,
			// suffix; with the cursor at the end, the face is simply appended.
			if(index < length){
				CharSequence msg = etb.subSequence(0, length);
				CharSequence msg_prefix = msg.subSequence(0, index);
				CharSequence msg_suffix = msg.subSequence(index, length);
				tempEdit.setText(null);
				tempEdit.append(msg_prefix);
				tempEdit.append(getString(R.string.space));
				tempEdit.append(face_str);
				tempEdit.append(getString(R.string.space));
				tempEdit.append(msg_suffix);
			}else{
				tempEdit.append(getString(R.string.space));
				tempEdit.append(face_str);
				tempEdit.append(getString(R.string.space));
			}
			try{
				// Puts the cursor after the face and its trailing space: for index 3 and a face of
				// length 1 it moves to 6. An out-of-range position is ignored.
				tempEdit.setSelection(face_str.length() + index + 2);
			}catch (Exception ignore) {}
		}
	}
	/**
	 * instantiateItem adds the page view itself and returns it as the key, so isViewFromObject
	 * only has to compare identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewLst.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager_2) container).removeView(viewLst.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager_2) container).addView(viewLst.get(position), 0);
			return viewLst.get(position);
		}
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Keeps the dots in step with the page the user lands on.
	 */
	public void onPageSelected(int arg0) {

		setDotsColor(arg0);
	}

	@Override
	public void handZipDownLaodBack(boolean isSuccess, ZipDownloadTask task) {
		if(isSuccess){
			if(emojiType==0){
				initEmoji(5, 15, 0, 0);
			}else{
				initEmoji(4, 8, 1, 1);
			}
		}else{
			faceDownloadProgress.setText("点击下载");
			faceDownloadProgress.setClickable(true);
			faceDownloadProgress.setProgress(0);
		}
	}

	@Override
	public void updateProgress(int progress) {
		// Packs the progress into arg1 and passes it to handler, which sets it on the bar in
		// handleMessage.
		Message message = new Message();
		message.what = HANDLER_UPDATE_PROGRESS;
		message.arg1 = progress;
		handler.sendMessage(message);
	}
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case HANDLER_UPDATE_PROGRESS:
				faceDownloadProgress.setProgress(msg.arg1);
				break;
			}
		};
	};
}
