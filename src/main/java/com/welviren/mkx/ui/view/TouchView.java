/*
 * An ImageView that zooms by resizing its own frame during a two-finger pinch and reports short
 * taps to a listener. On the first touch it records its original height and bounds. Each pinch
 * step grows or shrinks every side by 4% of the current size. On release, a view shorter than the
 * original snaps back to the original bounds, and in some cases its top or left edge is moved to
 * 0. A one-finger press is tracked as DRAG, but the view is not moved.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class TouchView extends ImageView {

    /**
     * These hold the bounds captured on the first touch, and a RESET scale restores the frame to
     * them.
     */
    private int left;
    private int right;
    private int bottom;
    private int top;

    /**
     * NONE, DRAG and ZOOM are the values of mode, and BIGGER, SMALLER and RESET are flags for
     * setScale.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int BIGGER = 3;
    static final int SMALLER = 4;
    static final int RESET = 5;

    /**
     * stop_x and stop_y are raw screen coordinates at the press. start_x is the x inside the view,
     * and start_y is the raw y minus the view's top.
     */
    private int start_x;
    private int start_y;
    private int stop_x;
    private int stop_y;

    // 用于点击事件监听
    private float start_x_click;
    private float start_y_click;
    private float stop_x_click;
    private float stop_y_click;

    private int mode = NONE;

    private float afterLenght = 0.0f; // 当两点触摸时两点间的长度

    private float beforeLenght = 0.0f;// 当两点开始触摸时两点间的长度
    /**
     * This is the fraction of the current width and height added to or taken from each side per
     * step. A view 400 px wide loses or gains 16 px on each side.
     */
    private float scale = 0.04f; // 控制图片伸缩的幅度
    private TranslateAnimation trans;

    private MyOnClickListen clickListen;// 点击事件监听

    /**
     * A value of 0 means the bounds have not been captured yet. They are filled from the layout on
     * the first touch.
     */
    private int height;// 图片的实际高

    private int screenW, screenH;// 屏幕高宽

    public TouchView(Context paramContext) {
        super(paramContext);
        init();
    }

    public TouchView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }

    /**
     * Stores the given screen size and removes all padding.
     */
    public TouchView(Context paramContext, int w, int h) {
        super(paramContext);
        setPadding(0, 0, 0, 0);
        this.screenW = w;
        this.screenH = h;
        init();
    }

    private void init() {
        height = 0;
        this.left = 0;
        this.right = 0;
        this.bottom = 0;
        this.top = 0;
    }

    // 两点的距离
    private float spacing(MotionEvent event) {
        // This reads pointers 0 and 1, so it must only be called while two pointers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return android.util.FloatMath.sqrt(x * x + y * y);
    }

    public boolean onTouchEvent(MotionEvent paramMotionEvent) {

        // The bounds are captured on the first touch, before any scaling changes them, because
        // every later reset and position check compares against them.
        if (height == 0) {
            height = getHeight();
            left = getLeft();
            this.right = getRight();
            this.bottom = getBottom();
            this.top = getTop();
        }

        // Masking strips the pointer index, so that POINTER_DOWN and POINTER_UP from any finger
        // match their cases.
        switch (paramMotionEvent.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // Every press starts in DRAG, and a second finger can switch the mode to ZOOM.
                mode = DRAG;

                // 用于点击事件监听
                start_x_click = paramMotionEvent.getX();
                start_y_click = paramMotionEvent.getY();
                stop_x_click = 0;
                stop_y_click = 0;

                stop_x = (int) paramMotionEvent.getRawX();
                stop_y = (int) paramMotionEvent.getRawY();
                this.start_x = (int) paramMotionEvent.getX();

                this.start_y = stop_y - getTop();

                if (paramMotionEvent.getPointerCount() == 2) {

                    beforeLenght = spacing(paramMotionEvent);
                }

                break;
            case MotionEvent.ACTION_UP:

                // 用于点击事件监听
                stop_x_click = paramMotionEvent.getX();
                stop_y_click = paramMotionEvent.getY();

                // 缩小到原始高度以下时回弹
                if (getHeight() < height) {

                    setScale(scale, RESET);
                }

                // The view is laid out again with its top at 0 and its current height kept when it
                // sits above 0 with its bottom short of the original height, or below 0 with its
                // bottom past it. For example, with height 800, top -20 and bottom 780 become 0
                // and 800.
                if (getTop() < 0) {
                    if (getBottom() < height) {
                        setPosition(getLeft(), 0, getRight(), getHeight() + 0);
                    }
                } else if (getTop() > 0) {
                    if (getBottom() > height) {
                        setPosition(getLeft(), 0, getRight(), getHeight() + 0);
                    }
                }

                // Horizontal correction puts the left edge at 0 and the right edge at the current
                // width.
                if (getLeft() < 0) {
                    // As in the vertical case, the test uses the captured height. With height 800,
                    // left -30 and right 700 become 0 and 730.
                    if (getRight() < height) {
                        setPosition(0, getTop(), getWidth(), getTop() + getHeight());
                    }
                } else if (getLeft() > 0) {
                    if (getRight() > height) {
                        setPosition(0, getTop(), getWidth(), getTop() + getHeight());
                    }
                }

                mode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_UP:

                // Lifting either of two fingers ends the zoom, and the remaining finger does not
                // resume DRAG.
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                // Zoom starts only when the fingers are more than 10 px apart, and that distance
                // becomes the baseline.
                if (spacing(paramMotionEvent) > 10) {
                    mode = ZOOM;
                    beforeLenght = spacing(paramMotionEvent);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) {
                    // 拖动时只计算偏移，不移动图片
                    int dis_x = Math.abs(this.stop_x - this.start_x - getLeft());
                    if (dis_x < 88) {
                        int dis_y = Math.abs(this.stop_y - this.start_y - getTop());
                    }
                } else if (mode == ZOOM) {

                    // 缩放图片
                    if (spacing(paramMotionEvent) > 10f) {

                        afterLenght = spacing(paramMotionEvent);

                        float gapLenght = afterLenght - beforeLenght;

                        if (gapLenght == 0) {
                            break;
                        }
                        // Each step needs a change of more than 5 px from the baseline. A pinch
                        // from 100 px to 103 px does nothing, while at 106 px one BIGGER step runs
                        // and 106 becomes the new baseline.
                        if (Math.abs(gapLenght) > 5f) {

                            if (gapLenght > 0) {

                                setScale(scale, BIGGER);
                            } else {

                                setScale(scale, SMALLER);
                            }
                            beforeLenght = afterLenght;
                        }
                    }
                }
                break;
        }

        // 用于点击事件监听
        float x = start_x_click - stop_x_click;
        float y = start_y_click - stop_y_click;
        if ((paramMotionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                && android.util.FloatMath.sqrt(x * x + y * y) <= 20) {
            if (clickListen != null) {
                clickListen.MyOnClick();
            }
            // A tap is reported only when the gesture ends, so ACTION_DOWN still returns true.
            return false;
        } else {
            // Every other event returns true, so the view keeps receiving the rest of the gesture.
            return true;
        }
    }

    /**
     * The new bounds are set with setFrame from the current bounds, so steps compound: 400 px wide
     * becomes 432, then 466.
     */
    private void setScale(float temp, int flag) {
        if (flag == BIGGER) {
            setFrame(getLeft() - (int) (getWidth() * temp), getTop()
                            - (int) (getHeight() * temp),
                    getRight() + (int) (getWidth() * temp),
                    getBottom() + (int) (getHeight() * temp));

        } else if (flag == SMALLER) {

            setFrame(getLeft() + (int) (getWidth() * temp), getTop()
                            + (int) (getHeight() * temp),
                    getRight() - (int) (getWidth() * temp),
                    getBottom() - (int) (getHeight() * temp));

        } else if (flag == RESET) {

            setFrame(this.left, this.top, this.right, this.bottom);
        }
    }

    /**
     * layout() both resizes and places the view in one call.
     */
    private void setPosition(int left, int top, int right, int bottom) {
        this.layout(left, top, right, bottom);
    }

    /**
     * Sets the listener called on a tap; passing null turns tap reporting off.
     */
    public void SetListen(MyOnClickListen listen) {
        this.clickListen = listen;
    }

    public interface MyOnClickListen {

        public void MyOnClick();
    }
}
