/*
 * Holds four share texts, one each for sharing one's own item and another's, in a general form and
 * a WeChat form, with plain getters and setters.
 */
package com.welviren.mkx.model;

/**
 * <p>
 * 分享信息dataEntity. <br>
 */
public class ShareInfo {
    /**
     * The general pair; the sharewx pair below mirrors it for the WeChat channel.
     */
    private String shareself;
    private String shareother;

    private String sharewxself;
    private String sharewxother;

    public String getShareself() {
        return shareself;
    }

    public void setShareself(String shareself) {
        this.shareself = shareself;
    }

    public String getShareother() {
        return shareother;
    }

    public void setShareother(String shareother) {
        this.shareother = shareother;
    }

    public String getSharewxself() {
        return sharewxself;
    }

    public void setSharewxself(String sharewxself) {
        this.sharewxself = sharewxself;
    }

    public String getSharewxother() {
        return sharewxother;
    }

    public void setSharewxother(String sharewxother) {
        this.sharewxother = sharewxother;
    }
}
