/*
 * Draws a row of page dots for a FaceScrollLayout and rebuilds it from scratch whenever the screen
 * changes. bindScrollViewGroup records the page count once, from the layout's child count, then
 * draws the row and registers for screen changes. Dots are shown in groups of six, with an arrow
 * image on the left when earlier groups exist and on the right when later ones do.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welviren.mkx.R;

/**
 * 翻页点组件
 */
public class PageControlView extends LinearLayout {

    private Context context;
    private int count;

    //将要监听的SCROLLVIEW绑进来
    public void bindScrollViewGroup(FaceScrollLayout scrollViewGroup) {
        // The count is taken once here, so pages added to the layout later are not counted.
        this.count = scrollViewGroup.getChildCount();
        generatePageControl(scrollViewGroup.getCurrentScreenIndex());
        scrollViewGroup.setOnScreenChangeListener(new FaceScrollLayout.OnScreenChangeListener() {
            @Override
            public void onScreenChange(int currentIndex) {
                generatePageControl(currentIndex);
            }
        });
    }

    public PageControlView(Context context) {
        super(context);
        init(context);
    }

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Example: with 14 pages and currentIndex 7, pageNo is 8, which is not a multiple of 6, so the
     * group starts at 8/6*6 = 6; since 8 > 6 a left arrow is added, dots for pages 7 to 12 follow
     * with page 8 focused, and 14 > 12 adds a right arrow.
     */
    private void generatePageControl(int currentIndex) {
        this.removeAllViews();
        int pageNum = 6;
        int pageNo = currentIndex + 1;
        int pageSum = count;
        // With one page or none, the row stays empty.
        if (pageSum > 1) {
            int currentNum;
            //除余
            if (pageNo % pageNum == 0) {
                currentNum = (pageNo / pageNum) - 1;
            } else {
                currentNum = pageNo / pageNum;
            }
            currentNum = currentNum * pageNum;
            // Only a negative index can get here: currentIndex -1 gives pageNo 0, so the group
            // start is -6 and is clamped to 0.
            if (currentNum < 0) {
                currentNum = 0;
            }

            if (pageNo > pageNum) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.b_left_arrwo);
                addView(imageView);
            }
            for (int i = 0; i < pageNum; i++) {
                if (currentNum + i + 1 > pageSum) {
                    break;
                }
                if (pageSum < 2) {
                    break;
                }

                ImageView imageView = new ImageView(context);
                if ((currentNum + i + 1) == pageNo) {
                    imageView.setImageResource(R.drawable.b_page_indicator_focused);
                } else {
                    imageView.setImageResource(R.drawable.page_indicator);
                }
                imageView.setMinimumWidth(20);
                addView(imageView);
            }

            if (pageSum > currentNum + pageNum) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.you);
                addView(imageView);
            }
        }

    }
}
