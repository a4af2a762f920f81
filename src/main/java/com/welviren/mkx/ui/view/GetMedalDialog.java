/*
 * Shows a dialog announcing an earned medal, with its name, award text, condition and icon, plus
 * an optional action button and a close button. Callers chain the Builder setters and then call
 * create(). create() inflates the layout, copies each stored field into its view, wires the
 * listeners and sizes the window. The GetMedalDialog class itself adds nothing beyond the Dialog
 * constructors. Builder fields are read only inside create(), so later setter calls do not change
 * a dialog already built, and create() never calls show().
 */
package com.welviren.mkx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.ui.fragment.BaseFragment;

/**
 * 领悟成就(勋章)成功，展示内容的对话框
 * 
 */
public class GetMedalDialog extends Dialog {

	public GetMedalDialog(Context context, int theme) {
		super(context, theme);
	}

	public GetMedalDialog(Context context) {
		super(context);
	}

	/**
	 * Collects display values and callbacks. One Builder can call create() repeatedly, and each
	 * call builds a new dialog from the current field values.
	 */
	public static class Builder {
		private Context context;
		private String medalUrl;
		private String medalName, medalAward, medalCondition;
		private String positiveButtonText;
		/**
		 * Zero means no custom window animation is applied.
		 */
		private int animRes = 0;
		/**
		 * Controls both back-key cancel and cancel on touch outside. It stays false unless
		 * setCancelable(true) is called.
		 */
		private boolean isCancelable;
		/**
		 * True makes the positive button clickable. False shows it with the plain background and
		 * no click listener.
		 */
		private boolean isOnClick;

		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener colseClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMedalUrl(String url) {
			medalUrl = url;
			return this;
		}

		public Builder setMedalName(String medalName) {
			this.medalName = medalName;
			return this;
		}

		public Builder setMedalAward(String medalAward) {
			this.medalAward = medalAward;
			return this;
		}

		public Builder setMedalCondition(String medalCondition) {
			this.medalCondition = medalCondition;
			return this;
		}

		public Builder setAnim(int res) {
			this.animRes = res;
			return this;
		}

		public Builder setColse(DialogInterface.OnClickListener listener) {
			this.colseClickListener = listener;
			return this;
		}

		public boolean isCancelable() {
			return isCancelable;
		}

		/**
		 * Returns void, so unlike the other setters it cannot sit in a setter chain.
		 */
		public void setCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
		}

		/**
		 * Resolves the string resource through the context and always marks the button clickable.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			this.isOnClick = true;
			return this;
		}

		/**
		 * @param isOnClick
		 *            设置背景 false 样式 true 可响应按钮
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener, boolean isOnClick) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			this.isOnClick = isOnClick;
			return this;
		}

		public GetMedalDialog create() {
			final GetMedalDialog dialog = new GetMedalDialog(context,
					R.style.MyDialog);
			dialog.setContentView(R.layout.getmedal_alert_dialog);
			dialog.setCancelable(isCancelable);
			dialog.setCanceledOnTouchOutside(isCancelable);
			Button getMedalBtn = (Button) dialog.findViewById(R.id.ok_button);
			Button colseBtn = (Button) dialog.findViewById(R.id.colseBtn);
			TextView medalName = (TextView) dialog.findViewById(R.id.medalName);
			TextView medalAward = (TextView) dialog
					.findViewById(R.id.medalAward);
			TextView medalCondition = (TextView) dialog
					.findViewById(R.id.medalCondition);
			ImageView medalIcon = (ImageView) dialog
					.findViewById(R.id.medalIcon);

			medalName.setText(this.medalName);
			medalAward.setText(this.medalAward);
			medalCondition.setText(this.medalCondition);

			// A null button text hides the button entirely, whatever the listener or isOnClick
			// values are.
			if (positiveButtonText != null) {
				getMedalBtn.setVisibility(View.VISIBLE);
				getMedalBtn.setText(positiveButtonText);
				if (!isOnClick) {
					getMedalBtn
							.setBackgroundResource(R.drawable.mbm_dialog_cancel_bg_normal);
				}
				// The listener receives the dialog itself and must dismiss it, because this click
				// handler does not close the dialog.
				if (positiveButtonClickListener != null && isOnClick) {
					getMedalBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				getMedalBtn.setVisibility(View.GONE);
			}
			// Without a close listener no click handler is set on the close button here.
			if (colseClickListener != null) {
				colseBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Passes BUTTON_POSITIVE as the which value, the same value the action
						// button passes.
						colseClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			BaseFragment.loadImage(medalUrl, medalIcon);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// Width is 85% of the stored screen width, truncated, so a 1080 px screen gives 918
			// px. Height is left as the theme and layout set it.
			lp.width = (int) (Constant.screenWidth * 0.85); // 宽度

			dialogWindow.setAttributes(lp);
			// Any non-zero animRes is applied as the window animation style.
			if (animRes != 0) {
				dialogWindow.setWindowAnimations(animRes);
			}
			return dialog;
		}

	}
}
