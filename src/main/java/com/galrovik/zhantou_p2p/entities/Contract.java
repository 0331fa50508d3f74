/*
 * Holds a contract's borrower, lender and amount strings read from the result map of a response,
 * and reports whether both parties share the same user id. setData must run before isTheSameMan,
 * because until then the id fields are null.
 */
package com.galrovik.zhantou_p2p.entities;

import java.util.HashMap;

/**
 * 合同详情实体
 */
public class Contract {

	private String borrowerName;
	private String borrowerId;
	private String borrowerIdentify;

	private String lenderName;
	private String lenderId;
	private String lenderIdentify;

	private String money;
	private String moneyBig;

	public void setData(HashMap<String, Object> map) {
		// Every value is read with toString, so each key must be present with a non-null value.
		// Otherwise setData throws NullPointerException partway and leaves the earlier fields set.
		HashMap<String, Object> result = (HashMap<String, Object>) map.get("result");
		borrowerName = result.get("borrowmanname").toString();
		borrowerId = result.get("borrowuserid").toString();
		borrowerIdentify = result.get("borrowmanid").toString();
		lenderName = result.get("investman").toString();
		lenderId = result.get("investuserid").toString();
		lenderIdentify = result.get("investmanid").toString();
		money = result.get("total").toString();
		moneyBig = result.get("totalUp").toString();
	}
	
	/**
	 * Compares the two user ids by string equality, not the names or identity numbers.
	 */
	public boolean isTheSameMan(){
		return borrowerId.equals(lenderId);
	}

	/**
	 * 获取借款人名字
	 * 
	 * @return string
	 */
	public String getBorrowerName() {
		return borrowerName;
	}

	/**
	 * 获取借款人id
	 * 
	 * @return string
	 */
	public String getBorrowerId() {
		return borrowerId;
	}

	/**
	 * 获取借款人证件号
	 * 
	 * @return string
	 */
	public String getBorrowerIdentify() {
		return borrowerIdentify;
	}

	/**
	 * 获取转让人名字
	 * 
	 * @return string
	 */
	public String getLenderName() {
		return lenderName;
	}

	/**
	 * 获取转让人id
	 * 
	 * @return string
	 */
	public String getLenderId() {
		return lenderId;
	}

	/**
	 * 获取转让人证件号
	 * 
	 * @return string
	 */
	public String getLenderIdentify() {
		return lenderIdentify;
	}

	/**
	 * 获取金额
	 * 
	 * @return string
	 */
	public String getMoney() {
		return money;
	}

	/**
	 * 获取金额（大写）
	 * 
	 * @return string
	 */
	public String getMoneyBig() {
		return moneyBig;
	}

}
