package com.welviren.mkx.util;

import com.welviren.mkx.model.Content;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * 按拼音排序: by index letter, then by name, where Chinese characters count as their pinyin and
 * case is ignored.
 */
public class PinyinComparator implements Comparator<Content> {

	@Override
	public int compare(Content c1, Content c2) {
		int result = toPinyin(c1.getLetter()).compareTo(toPinyin(c2.getLetter()));
		if (result == 0) {
			result = toPinyin(c1.getCodeName()).compareTo(toPinyin(c2.getCodeName()));
		}
		return result;
	}

	private static String toPinyin(String text) {
		StringBuilder pinyin = new StringBuilder();
		if (text != null) {
			for (char c : text.toCharArray()) {
				String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
				pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
			}
		}
		return pinyin.toString().toLowerCase();
	}
}
