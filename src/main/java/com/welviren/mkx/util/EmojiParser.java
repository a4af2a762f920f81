package com.welviren.mkx.util;

import android.content.Context;

/**
 * 系统表情转换: each emoji character that the app has a picture for (drawable "emoji_<hex code
 * point>", e.g. emoji_1f238) becomes "[e]1f238[/e]", which ExpressionUtil draws as that picture.
 * Other characters stay as they are.
 */
public class EmojiParser {

	private static EmojiParser instance;
	private final Context context;

	private EmojiParser(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser(context);
		}
		return instance;
	}

	public String parseEmoji(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int codePoint = text.codePointAt(i);
			String hex = Integer.toHexString(codePoint);
			if (isEmoji(codePoint)
					&& context.getResources().getIdentifier("emoji_" + hex, "drawable", context.getPackageName()) != 0) {
				result.append("[e]").append(hex).append("[/e]");
			} else {
				result.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return result.toString();
	}

	/**
	 * The symbol and pictograph blocks that emoji come from.
	 */
	private static boolean isEmoji(int codePoint) {
		return codePoint >= 0x1F000 || (codePoint >= 0x2600 && codePoint <= 0x27BF);
	}
}
