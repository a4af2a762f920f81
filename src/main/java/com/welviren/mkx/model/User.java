/*
 * Holds one user's profile and account data as a mutable, serializable bean. Plain fields sit
 * alongside nested groups for auth, sign-in, gift, share, photo and config state, plus a visitor
 * list whose entries each point to another User. Every accessor only reads or writes its field,
 * with no checks and no copies, so arrays and nested objects are shared with whoever set them.
 * Java serialization of a User also writes each non-null nested object, so each of those objects
 * must itself be serializable.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

public class User extends BaseUserInfo implements Serializable {

	/**
	 * Fixed stream version: keep it when fields change compatibly, or change it to reject copies
	 * serialized before.
	 */
	private static final long serialVersionUID = 1000000000L;

	/**
	 * The nested groups stay null until their setters run, so callers must null-check before
	 * reading through them.
	 */
	private UserAuthInfo auth;

	private UserSignInfo sign;

	private UserGiftInfo gift;

	private UserShareInfo share;

	private UserPhotoInfo userPhoto;

	private UserConfig config;

	/**
	 * Public and also reached through the accessors below; both routes touch the same field,
	 * because the accessors add no logic.
	 */
	public String ucsAccount;

	public String ucsPwd;

	public String getUcsAccount()
	{
		return this.ucsAccount;
	}

	public void setUcsAccount(String ua)
	{
		this.ucsAccount = ua;
	}

	public String getUcsPwd()
	{
		return this.ucsPwd;
	}

	public void setUcsPwd(String up)
	{
		this.ucsPwd = up;
	}

	//------fashow start---
	public String fsToken;
	/**
	 * Starts at 0 until a caller sets it; the class gives no meaning to any value.
	 */
	public int fsLoginStatus;

	public String getFsToken()
	{
		return this.fsToken;
	}

	public void setFsToken(String ft)
	{
		this.fsToken = ft;
	}

	public int getFsLoginStatus()
	{
		return this.fsLoginStatus;
	}

	public void setFsLoginStatus(int fsls)
	{
		this.fsLoginStatus = fsls;
	}
	/**
	 * Private, unlike the public fields just above, so only the accessors reach them; both start
	 * at 0.
	 */
	private int costShowCount;
	private int gangRights;

	public int getCostShowCount() {
		return costShowCount;
	}

	public void setCostShowCount(int costShowCount) {
		this.costShowCount = costShowCount;
	}

	public int getGangRights() {
		return gangRights;
	}

	public void setGangRights(int gangRights) {
		this.gangRights = gangRights;
	}

	//------fashow end---

	public UserAuthInfo getAuth() {
		return auth;
	}

	public void setAuth(UserAuthInfo auth) {
		this.auth = auth;
	}

	public UserSignInfo getSign() {
		return sign;
	}

	public void setSign(UserSignInfo sign) {
		this.sign = sign;
	}

	public UserGiftInfo getGift() {
		return gift;
	}

	public void setGift(UserGiftInfo gift) {
		this.gift = gift;
	}

	public UserShareInfo getShare() {
		return share;
	}

	public void setShare(UserShareInfo share) {
		this.share = share;
	}

	public UserPhotoInfo getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(UserPhotoInfo userPhoto) {
		this.userPhoto = userPhoto;
	}

	public UserConfig getConfig() {
		return config;
	}

	public void setConfig(UserConfig config) {
		this.config = config;
	}

	/**
	 * Stored and returned by reference, so changing an element through any holder of the array
	 * changes what this User sees.
	 */
	private VisitorInfo[] visitorList;

	public VisitorInfo[] getVisitorList() {
		return visitorList;
	}

	public void setVisitorList(VisitorInfo[] visitorList) {
		this.visitorList = visitorList;
	}

	// 等级
	private int grade;
	// 当前经验
	private int currentExperience;
	// 升级需要的经验值
	private int nextExperience;

	/**
	 * Nothing here computes or checks grade against currentExperience and nextExperience; all
	 * three hold whatever the caller set, e.g. 40 of 100 at grade 3.
	 */
	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getCurrentExperience() {
		return currentExperience;
	}

	public void setCurrentExperience(int currentExperience) {
		this.currentExperience = currentExperience;
	}

	public int getNextExperience() {
		return nextExperience;
	}

	public void setNextExperience(int nextExperience) {
		this.nextExperience = nextExperience;
	}

	/**
	 * Stored as given; nothing here parses it or keeps it in step with the other fields.
	 */
	private String jsonStr;

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	private int videoCount;

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	/**
	 * Boxed array, so an element may be null, and unboxing a null element into an int throws
	 * NullPointerException.
	 */
	private Integer[] gifts;// 礼物信息

	public Integer[] getGifts() {
		return gifts;
	}

	public void setGifts(Integer[] gifts) {
		this.gifts = gifts;
	}

	private String email; // 邮箱地址

	private String checkEmail;// 邮箱验证

	private String pwd;// 密码

	private String birthday;// 生日

	private String income;// 收入

	/**
	 * Any int is stored; no check limits userType to the listed codes.
	 */
	private int userType;// 用户类型,1:两情相悦摇钱树,2:found就gone,3：非用户

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCheckEmail() {
		return checkEmail;
	}

	public void setCheckEmail(String checkEmail) {
		this.checkEmail = checkEmail;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	private long loginTime;

	/**
	 * Overrides the inherited accessor, so code holding this object as a BaseUserInfo also reads
	 * this class's loginTime field.
	 */
	@Override
	public long getLoginTime() {
		return loginTime;
	}

	@Override
	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	private int isFriend;

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	private int isForbid;// 是否禁止视频,0,正常,1,禁止

	public int getIsForbid() {
		return isForbid;
	}

	public void setIsForbid(int isForbid) {
		this.isForbid = isForbid;
	}

	private String brand;// 品牌

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	private int fansCount;// 粉丝数

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fans) {
		this.fansCount = fans;
	}

	/**
	 * Boxed like gifts, so a null element throws on unboxing to int.
	 */
	private Integer[] medalList;// 勋章列表

	public Integer[] getMedalList() {
		return medalList;
	}

	public void setMedalList(Integer[] medalList) {
		this.medalList = medalList;
	}

	private int sexual;// 性别取向

	public int getSexual() {
		return sexual;
	}

	public void setSexual(int sexual) {
		this.sexual = sexual;
	}

	private long timeNow;// 服务器当前时间

	public long getTimeNow() {
		return timeNow;
	}

	public void setTimeNow(long timeNow) {
		this.timeNow = timeNow;
	}

	/**
	 * key, keyID, bucket and url are separate plain fields; the class neither validates them nor
	 * ties them together.
	 */
	private String key;// 七牛token

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	private String keyID;// 七牛id

	public String getKeyID() {
		return keyID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

	private String bucket;// 七牛文件夹

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	/**
	 * chatKey, chatKeyID and chatBucket are stored as given, with no check that they belong
	 * together.
	 */
	private String chatKey;// 融云token

	public String getChatKey() {
		return chatKey;
	}

	public void setChatKey(String chatKey) {
		this.chatKey = chatKey;
	}

	private String chatKeyID;// 融云AppKey

	public String getChatKeyID() {
		return chatKeyID;
	}

	public void setChatKeyID(String chatKeyID) {
		this.chatKeyID = chatKeyID;
	}

	private String chatBucket;// 融云AppSercet

	public String getChatBucket() {
		return chatBucket;
	}

	public void setChatBucket(String chatBucket) {
		this.chatBucket = chatBucket;
	}

	private String url;// 七牛url

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private int isSendImg;

	public int getIsSendImg() {
		return isSendImg;
	}

	public void setIsSendImg(int isSendImg) {
		this.isSendImg = isSendImg;
	}

	/**
	 * A separate detail object; User does not copy any of its values into its own fields.
	 */
	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Held by reference; serializing a User also writes this object when it is non-null.
	 */
	private SinaInfo sina;

	public SinaInfo getSina() {
		return sina;
	}

	public void setSina(SinaInfo sina) {
		this.sina = sina;
	}

	/**
	 * Public fields with no accessors, read and written directly; each starts at Java's default of
	 * 0 or null.
	 */
	public int isMaster;//是否是部长1：是 0：不是
	public int isDeputyMaster;//是否是副部长 1：是 0：不是
	/**
	 * beans is a long while currency is an int, so currency wraps past 2,147,483,647 where beans
	 * would not.
	 */
	public long beans;//节操豆
	public int currency;//货币
	public int starLv;//明星等级
	public String levelName;//VIP名称
	public String backgroundImg;//直播的背景
	public String imgCheck;//审核中的头像
	public String msg;//提醒
	public int followCount;//关注个数
}
