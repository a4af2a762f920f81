/*
 * Public-field struct for a gift id, type and valid count; unlike its neighbours it is not
 * Serializable.
 */
package com.welviren.mkx.model;

public class ValidGiftInfo {
	public int giftID;
	public int type;
	public int vaildCount;
}
