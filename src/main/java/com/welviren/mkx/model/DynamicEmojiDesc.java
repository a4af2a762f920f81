/*
 * Describes one dynamic emoji set: an id, thumbnail and large-image folder names, and the list of
 * emoji entries built from them.
 */
package com.welviren.mkx.model;

import java.io.File;
import java.util.List;

/**
 * 动态表情描述类
 */
public class DynamicEmojiDesc {
    public String id;
    public String thumb;//缩率图文件夹名字
    public String large;//大图文件夹名字
    public List<EmojiInfo> list;//表情名字数组

    public static final String preUrl = "http://oss.aliyuncs.com/mbm/emoticon/";
    public static final String largeSuffix = ".gif";

    public class EmojiInfo {
        public String key;//key
        public String name;//名字
        public String thumFolder;//缩略图
        public String largeUrlPre;//大图前缀URL

        /**
         * Reads id, thumb and large from the enclosing instance when the entry is constructed, so
         * later changes to those fields are not reflected.
         */
        public EmojiInfo() {
            thumFolder = id + File.separator + thumb;
            largeUrlPre = preUrl + id + File.separator + large + File.separator;
        }
    }

}
