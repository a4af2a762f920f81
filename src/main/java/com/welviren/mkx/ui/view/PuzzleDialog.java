/*
 * Defines a dialog and its Builder, which gathers title, hint, message or custom view, button
 * texts and listeners, gravity, animation and cancel behavior without showing anything. create
 * applies them to the puzzle_dialog layout under the MyDialog style: a button is hidden when it
 * has no text, the title, hint and message are shown only when non-empty, and a custom view is
 * placed only when there is no message. The window width is then set to 85% of
 * Constant.screenWidth.
 */
package com.welviren.mkx.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.util.StringUtil;

public class PuzzleDialog extends Dialog {

    public PuzzleDialog(Context context, int theme) {
        super(context, theme);
    }

    public PuzzleDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String hintMessage;
        private String positiveButtonText;
        private String negativeButtonText;
        public View contentView;
        private int gravity = Gravity.CENTER;
        private int animRes = 0;
        private boolean isCancelable = true;
        /**
         * Called with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; create never dismisses
         * the dialog itself, so a listener that should close it must call dismiss.
         */
        OnClickListener positiveButtonClickListener;
        OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setHintMessage(String message) {
            this.hintMessage = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * The same gravity is applied to both the hint and the message text.
         */
        public Builder setMessageGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * A value of 0 keeps the style's default window animation.
         */
        public Builder setAnim(int res) {
            animRes = res;
            return this;
        }

        public boolean isCancelable() {
            return isCancelable;
        }

        /**
         * Returns void, so it cannot be chained; create uses the flag both for the back key and
         * for touches outside the dialog.
         */
        public void setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
        }

        /**
         * Set the Dialog content view, shown when there is no message
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }


        /**
         * Create the custom dialog
         */
        public PuzzleDialog create() {

            final PuzzleDialog dialog = new PuzzleDialog(context, R.style.MyDialog);
            dialog.setContentView(R.layout.puzzle_dialog);
            dialog.setCancelable(this.isCancelable);
            dialog.setCanceledOnTouchOutside(this.isCancelable);
            Button okBtn = (Button) dialog.findViewById(R.id.ok_button);
            Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
            // A null text hides the button; a text with no listener shows a button that has no
            // click handler.
            if (positiveButtonText != null) {
                okBtn.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                okBtn.setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                cancelBtn.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                cancelBtn.setVisibility(View.GONE);
            }

            // set the dialog title
            if (!StringUtil.isEmptyString(title)) {
                TextView titleTextView = ((TextView) dialog.findViewById(R.id.title));
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(title);

            }

            // The hint is shown independently of the message and scrolls when it is longer than
            // its view.
            if (!StringUtil.isEmptyString(hintMessage)) {
                TextView messageTextView = ((TextView) dialog.findViewById(R.id.hintMessage));
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                messageTextView.setText(hintMessage);
                messageTextView.setGravity(gravity);
            }

            // A non-empty message takes precedence, and the content view is used only when the
            // message is empty.
            if (!StringUtil.isEmptyString(message)) {
                TextView messageTextView = ((TextView) dialog.findViewById(R.id.message));
                messageTextView.setVisibility(View.VISIBLE);
                messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                messageTextView.setText(message);
                messageTextView.setGravity(gravity);
            } else if (contentView != null) {

                FrameLayout content = (FrameLayout) dialog.findViewById(R.id.content);
                content.setVisibility(View.VISIBLE);
                // Any views already in the container are removed before the custom view is added.
                content.removeAllViews();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                content.addView(contentView, layoutParams);
            }

            Window dialogWindow = dialog.getWindow();
            android.view.WindowManager.LayoutParams lp = dialogWindow
                    .getAttributes();

            // The cast truncates: a screenWidth of 1080 gives 918, and 1000 gives 850.
            lp.width = (int) (Constant.screenWidth * 0.85);
            dialogWindow.setAttributes(lp);
            if (animRes != 0) {
                dialogWindow.setWindowAnimations(animRes);
            }

            return dialog;
        }

    }
}
