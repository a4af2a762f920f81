/*
 * Gathers string constants used as keys when sending or reading post data. They include publish
 * type, content, media, user, review state, costs per minute, counters, lists of praising and
 * reading users, and flags for allowing audio or video. The fields are static final, so they are
 * compile-time constants.
 */
package com.welviren.mkx.model;

/** 滑动相关Key字段 **/
public class QuLiaoKey {

	/** 发布资讯所需Key字段 **/
	/** 类型0图文，1是视频 **/
	public final static String PublishType = "publishType";
	/** 内容 **/
	public final static String Content = "content";
	/** 图片 **/
	public final static String Image = "image";
	/** 视频 **/
	public final static String Video = "video";
	/** 用户ID **/
	public final static String UserId = "userId";
	/** 推荐 **/
	public final static String Recommend = "recommend";
	/** 视频缘查看剩余时间 **/
	public final static String RemainTimes = "remainTimes";
	/** 时间判定开始索引 **/
	public final static String CreateTime = "createTime";
	/** 状态 0是未审核，1是审核通过，2是审核未通过 **/
	public final static String State = "state";
	/** 状态 0是未上架，1是已上架 **/
	public final static String stateQuliao = "stateQuLiao";
	/** 时间判定开始索引(2个地方使用) **/
	public final static String LoginTime = "loginTime";
	/** 视频缘每分钟价格 **/
	public final static String VideoCostPerMinute = "videoCostPerMinute";
	/** 声音缘每分钟价格 **/
	public final static String AudioCostPerMinute = "audioCostPerMinute";

	/** 发布咨询所获得的Key字段 **/

	public final static String ReplyCount = "replyCount";
	/**
	 * Key for the like count, grouped with the reply count among the fields returned after
	 * publishing.
	 */
	public final static String PraiseCount = "praiseCount";
	/** 表示列表 */
	public final static String Key = "key";
	/** 是否已经关注 0=未关注 1=已关注 */
	public final static String HasAttention = "hasAttention";
	/** 最新评论 **/
	public final static String Replys = "replys";
	/** 用户昵称 */
	public final static String Nickname = "nickname";
	/** 用户头像 **/
	public final static String HeadPictrue = "headPictrue";
	/** 城市 **/
	public final static String City = "city";
	/** 性别 **/
	public final static String Sex = "sex";

	/** 查看次数 **/
	public final static String ReadCount = "readCount";
	/** 允许语音聊天, 前端用于判断是否显示红包按钮 . **/
	public final static String AllowAudio = "allowAudio";
	/** 允许视频聊天,前端用于判断是否显示红包按钮 . **/
	public final static String AllowVideo = "allowVideo";

	/** 查看时间 **/
	public final static String ReadTime = "readTime";

	/** 打赏用户的信息 **/
	public final static String PraiseUsers = "praiseUsers";

	/** 已查看用户 **/
	public final static String ReadUsers = "readUsers";
}
