package com.welviren.mkx.ui.widget;

/**
 * Index-based text source for this package's wheel; -1 means no maximum length.
 */
public interface WheelAdapter extends com.welviren.mkx.ui.view.cityselectview.WheelAdapter {
	/**
	 * 总共的数据个数
	 * @return the count of wheel items
	 */
	public int getItemsCount(); 

	 
	/**
	 * 返回一个数据项
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	 
	/**
	 * 返回最大的数据项的长度
	 * @return the maximum item length or -1
	 */
	public int getMaximumLength();
}
