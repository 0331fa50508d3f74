/*
 * Represents one investment in a project, filled from a response map. The date and user id are
 * kept as text, and the invested amount and expected income are converted to long through
 * StringUtil.jsonMoneyToLong.
 */
package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

public class ProjectRecord {
	private String time;
	private String userId;
	private long money;
	private long income;

	/**
	 * The date and user id keys must be non-null or toString throws, while the two money values
	 * are handed to the converter as raw map objects.
	 */
	public void setData(HashMap<String, Object> data) {
		time = data.get("investmentdate").toString();
		userId = data.get("userid").toString();
		money = StringUtil.jsonMoneyToLong(data.get("investmentmoney"), true);
		income = StringUtil.jsonMoneyToLong(data.get("yincome"), true);
	}

	public String getTime() {
		return time;
	}

	public String getUserId() {
		return userId;
	}

	public long getMoney() {
		return money;
	}

	public long getIncome() {
		return income;
	}

}
