/*
 * Holds one period of an investment's income, read by setData from one map: amounts converted
 * through jsonMoneyToLong, a transfer code, a repay flag and a date. Its number is not in the map;
 * Investment assigns it with setNumber, counting from 1.
 */
package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

/**
 * 投资的收益列表实体
 */
public class InvestmentIncome {

	private String time;
	private long interest;
	private long principal;
	private long total;
	private int transfer;
	private String repay;

	private int number;

	public void setData(HashMap<String, Object> map) {
		interest = StringUtil.jsonMoneyToLong(map.get("incomemoney"), true);
		principal = StringUtil.jsonMoneyToLong(map.get("originmoney"), true);
		total = StringUtil.jsonMoneyToLong(map.get("allmoney"), true);
		// transferstatus must be an Integer. A null or other type throws here, after the three
		// amounts are already set.
		transfer = (Integer) map.get("transferstatus");
		repay = map.get("repayflag").toString();
		time = map.get("repaydate").toString();
	}

	/**
	 * 设置序号
	 * 
	 * @param number
	 *            int
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * 获取序号
	 * 
	 * @return int
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * 获取收益时间
	 * 
	 * @return string
	 */
	public String getTime() {
		return time;
	}

	/**
	 * 获取利息
	 * 
	 * @return long
	 */
	public long getInterest() {
		return interest;
	}

	/**
	 * 获取本金
	 * 
	 * @return long
	 */
	public long getPrincipal() {
		return principal;
	}

	/**
	 * 获取总金额
	 * 
	 * @return long
	 */
	public long getTotal() {
		return total;
	}

	/**
	 * 获取转让状态
	 * 
	 * @return int
	 */
	public int getTransfer() {
		return transfer;
	}

	/**
	 * 获取还款状态
	 * 
	 * @return string
	 */
	public String getRepay() {
		return repay;
	}

}
