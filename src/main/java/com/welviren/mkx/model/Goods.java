/*
 * Describes a purchasable item (id, name, price in yuan, descriptions, hot flag and type). It
 * doubles as a Comparator that ranks items by price alone.
 */
package com.welviren.mkx.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 商品信息; as a Comparator it orders goods by price, cheapest first
 */
public class Goods implements Serializable, Comparator<Goods> {

	/**
	 * Fixed serial version that serialized goods depend on.
	 */
	private static final long serialVersionUID = 1L;

	private String pid;// 商品ID

	private String pname;// 商品名称

	/**
	 * Stored as a double, so prices such as 6.0 and 6.00 compare as equal.
	 */
	private double price;// 价格(元)

	private String des;// 描述

	private String discountDes;// 优惠描述

	private int ishot;// 1:热卖 2:特惠

	private int type;// 商品类型 1:VIP 2:礼包 3:美豆

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDiscountDes() {
		return discountDes;
	}

	public void setDiscountDes(String discountDes) {
		this.discountDes = discountDes;
	}

	public int getIshot() {
		return ishot;
	}

	public void setIshot(int ishot) {
		this.ishot = ishot;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int compare(Goods ls, Goods rs) {
		// Ignores the instance it is called on, so any Goods object can serve as the comparator.
		// Double.compare(6.0, 30.0) is negative, so 6.0 sorts first. Equal prices return 0, and a
		// stable sort keeps their input order.
		return Double.compare(ls.price, rs.price);
	}

}
