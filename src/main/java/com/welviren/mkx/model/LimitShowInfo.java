/*
 * Adds two SpannableString fields to the base show data; being transient, they are null after
 * deserialization.
 */
package com.welviren.mkx.model;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * 限时秀动态信息
 */
public class LimitShowInfo extends LimitShowInfoBase implements Serializable {
    private static final long serialVersionUID = 1L;
    public transient SpannableString name;
    public transient SpannableString contentSp;

}
