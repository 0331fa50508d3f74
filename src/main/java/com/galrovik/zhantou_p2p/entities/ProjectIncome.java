/*
 * Holds one row of a project's income plan. setData copies four amounts from a parsed response map
 * and keeps them as strings, while the caller sets the row number separately through setNumber.
 */
package com.galrovik.zhantou_p2p.entities;

import java.util.HashMap;

public class ProjectIncome {
	private int number;
	private String total;
	private String principal;
	private String interest;
	private String remainingPrincipal;

	/**
	 * Every key must be present and non-null, since toString on a missing value throws a
	 * NullPointerException. No amount is parsed or validated here.
	 */
	public void setData(HashMap<String, Object> data) {
		total = data.get("capital_Interest").toString();
		principal = data.get("capital").toString();
		interest = data.get("interest").toString();
		remainingPrincipal = data.get("remian_Capital").toString();
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public String getTotal() {
		return total;
	}

	public String getPrincipal() {
		return principal;
	}

	public String getInterest() {
		return interest;
	}

	public String getRemainingPrincipal() {
		return remainingPrincipal;
	}
}
