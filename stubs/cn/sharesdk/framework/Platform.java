/*
 * Stand-in for the ShareSDK sign-in and share SDK, which no registry serves: a platform whose
 * authorise, user-info and share actions succeed at once. Each result is posted to the main
 * thread and handed to the listener set at that time; a result that finds no listener waits for
 * the next setPlatformActionListener, so a caller may set it after starting the action.
 * removeAccount() also forgets the listener and any result not yet handed over.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {

	public static final int SHARE_IMAGE = 2;

	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private final List<Object[]> results = new ArrayList<Object[]>();
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			List<Object[]> done;
			PlatformActionListener target;
			synchronized (Platform.this) {
				if (listener == null || results.isEmpty()) {
					return;
				}
				target = listener;
				done = new ArrayList<Object[]>(results);
				results.clear();
			}
			for (Object[] result : done) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> res = (HashMap<String, Object>) result[1];
				target.onComplete(Platform.this, (Integer) result[0], res);
			}
		}
	};

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public synchronized boolean isValid() {
		return db.getToken() != null;
	}

	public synchronized void removeAccount() {
		db.clear();
		listener = null;
		results.clear();
	}

	/** The stand-in has no platform clients and always authorises here; the setting is only kept. */
	public void SSOSetting(boolean disable) {
		ssoDisabled = disable;
	}

	public synchronized void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
		if (!results.isEmpty()) {
			MAIN.post(deliver);
		}
	}

	public void authorize() {
		signIn();
		report(ACTION_AUTHORIZING, new HashMap<String, Object>());
	}

	/** Authorises first when needed, then reports the account's id and name. */
	public void showUser(String account) {
		signIn();
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("nickname", db.getUserName());
		report(ACTION_USER_INFOR, res);
	}

	/** Authorises first when needed, then reports the share as sent. */
	public void share(ShareParams params) {
		signIn();
		report(ACTION_SHARE, new HashMap<String, Object>());
	}

	private synchronized void signIn() {
		if (!isValid()) {
			db.authorize(name);
		}
	}

	private synchronized void report(int action, HashMap<String, Object> res) {
		results.add(new Object[] { action, res });
		MAIN.post(deliver);
	}

	public static class ShareParams {
		public String text;
		public String imagePath;
		public String title;
		public String titleUrl;
		public String url;
		public String imageUrl;
		public int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
