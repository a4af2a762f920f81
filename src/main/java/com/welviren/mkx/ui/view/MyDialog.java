/*
 * The Builder gathers the title, message, content view, buttons, message gravity, window animation
 * and cancel flag. Setters only store values and return the builder for chaining. create does all
 * the work: it inflates alert_dialog into a new MyDialog with the MyDialog style, shows or hides
 * each part from the stored values, and sizes the window. Each create call builds a new dialog
 * from the builder's current values.
 */
package com.welviren.mkx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;

/**
 * The app's alert dialog (layout alert_dialog): an optional title, a message or a custom content
 * view, and up to two buttons. A button appears only when its text is set; a tap hands the dialog
 * to the listener, which dismisses it itself.
 */
public class MyDialog extends Dialog {

	/**
	 * theme is the style resource the dialog window uses.
	 */
	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		/**
		 * Applied only to the message text, not to a custom content view.
		 */
		private int gravity = Gravity.CENTER;
		/**
		 * 0 keeps the window animations that come from the dialog style.
		 */
		private int animRes = 0;
		private boolean isCancelable = true;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessageGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder setAnim(int res) {
			animRes = res;
			return this;
		}

		/**
		 * The flag controls both back-key cancel and cancel on touch outside; callers may change
		 * the latter on the created dialog.
		 */
		public Builder setCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
			return this;
		}

		/**
		 * 设置自定义内容，仅在没有message时显示
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			// The string resource is resolved at once with the builder's context.
			return setPositiveButton(context.getString(positiveButtonText), listener);
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(negativeButtonText), listener);
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context, R.style.MyDialog);
			dialog.setContentView(R.layout.alert_dialog);
			dialog.setCancelable(isCancelable);
			// The same flag also decides cancel on a touch outside the dialog.
			dialog.setCanceledOnTouchOutside(isCancelable);

			// ok_button and cancel_button report BUTTON_POSITIVE and BUTTON_NEGATIVE as the which
			// value to their listeners.
			setButton(dialog, (TextView) dialog.findViewById(R.id.ok_button), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (TextView) dialog.findViewById(R.id.cancel_button), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

			TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
			// A null or empty title hides the title row.
			if (TextUtils.isEmpty(title)) {
				titleTextView.setVisibility(View.GONE);
			} else {
				titleTextView.setVisibility(View.VISIBLE);
				titleTextView.setText(title);
			}

			TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
			FrameLayout content = (FrameLayout) dialog.findViewById(R.id.content);
			if (!TextUtils.isEmpty(message)) {
				messageTextView.setVisibility(View.VISIBLE);
				// The scrolling movement lets a long message scroll inside its text view.
				messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
				messageTextView.setText(message);
				messageTextView.setGravity(gravity);
				content.setVisibility(View.GONE);
			} else {
				messageTextView.setVisibility(View.GONE);
				// Clears the container before adding the view, so only the builder's content view
				// is shown there.
				content.removeAllViews();
				if (contentView != null) {
					content.setVisibility(View.VISIBLE);
					// The content view takes the full width and its own height.
					content.addView(contentView, new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				} else {
					content.setVisibility(View.GONE);
				}
			}

			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 宽度为屏幕宽度的85%
			lp.width = (int) (Constant.screenWidth * 0.85);
			dialogWindow.setAttributes(lp);
			if (animRes != 0) {
				dialogWindow.setWindowAnimations(animRes);
			}
			return dialog;
		}

		private void setButton(final MyDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides a button; unlike the title, an empty text still shows it.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// which tells the listener which of the two buttons was tapped.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
