package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.R;
import com.welviren.mkx.dao.UserDao;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.FileDownLoadTask;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.LiveRoomInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.ui.fragment.LiveChatFragment;
import com.welviren.mkx.ui.view.MyMediaPlayer;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * One list of a live room: the owner's messages (top) or the viewers' (bottom). Text and voice,
 * pictures, videos and gifts each have their row. Live bodies are JSON: text {"msg"}, voice
 * {"voice"}, picture {"img", "currency", "isBuy", "id"}, video {"img", "video", ...}; a gift is
 * "text@@giftID". The fragment's handler gets 1 to upload a failed file again, 20 to buy a paid
 * file and 23 to look at a picture or video.
 */
public class LiveChatAdapter extends BaseAdapter {

	private Context context;
	private List<MessageInfo> listMsg;
	private Handler handler;
	private LiveChatFragment fragment;
	private LiveRoomInfo roomInfo;
	private boolean isTop;
	private LayoutInflater inflater;

	public LiveChatAdapter(Context context, List<MessageInfo> listMsg, Handler handler,
			LiveChatFragment fragment, LiveRoomInfo roomInfo, boolean isTop) {
		this.context = context;
		this.listMsg = listMsg;
		this.handler = handler;
		this.fragment = fragment;
		this.roomInfo = roomInfo;
		this.isTop = isTop;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return listMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Incoming messages carry the sender in toUserId; outgoing ones are the logged-in user's. Null
	 * when the sender is not stored.
	 */
	public User getUser(MessageInfo msg) {
		if ("IN".equals(msg.getFrom())) {
			return UserDao.getInstance().getUserByUserID(getSenderID(msg));
		}
		return MbmApplication.getInstance().getUser_2();
	}

	private int getSenderID(MessageInfo msg) {
		if ("IN".equals(msg.getFrom())) {
			try {
				return Integer.parseInt(msg.getToUserId());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return MbmApplication.getInstance().getUser_2().getUserID();
	}

	/**
	 * The body as JSON, or null when it is not.
	 */
	private JSONObject getJson(MessageInfo msg) {
		try {
			return JSON.parseObject(msg.getMsg());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only an incoming file with a price can be unbought; everything else counts as bought.
	 */
	public boolean isBuy(MessageInfo msg) {
		JSONObject json = getJson(msg);
		if (!"IN".equals(msg.getFrom()) || json == null || json.getIntValue("currency") <= 0) {
			return true;
		}
		return json.getBooleanValue("isBuy");
	}

	/**
	 * Hands the picture or video to the fragment (handler 23), which opens the viewer.
	 */
	public void lookImgOrVideo(MessageInfo msg, User user, int index) {
		JSONObject json = getJson(msg);
		if (json == null) {
			return;
		}
		int fileUserID = user != null ? user.getUserID() : getSenderID(msg);
		Bundle bundle = new Bundle();
		bundle.putString("videoUrl", json.getString("video"));
		bundle.putInt("isBurn", msg.getIsBurn());
		bundle.putLong("msgID", msg.getId());
		bundle.putInt("userID", fileUserID);
		bundle.putInt("fromUserID", fileUserID);
		bundle.putInt("index", index);
		bundle.putString("imgName", json.getString("img"));
		Message message = handler.obtainMessage(Constant.ChatWhat.MSG_LOOK_LIVE_IMG_OR_VIDEO);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * Sets the send state of every message whose file is fileName, then redraws.
	 */
	public void updateFileState(String fileName, int fileState) {
		if (StringUtil.isEmptyString(fileName)) {
			return;
		}
		for (MessageInfo msg : listMsg) {
			JSONObject json = getJson(msg);
			if (fileName.equals(msg.getMsg()) || json != null && (fileName.equals(json.getString("img"))
					|| fileName.equals(json.getString("voice")) || fileName.equals(json.getString("video")))) {
				msg.setSendFileState(fileState);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageInfo msg = listMsg.get(position);
		View view;
		switch (msg.getMsgType()) {
		case 2:
			view = getFileView(R.layout.live_img_msg_item, msg, position);
			break;
		case 12:
			view = getFileView(R.layout.live_video_msg_item, msg, position);
			break;
		case 11:
			view = getGiftView(msg);
			break;
		default:
			view = getTextView(msg);
			break;
		}
		User user = getUser(msg);
		TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
		ImageView headImageView = (ImageView) view.findViewById(R.id.headImageView);
		// The owner's list is the room's own voice, so only viewers are named.
		if (isTop) {
			nameTextView.setVisibility(View.GONE);
		} else {
			nameTextView.setVisibility(View.VISIBLE);
			nameTextView.setText(user != null ? user.getUname() : String.valueOf(getSenderID(msg)));
		}
		if (user != null) {
			BaseFragment.loadHeadImage(user.getUserID() + File.separator + user.getImg(), headImageView,
					user.getSex());
		} else if (isTop) {
			// The top list is the owner's, whom the room itself describes.
			BaseFragment.loadHeadImage(roomInfo.studioOwner + File.separator + roomInfo.getImg(), headImageView,
					roomInfo.getSex());
		} else {
			BaseFragment.loadHeadImage("", headImageView, 0);
		}
		return view;
	}

	/**
	 * Text, and voice, which plays on a tap once its file is here.
	 */
	private View getTextView(final MessageInfo msg) {
		View view = inflater.inflate(R.layout.live_text_msg_item, null);
		TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
		JSONObject json = getJson(msg);
		if (msg.getMsgType() == 3 && json != null) {
			final String voice = json.getString("voice");
			contentTextView.setText("[语音]");
			contentTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVoice(voice);
				}
			});
		} else if (json != null && json.containsKey("msg")) {
			contentTextView.setText(json.getString("msg"));
		} else {
			contentTextView.setText(msg.getMsg());
		}
		return view;
	}

	/**
	 * A voice file is fetched once and then played.
	 */
	private void playVoice(String voice) {
		final File file = FileUtil.getNormalDownloadPath(voice);
		if (file.exists()) {
			MyMediaPlayer.getInstence().startVoice(file.getAbsolutePath());
		} else {
			new FileDownLoadTask(new FileDownLoadTask.VideoDownloadCb() {
				@Override
				public void handleVideoDownload(boolean result, String errStr, String fileName, String videoPath) {
					if (result) {
						MyMediaPlayer.getInstence().startVoice(file.getAbsolutePath());
					}
				}
			}).execute(voice, file.getAbsolutePath());
		}
	}

	/**
	 * A picture or a video: its picture, the price while unbought, and the upload state of an
	 * outgoing one. A tap buys an unbought file, resends a failed one, or opens it.
	 */
	private View getFileView(int layout, final MessageInfo msg, final int position) {
		View view = inflater.inflate(layout, null);
		ImageView picImage = (ImageView) view.findViewById(R.id.picImage);
		TextView costTxt = (TextView) view.findViewById(R.id.costTxt);
		View progressBar = view.findViewById(R.id.progressBar);
		View sendPicError = view.findViewById(R.id.sendPicError);
		final JSONObject json = getJson(msg);
		if (json == null) {
			return view;
		}
		final boolean isOut = !"IN".equals(msg.getFrom());
		final int currency = json.getIntValue("currency");
		String img = json.getString("img");
		// A video's picture is named inside its sender's folder.
		if (msg.getMsgType() == 12 && !StringUtil.isEmptyString(img) && img.indexOf("/") < 0) {
			img = getSenderID(msg) + "/" + img;
		}
		BaseFragment.loadImage(img, picImage);
		if (currency > 0 && !isBuy(msg)) {
			costTxt.setVisibility(View.VISIBLE);
			costTxt.setText(String.format(context.getString(R.string.self_show_currency), currency));
		} else {
			costTxt.setVisibility(View.GONE);
		}
		progressBar.setVisibility(isOut && msg.getSendFileState() == 0 ? View.VISIBLE : View.GONE);
		sendPicError.setVisibility(isOut && msg.getSendFileState() == 2 ? View.VISIBLE : View.GONE);
		sendPicError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("messageInfo", msg);
				Message message = handler.obtainMessage(Constant.ChatWhat.UPLOAD_FILE);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		});
		picImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isBuy(msg)) {
					confirmBuy(msg, json.getString("id"), currency);
				} else {
					lookImgOrVideo(msg, getUser(msg), position);
				}
			}
		});
		return view;
	}

	/**
	 * With enough currency the fragment buys it (handler 20); otherwise it offers the recharge
	 * screen.
	 */
	private void confirmBuy(final MessageInfo msg, final String id, final int currency) {
		fragment.showInfoDialog(String.format(context.getString(R.string.self_show_currency_tips), currency),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UserVipInfo vipInfo = fragment.getUser().getVip();
						int myCurrency = vipInfo == null ? 0 : vipInfo.getCurrency();
						if (currency > myCurrency) {
							context.startActivity(new Intent(context, TicketUi.class));
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("id", id);
							bundle.putParcelable("msgInfo", msg);
							Message message = handler.obtainMessage(Constant.ChatWhat.BUY_SELF_SHOW);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}
				}, true, true);
	}

	/**
	 * "text@@giftID": the text with the gift's picture and name.
	 */
	private View getGiftView(MessageInfo msg) {
		View view = inflater.inflate(R.layout.live_gift_msg_item, null);
		TextView giftContentTextView = (TextView) view.findViewById(R.id.giftContentTextView);
		ImageView giftIcon = (ImageView) view.findViewById(R.id.giftIcon);
		TextView giftNameTextView = (TextView) view.findViewById(R.id.giftNameTextView);
		String[] parts = msg.getMsg() == null ? new String[0] : msg.getMsg().split("@@");
		if (parts.length > 0) {
			giftContentTextView.setText(parts[0]);
		}
		if (parts.length > 1) {
			try {
				GiftInfo giftInfo = LoginRegResponseUtil.getInstance().getGiftInfo(Integer.parseInt(parts[1]));
				if (giftInfo != null) {
					giftNameTextView.setText(giftInfo.getName());
					BaseFragment.loadImage(LoginRegResponseUtil.getInstance().getGiftImgUrl(giftInfo), giftIcon);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return view;
	}
}
