package com.welviren.mkx.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;

/**
 * A short hint shown in the middle of the screen in the app's toast frame (layout h_toast_dialog),
 * which goes away by itself.
 */
public class ToastDialog {

	public static void show(Context context, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.h_toast_dialog, null);
		((TextView) view.findViewById(R.id.message)).setText(message);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
