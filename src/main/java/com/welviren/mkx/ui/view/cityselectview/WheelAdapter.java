package com.welviren.mkx.ui.view.cityselectview;

/**
 * getItem may return null for a bad index; getMaximumLength returns -1 when no length is set.
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 * 总共的数据个数
	 */
	public int getItemsCount(); 

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 * 返回一个数据项
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length.
	 * 
	 * @return the maximum item length or -1
	 * 返回最大的数据项的长度
	 */
	public int getMaximumLength();
}
