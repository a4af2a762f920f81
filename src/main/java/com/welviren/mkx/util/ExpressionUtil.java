/*
 * Turns chat text into spans that draw bracketed face codes and "[e]…[/e]" emoji markers as
 * images, and builds chat-message strings, file names and device details for the app. Three static
 * maps, filled once in the static block, link each face code to a drawable. getFaceMap hands these
 * maps out by index, buildPattern joins their keys into one regex, and convetLocalFaceToStr looks
 * each regex match up in the same maps, so a key added to a map is both matched and drawn.
 * convetAllFaceToStr runs the emoji-marker pass before the face-code pass. The other helpers reach
 * the current user and system services through MbmApplication.getInstance() and build JSON with
 * fastjson.
 */
package com.welviren.mkx.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.R;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class ExpressionUtil {


	/**
	 * Face codes shown at the normal_face_width size. It is a LinkedHashMap, so buildPattern adds
	 * the alternatives in insertion order.
	 */
	private static Map<String, Integer> normalFaceMap = new LinkedHashMap<String, Integer>();
	/**
	 * Face codes shown at the second_face_width size. All of its keys share the "[表情-美羊-" prefix.
	 */
	private static Map<String, Integer> secondFaceMap = new LinkedHashMap<String, Integer>();
	/**
	 * Further face codes, also drawn at normal_face_width. "[心碎]" is a key here and in
	 * normalFaceMap, and lookups check normalFaceMap first, so the normalFaceMap drawable is the
	 * one shown.
	 */
	private static Map<String, Integer> newFaceMap = new LinkedHashMap<String, Integer>();

	static{
		// Every key is wrapped in square brackets. Because a key ends in "]", a shorter key such
		// as "[虎牙]" cannot match the start of "[虎牙爱心]".
		normalFaceMap.put("[卑鄙]", R.drawable.a1002);
		normalFaceMap.put("[憨笑]", R.drawable.a1006);
		normalFaceMap.put("[偷笑]", R.drawable.a1037);
		normalFaceMap.put("[折磨]", R.drawable.a1039);
		normalFaceMap.put("[白眼]", R.drawable.a1001);
		normalFaceMap.put("[傲慢]", R.drawable.a1023);
		normalFaceMap.put("[飞吻]", R.drawable.a1004);
		normalFaceMap.put("[装酷]", R.drawable.a1020);
		normalFaceMap.put("[抠鼻]", R.drawable.a1029);
		normalFaceMap.put("[惊讶]", R.drawable.a1007);
		normalFaceMap.put("[奋斗]", R.drawable.a1027);
		normalFaceMap.put("[惊悚]", R.drawable.a1028);
		normalFaceMap.put("[买乖]", R.drawable.a1010);
		normalFaceMap.put("[困]", R.drawable.a1030);
		normalFaceMap.put("[怜悯]", R.drawable.a1031);
		normalFaceMap.put("[哭泣]", R.drawable.a1008);
		normalFaceMap.put("[流汗]",R.drawable.a1009);
		normalFaceMap.put("[卖萌]", R.drawable.a1011);
		normalFaceMap.put("[愤怒]", R.drawable.a1005);
		normalFaceMap.put("[闷火]", R.drawable.a1012);
		normalFaceMap.put("[呕吐]", R.drawable.a1013);
		normalFaceMap.put("[猪头]", R.drawable.a1040);
		normalFaceMap.put("[鼻血]", R.drawable.a1003);
		normalFaceMap.put("[衰]", R.drawable.a1014);
		normalFaceMap.put("[贪婪]", R.drawable.a1015);
		normalFaceMap.put("[无神]", R.drawable.a1016);
		normalFaceMap.put("[无语]", R.drawable.a1017);
		normalFaceMap.put("[喜爱]", R.drawable.a1018);
		normalFaceMap.put("[阴险]", R.drawable.a1019);
		normalFaceMap.put("[扮鬼脸]",R.drawable.a1024);
		normalFaceMap.put("[叹气]", R.drawable.a1036);
		normalFaceMap.put("[胜利]", R.drawable.a1035);
		normalFaceMap.put("[OK]", R.drawable.a1021);
		normalFaceMap.put("[抱拳]", R.drawable.a1025);
		normalFaceMap.put("[凋谢]", R.drawable.a1026);
		normalFaceMap.put("[玫瑰]", R.drawable.a1032);
		normalFaceMap.put("[强]", R.drawable.a1033);
		normalFaceMap.put("[拳头]", R.drawable.a1034);
		normalFaceMap.put("[爱心]", R.drawable.a1022);
		normalFaceMap.put("[心碎]",R.drawable.a1038);


		secondFaceMap.put("[表情-美羊-冷酷]", R.drawable.b001);
		secondFaceMap.put("[表情-美羊-卖萌]", R.drawable.b002);
		secondFaceMap.put("[表情-美羊-哼哈]", R.drawable.b003);
		secondFaceMap.put("[表情-美羊-喜爱]", R.drawable.b004);
		secondFaceMap.put("[表情-美羊-嘲笑]", R.drawable.b005);
		secondFaceMap.put("[表情-美羊-恶心]", R.drawable.b006);
		secondFaceMap.put("[表情-美羊-惊秫]", R.drawable.b007);
		secondFaceMap.put("[表情-美羊-惊讶]", R.drawable.b008);
		secondFaceMap.put("[表情-美羊-想你了]",R.drawable.b009);
		secondFaceMap.put("[表情-美羊-暴汗]", R.drawable.b010);
		secondFaceMap.put("[表情-美羊-掉节操]", R.drawable.b011);
		secondFaceMap.put("[表情-美羊-无语]", R.drawable.b012);
		secondFaceMap.put("[表情-美羊-杀人]", R.drawable.b013);
		secondFaceMap.put("[表情-美羊-献花]", R.drawable.b014);
		secondFaceMap.put("[表情-美羊-疑问]", R.drawable.b015);
		secondFaceMap.put("[表情-美羊-鄙视]", R.drawable.b016);




		newFaceMap.put("[露牙]",R.drawable.b1f601);
		newFaceMap.put("[哭笑不得]",R.drawable.b1f602);
		newFaceMap.put("[亲切笑容]",R.drawable.b1f603);
		newFaceMap.put("[老实]",R.drawable.b1f604);
		newFaceMap.put("[好开心]",R.drawable.b1f606);
		newFaceMap.put("[上天堂]",R.drawable.b1f607);
		newFaceMap.put("[眨眼]",R.drawable.b1f609);
		newFaceMap.put("[正常]",R.drawable.b1f610);
		newFaceMap.put("[无语了]",R.drawable.b1f611);
		newFaceMap.put("[侧目鄙视]",R.drawable.b1f612);
		newFaceMap.put("[流汗不止]",R.drawable.b1f613);
		newFaceMap.put("[囧]",R.drawable.b1f614);
		newFaceMap.put("[不肖一顾]",R.drawable.b1f615);
		newFaceMap.put("[万般滋味]",R.drawable.b1f616);
		newFaceMap.put("[大飞吻]",R.drawable.b1f618);
		newFaceMap.put("[流泪]",R.drawable.b1f622);
		newFaceMap.put("[疼痛]",R.drawable.b1f623);
		newFaceMap.put("[很生气啊]",R.drawable.b1f624);
		newFaceMap.put("[滴汗]",R.drawable.b1f625);
		newFaceMap.put("[很囧]",R.drawable.b1f628);
		newFaceMap.put("[泄气]",R.drawable.b1f629);
		newFaceMap.put("[惊呆了]",R.drawable.b1f631);
		newFaceMap.put("[不会吧]",R.drawable.b1f632);
		newFaceMap.put("[脸红]",R.drawable.b1f633);
		newFaceMap.put("[困啊]",R.drawable.b1f634);
		newFaceMap.put("[o嘴]",R.drawable.b1f635);
		newFaceMap.put("[生病]",R.drawable.b1f637);
		newFaceMap.put("[俏皮]",R.drawable.b1f61c);
		newFaceMap.put("[萌萌哒]",R.drawable.b263a);
		newFaceMap.put("[哭泣不止]",R.drawable.b1f62d);
		newFaceMap.put("[魔鬼]",R.drawable.b1f608);
		newFaceMap.put("[很生气]",R.drawable.b1f621);
		newFaceMap.put("[别摸我]",R.drawable.b1f645);
		newFaceMap.put("[我爱你]",R.drawable.b1f646);
		newFaceMap.put("[认真听讲]",R.drawable.b1f647);
		newFaceMap.put("[好害羞]",R.drawable.b1f648);
		newFaceMap.put("[怎么办]",R.drawable.b1f649);
		newFaceMap.put("[偷偷笑]",R.drawable.b1f64a);
		newFaceMap.put("[在一起]",R.drawable.b1f46b);
		newFaceMap.put("[亲亲吻]",R.drawable.b1f48f);
		newFaceMap.put("[二头肌]",R.drawable.b1f4aa);
		newFaceMap.put("[大拳头]",R.drawable.b1f44a);
		newFaceMap.put("[hi]",R.drawable.b1f44b);
		newFaceMap.put("[ok]",R.drawable.b1f44c);
		newFaceMap.put("[赞]",R.drawable.b1f44d);
		newFaceMap.put("[踩]",R.drawable.b1f44e);
		newFaceMap.put("[鼓掌]",R.drawable.b1f44f);
		newFaceMap.put("[拜托]",R.drawable.b1f64f);
		newFaceMap.put("[睡觉]",R.drawable.b1f4a4);
		newFaceMap.put("[爆炸]",R.drawable.b1f4a5);
		newFaceMap.put("[放屁]",R.drawable.b1f4a8);
		newFaceMap.put("[屎]",R.drawable.b1f4a9);
		newFaceMap.put("[100分]",R.drawable.b1f4af);
		newFaceMap.put("[美金]",R.drawable.b1f4b8);
		newFaceMap.put("[太阳]",R.drawable.b1f31e);
		newFaceMap.put("[星星]",R.drawable.b1f31f);
		newFaceMap.put("[花朵]",R.drawable.b1f33a);
		newFaceMap.put("[拉面]",R.drawable.b1f35c);
		newFaceMap.put("[干杯]",R.drawable.b1f37b);
		newFaceMap.put("[虫子]",R.drawable.b1f41b);
		newFaceMap.put("[牛]",R.drawable.b1f42e);
		newFaceMap.put("[面具]",R.drawable.b1f47a);
		newFaceMap.put("[鬼]",R.drawable.b1f47b);
		newFaceMap.put("[红唇]",R.drawable.b1f48b);
		newFaceMap.put("[钻石]",R.drawable.b1f48d);
		newFaceMap.put("[大爱心]",R.drawable.b1f49d);
		newFaceMap.put("[虎牙]",R.drawable.b1f63a);
		newFaceMap.put("[虎牙爱心]",R.drawable.b1f63b);
		newFaceMap.put("[虎牙生气]",R.drawable.b1f63e);
		newFaceMap.put("[章鱼]",R.drawable.b1f419);
		newFaceMap.put("[小鸡]",R.drawable.b1f423);
		newFaceMap.put("[猫咪]",R.drawable.b1f431);
		newFaceMap.put("[小狗]",R.drawable.b1f436);
		newFaceMap.put("[吐舌]",R.drawable.b1f445);
		newFaceMap.put("[猪]",R.drawable.b1f437);
		newFaceMap.put("[比基尼]",R.drawable.b1f459);
		newFaceMap.put("[跳舞]",R.drawable.b1f483);
		newFaceMap.put("[心碎]",R.drawable.b1f494);
		newFaceMap.put("[红心]",R.drawable.b1f497);
		newFaceMap.put("[正中红心]",R.drawable.b1f498);
	}

	/**
	 * Returns five strings in a fixed order: the Utils.getImei result, Utils.getVersionStr(), the
	 * device model, the OS release and the carrier code from getProvidersName. Callers read them
	 * by position.
	 */
	public static String[] getPhoneState(){
		String[] phoneData={
				Utils.getImei(MbmApplication.getInstance()),
				Utils.getVersionStr(),
				android.os.Build.MODEL,
				android.os.Build.VERSION.RELEASE,
				getProvidersName()
		};
		return phoneData;
	}




	/**
	 * 获取手机运营商
	 * @return	手机运营商
	 */
	public static String getProvidersName() {
		// Stays "0" when Wi-Fi is down and the IMSI matches none of the listed prefixes, or when
		// reading it throws.
		String ProvidersName = "0";
		TelephonyManager iPhoneManager = (TelephonyManager) MbmApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager conMag = (ConnectivityManager) MbmApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE); //获取系统服务对象
		// Only the Wi-Fi connection state is read. Any other state, including mobile data or no
		// network, falls through to the IMSI check.
		NetworkInfo.State mobile = conMag.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); //获取网络连接状态
		if(NetworkInfo.State.CONNECTED != mobile){ //判断3G网络
			try {
				String IMSI = iPhoneManager.getSubscriberId();
				// IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
				if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
					ProvidersName = "2"; //中国移动
				} else if (IMSI.startsWith("46001")) {
					ProvidersName = "3"; //中国联通
				} else if (IMSI.startsWith("46003")) {
					ProvidersName = "4"; //中国电信
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			ProvidersName = "1"; //判断wifi
		}
		return ProvidersName;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px, where truncation alone would give
		// 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Takes a length in milliseconds, since it divides by 1000, and returns seconds, "m:s" or
	 * "h:m:s", with no zero padding.
	 */
	public static String countVoiceTime(int voiceLength){
		int voiceTime=voiceLength/1000,minute=voiceTime/60,hour=minute/60;
		String time="";
		// Up to 70 seconds the result is the whole-second count plus one. For example, 65000 ms
		// gives "66".
		if(voiceTime<=70){
			time=(voiceTime+1)+"";
		}else if(minute>0 && hour<=0){
			// For example, 125000 ms gives voiceTime 125 and minute 2, so the result is "2:5".
			time=minute+":"+(voiceTime%60);
		}else if(hour>0){
			// The last part removes the whole hours and the leftover minutes from the total
			// seconds. For example, 3725000 ms gives 3725 s, minute 62 and hour 1, so the result
			// is "1:2:" + (3725 − 3600 − 120) = "1:2:5".
			time=hour+":"+((minute)%60)+":"+(voiceTime-hour*(60*60)-((minute)%60*60));
		}else{
			time=(voiceTime+1)+"";
		}
		return time;
	}

	/**
	 *
	 * @param uid 用户ID||特工房组ID||工作室组id
	 * @param type 用户类型 1:特工房 2:工作室 其他:专属
	 * @param msgType 消息类型
	 * @param isPay 是否付费
	 * @param isBurn 是否阅后即焚
	 */
	public static String returnSendMsg(int uid,int type,int msgType,String msg,int isPay , int isBurn){
		String json="";
		// The type argument picks one of three JSON shapes. Each shape has its own msgID value,
		// and uid goes under gangID, studioID or userID to match.
		if(type==1){//特工房
			// The sender's name, image and sex come from the user held by MbmApplication, so a
			// user must be set before this branch runs.
			User user= MbmApplication.getInstance().getUser_2();
			String uname=user.getUname();
			String img=user.getImg();//网络图片
			int sex=user.getSex();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put("msgID", 120);
			jsonObj.put("gangID", uid);
			jsonObj.put("type", msgType);
			jsonObj.put("msg", msg);
			jsonObj.put("uname", uname);
			jsonObj.put("img", img);
			jsonObj.put("sex", sex);
			jsonObj.put("isBurn", isBurn);
			json=jsonObj.toJSONString();
		}else if (type==2){//工作室
			// Unlike the type-1 branch, this one also sends the sender's userID, and it places the
			// text under "relData" instead of "msg".
			User user= MbmApplication.getInstance().getUser_2();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("msgID", 132);
			jsonObj.put("studioID", uid);
			jsonObj.put("userID", user.getUserID());
			jsonObj.put("uname",user.getUname());
			jsonObj.put("img", user.getImg());
			jsonObj.put("sex", user.getSex());
			jsonObj.put("type", msgType);
			jsonObj.put("relData", msg);
			jsonObj.put("isBurn", isBurn);
			json=jsonObj.toJSONString();
		}else{
			// This is the only branch that sends isPay. It carries no sender profile fields.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("msgID", 2);
			jsonObj.put("userID", uid);
			jsonObj.put("type", msgType);
			jsonObj.put("msg", msg);
			jsonObj.put("isPay", isPay);
			jsonObj.put("isBurn", isBurn);
			json=jsonObj.toJSONString();
		}
		return json;
	}
	/**
	 * 拼接专属视频消息
	 * @param imgFileName 视频封面图片文件名
	 * @param videoFileName 视频文件名
	 * @return 专属秀@@图片文件名@@视频文件名
	 */
	public static String getVideoMsgContent(String imgFileName,String videoFileName) {
		// The parts are joined with "@@", so whatever splits this string depends on neither file
		// name containing "@@".
		String msgContent="专属秀@@"+imgFileName+"@@"+videoFileName;
		return msgContent;
	}
	/**
	 * 拼接视频消息JSON
	 * @param imgFileName 视频封面图片文件名
	 * @param videoFileName 视频文件名
	 * @return eg: {"img":"rrr.jpg","video":"rrr.mp4"}
	 */
	public static String getGnangVideoMsgContent(String imgFileName,String videoFileName) {
		// For example, "a.jpg" and "a.mp4" produce {"img":"a.jpg","video":"a.mp4"}.
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("img",imgFileName);
		jsonObject.put("video",videoFileName);
		return jsonObject.toJSONString();
	}

	/**
	 * 拼接内容@@giftID
	 * @param giftId 礼物ID
	 */
	public static String getGifgMsgContent(int giftId) {
		// The gift ID follows the last "@@", after the fixed greeting text.
		String msgContent="亲，我刚送了一份礼物给您，希望你喜欢哟！@@"+giftId;
		return msgContent;
	}

	/**
	 * 聊天图片名规则
	 * @return userid/文件名.jpg
	 */
	public static String getChatImgName(String userid, String fileName){
		// Drops the last four characters, which is the extension length for names like "x.png",
		// and appends ".jpg". For example, ("7", "abc.png") gives "7/abc.jpg". A file name shorter
		// than four characters makes substring throw.
		String imgName =userid+File.separator+fileName.substring(0,fileName.length()-4)+".jpg";
		return imgName;
	}

	/**
	 * 聊天视频名规则
	 * @return userid/文件名.mp4
	 */
	public static String getChatVideoName(String userid, String fileName){
		// Same rule as getChatImgName, but with ".mp4". For example, ("7", "clip.3gp") gives
		// "7/clip.mp4".
		String imgName =userid+File.separator+fileName.substring(0,fileName.length()-4)+".mp4";
		return imgName;
	}

	/**
	 * 构建匹配所有表情的正则
	 */
	private static Pattern buildPattern() {
		// Builds "(k1|k2|…)" from the keys of all three maps. Pattern.quote keeps the brackets and
		// other characters literal.
		StringBuffer patternString = new StringBuffer();
		patternString.append('(');
		// The maps are added in the order 0, 1, 2, matching the order in which
		// convetLocalFaceToStr looks up a match.
		for(Map.Entry<String, Integer> entry : getFaceMap(0).entrySet()){
			patternString.append(Pattern.quote(entry.getKey()));
			patternString.append('|');
		}
		for(Map.Entry<String, Integer> entry : getFaceMap(1).entrySet()){
			patternString.append(Pattern.quote(entry.getKey()));
			patternString.append('|');
		}
		for(Map.Entry<String, Integer> entry : getFaceMap(2).entrySet()){
			patternString.append(Pattern.quote(entry.getKey()));
			patternString.append('|');
		}
		// Swaps the trailing '|' left by the last loop for the closing ')'.
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	/**
	 * 将文字转成IOS表情和安卓自带的表情
	 * 两种结合剔除
	 * @param context
	 * @param text
	 * @return
	 */
	public static SpannableString convetAllFaceToStr(Context context, CharSequence text) {
		// A null text or any exception in either pass gives an empty SpannableString, so the
		// caller never receives null from this method.
		try {
			if(null!=text){
				// The emoji-marker pass has to run first because it returns new text from
				// EmojiParser. The face-code pass then places its spans at positions in that new
				// text.
				SpannableString ss=convetIOSFaceToStr(context, text.toString());
				return convetLocalFaceToStr(context, ss);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new SpannableString("");
	}

	/**
	 * 设置本地图片
	 * @param mContext
	 * @param text
	 * @return
	 */
	public static SpannableString convetLocalFaceToStr(Context mContext,CharSequence text) {
		// The pattern is rebuilt and compiled on every call.
		SpannableString builder=new SpannableString(text);
		// Matching runs over text, and spans go on builder, which holds the same characters, so
		// matcher.start() and matcher.end() index both.
		Matcher matcher = buildPattern().matcher(text);

		while (matcher.find()) {
			int id=0, faceWH=0;
			// Lookups check maps 0, 1 and 2 in that order, so a code held in two maps takes its
			// drawable and size from the first one.
			if(getFaceMap(0).containsKey(matcher.group())){
				 id = getFaceMap(0).get(matcher.group());
				 faceWH= R.dimen.normal_face_width;
			}else if(getFaceMap(1).containsKey(matcher.group())){
				 id = getFaceMap(1).get(matcher.group());
				 faceWH= R.dimen.second_face_width;
			}else if(getFaceMap(2).containsKey(matcher.group())){
				id = getFaceMap(2).get(matcher.group());
				faceWH= R.dimen.normal_face_width;
			}
			if (id!=0) {
				// getDimension gives pixels as a float, and the cast truncates it. The drawable
				// gets square bounds of that size.
				int h = (int) mContext.getResources().getDimension(faceWH);
				Drawable drawable=mContext.getResources().getDrawable(id);
				drawable.setBounds(0, 0, h, h);
				// ALIGN_BOTTOM lines the face image up with the bottom of the line instead of the
				// text baseline.
				ImageSpan imageSpan=new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM);
				builder.setSpan(imageSpan, matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return builder;
	}

	/**
	 * replace: [e][脸上冒出小花花][/e]
	 * @param mContext
	 * @param text
	 * @return
	 */
	public static SpannableString convetIOSFaceToStr(Context mContext, String text) {
		try {
			// The lazy ".*?" makes each "[e]…[/e]" pair match on its own when several pairs sit in
			// one string.
			String regex = "\\[e\\](.*?)\\[/e\\]";
			Pattern p = Pattern.compile(regex);
			Resources resources = mContext.getResources();

			// Matching and spans use the string that EmojiParser returns, not the input text, so
			// the returned span text can differ from text.
			String htmlEmoji=EmojiParser.getInstance(mContext).parseEmoji(text);
			Matcher localMatcher = p.matcher(htmlEmoji);
			int h = (int) mContext.getResources().getDimension(R.dimen.text_face_width);
			SpannableString ss = new SpannableString(htmlEmoji);
			while (localMatcher.find()) {
				String str = localMatcher.group();
				try {
					// The name is cut from just after the first "]" up to the last "[". For
					// example, "[e]abc[/e]" looks up the drawable "emoji_abc" in this package.
					int faceY = resources.getIdentifier("emoji_"
							+ str.substring(str.indexOf("]") + 1, str.lastIndexOf("[")),
							"drawable", mContext.getPackageName());
					Drawable localDrawable = null;
					// getIdentifier returns 0 for an unknown name. That marker then stays as plain
					// text.
					if (faceY != 0){
						localDrawable = resources.getDrawable(faceY);
						localDrawable.setBounds(0, 0, h, h);
						ImageSpan imgSpan = new ImageSpan(localDrawable);
						ss.setSpan(imgSpan,
								localMatcher.start(), localMatcher.end(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					// The first failure while loading or setting a drawable stops the scan. Spans
					// already set are kept and the string is still returned.
					break;
				}

			}
			return ss;
		} catch (Exception e) {
			// Any failure outside the loop, such as compiling the pattern or parsing, makes this
			// method return null, which callers must handle.
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}
	}

	//根据下标index获取相应的Map表情
	public static Map<String,Integer> getFaceMap(int index){
		// Index 0, 1 or 2 returns the shared static map itself, so a change a caller makes to it
		// also changes what buildPattern matches.
		if(index==0){
			return normalFaceMap;
		}else if(index==1){
			return secondFaceMap;
		}else if(index==2) {
			return newFaceMap;
		}
		// Any other index gets a new empty map each time, and writes to it affect no stored map.
		return new LinkedHashMap<String, Integer>();
	}

}
