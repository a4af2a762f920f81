package com.welviren.mkx.alipay;

/**
 * This class keep all alix number.
 * 
 */
public final class AlixId {

	/* alix service ID record here */
	public static final int			BASE_ID					= 0;

	/**
	 * Request codes are offsets from BASE_ID and must stay distinct.
	 */
	public static final int			RQF_PAY					= BASE_ID + 1;

	public static final int         RQF_INSTALL_CHECK		= BASE_ID + 2;


}
