package com.welviren.mkx.ui.widget;

/**
 * Shows the items of an array on a wheel, each as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	/** The default items length */
	public static final int DEFAULT_LENGTH = -1;

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	public int getItemsCount() {
		return items.length;
	}

	public int getMaximumLength() {
		return DEFAULT_LENGTH;
	}
}
