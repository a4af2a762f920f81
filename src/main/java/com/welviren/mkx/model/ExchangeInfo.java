/*
 * Describes one exchange option (its type code, display name and explanatory text) as three
 * private fields with plain accessors.
 */
package com.welviren.mkx.model;

import java.io.Serializable;

/**
 * 兑换项
 */
public class ExchangeInfo implements Serializable {

	/**
	 * Fixed serial version that serialized exchange items depend on.
	 */
	private static final long serialVersionUID = 1L;

	private int type;// 兑换类型

	private String name;// 名称

	private String content;// 兑换说明

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
