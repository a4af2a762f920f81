/*
 * Turns a login or registration response into stored app state and serves it back.
 * handResponseInfo stores the user through handUserInfo and builds the owned-item list from the
 * user's "vaildGift". handSysConfig then writes the "sysConfig" object to cacheConfigFile in the
 * image cache directory, passes decoded storage settings to the application object, fills the
 * static gift, share-tag and game lists, and copies many scalar settings into the app
 * SharedPreferences. handleVersion writes or deletes cacheVersionFile. When the static lists are
 * null, their getters re-read them from cacheConfigFile, and the preference getters fall back to
 * hard-coded defaults until a config has been saved.
 */
package com.welviren.mkx.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.welviren.mkx.methods.Game;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.LoginReward;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.S3Access;
import com.welviren.mkx.model.ShareTag;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.ValidGiftInfo;
import com.welviren.mkx.service.CacheService;
import com.welviren.mkx.ui.view.SendGiftDynamicView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton handing out parsed config lists and saved settings. All list state lives in static
 * fields, so it persists for the whole process, whichever reference is used.
 */
@SuppressLint("UseSparseArrays")
public class LoginRegResponseUtil {

	/**
	 * Created lazily by getInstance and never reset.
	 */
	private static LoginRegResponseUtil configUtil = null;
	/**
	 * Gift catalog parsed from the "gifts" array; null until handSysConfig runs or getAllGiftList
	 * loads it from cacheConfigFile.
	 */
	private static List<GiftInfo> giftList = null;
	// 用户拥有的道具
	private static List<ValidGiftInfo> validGiftList = null;
	private static List<ShareTag> shareTagsList = null;
	private static List<Game> gamesList = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LoginRegResponseUtil getInstance() {
		if (configUtil == null) {
			configUtil = new LoginRegResponseUtil();
		}
		return configUtil;
	}

	/**
	 * Raw "reward" string from the last handResponseInfo call. It is assigned even when an earlier
	 * step reported failure, unless an exception skipped it.
	 */
	private String reward;

	public String getRewardTips() {
		return reward;
	}

