/*
 * Detail entity that extends QuLiaoInfo and adds two SpannableString fields for a styled name and
 * content.
 */
package com.welviren.mkx.model;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * 滑动详情实体类
 * 
 * 
 */
public class QuLiaoDetail extends QuLiaoInfo implements Serializable {
	public SpannableString name;
	public SpannableString contentSp;

}
