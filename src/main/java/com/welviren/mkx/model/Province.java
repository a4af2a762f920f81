/*
 * Province entry holding a numeric id and a display name.
 */
package com.welviren.mkx.model;

public class Province {
	
	public int id;
	public String name;
}
