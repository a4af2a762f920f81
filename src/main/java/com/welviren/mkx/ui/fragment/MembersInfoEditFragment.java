/*
 * Shows and edits the logged-in user's member profile: the VIP photo, the purpose, transport,
 * education and sports fields, and the VIP service dates. onCreateView fills the views from the
 * stored user through setBaseInfo. If the shared VipInfo config is not cached yet, it keeps the
 * content hidden behind a loading layout until a GET request returns it. Each choice in a list
 * dialog posts the whole profile as a query string, and handleNetWorkData saves the new UserInfo
 * into the application's user only when the server returns code 0. Photo changes go through image
 * picking, cropping, an S3 upload and a server request; a request for a fresh user follows when
 * ShowImgUi reports a deletion.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserInfo;
import com.welviren.mkx.model.UserPhotoInfo;
import com.welviren.mkx.model.VipInfo;
import com.welviren.mkx.ui.activity.AddTransportationUi;
import com.welviren.mkx.ui.activity.BuyServiceIntroduceUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * 会员信息编辑
 * 
 */
public class MembersInfoEditFragment extends BaseFragment {

	/**
	 * Request flags passed to addAsyncTack and matched again in handleNetWorkData to tell which
	 * response has arrived.
	 */
	private static final int REQUEST_UPDATE_VIP_INFO = 1;
	private static final int REQUEST_ADDPHOTO = 0;
	private static final int REQUEST_FLAG_GET_USER = 2;
	private static final int REQUEST_CODE_TRANSPORT = 3;
	private static final int REQUEST_GET_VIP_INFO = 4;

	/**
	 * Used as the request code for ShowImgUi, so onActivityResult can tell that a photo may have
	 * been deleted.
	 */
	private static final int RESULT_DEL_IMG = 10;

	/**
	 * Static, so one fetched config serves every later instance for the life of the process, and
	 * only the first instance shows the loading layout.
	 */
	private static VipInfo vipConfig = null;

	private ImageView cameraIcon;
	private ImageView modifyPhoto;
	private ImageView photoIv;
	private ImageView checkingTag;
	private TextView nameTv;
	private TextView vipTypeTv;
	private View purposeLayout;
	private TextView purposeTv;
	private View transportLayout;
	private TextView transportTitle;
	private ImageView transportIv;
	private RelativeLayout eduLayout;
	private TextView eduTv;
	private RelativeLayout sportsLayout;
	private TextView sportsTv;
	// 当前登录用户VIP信息显示
	private LinearLayout vip2Layout;
	private TextView vip2DetailView;
	private ImageView vip2View;
	private TextView vip2NameView;
	private TextView vip2StartView;
	private TextView vip2EndView;
	private TextView vip2BtnView;

	private ProgressDialog progressDialog;
	private ScrollView membersScrollView;
	private LinearLayout loadingLayout;

