/*
 * Holds reward amounts as four ints: charm, tyrant, currency and exp. These are the same four key
 * names that TaskInfo.getRewardStr looks for in its reward JSON.
 */
package com.welviren.mkx.model;

/**
 * 
 * <p>
 * 活跃度奖励
 */
public class RewardInfo {
	

	/** 增加魅力值 */
	private int charm;
	/** 财主值 */
	private int tyrant;
	/** 增加美币，没上限 */
	private int currency;
	/** 经验值，没上限 */
	private int exp;

	/**
	 * Plain accessors; none of them checks sign or upper bound.
	 */
	public int getCharm() {
		return charm;
	}

	public void setCharm(int charm) {
		this.charm = charm;
	}

	public int getTyrant() {
		return tyrant;
	}

	public void setTyrant(int tyrant) {
		this.tyrant = tyrant;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}
	
}
