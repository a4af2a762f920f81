/*
 * Callback that reports a clicked item's position, a flag and its view.
 */
package com.welviren.mkx.model;

import android.view.View;

/**
 * Item数据控件的回调函数
 */
public interface ItemObjClickCallBackInterFace {
    public void ItemObjClickBack(int posIndex, int flag, View view);
}
