/*
 * Groups one show post with its replies, its gifts and whether it is collected.
 */
package com.welviren.mkx.model;

import java.util.List;

/**
 * 秀场动态整合数据
 */
public class LimishowInfoDetail {
    public LimitShowInfoBase share;
    public List<LimitShowReplyInfo> replys;
    public List<UserGift> gift;
    public int isCollect;//是否收藏, 1,收藏, 0,没收藏
}
