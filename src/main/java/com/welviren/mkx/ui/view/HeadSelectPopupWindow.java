/*
 * Pops up a three-item menu whose items share one click listener supplied by the caller. The
 * constructor inflates the menu, attaches that listener, starts entry animations on each item and
 * configures the window, but the caller still has to show it. A touch released above the inner
 * pop_layout dismisses it, and every dismissal starts exit animations on the three items.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.welviren.mkx.R;

/** 弹出菜单 */
public class HeadSelectPopupWindow extends PopupWindow {

	private View mMenuView;
	/**
	 * The caller's shared listener tells these three items apart by the View passed to onClick.
	 */
	private View top, mid, bottom;

	public HeadSelectPopupWindow(final Context cxt, View.OnClickListener itemsOnClick) {
		super(cxt);
		LayoutInflater inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.head_select_pop, null);

		top = mMenuView.findViewById(R.id.top);
		mid = mMenuView.findViewById(R.id.mid);
		bottom = mMenuView.findViewById(R.id.bottom);
		// 设置按钮监听
		top.setOnClickListener(itemsOnClick);
		mid.setOnClickListener(itemsOnClick);
		bottom.setOnClickListener(itemsOnClick);
		// 设置动画

		top.startAnimation(AnimationUtils.loadAnimation(cxt,
				R.anim.push_out_top));
		mid.startAnimation(AnimationUtils
				.loadAnimation(cxt, R.anim.push_out_mid));

		bottom.startAnimation(AnimationUtils.loadAnimation(cxt,
				R.anim.push_out_bottom));

		// 设置弹出窗体的View

		this.setContentView(mMenuView);

		// 设置弹出窗体的宽

		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体的高

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为透明

		ColorDrawable dw = new ColorDrawable(0x00ffffff);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The boundary is the top edge of pop_layout inside the inflated root. Any release
				// above it counts as outside the menu.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();

				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (y < height) {
						// dismiss() also fires the dismiss listener below, which starts the same
						// exit animations.
						dismiss();
						top.startAnimation(AnimationUtils.loadAnimation(cxt,
								R.anim.push_out_top_miss));
						mid.startAnimation(AnimationUtils.loadAnimation(cxt,
								R.anim.push_out_mid_miss));

						bottom.startAnimation(AnimationUtils.loadAnimation(
								cxt, R.anim.push_out_bottom_miss));

					}

				}

				// Returning true consumes each touch that reaches the root view, whether or not it
				// dismisses.
				return true;

			}

		});
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				top.startAnimation(AnimationUtils.loadAnimation(cxt,
						R.anim.push_out_top_miss));
				mid.startAnimation(AnimationUtils.loadAnimation(cxt,
						R.anim.push_out_mid_miss));

				bottom.startAnimation(AnimationUtils.loadAnimation(cxt,
						R.anim.push_out_bottom_miss));

			}
		});

	}

}
