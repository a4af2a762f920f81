package com.welviren.mkx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;

/**
 * Picks a number of people for a date (layout number_picker): a "+" button, the number and a "-"
 * button. It starts at 3, the smallest count of the "more than two" choice, and goes up to 10.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	private static final int MIN = 3;
	private static final int MAX = 10;

	private int current = MIN;
	private TextView numberText;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		findViewById(R.id.increment).setOnClickListener(this);
		findViewById(R.id.decrement).setOnClickListener(this);
		numberText = (TextView) findViewById(R.id.timepicker_input);
		numberText.setText(String.valueOf(current));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.increment && current < MAX) {
			current++;
		} else if (v.getId() == R.id.decrement && current > MIN) {
			current--;
		}
		numberText.setText(String.valueOf(current));
	}

	public int getCurrent() {
		return current;
	}
}
