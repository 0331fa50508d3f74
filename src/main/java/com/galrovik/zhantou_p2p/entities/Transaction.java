/*
 * Represents one fund-flow entry parsed from a map. It classifies the entry relative to a given
 * user id into one of the four TYPE_ constants, which getinOutTypeText turns into display text.
 */
package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

public class Transaction {
	public static final int TYPE_SR = 1;
	public static final int TYPE_ZC = 2;
	public static final int TYPE_TX = 3;
	public static final int TYPE_CZ = 4;

	private String type, time, userid;
	private long money;

	public void setData(HashMap<String, Object> data) {
		money = StringUtil.jsonMoneyToLong(data.get("amount"), true);
		type = data.get("fundsflowtype").toString();
		time = data.get("responsetime").toString();
		userid = data.get("userid").toString();
	}

	public String getType() {
		return type;
	}

	public long getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Example: type "1" gives TYPE_CZ and "2" gives TYPE_TX whatever the user. For type "3" with
	 * userid "42", asking with id "42" gives TYPE_ZC and asking with "7" gives TYPE_SR. setData
	 * must run first, since type and userid start null.
	 */
	public int getinOutType(String id) {
		/*
		 * 流水类型fundsflowtype：1.充值 2.提现，其余按流水用户是否为当前用户区分支出/收入
		 */
		return type.equals("1") ? TYPE_CZ : type.equals("2") ? TYPE_TX : userid
				.equals(id) ? TYPE_ZC : !userid.equals(id) ? TYPE_SR : 0;
	}

	public String getinOutTypeText(String id) {
		// Any code other than the four constants maps to an empty string.
		int inOutType = getinOutType(id);
		return inOutType == TYPE_SR ? "收入" : inOutType == TYPE_ZC ? "支出" : inOutType == TYPE_TX ? "提现"
				: inOutType == TYPE_CZ ? "充值" : "";
	}
}