	/**
	 * Fixed choices for the education dialog; the purpose and sports choices come from vipConfig
	 * instead.
	 */
	private String[] eduStr = { "博士", "硕士", "本科", "大专", "自学成才" };
	/**
	 * Server file name of the VIP photo, reloaded by setBaseInfo; null or empty means no photo.
	 */
	private String photoImg;
	/**
	 * Name after the first '/' of the uploaded S3 key, kept until the add-photo request succeeds
	 * and then saved as the user's vipImg.
	 */
	private String uploadFileName;
	/**
	 * The profile sent by the last update request; it replaces the stored user's info only when
	 * that request succeeds.
	 */
	private UserInfo userInfo;
	private boolean isChanged = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.members_info_edit_fragment_ui,
				container, false);
		// Views must be bound before setBaseInfo, which writes into them and may start the config
		// request.
		initView(view);
		setBaseInfo(getUser());
		return view;
	}

	private void initView(View view) {
		initTitleBar(R.string.setting_members_info_edit_title, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		membersScrollView = (ScrollView) view
				.findViewById(R.id.mbmbers_scrollview);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		vip2Layout = (LinearLayout) view.findViewById(R.id.vip2Layout);
		vip2DetailView = (TextView) view.findViewById(R.id.vip2BtnDetail);
		vip2View = (ImageView) view.findViewById(R.id.vip2Image);
		vip2NameView = (TextView) view.findViewById(R.id.vipName2);
		vip2StartView = (TextView) view.findViewById(R.id.startTime2View);
		vip2EndView = (TextView) view.findViewById(R.id.endTime2View);
		vip2BtnView = (TextView) view.findViewById(R.id.vip2Btn);
		cameraIcon = (ImageView) view.findViewById(R.id.cameraIcon);
		modifyPhoto = (ImageView) view.findViewById(R.id.modifyPhoto);
		photoIv = (ImageView) view.findViewById(R.id.photoIv);
		checkingTag = (ImageView) view.findViewById(R.id.checkingTag);
		nameTv = (TextView) view.findViewById(R.id.name);
		vipTypeTv = (TextView) view.findViewById(R.id.vipType);
		purposeTv = (TextView) view.findViewById(R.id.purposeTv);
		purposeLayout = view.findViewById(R.id.purposeLayout);
		transportLayout = view.findViewById(R.id.transportLayout);
		transportTitle = (TextView) view.findViewById(R.id.transportTitle);
		transportIv = (ImageView) view.findViewById(R.id.transportTv);
		eduLayout = (RelativeLayout) view.findViewById(R.id.eduLayout);
		eduTv = (TextView) view.findViewById(R.id.eduTv);
		sportsLayout = (RelativeLayout) view.findViewById(R.id.sportsLayout);
		sportsTv = (TextView) view.findViewById(R.id.sportsTv);
		line1 = view.findViewById(R.id.line1);

		vip2BtnView.setOnClickListener(this);
		vip2DetailView.setOnClickListener(this);
		cameraIcon.setOnClickListener(this);
		modifyPhoto.setOnClickListener(this);
		photoIv.setOnClickListener(this);
		purposeLayout.setOnClickListener(this);
		transportLayout.setOnClickListener(this);
		eduLayout.setOnClickListener(this);
		sportsLayout.setOnClickListener(this);
	}

	/**
	 * Bound in initView and hidden in setBaseInfo when the transport row is removed.
	 */
	private View line1;

	/**
	 * Fills every view from the given user and decides whether the config still has to be loaded.
	 * It is called on creation, after a photo deletion, and with the refreshed user from the
	 * server.
	 */
	private void setBaseInfo(User user) {
		photoImg = null;
		if (user.getUserPhoto() != null) {
			photoImg = user.getUserPhoto().getVipImg();
		}
		if (StringUtil.isEmptyString(photoImg)) {
			cameraIcon.setVisibility(View.VISIBLE);
			modifyPhoto.setVisibility(View.GONE);
			photoIv.setVisibility(View.GONE);
		} else {
			cameraIcon.setVisibility(View.GONE);
			modifyPhoto.setVisibility(View.VISIBLE);
			photoIv.setVisibility(View.VISIBLE);
			loadPhoto(photoImg, photoIv, user.getUserID());
		}
		// A vipImgState of 1 shows the checking tag; handleNetWorkData sets this state after a new
		// photo is accepted.
		if (user.getUserPhoto() != null
				&& user.getUserPhoto().getVipImgState() == 1) {
			checkingTag.setVisibility(View.VISIBLE);
		} else {
			checkingTag.setVisibility(View.GONE);
		}

		titleView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(),
				user.getUname()));
		vipTypeTv.setText(getString(R.string.vip_type2));

		// 女性用户隐藏交通工具
		if (user != null && user.getSex() == 2) {
			// Hides the parent of the transport title and restyles the purpose row. It gets 10dp
			// side margins, 10dp horizontal and 15dp vertical padding and the top-item background,
			// so it stands as the first item of the list.
			View transportLayout = (View) transportTitle.getParent();
			line1.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) purposeLayout
					.getLayoutParams();
			params.leftMargin = Utils.dip2px(10);
			params.rightMargin = Utils.dip2px(10);
			if (transportLayout != null) {
				transportLayout.setVisibility(View.GONE);
				purposeLayout.setLayoutParams(params);
				purposeLayout.setBackgroundResource(R.drawable.account_list_top_selector);
				purposeLayout.setPadding(Utils.dip2px(10), Utils.dip2px(15),
						Utils.dip2px(10), Utils.dip2px(15));
			}
		} else {
			transportTitle.setText(getString(R.string.bus_desc));
			if (user.getUserInfo() != null) {
				String logName = user.getUserInfo().getCar();
				// A logo is shown only for a non-empty value that is not the literal text "null"
				// and that has an entry in logoIconMap; the first resource in the mapped array is
				// used.
				if (!StringUtil.isEmptyString(logName)
						&& !"null".equals(logName)
						&& ImageMappingTable.logoIconMap.get(logName) != null) {
					transportIv.setImageResource(ImageMappingTable.logoIconMap
							.get(logName)[0]);
					// Seeds selectName so that later updates of other fields re-send the current
					// car instead of an empty one.
					selectName = logName;
				}
			}
		}

		// A field is only written when the stored value is non-empty; otherwise the view keeps the
		// text it already has.
		if (user != null && user.getUserInfo() != null
				&& user.getUserInfo().getPurpose() != null
				&& user.getUserInfo().getPurpose().length() > 0) {
			purposeTv.setText(user.getUserInfo().getPurpose());
		}

		if (user != null && user.getUserInfo() != null
				&& user.getUserInfo().getEdu() != null
				&& user.getUserInfo().getEdu().length() > 0) {
			eduTv.setText(user.getUserInfo().getEdu());
		}

		if (user != null && user.getUserInfo() != null
				&& user.getUserInfo().getSports() != null
				&& user.getUserInfo().getSports().length() > 0) {
			sportsTv.setText(user.getUserInfo().getSports());
		}

		// VIP用户
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Start and end times are epoch milliseconds formatted as yyyy-MM-dd.
		if (Utils.isVip(user)) {
			long vip_2StartTime = user.getVip().getVipStartTime();
			long vip_2EndTime = user.getVip().getVipEndTime();
			vip2Layout.setVisibility(View.VISIBLE);
			vip2Layout.setBackgroundResource(R.drawable.mbm_single_edittext_bg);
			vip2NameView.setText(getString(R.string.vip_type2));
			vip2StartView.setText(sdf.format(new Date(vip_2StartTime)));
			vip2EndView.setText(sdf.format(new Date(vip_2EndTime)));
			// An end time equal to or before the start, for example both 0, switches to the
			// alternate VIP image.
			if (vip_2EndTime - vip_2StartTime <= 0) {
				vip2View.setImageResource(R.drawable.mbm_vip2_2);
			}
		}

		// While vipConfig is null the content stays hidden; the success branch of
		// handleNetWorkData reveals it, and the failure branch offers a retry.
		if (vipConfig == null) {
			loadingLayout.setVisibility(View.VISIBLE);
			membersScrollView.setVisibility(View.GONE);
			getVipConfig();
		} else {
			loadingLayout.setVisibility(View.GONE);
			membersScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the photo views from the stored user. It runs after an upload fails and replaces
	 * the cropped preview that was shown before the upload.
	 */
	private void resetPhotoView() {
		User user = getUser();
		String vipImg = null;
		UserPhotoInfo userPhotoInfo = user.getUserPhoto();
		if (userPhotoInfo != null) {
			vipImg = userPhotoInfo.getVipImg();
		}
		if (vipImg != null && !vipImg.equals("")) {
			cameraIcon.setVisibility(View.GONE);
			modifyPhoto.setVisibility(View.VISIBLE);
			photoIv.setVisibility(View.VISIBLE);
			loadPhoto(vipImg, photoIv, user.getUserID());

			if (userPhotoInfo.getVipImgState() == 1) {
				checkingTag.setVisibility(View.VISIBLE);
			} else {
				checkingTag.setVisibility(View.GONE);
			}
		} else {
			cameraIcon.setVisibility(View.VISIBLE);
			modifyPhoto.setVisibility(View.GONE);
			photoIv.setVisibility(View.GONE);
		}
	}

	/**
	 * The response arrives in handleNetWorkData under REQUEST_GET_VIP_INFO and is read from its
	 * "vipcfg" field.
	 */
	private void getVipConfig() {
		String url = Url.getUri(Url.GET_VIP_CONFIG_URI);
		addAsyncTack(REQUEST_GET_VIP_INFO, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * The user id fills the format placeholder of USERINFO_URI; the reply is handled under
	 * REQUEST_FLAG_GET_USER.
	 */
	private void getUserInfo(int userID) {
		String url = Url.getUri(Url.USERINFO_URI);
		url = String.format(url, userID);
		addAsyncTack(REQUEST_FLAG_GET_USER, url, RestfulHelper.RequestMethod.GET);
	}

	/**
	 * The image key is the user id, the file separator and the file name, for example "42/x.jpg".
	 * The current user's sex is also passed to loadHeadImage.
	 */
	private void loadPhoto(String photoImg, ImageView view, int userID) {
		loadHeadImage(
				userID + File.separator + photoImg,
				view, getUser().getSex());
	}

	/**
	 * Uploads the cropped file to S3 and, when that succeeds, registers the new name with the
	 * server through ADD_VIP_PHOTO_URI. Either way, the progress dialog started in
	 * onActivityResult is closed in the callback.
	 */
	private void uploadPhoto(String filePath) {
		FileUploadTask fileUploadTask = new FileUploadTask(
				new FileUploadTask.FileUploadCb() {

					@Override
					public void execFileUploadCb(boolean result,
							String exceptionMsg, String fileName) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog.cancel();
							progressDialog = null;
						}
						if (result) {
							// The returned key looks like "userID/bucket_hash.jpg"; only the part
							// after the first '/' is sent to the server and kept in
							// uploadFileName. A key without '/' is treated as a failed upload.
							int index = fileName.indexOf("/");
							if (-1 != index) {
								String imgFileName = fileName
										.substring(index + 1);
								uploadFileName = imgFileName;
								LogUtil.log(LogUtil.LOG_ENUM.INFO, "头像上传到S3成功");
								String urlString = Url
										.getUri(Url.ADD_VIP_PHOTO_URI);
								urlString = String.format(urlString,
										imgFileName);
								addAsyncTack(REQUEST_ADDPHOTO, urlString,
										RestfulHelper.RequestMethod.GET);
							} else {
								LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
								resetPhotoView();
								showInfoDialog("照片上传失败");
							}
						} else {
							LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
							resetPhotoView();
							showInfoDialog(getString(R.string.apply_desc5));
						}
					}

					@Override
					public void publishProgress(long cur, long total) {

					}
				});

		// Destination key: user id, '/', the S3 bucket name, '_', the absolute value of a random
		// UUID hash, and ".jpg".
		String dstPhotoName = getUser().getUserID()
				+ "/"
				+ MbmApplication.getInstance().getS3BucketName() + "_"
				+ Math.abs(UUID.randomUUID().hashCode()) + ".jpg";
		fileUploadTask.runTask(filePath, dstPhotoName);
	}

	@Override
	public void onLeftButtonClick() {
		// Always reports RESULT_OK to the caller when the back button of the title bar is used.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.photoIv:
			// 展示头像
			User user = getUser();
			String vipImg = "";
			UserPhotoInfo userPhotoInfo = user.getUserPhoto();
			if(userPhotoInfo != null){
				vipImg = userPhotoInfo.getVipImg();
			}
			// ShowImgUi receives a one-item list with the key "userID/vipImg", the user's isShare
			// setting (0 when there is no config), loginUser 0 and isVipImg true.
			Intent intent = new Intent(getActivity(), ShowImgUi.class);
			int isShare = 0;
			if(user.getConfig() != null){
				isShare = user.getConfig().getIsShare();
			}
			ArrayList<String> list = new ArrayList<String>();
			list.add(user.getUserID()+"/"+vipImg);
			intent.putExtra("fileNameList", list);
			intent.putExtra("isShare", isShare);
			intent.putExtra("loginUser", 0);
			intent.putExtra("isVipImg", true);
			startActivityForResult(intent, RESULT_DEL_IMG);
			break;
		case R.id.cameraIcon:
		case R.id.modifyPhoto:
			// 上传头像
			ImgUploadUtil.showImgSourceMemberDialog(this);
			break;
		case R.id.transportLayout:
			// 交通工具
			Intent intent_trans = new Intent(getActivity(),
					AddTransportationUi.class);
			startActivityForResult(intent_trans, REQUEST_CODE_TRANSPORT);
			break;
		case R.id.purposeLayout:
			// 交友目的
			if (vipConfig != null) {
				showTextClickDialog(vipConfig.getPurpose(), purposeTv);
			}
			break;
		case R.id.eduLayout:
			// 文化程度
			showTextClickDialog(eduStr, eduTv);
			break;
		case R.id.sportsLayout:
			// 运动编辑
			if (vipConfig != null) {
				showTextClickDialog(vipConfig.getSports(), sportsTv);
			}
			break;
		case R.id.vip2BtnDetail:
			// VIP服务介绍
			Intent intent3 = new Intent(getActivity(),
					BuyServiceIntroduceUi.class);
			startActivity(intent3);
			break;
		case R.id.vip2Btn:
			// 申请VIP2服务
			Intent intent2 = new Intent(getActivity(), BuyServiceUi.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * Car id sent with every profile update. It is static, so onDestroyView clears it so that a
	 * new instance does not inherit an old choice.
	 */
	private static String selectName = "";

	/**
	 * A tap on an item writes it into the target view and posts the update at once; touching
	 * outside closes the dialog without any change.
	 */
	private void showTextClickDialog(final String[] items, final TextView view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog = builder
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						view.setText(items[which]);
						isChanged = true;
						updateUserInfo();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Builds a UserInfo from the current texts and selectName. The userInfo field keeps it for
	 * handleNetWorkData. Any exception is printed and the update is dropped.
	 */
	private void updateUserInfo() {
		try {
			userInfo = new UserInfo();
			userInfo.setCar(selectName);
			userInfo.setPurpose(purposeTv.getText().toString());
			userInfo.setEdu(eduTv.getText().toString());
			userInfo.setSports(sportsTv.getText().toString());
			StringBuilder url = new StringBuilder();
			// The values travel as a query string on the POST URL.
			url.append(Url.getUri(Url.UPDATE_VIP_INFO_URI)).append(updateStr());
			addAsyncTack(REQUEST_UPDATE_VIP_INFO, url.toString(),
					RestfulHelper.RequestMethod.POST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example result: "?car=X&edu=本科&purpose=P&sports=S". The values are appended as they are,
	 * without encoding.
	 */
	private String updateStr() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("?car=" + selectName);
		buffer.append("&edu=" + eduTv.getText().toString());
		buffer.append("&purpose=" + purposeTv.getText().toString());
		buffer.append("&sports=" + sportsTv.getText().toString());
		return buffer.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("test", "onActivityResult");

		// Only results that are not cancelled are handled here; cancelled results are checked for
		// an "error" extra below.
		if (resultCode != Activity.RESULT_CANCELED) {
			if (requestCode == RESULT_DEL_IMG) {
				// 是否删除了照片
				String delFileName = data.getStringExtra("delFileName");
				if (!StringUtil.isEmptyString(delFileName)) {
					final User user = getUser();
					UserPhotoInfo userPhotoInfo = user.getUserPhoto();
					if (userPhotoInfo != null) {
						userPhotoInfo.setVipImg("");
						userPhotoInfo.setVipImgState(0);
						user.setUserPhoto(userPhotoInfo);
					}
					MbmApplication.getInstance().setUser(user, null);
					setBaseInfo(user);

					// Fetches the user again so that the stored copy matches the server after the
					// deletion.
					getUserInfo(getUser().getUserID());
				}
				return;
			}
			switch (requestCode) {
			// Both these results lead to cropping through ImgUploadUtil with a different flag; the
			// 100 case first records the returned URI when there is one.
			case 101:
				ImgUploadUtil.showCropImage(this, true);
				break;
			case 100:
				if (data != null && data.getData() != null) {
					ImgUploadUtil.setCamaraUri(data.getData());
				}
				ImgUploadUtil.showCropImage(this, false);
				break;
			case REQUEST_CODE_TRANSPORT:
				try {
					// A car id is accepted only when logoIconMap knows it. It then updates the
					// icon and selectName and posts the profile.
					String car_id = data.getStringExtra("car_id");
					if (!StringUtil.isEmptyString(car_id)
							&& null != ImageMappingTable.logoIconMap
									.get(car_id)) {
						selectName = car_id;
						transportIv
								.setImageResource(ImageMappingTable.logoIconMap
										.get(car_id)[0]);
						isChanged = true;
						updateUserInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 102:
				// 显示裁剪后的照片并上传
				try {
					// The crop output is read from the last URI that ImgUploadUtil recorded. The
					// stream is closed even when decoding throws.
					Uri uri = ImgUploadUtil.getLastCamaraUri();
					InputStream in = getActivity().getContentResolver()
							.openInputStream(uri);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					// A null bitmap leaves the views unchanged, but the upload of the file still
					// goes ahead.
					if (bitmap != null) {
						cameraIcon.setVisibility(View.GONE);
						modifyPhoto.setVisibility(View.VISIBLE);
						photoIv.setVisibility(View.VISIBLE);
						checkingTag.setVisibility(View.GONE);
						photoIv.setImageBitmap(bitmap);
					}

					// The dialog is cancelable and is closed by the upload callback or by
					// handleNetWorkData.
					progressDialog = ProgressDialog.show(getActivity(), "",
							"上传中，请稍候...");
					progressDialog.setCancelable(true);
					// Any failure in this block closes the dialog, restores the stored photo and
					// shows the failure message.
					uploadPhoto(uri.getPath());
				} catch (Exception e) {
					e.printStackTrace();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					resetPhotoView();
					showInfoDialog(getString(R.string.apply_desc5));
				}
				break;
			default:
				break;
			}
		} else {
			// Shows an "error" extra from a cancelled result, if there is one.
			if (data != null) {
				String errorString = data.getStringExtra("error");
				if (!StringUtil.isEmptyString(errorString)) {
					showInfoDialog(errorString);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the shared car id when the view is destroyed.
		selectName = "";
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// Empty responses and responses that arrive after the fragment is detached are ignored.
		if (StringUtil.isEmptyString(result) || getActivity() == null) {
			return;
		}

		// Any response with a body closes the photo progress dialog, whatever the request.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
			progressDialog = null;
		}

		int resultCode = JsonUtil.getCode(result);
		User user = getUser();
		// JsonUtil.getCode returning 0 is the only success case; every other code falls to the
		// failure branch.
		if (resultCode == 0) {
			// 上传成功
			if (requestFlag == REQUEST_ADDPHOTO) {
				UserPhotoInfo userPhotoInfo = user.getUserPhoto();
				if (userPhotoInfo == null) {
					userPhotoInfo = new UserPhotoInfo();
				}
				userPhotoInfo.setVipImg(uploadFileName);
				// State 1 marks the new photo as being checked and shows the checking tag, as
				// setBaseInfo does.
				userPhotoInfo.setVipImgState(1);
				user.setUserPhoto(userPhotoInfo);
				checkingTag.setVisibility(View.VISIBLE);
				MbmApplication.getInstance().setUser(user, null);
			} else if (requestFlag == REQUEST_GET_VIP_INFO) {
				// The config is kept only if the "vipcfg" field parses into VipInfo; otherwise the
				// content stays hidden.
				String dataString = JsonUtil.getString(result, "vipcfg");
				Object resultObject = JsonUtil.json2bean(dataString,
						VipInfo.class);
				if (resultObject != null) {
					vipConfig = (VipInfo) resultObject;
					loadingLayout.setVisibility(View.GONE);
					membersScrollView.setVisibility(View.VISIBLE);
				}
			} else if (requestFlag == REQUEST_UPDATE_VIP_INFO) {
				// 更新会员信息成功
				if (userInfo != null) {
					// Stores the profile sent by the latest update request as the user's info and
					// saves it in the application.
					user.setUserInfo(userInfo);
					MbmApplication.getInstance().setUser(user, null);
				}
			} else if (requestFlag == REQUEST_FLAG_GET_USER) {
				// 获取用户信息
				String dataString = JsonUtil.getString(result, "user");
				Object resultObject = JsonUtil.json2bean(dataString,
						User.class);
				// The parsed user refills the views and is saved together with its raw JSON.
				user = (User) resultObject;
				setBaseInfo(user);
				MbmApplication.getInstance().setUser(user, dataString);
			}
		} else {
			// 用户上传头像失败
			if (requestFlag == REQUEST_ADDPHOTO) {
				resetPhotoView();
				showInfoDialog(getString(R.string.apply_desc5));
			} else if (requestFlag == REQUEST_GET_VIP_INFO) {
				loadingLayout.setVisibility(View.GONE);
				// The first listener shows the loading layout again and requests the config again;
				// the second finishes the host activity.
				showInfoDialog("", "VIP信息获取失败，是否重试?", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingLayout.setVisibility(View.VISIBLE);
						getVipConfig();
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				}, null, null, false);
			}
		}
	}

}
