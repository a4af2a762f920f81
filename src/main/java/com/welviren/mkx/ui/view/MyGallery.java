package com.welviren.mkx.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The card gallery of the gallery adapters, which read its selected position while building a
 * card.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
