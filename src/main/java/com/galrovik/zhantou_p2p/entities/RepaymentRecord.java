/*
 * Represents one repayment instalment. setData reads the amount, due date, actual date and a
 * numeric status from a map, and the getters turn absent dates into "--" and the status code into
 * display text.
 */
package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

public class RepaymentRecord {
	private int number, status;
	private long repayMoney;
	private String repayShouldTime, repayRealTime;

	public void setData(HashMap<String, Object> data) {
		repayMoney = StringUtil.jsonMoneyToLong(data.get("allmoney"), true);
		repayShouldTime = data.get("repaydate").toString();
		repayRealTime = data.get("actrepaydate").toString();
		// The cast requires the parsed value to be an Integer. A missing key gives null and
		// unboxing throws, and any other numeric type throws ClassCastException.
		status = (Integer) data.get("status");
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public long getRepayMoney() {
		return repayMoney;
	}

	/**
	 * A null value, an empty string or the literal text "null" all display as "--".
	 */
	public String getRepayShouldTime() {
		return (repayShouldTime == null || repayShouldTime.length() == 0 || repayShouldTime.equals("null")) ? "--"
				: repayShouldTime;
	}

	public String getRepayRealTime() {
		return (repayRealTime == null || repayRealTime.length() == 0 || repayRealTime.equals("null")) ? "--"
				: repayRealTime;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		// Status 1 means unpaid, 2 repaid and 3 under compensation; any other code gives an empty
		// string.
		return status == 1 ? "未还款" : status == 2 ? "已还款" : status == 3 ? "代偿中" : "";
	}
}
