/*
 * A loading indicator that inflates a layout holding an image and a label, then starts the image's
 * frame animation as soon as it is constructed. setText changes the label. All three constructors
 * go through init, so the animation runs however the view is created.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;

public class MeituiProgress extends LinearLayout {

	private TextView textView = null;
	
	public MeituiProgress(Context context) {
		super(context);
		init(context);
	}
	public MeituiProgress(Context context, AttributeSet attrs) {
		super( context, attrs );
		init(context);
	}
	public MeituiProgress(Context context, AttributeSet attrs,int defStyle) {
		super( context, attrs, defStyle );
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater lay = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View progressBarItemView  = lay.inflate(R.layout.meitu_progress_layout, null);
		this.addView(progressBarItemView);
		ImageView progressImageView = (ImageView) findViewById(R.id.progressImageView);
		textView = (TextView) findViewById(R.id.progressTextView);
		// The cast needs the image's drawable to be an animation-list. The animation is started
		// here, and nothing in this class stops it.
		AnimationDrawable animationDrawable = (AnimationDrawable) progressImageView.getDrawable();
		animationDrawable.start();
	}
	
	public void setText(String str) {
		textView.setText(str);
	}
}
