/*
 * Copies one domain's id, name and two amounts out of a response map; the display number is set
 * separately through setNum.
 */
package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

/**
 * 域名信息实体
 */
public class Domain {

	private int num;
	private String id;
	private String domain;
	private long total;
	private long available;

	public void setData(HashMap<String, Object> map) {
		id = map.get("pledgeid").toString();
		domain = map.get("domain").toString();
		// Amounts go through jsonMoneyToLong with false as the second argument, while Borrow,
		// Investment and InvestmentIncome pass true.
		total = StringUtil.jsonMoneyToLong(map.get("creditmoney"), false);
		available = StringUtil.jsonMoneyToLong(map.get("leftmoney"), false);
	}

	/**
	 * 获取域名序号
	 * 
	 * @return int
	 */
	public int getNum() {
		return num;
	}

	/**
	 * 设置域名序号
	 * 
	 * @param num
	 *            int
	 */
	public void setNum(int num) {
		// setData never touches num, so it stays 0 until this is called.
		this.num = num;
	}

	/**
	 * 获取域名id
	 * 
	 * @return string
	 */
	public String getId() {
		return id;
	}

	/**
	 * 获取域名
	 * 
	 * @return string
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * 获取域名总额度
	 * 
	 * @return long
	 */
	public long getTotal() {
		return total;
	}

	/**
	 * 获取域名可用额度
	 * 
	 * @return long
	 */
	public long getAvailable() {
		return available;
	}

}
