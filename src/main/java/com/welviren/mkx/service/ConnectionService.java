/*
 * Runs as an unbound Android service that hosts the UCS call SDK. onCreate adds this object as the
 * connection and call-state listener, starts SDK init and registers a broadcast receiver for the
 * login, dial, start-time and init-success actions. A login broadcast starts a connection on a
 * background thread, using either client credentials or a token, and a dial broadcast picks a call
 * type. SDK callbacks are turned into app broadcasts for status, dial state, hang-up, answer,
 * network and login result. An incoming call starts a POST lookup of the caller through
 * MbmAsyncTask, and its callback fills the caller fields and opens CheckBalanceUi with the fee.
 */
package com.welviren.mkx.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import com.welviren.mkx.Manifest;
import com.welviren.mkx.http.AsyncTask;
import com.welviren.mkx.http.MbmAsyncTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.ucs.UIDfineAction;
import com.welviren.mkx.ui.activity.CheckBalanceUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;
import com.reason.UcsReason;
import com.yzx.api.CallType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzx.api.UCSService;
import com.yzx.listenerInterface.CallStateListener;
import com.yzx.listenerInterface.ConnectionListener;
import com.yzx.listenerInterface.MessageListener;
import com.yzx.tcp.packet.UcsMessage;
import com.yzx.tcp.packet.UcsStatus;
import com.yzx.tools.CustomLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class ConnectionService extends Service implements ConnectionListener, CallStateListener, MessageListener ,MbmAsyncTask.MbmAsyncTaskCb {
	/**
	 * Static map from UID to the latest UcsStatus reported in onUserState. A later report for the
	 * same UID overwrites the earlier one, and onCreate empties the map.
	 */
	public static HashMap<String, UcsStatus> mapstatus = new HashMap<String, UcsStatus>();
	/**
	 * These hold the credentials from the last login broadcast. The token login path sets all four
	 * to null.
	 */
	private String cliend_id;
	private String cliend_pwd;
	private String sid;
	private String sid_pwd;
	private String Tag = "yunzhixun";
	private String key;
	/**
	 * First set to the caller's ID in onIncomingCall, then overwritten with userID from the lookup
	 * response before goToChat sends it.
	 */
	private String Uid;//来电主叫号码
    /**
     * goToChat compares it as a string: "0" opens voice, "2" returns without opening anything, and
     * any other value opens video.
     */
    private String callType;//call_type呼入类型:0语音；1视频；2回呼
    /**
     * Read from quLiaoCost in the lookup response and sent to CheckBalanceUi as either voiceValue
     * or videoValue, depending on callType.
     */
    private int wonderfulChatFee;//语音聊天费率
    /**
     * Img and uname are the caller's image and name, taken from the userInfo object of the lookup
     * response.
     */
    private String Img;		
    private String uname;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// The map is static, so statuses from an earlier instance in the same process are dropped
		// here.
		mapstatus.clear();
		initUcsListener();
		initBroadcastReceiver();
	}
	/**
	 * Compares the intent action with each known action in turn; an action that matches no branch
	 * is ignored.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(UIDfineAction.ACTION_LOGIN)) {
				UCSCall.hangUp("");
				// If both client extras are present, this is a credential login. Otherwise an
				// intent that has only sid_pwd is treated as a token login.
				if (intent.hasExtra("cliend_id")
						&& intent.hasExtra("cliend_pwd")) {
					cliend_id = intent.getStringExtra("cliend_id");
					cliend_pwd = intent.getStringExtra("cliend_pwd");
					sid = intent.getStringExtra("sid");
					sid_pwd = intent.getStringExtra("sid_pwd");
					// Connects only when both ID and password are non-empty. Example: cliend_id
					// "a" with an empty cliend_pwd stores the fields but starts no connection.
					if (cliend_id != null && cliend_id.length() > 0
							&& cliend_pwd != null && cliend_pwd.length() > 0) {
						connectionService(null, null, sid, sid_pwd, cliend_id,cliend_pwd);
					}
				} else if (intent.hasExtra("sid_pwd")) {
					// The token path nulls the stored credentials, so none remain from an earlier
					// credential login.
					cliend_id = null;
					cliend_pwd = null;
					sid = null;
					sid_pwd = null;
					String token = intent.getStringExtra("sid_pwd");
					connectionService(null, null, token);
				}
			} else if (intent.getAction().equals(UIDfineAction.ACTION_DIAL)) {
				// type defaults to 1, so a dial intent without it places a VOIP call to call_uid.
				// Cases 1 and 3 read call_uid, cases 0, 5 and 2 read call_phone, and any other
				// type does nothing.
				int type = intent.getIntExtra("type", 1);
				String userData = intent.getStringExtra("userdata");
				String uid = intent.getStringExtra("call_uid");
				String phone = intent.getStringExtra("call_phone");
				// The serial numbers stay empty strings when their extras are absent. Only case 2
				// (callback) uses them.
				String fromSerNum = "";
				String toSerNum = "";
				if (intent.hasExtra("fromsernum")) 
					fromSerNum = intent.getStringExtra("fromsernum");
				if (intent.hasExtra("tosernum"))
					toSerNum = intent.getStringExtra("tosernum");
				switch (type) {
				case 1:
					UCSCall.dial(ConnectionService.this, CallType.VOIP, uid);
					break;
				case 0:
					UCSCall.dial(ConnectionService.this, CallType.DIRECT, phone);
					break;
				case 3:
					 LogUtil.i(Tag, "userData " +userData);
					 UCSCall.dial(ConnectionService.this, CallType.VIDEO, uid);
					 LogUtil.i(Tag, "userData " +userData);

					break;
				case 5:
					UCSCall.dial(ConnectionService.this, CallType.CALL_AUTO, phone);
					break;
				case 2:	//呼叫回拨
					UCSCall.callBack(ConnectionService.this, phone, fromSerNum, toSerNum);
					break;
				default:
					break;
				}
			} else if (intent.getAction().equals(UIDfineAction.ACTION_LOGOUT)) {
			} else if (intent.getAction().equals(UCSService.ACTION_INIT_SUCCESS)) {
				// SDK logging is switched on only after init success is reported.
				LogUtil.i(Tag, "启动成功  ... ");
				UCSService.openSdkLog(true);
			} else if(intent.getAction().equals(UIDfineAction.ACTION_START_TIME)) {
			}
		}
	};

	@Override
	public void onUserState(ArrayList list) {
		// Stores every status in the list, then sends a single ACTION_STATUS for the whole batch
		// rather than one per user.
		for (int i = 0; i < list.size(); i++) {
			UcsStatus ustate = (UcsStatus) list.get(i);
			mapstatus.put(ustate.getUid(), ustate);
		}
		sendBroadcast(new Intent(UIDfineAction.ACTION_STATUS));
	}

	@Override
	public void onAlerting(String callid) {
		CustomLog.i(Tag, "onAlerting CURRENT_ID:" + callid);
		// Ringing is reported on the same dial-state action that voipSwitch uses, with the fixed
		// state 300247.
		sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE).putExtra("state",300247));

	}

	@Override
	public void onAnswer(String callid) {
		CustomLog.i(Tag, "onAnswer CURRENT_ID:" + callid);
		sendBroadcast(new Intent(UIDfineAction.ACTION_ANSWER));
	}

	@Override
	public void onCallBackSuccess() {
		CustomLog.d("回拨请求成功 ... ");
		sendBroadcast(new Intent(UIDfineAction.ACTION_CALL_BACK));
	}

	@Override
	public void onCameraCapture(String callid) {

	}

	@Override
	public void onDTMF(int dtmf) {

	}

	@Override
	public void onDialFailed(String callId, UcsReason reason) {
		// Dial failures and hang-ups both go through voipSwitch, so a given reason code produces
		// the same dial-state broadcast in either case.
		voipSwitch(reason);
	}

	@Override
	public void onHangUp(String callId, UcsReason reason) {
		UCSCall.stopCallRinging();
		// ACTION_DIAL_HANGUP carries the raw reason. voipSwitch may then send a second, dial-state
		// broadcast for the same code.
		sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_HANGUP).putExtra("state", reason.getReason()));
		CustomLog.i("onHangUp CURRENT_ID:" + callId+ "SERVICE:" + reason.getReason());
		voipSwitch(reason);
	}

	@Override
	public void onIncomingCall(String callId, String callType,String call, String name,String userData) {
		CustomLog.v("收到新的来电 callType=" + callType);
		CustomLog.v("收到新的来电信息：" + userData);
		// The caller ID and call type are stored in fields because goToChat runs later, from the
		// network callback, not from here.
		this.callType = callType;
		Uid = call;
		// Sends 1 as the lookup's type parameter. The response is handled in handleNetWorkData
		// under request flag 2.
		getUserDataByUcsid(call,1);
	}

	@Override
	public void onNetWorkState(int reason) {
		sendBroadcast(new Intent(UIDfineAction.ACTION_NETWORK_STATE).putExtra("state", reason));
	}

	@Override
	public void onConnectionFailed(UcsReason reason) {
		CustomLog.i(Tag, "CONNECTION_FAILED:" + reason.getReason());
		LogUtil.i(Tag, "CONNECTION_FAILED:" + reason.getReason());
		if (reason.getMsg().length() > 0) {
			CustomLog.i(Tag, "CONNECTION_FAILED:" + reason.getMsg());
		}
		// Every failure sends result 1 with the reason; onConnectionSuccessful sends result 0 on
		// the same action.
		sendBroadcast(new Intent(UIDfineAction.ACTION_TCP_LOGIN_CLIENT_RESPONSE).putExtra("result", 1).putExtra("reason",reason.getReason()));
		// Only reason codes 300505 and 300207 also send ACTION_LOGOUT, carrying that reason.
		if (reason.getReason() == 300505 || reason.getReason() == 300207) {
			sendBroadcast(new Intent(UIDfineAction.ACTION_LOGOUT).putExtra("reason", reason.getReason()));		
		}
	}

	@Override
	public void onConnectionSuccessful() {
		CustomLog.i(Tag, "CONNECTION_ok");
		sendBroadcast(new Intent(UIDfineAction.ACTION_TCP_LOGIN_CLIENT_RESPONSE).putExtra("result", 0));
	}

	@Override
	public void onReceiveUcsMessage(UcsReason reason, UcsMessage user) {
	}

	@Override
	public void onSendUcsMessage(UcsReason reason, UcsMessage user) {
	}

	private void initUcsListener() {
		// StrictMode policies are set only on API 14 and above. Disk and network access on the
		// thread is only logged, while a leaked SQLite object ends the process through
		// penaltyDeath.
		if (Build.VERSION.SDK_INT >= 14) {
			StrictMode
					.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads().detectDiskWrites()
							.detectNetwork().penaltyLog().build());
			StrictMode
					.setVmPolicy(new StrictMode.VmPolicy.Builder()
							.detectLeakedSqlLiteObjects().penaltyLog()
							.penaltyDeath().build());
		}
		UCSService.addConnectionListener(this);
		UCSCall.addCallStateListener(this);
		UCSCall.setCameraPreViewStatu(this, true);
		UCSService.initAction(this);
		UCSService.init(this, true);
		// UIDfineAction is initialised with the package name here, before initBroadcastReceiver
		// reads its action constants. onCreate's call order guarantees this.
		UIDfineAction.initAction(getPackageName());
	}

	@Override
	public void onSendFileProgress(int uploaded) {

	}

	@Override
	public void onDownloadAttachedProgress(String fileId, String fileName,
			int uploaded, int totle) {

	}

	/** 注册广播接收器*/
	private void initBroadcastReceiver() {
		IntentFilter ift = new IntentFilter();
		ift.addAction(UIDfineAction.ACTION_LOGIN);
		ift.addAction(UIDfineAction.ACTION_DIAL);
		ift.addAction(UIDfineAction.ACTION_START_TIME);
		ift.addAction(UCSService.ACTION_INIT_SUCCESS);
		// Only holders of the app's signature permission (the app itself) can send these actions.
		registerReceiver(br, ift, Manifest.permission.JPUSH_MESSAGE, null);
	}

	/** 连接云之讯 */
	public void connectionService(final String host, final String port,final String sid, final String sid_pwd, final String uid,final String pwd) {
		// Connects on a new thread so the calling thread does not block. A non-empty host selects
		// the overload with host and port; a null host, as the receiver passes, uses the overload
		// without them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (host != null && host.length() > 0) {
					UCSService.connect(host, port, sid, sid_pwd, uid, pwd);

				} else {
					UCSService.connect(sid, sid_pwd,uid, pwd);
				}

			}
		}).start();
	}

	/** 连接云之讯 */
	public void connectionService(final String host, final String port,final String token) {
		// Follows the same host rule as the credential overload, but authenticates with a single
		// token.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (host != null && host.length() > 0) {
					UCSService.connect(host, port, token);

				} else {
					UCSService.connect(token);
				}

			}
		}).start();
	}

	/** 将呼叫失败或挂断的原因码转发为拨号状态广播 */
	private void voipSwitch(UcsReason reason) {

		// Forwards most listed codes unchanged as the state extra, but sends 300215 as 300214 and
		// 300224 as 300220. Example: reason 300224 broadcasts state 300220.
		switch (reason.getReason()) {
		case 300210:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300210));
			break;
		case 300211:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300211));
			break;
		case 300212:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300212));
			break;
		case 300213:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300213));
			break;
		case 300214:
		case 300215:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300214));
			break;
		case 300216:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300216));
			break;
		case 300217:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300217));
			break;
		case 300218:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300218));
			break;
		case 300219:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300219));
			break;
		case 300220:
		case 300224:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300220));
			break;
		case 300221:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300221));
			break;
		case 300222:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300222));
			break;
		case 300223:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300223));
			break;
		case 300225:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300225));
			break;
		case 300226:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300226));
			break;
		case 300248:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300248));
			break;
		case 300249:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300249));
			break;
		case 300267:
			sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
					.putExtra("state", 300267));
			break;
		default:
			// Codes from 10000 to 20000 are only logged, and codes from 300233 to 300243 are
			// forwarded unchanged. Any other unlisted code sends nothing. Example: 300240
			// broadcasts state 300240, while 300230 is dropped.
			if (reason.getReason() >= 10000 && reason.getReason() <= 20000) {
				CustomLog.i(Tag, "KC_REASON:" + reason.getReason());
			} else if (reason.getReason() >= 300233&& reason.getReason() <= 300243) {
				sendBroadcast(new Intent(UIDfineAction.ACTION_DIAL_STATE)
						.putExtra("state", reason.getReason()));
			}
			break;
		}
	}


	@Override
	public void onDestroy() {
		CustomLog.i(Tag, "onDestroy ... ");
		// Releases the receiver and the SDK, then kills this app's process, which ends everything
		// else running in that process too.
		unregisterReceiver(br);
		UCSService.uninit();
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	
	/**
	 * 添加网络任务  
	 * 
	 * @param requestFlag
	 *            请求标识
	 * @param url
	 *            请求地址，注意区分get和post
	 * @param cacheFileName
	 *            标识字符串，不需要时传入空字符串即可
	 * @param parameters
	 *            请求参数key/value，如果是get请求，传入null即可
	 * @param method
	 *            请求方式，get还是post
	 */
	public void addAsyncTack(int requestFlag, String url, String cacheFileName, Object parameters, RestfulHelper.RequestMethod method) {
		if (ConnectionService.this != null) {
		
			// An empty URL is only logged. Null parameters select the constructor that takes
			// cacheFileName; otherwise the parameters are passed in and cacheFileName is not used.
			if (!StringUtil.isEmptyString(url)) {
				LogUtil.log(LogUtil.LOG_ENUM.INFO, "创建新的下载任务");
				MbmAsyncTask asyncTask = null;
				if (parameters == null) {
					asyncTask = new MbmAsyncTask(requestFlag, method, ConnectionService.this, cacheFileName);
				} else {
					asyncTask = new MbmAsyncTask(requestFlag, method, parameters, ConnectionService.this);
				}
				// Runs on the shared thread-pool executor with this service as the callback
				// object. handleNetWorkData uses requestFlag to tell requests apart.
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { url });
			} else {
				LogUtil.log(LogUtil.LOG_ENUM.INFO + "传入的url非法：" + url);
			}
		}
	}

	@Override
	public void preRequest() {

	}

	@Override
	public void handleNetWorkData(String result, int requestFlag,
			String CacheFileName) {
		LogUtil.log("result is "+ result);		
		// Handles only flag 2 (the caller lookup) when the response code is 0; anything else is
		// only logged. On success it reads the fee, caller ID, image and name, then opens the chat
		// screen.
		if (requestFlag == 2 && JsonUtil.getCode(result) == 0) {
			// Shows the time elapsed since getUserDataByUcsid set startTime.
			LogUtil.log("请求使用时间为"+ (System.currentTimeMillis() - startTime));
			wonderfulChatFee = JsonUtil.getInt(result, "quLiaoCost");
			String userInfo = JsonUtil.getString(result, "userInfo");
			Uid = JsonUtil.getString(userInfo, "userID");
			Img =JsonUtil.getString(userInfo, "img") ;
			uname =	JsonUtil.getString(userInfo, "uname");	
			goToChat();
		}		
	}
	/**
	 * Set just before the lookup request starts and read only for the elapsed-time log.
	 */
	private long startTime;
	/**
	 * Posts ucs_account and type as form pairs under flag 2. The empty cacheFileName is not passed
	 * on, because the parameters are non-null.
	 */
	private void getUserDataByUcsid(String ucsid,int type){
		String url = Url.getUri(Url.GET_USERDATA_BY_UCSID);
		List<NameValuePair> postParametersRegister = new ArrayList<NameValuePair>();
		postParametersRegister.add(new BasicNameValuePair("ucs_account",ucsid));
		postParametersRegister.add(new BasicNameValuePair("type",type+""));
		startTime = System.currentTimeMillis();
		addAsyncTack(2, url, "", postParametersRegister, RestfulHelper.RequestMethod.POST);	
	}
	private void goToChat(){		
		Intent intent = new Intent();
		
		// Example: callType "1" falls through to the last branch, giving chatType 3 with the fee
		// sent as videoValue.
		if (callType.equals("0")) {  //语音聊天			
			intent.setClass(this, CheckBalanceUi.class);
			intent.putExtra("chatType",4);
			intent.putExtra("voiceValue", wonderfulChatFee);//语音费率
			intent.putExtra("uname", uname);
			intent.putExtra("img", Img);
		}else if (callType.equals("2")) {  //回拨
			return;
		}else {   //视频聊天
			intent.setClass(this, CheckBalanceUi.class);
			intent.putExtra("chatType",3);
			intent.putExtra("videoValue", wonderfulChatFee);//视频费率
			intent.putExtra("uname", uname);
			intent.putExtra("img", Img);
		}
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
		// context rather than from an activity.
		intent.putExtra("userID", Uid).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onRemoteCameraMode(UCSCameraType cameraMode) {
		
	}

}
