/*
 * Hides or shows the soft keyboard through the application's input method service, logging any
 * failure instead of throwing it. getTag scans text for pairs of '#' and colours each pair whose
 * text matches a known tag. It can also make that span clickable, and it finds the tag through
 * getShareTagByTagNameInTags.
 */
package com.welviren.mkx.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.ShareTag;
import com.welviren.mkx.util.LogUtil;

import java.util.List;

public class Util {

    public static void hideIM(View view) {
        if (view == null) {
            return;
        }
        try {
            InputMethodManager im = (InputMethodManager) MbmApplication.getInstance()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = view.getWindowToken();
            // A null window token means the view is not attached to a window, so there is nothing
            // to hide.
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
            LogUtil.log(LogUtil.LOG_ENUM.ERROR, "隐藏软键盘出错");
        }
    }

    public static void showIM(View view) {
        try {
            InputMethodManager im = (InputMethodManager) MbmApplication.getInstance()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(view, 0);
        } catch (Exception e) {
            LogUtil.log(LogUtil.LOG_ENUM.ERROR, "显示手机软键盘出错");
        }
    }

    /**
     * 获取状态内容标签
     */
    public static SpannableString getTag(String content, List<ShareTag> tagList, Context context,
                                         boolean setLink) {
        SpannableString statusContent = new SpannableString(content);
        // With no tag list, the plain spannable is returned without spans.
        if (tagList == null || statusContent == null) {
            return statusContent;
        }
        int startAt = 0;
        // Each '#' found opens a candidate and the next '#' closes it, and the search resumes
        // after the closing one. So in "#a#b#" only "#a#" is tested: the search restarts at index
        // 3 and finds one more '#' with no partner.
        while (true) {
            int startPos = content.indexOf("#", startAt);
            if (startPos == -1) {
                break;
            }
            int endPos = content.indexOf("#", startPos + 1);
            if (endPos == -1) {
                break;
            }
            // The substring keeps both '#' characters, so it can be compared with the "#name#"
            // form built in the lookup.
            String tagName = content.substring(startPos, endPos + 1);
            ShareTag tag = getShareTagByTagNameInTags(tagName, tagList);
            if (tag != null) {
                if (setLink) {
                    // Both spans cover startPos through the closing '#', the same range as
                    // tagName.
                    statusContent.setSpan(new ShareTag.TagClickable(context, tag), startPos, endPos + 1,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                statusContent.setSpan(new ForegroundColorSpan(Color.parseColor("#744DD7")), startPos,
                        endPos + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            startAt = endPos + 1;
        }
        return statusContent;
    }


    /**
     * Linear search for the first tag whose name wrapped in '#' equals tagName, or null when none
     * does.
     */
    private static ShareTag getShareTagByTagNameInTags(String tagName, List<ShareTag> tagList) {
        for (ShareTag tag : tagList) {
            if (String.format("#%s#", tag.name).equals(tagName)) {
                return tag;
            }
        }
        return null;
    }

}
