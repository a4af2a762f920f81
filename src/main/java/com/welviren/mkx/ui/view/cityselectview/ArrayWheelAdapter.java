/*
 * Adapts a province or city list to the wheel adapter interface. The type flag picks how the list
 * is cast and which field becomes each label.
 */
package com.welviren.mkx.ui.view.cityselectview;

import com.welviren.mkx.model.Citys;
import com.welviren.mkx.model.Province;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter {

	/** The default items length */
	public static final int DEFAULT_LENGTH = -1;

	// items
	private List<T> items;
	// length
	private int length;

	/**
	 * Type 1 reads items as provinces by name. Any other value reads them as cities by cityname.
	 */
	private int type = 1;

	public ArrayWheelAdapter(List<T> items, int type) {
		this.items = items;
		this.length = DEFAULT_LENGTH;
		this.type = type;
	}

	public String getItem(int index) {
		if (type == 1) {
			if (index >= 0 && index < ((List<Province>) items).size()) {
				return ((List<Province>) items).get(index).name;
			}
		} else {
			if (index >= 0 && index < ((List<Citys>) items).size()) {
				return ((List<Citys>) items).get(index).cityname;
			}
		}
		// Out-of-range indexes give null rather than throwing.
		return null;
	}

	public int getItemsCount() {
		return type == 1 ? (((List<Province>) items).size())
				: (((List<Citys>) items).size());
	}

	public int getMaximumLength() {
		return length;
	}

}