	/**
	 * 此处获取的礼物如果状态为下架，应该在当用户的道具道具中有该道具就显示，没有就不显示，该方法慎用，请优先使用 getSaleGiftList();
	 * 
	 * @return
	 */
	public List<GiftInfo> getAllGiftList() {
		// Loads only while the cache is null. If the file is missing or has no "gifts" value,
		// giftList stays null and the file is read again on the next call.
		if (giftList == null) {
			byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + "cacheConfigFile");
			if (data != null) {
				String str = StringUtil.newStringUtf8(data);
				String giftStr = JsonUtil.getString(str, "gifts");
				if (!StringUtil.isEmptyString(giftStr)) {
					giftList = changeGiftStrToList(giftStr);
				}
			}
		}
		return giftList;
	}

	/**
	 * 取得可上架礼物列表
	 * 
	 * @return
	 */
	public List<GiftInfo> getSaleGiftList() {
		// Always returns a fresh, non-null list that keeps only entries with status 1. For
		// example, statuses [1, 0, 1] give a two-item list, and a missing catalog gives an empty
		// one.
		List<GiftInfo> saleList = new ArrayList<GiftInfo>();
		List<GiftInfo> allList = this.getAllGiftList();
		if (allList == null) {
			return saleList;
		}
		for (GiftInfo info : allList) {
			if (info.getStatus() == 1) {
				saleList.add(info);
			}
		}
		return saleList;
	}

	private List<GiftInfo> changeGiftStrToList(String giftListStr) {
		try {
			// When parsing fails or yields null, the previous giftList is kept and returned, so a
			// bad "gifts" string does not clear an already loaded catalog.
			List<GiftInfo> list = JsonUtil.json2List(giftListStr, GiftInfo.class);
			if (list != null) {
				giftList = list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return giftList;
	}

	/**
	 * Returns null when parsing throws; the exception is only printed.
	 */
	private List<LoginReward> rewardStrToList(String rewardStr) {
		List<LoginReward> rewardList = null;
		try {
			rewardList = JsonUtil.json2List(rewardStr, LoginReward.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rewardList;
	}

	/**
	 * Linear search of the full catalog, including entries whose status is not 1. An unmatched ID
	 * gives a new empty GiftInfo rather than null, so callers get an object whose fields hold
	 * default values.
	 */
	public GiftInfo getGiftInfo(int giftID) {
		List<GiftInfo> list = getAllGiftList();
		if (list != null) {
			for (GiftInfo info : list) {
				if (info.getGiftID() == giftID) {
					return info;
				}
			}
		}
		return new GiftInfo();
	}

	public String getGiftImgUrl(GiftInfo info) {
		// Builds a relative path from the "gift" folder and the image name; an image "a.png" gives
		// "gift/a.png" with the Unix separator.
		String imgUrl = "gift" + File.separator + info.getImg();
		return imgUrl;
	}

	/**
	 * Null until handResponseInfo has parsed the user's items; afterwards at least an empty list.
	 */
	public List<ValidGiftInfo> getValidGiftList() {
		return validGiftList;
	}

	/**
	 * 添加一种类型的道具
	 * 
	 * @param info
	 */
	public void addValidGift(GiftInfo info) {
		// A null argument is ignored. A matching giftID gets its count raised by one. Otherwise a
		// new entry with count 1 and the gift's type is appended, and the list is created first if
		// needed.
		if (info == null) {
			return;
		}
		boolean isHas = false;
		if (validGiftList != null) {
			for (int i = 0, size = validGiftList.size(); i < size; i++) {
				ValidGiftInfo tempValidGift = validGiftList.get(i);
				if (tempValidGift.giftID == info.getGiftID()) {
					tempValidGift.vaildCount++;
					// Stores the same object back; the increment has already changed it in place.
					validGiftList.set(i, tempValidGift);
					isHas = true;
					break;
				}
			}
		}
		if (!isHas) {
			ValidGiftInfo tempValidGift = new ValidGiftInfo();
			tempValidGift.giftID = info.getGiftID();
			tempValidGift.type = info.getType();
			tempValidGift.vaildCount = 1;
			if (validGiftList == null) {
				validGiftList = new ArrayList<ValidGiftInfo>();
			}
			validGiftList.add(tempValidGift);
		}
	}

	/**
	 * 使用一个道具
	 * 
	 * @param giftID
	 * @param count
	 * @return
	 */
	public boolean useOneValidGift(int giftID, int count) {
		// Only the first entry with the ID is checked. A count of 3 with a request of 2 leaves 1
		// and returns true. A count of 1 with a request of 2 returns false and changes nothing. A
		// count of 0 or less removes the entry and returns false. An unknown ID or a null list
		// returns false.
		if (validGiftList != null) {
			for (int i = 0, size = validGiftList.size(); i < size; i++) {
				ValidGiftInfo tempValidGift = validGiftList.get(i);
				if (tempValidGift.giftID == giftID) {
					if (tempValidGift.vaildCount > 0 && tempValidGift.vaildCount >= count) {
						tempValidGift.vaildCount-=count;
						validGiftList.set(i, tempValidGift);
						return true;
					} else if (tempValidGift.vaildCount > 0) {
						return false;
					} else {
						// Returning right after the removal keeps the loop from reading past the
						// shortened list.
						validGiftList.remove(i);
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 通过道具ID获得道具的个数
	 * 
	 * @param giftID
	 * @return
	 */
	public int getValidGiftCount(int giftID) {
		// Gives the count of the first entry with the ID, or 0 when the ID is absent or no list
		// has been loaded.
		if (validGiftList != null) {
			for (int i = 0, size = validGiftList.size(); i < size; i++) {
				ValidGiftInfo tempValidGift = validGiftList.get(i);
				if (tempValidGift.giftID == giftID) {
					return tempValidGift.vaildCount;
				}
			}
		}
		return 0;
	}

	/**
	 * 通过道具类型获取其中一个ID
	 * 
	 * @param type
	 * @return
	 */
	public int getValidGiftIDByType(int type) {
		// Searches the gift catalog, not the owned items. It returns the ID of the first catalog
		// gift of that type, or -1 if none matches. The local variable hides the static field of
		// the same name.
		List<GiftInfo> giftList = getAllGiftList();
		if (giftList != null) {
			for (GiftInfo info : giftList) {
				if (info.getType() == type) {
					return info.getGiftID();
				}
			}
		}
		return -1;
	}

	// share
	private List<ShareTag> changeShareTagsStrToList(String shareTagsStr) {
		// Same keep-previous rule as the gift parser: a failed parse leaves the earlier share-tag
		// list in place.
		try {
			List<ShareTag> list = JsonUtil.json2List(shareTagsStr, ShareTag.class);
			if (list != null) {
				shareTagsList = list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shareTagsList;
	}

	/**
	 * Has no try/catch. A parse exception here reaches the caller: inside handSysConfig it ends in
	 * handResponseInfo's catch, and from getGamesList it reaches that method's caller.
	 */
	private List<Game> changeGamesStrToList(String gamesStr) {
		List<Game> list = JsonUtil.json2List(gamesStr, Game.class);
		if (list != null) {
			gamesList = list;
		}
		return gamesList;
	}

	/**
	 * Lazy load from the "sharetags" value of cacheConfigFile. It stays null, and the file is read
	 * again next time, while that value is missing or empty.
	 */
	public List<ShareTag> getShareTagsList() {
		if (shareTagsList == null) {
			byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + "cacheConfigFile");
			if (data != null) {
				String str = StringUtil.newStringUtf8(data);
				String shareTagsStr = JsonUtil.getString(str, "sharetags");
				if (!StringUtil.isEmptyString(shareTagsStr)) {
					shareTagsList = changeShareTagsStrToList(shareTagsStr);
				}
			}
		}
		return shareTagsList;
	}

	/**
	 * Lazy load from the "games" value of cacheConfigFile, under the same null and retry rules as
	 * the other list getters.
	 */
	public List<Game> getGamesList() {
		if (gamesList == null) {
			byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + "cacheConfigFile");
			if (data != null) {
				String str = StringUtil.newStringUtf8(data);
				String gamesStr = JsonUtil.getString(str, "games");
				if (!StringUtil.isEmptyString(gamesStr)) {
					gamesList = changeGamesStrToList(gamesStr);
				}
			}
		}
		return gamesList;
	}
	
	/**
	 * Reads the file on every call with no caching. It returns an empty map when the file or
	 * "rankingBanner" is missing; otherwise both "img" and "url" are put with whatever
	 * JsonUtil.getString returns for them.
	 */
	public HashMap<String,String> getBannerInfo()
	{
		byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + "cacheConfigFile");
		HashMap<String,String> bannerInfoMap = new HashMap<String,String>();
		if (data != null) {
			String str = StringUtil.newStringUtf8(data);
			String bannerStr = JsonUtil.getString(str, "rankingBanner");
			if (!StringUtil.isEmptyString(bannerStr)) {
				String img = JsonUtil.getString(bannerStr, "img");
				String  url = JsonUtil.getString(bannerStr, "url");
				bannerInfoMap.put("img", img);
				bannerInfoMap.put("url", url);
			}
		}
		
		return bannerInfoMap;
	}
	
	/**
	 * 取得私秘阅后即焚价格(使用私秘时需要使用)
	 * 
	 * @param costGem
	 */
	private void savePrivateVideoCost(int costGem) {
		// Commits synchronously. This and the other save helpers run only from handSysConfig.
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("privateVideoCost", costGem);
		editor.commit();
	}

	/**
	 * The default of 200 applies only before any config has been saved. After handSysConfig runs
	 * without "videoCost", this returns 0, because 0 is written in that case. The same holds for
	 * every getter below paired with a save helper.
	 */
	public int getPrivateVideoCost() {
		return MbmApplication.getInstance().getSettings().getInt("privateVideoCost", 200);
	}
	
	/**
	 * 取得私秘阅后即焚价格(作为发送时的价格)
	 * 
	 * @param costGem
	 */
	private void saveSendPrivateVideoCost(int costGem) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("sendPrivateVideoCost", costGem);
		editor.commit();
	}

	public int getSendPrivateVideoCost() {
		// Default 200 until "sendVideoCost" has been saved once.
		return MbmApplication.getInstance().getSettings().getInt("sendPrivateVideoCost", 200);
	}

	/**
	 * 查看阅后即焚消费多少贝赛
	 * 
	 * @param cost
	 */
	private void saveViewLimitShowCost(int cost) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("viewLimitShowCost", cost);
		editor.commit();
	}

	public int getViewLimitShowCost() {
		// Backed by the server field "viewSnapShowCost".
		return MbmApplication.getInstance().getSettings().getInt("viewLimitShowCost", 200);
	}

	/**
	 * 取得查看一次阅后即焚费用
	 * 
	 * @param cost
	 */
	private void saveViewOnceLimitShowCost(int cost) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("viewOnceLimitShowCost", cost);
		editor.commit();
	}

	public int getViewOnceLimitShowCost() {
		// Backed by "viewOnceSnapShowCost"; its default of 25 differs from the neighbouring cost
		// defaults.
		return MbmApplication.getInstance().getSettings().getInt("viewOnceLimitShowCost", 25);
	}

	/**
	 * 男用户发送阅后即焚时的费用
	 * 
	 * @param cost
	 */
	private void saveSendLimitShowCastCost(int cost) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("malePublicLimitShowCost", cost);
		editor.commit();
	}

	/**
	 * Reads the "malePublicLimitShowCost" key, which handSysConfig fills from the server field
	 * "maleSendSnapShowCost".
	 */
	public int getSaveSendLimitShowCastCost() {
		return MbmApplication.getInstance().getSettings().getInt("malePublicLimitShowCost", 200);
	}

	/**
	 * 取得查看粉丝消费多少贝赛
	 * 
	 * @param cost
	 */
	private void saveViewFansCost(int cost) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("viewFansCost", cost);
		editor.commit();
	}

	public int getViewFansCost() {
		// Default 100 until "viewFansCost" is saved.
		return MbmApplication.getInstance().getSettings().getInt("viewFansCost", 100);
	}
	
	/**
	 * 阅后即焚排名消费
	 * @param cost
	 */
	private void saveTopCost(int cost) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("limitShowTopCost", cost);
		editor.commit();
	}

	public int getTopCost() {
		// Backed by the server field "topSnapShowCost".
		return MbmApplication.getInstance().getSettings().getInt("limitShowTopCost", 200);
	}
	
	/**
	 * 创建帮派费用
	 * @param cost
	 */
	private void saveCreateGangCost(int cost) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("createGangCost", cost);
		editor.commit();
	}

	public int getCreateGangCost() {
		// Default 1000 until "gangCreateCost" is saved.
		return MbmApplication.getInstance().getSettings().getInt("createGangCost", 1000);
	}

	/**
	 * 取得贝赛兑换声望的比例
	 * 
	 * @param cost
	 */
	private void saveCurrencyToPrestPercent(float cost) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putFloat("currencyToPrestPercent", cost);
		editor.commit();
	}

	public float getCurrencyToPrestPercent() {
		// Default ratio 1. handSysConfig writes 0 when the server string is empty, not 1.
		return MbmApplication.getInstance().getSettings().getFloat("currencyToPrestPercent", 1);
	}

	private void saveUseActivity(int useActivity) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("useActivity", useActivity);
		editor.commit();
	}

	public int getUseActivity() {
		return MbmApplication.getInstance().getSettings().getInt("useActivity", 0);
	}

	private void saveOnlineActivityTime(long onlineTime) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putLong("onlineActivityTime", onlineTime);
		editor.commit();
	}

	public long getOnlineActivityTime() {
		// Returns the value exactly as handSysConfig stored it; the default is 1800000.
		return MbmApplication.getInstance().getSettings().getLong("onlineActivityTime", 1800000);
	}

	private void saveOnlineAward(int award) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("onlineAward", award);
		editor.commit();
	}

	public int getOnlineAward() {
		return MbmApplication.getInstance().getSettings().getInt("onlineAward", 0);
	}

	private void saveVipLimtShow(int useVipShare) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("useVipShare", useVipShare);
		editor.commit();
	}

	public int getVipLimtShow() {
		return MbmApplication.getInstance().getSettings().getInt("useVipShare", 0);
	}

	private void saveFirstReward(String reward) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putString("firstShareReward", reward);
		editor.commit();
	}

	public String getFirstReward() {
		return MbmApplication.getInstance().getSettings().getString("firstShareReward", "");
	}

	private void saveVideoLength(int videoLength) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		// Multiplies the stored value by 1000, so a server value of 15 is saved as 15000, and a
		// missing one as 0.
		editor.putInt("videoLength", videoLength * 1000);
		editor.commit();
	}

	public int getVideoLength() {
		// The default is 40 * 1000 = 40000, already on the multiplied scale used by
		// saveVideoLength.
		return MbmApplication.getInstance().getSettings().getInt("videoLength", 40 * 1000);
	}

	private void saveShareVideoLength(int videoLength) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		// Multiplies by 1000 like saveVideoLength, so 10 becomes 10000.
		editor.putInt("shareVideoLength", videoLength * 1000);
		editor.commit();
	}

	public int getShareVideoLength() {
		// Default 30 * 1000 = 30000, on the same scale.
		return MbmApplication.getInstance().getSettings().getInt("shareVideoLength", 30 * 1000);
	}

	private void saveCostGroupVideo(int costGroupVideo) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("costGroupVideo", costGroupVideo);
		editor.commit();
	}

	public int getCostGroupVideo() {
		return MbmApplication.getInstance().getSettings().getInt("costGroupVideo", 0);
	}

	private void saveBurnImgSecond(int burnImgSecond) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("burnImgSecond", burnImgSecond);
		editor.commit();
	}

	public int getBurnImgSecond() {
		return MbmApplication.getInstance().getSettings().getInt("burnImgSecond", 0);
	}

	private void saveBurnVideoTimes(int burnVideoTimes) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("burnVideoTimes", burnVideoTimes);
		editor.commit();
	}

	public int getBurnVideoTimes() {
		return MbmApplication.getInstance().getSettings().getInt("burnVideoTimes", 0);
	}

	private void saveDatingAddCost(int datingAddCost) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("datingAddCost", datingAddCost);
		editor.commit();
	}

	public int getDatingAddCost() {
		return MbmApplication.getInstance().getSettings().getInt("datingAddCost", 0);
	}

	private void saveAppShareReward(int useAppShare) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("useAppShareReward", useAppShare);
		editor.commit();
	}

	public int getAppShareReward() {
		return MbmApplication.getInstance().getSettings().getInt("useAppShareReward", 0);
	}

	/**
	 * 取得贝赛兑换美咖的比例
	 * 
	 * @param beansChargePercent
	 */
	private void saveBeansChargePercent(float beansChargePercent) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		// Chains commit directly onto the put instead of a separate call.
		editor.putFloat("beansChargePercent", beansChargePercent).commit();
	}

	public float getBeansChargePercent() {
		// Default ratio 1; an empty server string is saved as 0.
		return MbmApplication.getInstance().getSettings().getFloat("beansChargePercent", 1);
	}

	/**
	 * Steps run in a fixed order: user, owned items, sysConfig, then version. Each step runs only
	 * if the previous one succeeded. The push service starts only on full success outside one-key
	 * registration. The location request and the reset of SendGiftDynamicView.isGetHistory happen
	 * on every call, whether it succeeded or not.
	 */
	public boolean handResponseInfo(String result, boolean isOneKeyReg, boolean isWeiboLogin) {
		boolean isSuccess = false;
		try {
			String userStr = JsonUtil.getString(result, "user");
			isSuccess = handUserInfo(userStr, isOneKeyReg, isWeiboLogin);
			if (isSuccess) {
				String resultJson = JsonUtil.getString(userStr, "vaildGift");
				// Replaces any list built up by addValidGift with the server's list; a null parse
				// result becomes an empty list.
				validGiftList = JsonUtil.json2List(resultJson, ValidGiftInfo.class);
				if (validGiftList == null) {
					validGiftList = new ArrayList<ValidGiftInfo>();
				}
			}
			if (isSuccess) {
				String s3Info = JsonUtil.getString(result, "sysConfig");
				// Reuses isSuccess, so a missing or broken sysConfig makes the whole login report
				// failure even though the user is already stored.
				isSuccess = handSysConfig(s3Info);
			}

			if (isSuccess) {
				String versionStr = JsonUtil.getString(result, "versionInfo");
				handleVersion(versionStr);
			}
			// Read on every path that reaches it, including after a failed step.
			reward = JsonUtil.getString(result, "reward");
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is reported as failure, including a ClassCastException from a setting
			// cast in handSysConfig.
			isSuccess = false;
		}

		if (isSuccess && !isOneKeyReg) {
			MbmApplication.getInstance().initPushService();
		}

		LocationUtil.getInstance().getLocation(null);
		SendGiftDynamicView.isGetHistory = false;

		return isSuccess;
	}

	/**
	 * 解析推荐用户列表
	 * 
	 * @param result
	 * @return
	 */
	public List<User> getRecomUser(String result) {
		// Parses the "users" array of the response; the result is whatever JsonUtil.json2List
		// returns, including null.
		String userStr = JsonUtil.getString(result, "users");
		List<User> recomUserList = JsonUtil.json2List(userStr, User.class);
		return recomUserList;
	}

	/**
	 * Returns false only when the user JSON does not parse. On success the user goes to the
	 * application object and two preference batches are committed.
	 */
	private boolean handUserInfo(String userStr, boolean isOneKeyReg, boolean isWeiboLogin) {
		boolean isSuccess = true;
		User user = JsonUtil.json2bean(userStr, User.class);
		if (user != null) {
			MbmApplication.getInstance().setUser(user, userStr);
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "注册成功");
			SharedPreferences pere = MbmApplication.getInstance().getSettings();
			SharedPreferences.Editor editor = pere.edit();
			editor.putString("email", user.getEmail());
			editor.putString("pwd", user.getPwd());
			editor.putBoolean("isweibologin", isWeiboLogin);
			editor.putInt("userid", user.getUserID());
			// The first commit saves credentials and ID before the application's login password is
			// set.
			editor.commit();
			MbmApplication.getInstance().setLoginPwd(user.getPwd());
			if (!isWeiboLogin) {
				// Overwrites "pwd" with the application's login password when it is non-empty;
				// this edit, like the weibo flag change, is saved by the later commit.
				if (!StringUtil.isEmptyString(MbmApplication.getInstance().getLoginPwd())) {
					editor.putString("pwd", MbmApplication.getInstance().getLoginPwd());
				}
			} else {
				editor.putBoolean("isCheckVersion", false);
			}
			// Server time minus device time. A server time of 1,000,500 against a device time of
			// 1,000,000 gives an interval of 500.
			long intervalTime = user.getTimeNow() - System.currentTimeMillis();
			MbmApplication.getInstance().setIntervalTime(intervalTime);

			int shareAuth = 0;// default = no auth
			if (user.getAuth() != null) {
				shareAuth = user.getAuth().getShareAuth();
			}
			// Stored as true only for a non-zero shareAuth; a missing auth object counts as 0, so
			// it is stored as false.
			editor.putBoolean("share.auth", shareAuth != 0);
			editor.commit();
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * An empty config returns false and writes nothing. A present config is written to
	 * cacheConfigFile before it is validated, so the file is replaced even if the storage settings
	 * then fail.
	 */
	private boolean handSysConfig(String s3Info) {
		boolean isSuccess = false;
		if (!StringUtil.isEmptyString(s3Info)) {

			// 写系统配置
			FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + "cacheConfigFile", StringUtil.getBytesUtf8(s3Info));

			// 取得S3图片 视频 录音
			String s3AccessStr = JsonUtil.getString(s3Info, "s3Info");
			S3Access s3Access = JsonUtil.json2bean(s3AccessStr, S3Access.class);
			// Returns before any list or preference is updated, leaving earlier values in place.
			if (s3Access == null) {
				return false;
			}

			// Each storage value passes through Encrypt.decode before it reaches the application
			// object.
			MbmApplication.getInstance().setS3Account(Encrypt.decode(s3Access.getKeyID()));
			MbmApplication.getInstance().setS3Pwd(Encrypt.decode(s3Access.getKey()));
			MbmApplication.getInstance().setS3BucketName(Encrypt.decode(s3Access.getBucket()));

			MbmApplication.getInstance().setS3ChatKeyID(Encrypt.decode(s3Access.getChatKeyID()));
			MbmApplication.getInstance().setS3ChatKey(Encrypt.decode(s3Access.getChatKey()));
			MbmApplication.getInstance().setS3ChatBucket(Encrypt.decode(s3Access.getChatBucket()));

			// A null URL falls back to the fixed endpoint literal instead of being decoded.
			MbmApplication.getInstance().setS3Url(s3Access.getUrl() == null ? "http://oss.aliyuncs.com" : Encrypt.decode(s3Access.getUrl()));
			MbmApplication.getInstance().setS3ChatUrlSmall(Encrypt.decode(s3Access.chatUrlCdn));
			MbmApplication.getInstance().setS3OtherUrlSmall(Encrypt.decode(s3Access.cdn));

			isSuccess = true;

			// 取得礼物列表
			String giftStr = JsonUtil.getString(s3Info, "gifts");
			// Each list parser also updates its static field and keeps the old list when parsing
			// fails.
			giftList = changeGiftStrToList(giftStr);

			// 取得分享列表
			String shareTagStr = JsonUtil.getString(s3Info, "sharetags");
			shareTagsList = changeShareTagsStrToList(shareTagStr);

			// 取得游戏列表
			String gamesStr = JsonUtil.getString(s3Info, "games");
			gamesList = changeGamesStrToList(gamesStr);

			// 取得视频费用
			Object privateVideoCost = JsonUtil.getObject(s3Info, "videoCost");
			// A null value saves 0. Any non-Integer value, such as a decimal number, throws a
			// ClassCastException that skips every later setting and makes handResponseInfo return
			// false. The same cast rule applies to each Object-based setting below.
			int videoCost = privateVideoCost == null ? 0 : (Integer) privateVideoCost;
			savePrivateVideoCost(videoCost);
			
			Object sendPrivateVideoCost = JsonUtil.getObject(s3Info, "sendVideoCost");
			int sendVideoCost = sendPrivateVideoCost == null ? 0 : (Integer) sendPrivateVideoCost;
			saveSendPrivateVideoCost(sendVideoCost);

			// 取得查看阅后即焚费用
			Object viewLimitShowCost = JsonUtil.getObject(s3Info, "viewSnapShowCost");
			int viewLimitShowCastCost = viewLimitShowCost == null ? 0 : (Integer) viewLimitShowCost;
			saveViewLimitShowCost(viewLimitShowCastCost);
			
			// 取得查看一次阅后即焚费用
			Object viewOnceLimitShowCost = JsonUtil.getObject(s3Info, "viewOnceSnapShowCost");
			int viewOnceLimitShowCastCost = viewOnceLimitShowCost == null ? 0 : (Integer) viewOnceLimitShowCost;
			saveViewOnceLimitShowCost(viewOnceLimitShowCastCost);

			// 取得发送阅后即焚费用
			Object maleSendSnapShowCastCost = JsonUtil.getObject(s3Info, "maleSendSnapShowCost");
			int maleSendSnapShowCast = maleSendSnapShowCastCost == null ? 0 : (Integer) maleSendSnapShowCastCost;
			saveSendLimitShowCastCost(maleSendSnapShowCast);
			
			// 取得查看粉丝费用
			Object viewFansCost = JsonUtil.getObject(s3Info, "viewFansCost");
			int viewFansCostValue = viewFansCost == null ? 0 : (Integer) viewFansCost;
			saveViewFansCost(viewFansCostValue);

			// 阅后即焚排名费用
			Object topCost = JsonUtil.getObject(s3Info, "topSnapShowCost");
			int topCostValue = topCost == null ? 0 : (Integer) topCost;
			saveTopCost(topCostValue);

			// 创建帮派费用
			Object gangCreateCost = JsonUtil.getObject(s3Info, "gangCreateCost");
			int gangCreateCostValue = gangCreateCost == null ? 0 : (Integer) gangCreateCost;
			saveCreateGangCost(gangCreateCostValue);

			// 取得贝赛兑换声望的比例
			String currencyToPrestPercentStr = JsonUtil.getString(s3Info, "currencyToPrestPercent");
			// An empty string saves 0. A non-numeric string throws NumberFormatException, which
			// aborts the rest like a failed cast.
			float currencyToPrestPercentValue = StringUtil.isEmptyString(currencyToPrestPercentStr) ? 0 : Float.valueOf(currencyToPrestPercentStr);
			saveCurrencyToPrestPercent(currencyToPrestPercentValue);

			// 是否可以使用活动标题
			Object useActivity = JsonUtil.getObject(s3Info, "useActivity");
			int useActivityValue = useActivity == null ? 0 : (Integer) useActivity;
			saveUseActivity(useActivityValue);

			// 取得在线活动标准时长
			Object onlineActivityTime = JsonUtil.getObject(s3Info, "onlineActivityTime");
			// Converts the Integer to a long through its text form: 1800 becomes "1800" and then
			// 1800L, and null becomes 0.
			long onlineActivityTimeValue = Long.parseLong(String.valueOf(onlineActivityTime == null ? 0 : (Integer) onlineActivityTime));
			saveOnlineActivityTime(onlineActivityTimeValue);

			// 取得在线活动奖励
			Object onlineAward = JsonUtil.getObject(s3Info, "onlineAward");
			int onlineAwardValue = onlineAward == null ? 0 : (Integer) onlineAward;
			saveOnlineAward(onlineAwardValue);

			// 是否使用会员阅后即焚
			Object useVipShare = JsonUtil.getObject(s3Info, "useVipShare");
			int useVipShareValue = useVipShare == null ? 0 : (Integer) useVipShare;
			saveVipLimtShow(useVipShareValue);

			// 判断是否用户能使用城市阅后即焚
			int useCityShare = JsonUtil.getInt(s3Info, "useCityShare");//1-是  !1-否
			saveUseCityShare(useCityShare);
			
			// 取得一个月内第一个阅后即焚送的道具
			Object firstShareReward = JsonUtil.getObject(s3Info, "firstShareReward");
			// A null value saves an empty string; a non-String value throws a ClassCastException.
			String firstShareRewardValue = firstShareReward == null ? "" : (String) firstShareReward;
			saveFirstReward(firstShareRewardValue);

			// 取得录制视频长度
			Object videoLength = JsonUtil.getObject(s3Info, "videoLength");
			int videoLengthValue = videoLength == null ? 0 : (Integer) videoLength;
			saveVideoLength(videoLengthValue);

			Object shareVideoLength = JsonUtil.getObject(s3Info, "shareVideoLength");
			int shareVideoLengthValue = shareVideoLength == null ? 0 : (Integer) shareVideoLength;
			saveShareVideoLength(shareVideoLengthValue);

			// 取得群发阅后即焚的点数
			Object costGroupVideo = JsonUtil.getObject(s3Info, "costGroupVideo");
			int costGroupVideoValue = costGroupVideo == null ? 0 : (Integer) costGroupVideo;
			saveCostGroupVideo(costGroupVideoValue);

			// 阅后即焚图片停留时长
			Object burnImgSecond = JsonUtil.getObject(s3Info, "burnImgSecond");
			int burnImgSecondValue = burnImgSecond == null ? 0 : (Integer) burnImgSecond;
			saveBurnImgSecond(burnImgSecondValue);

			// 阅后即焚视频可播放次数
			Object burnVideoTimes = JsonUtil.getObject(s3Info, "burnVideoTimes");
			int burnVideoTimesValue = burnVideoTimes == null ? 0 : (Integer) burnVideoTimes;
			saveBurnVideoTimes(burnVideoTimesValue);

			// 显示约会增加的费用
			Object datingAddCost = JsonUtil.getObject(s3Info, "datingAddCost");
			int datingAddCostValue = datingAddCost == null ? 0 : (Integer) datingAddCost;
			saveDatingAddCost(datingAddCostValue);

			// 是否分享app就赠送阅后即焚券
			Object useAppShareReward = JsonUtil.getObject(s3Info, "useAppShareReward");
			int useAppShareRewardValue = useAppShareReward == null ? 0 : (Integer) useAppShareReward;
			saveAppShareReward(useAppShareRewardValue);
			
			//取得聊天背景图片列表
			String background = JsonUtil.getString(s3Info, "background");
			// Cached under "chatBg" in CacheService with whatever getString returned.
			CacheService.getInstance().saveJson("chatBg", background);
			
			//取得贝赛兑换美咖的比例
			String beansChargePercentStr = JsonUtil.getString(s3Info, "beansChargePercent");
			// Same empty-to-0 and NumberFormatException behaviour as currencyToPrestPercent.
			float beansChargePercent = StringUtil.isEmptyString(beansChargePercentStr) ? 0 : Float.valueOf(beansChargePercentStr);
			saveBeansChargePercent(beansChargePercent);
			
			//取得游戏对战钻石费用
			int gameBeansCost = JsonUtil.getInt(s3Info, "gameBeansCost");
			// The last four settings use getInt, and each is saved as it is returned.
			saveGameBeansCost(gameBeansCost);
			
			//取得使用红包填写邀请码获取得贝塞数量
			int inviteCurrency = JsonUtil.getInt(s3Info, "inviteCurrency");
			saveInviteCurrency(inviteCurrency);
			
			//取得使用红包填写邀请码获取得魅力数量
			int inviteGlamour = JsonUtil.getInt(s3Info, "inviteGlamour");
			saveInviteGlamour(inviteGlamour);
			
			//是否使用相册功能
			int useAlbum = JsonUtil.getInt(s3Info, "useAlbum");
			saveUseAlbum(useAlbum);
		}
		return isSuccess;
	}

	private void saveUseCityShare(int useCityShare) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("useCityShare", useCityShare).commit();
	}
	
	public int getUserCityShare() {
		// Read by a getter named getUserCityShare, which keeps handSysConfig's value; the comment
		// at the source says 1 means yes.
		return MbmApplication.getInstance().getSettings().getInt("useCityShare",0);
	}
	
	private void saveGameBeansCost(int gameBeansCost) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("gameBeansCost", gameBeansCost).commit();
	}
	
	public int getGameBeansCost() {
		// Default 10 until "gameBeansCost" has been saved.
		return MbmApplication.getInstance().getSettings().getInt("gameBeansCost",10);
	}
	
	private void saveInviteCurrency(int inviteCurrency) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("inviteCurrency", inviteCurrency).commit();
	}
	
	public int getInviteCurrency() {
		return MbmApplication.getInstance().getSettings().getInt("inviteCurrency",0);
	}
	
	private void saveInviteGlamour(int inviteGlamour) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("inviteGlamour", inviteGlamour).commit();
	}
	
	public int getInviteGlamour() {
		return MbmApplication.getInstance().getSettings().getInt("inviteGlamour",0);
	}
	
	private void saveUseAlbum(int useAlbum) {
		SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
		editor.putInt("useAlbum", useAlbum).commit();
	}
	
	public int getUseAlbum() {
		return MbmApplication.getInstance().getSettings().getInt("useAlbum",0);
	}
	
	/**
	 * A non-empty value overwrites cacheVersionFile. An empty or null one deletes the file, so
	 * getVersionInfo then returns null instead of an old version.
	 */
	public void handleVersion(String versionStr) {
		if (!StringUtil.isEmptyString(versionStr)) {
			FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + "cacheVersionFile", StringUtil.getBytesUtf8(versionStr));
		} else {
			delVersionInfo();
		}
	}

	/**
	 * Returns the stored text, or null when the file does not exist.
	 */
	public String getVersionInfo() {
		byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + "cacheVersionFile");
		if (data != null) {
			String str = StringUtil.newStringUtf8(data);
			return str;
		}
		return null;
	}

	public void delVersionInfo() {
		// Deletes the version file path through FileUtil.deleteFolder.
		FileUtil.deleteFolder(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + "cacheVersionFile");
	}

	/**
	 * Reads cacheConfigFile on every call without caching. It returns null when the file is
	 * missing or when "loginReward" fails to parse.
	 */
	public List<LoginReward> getRewardInfo() {
		List<LoginReward> rewardList = null;
		byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + "cacheConfigFile");
		if (data != null) {
			String str = StringUtil.newStringUtf8(data);
			String rewardStr = JsonUtil.getString(str, "loginReward");
			rewardList = rewardStrToList(rewardStr);
		}
		return rewardList;
	}
}
