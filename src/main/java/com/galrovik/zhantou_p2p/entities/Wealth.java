/*
 * Holds a user's account summary as long amounts. setData reads the balance, frozen and available
 * amounts from the top level of a map and the collection and repayment figures from its nested
 * "useraccountinfo" map. The getters derive collected, total and net assets from these fields.
 */
package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

public class Wealth {
	private long balance, frozen, available, collectedPrincipal, collectedInterest, receivedInterest, receivedAwards,
			repayAssets;// 借款人待还资产
	private long repayPrincipal;// 剩余待还本金
	private long repayInterest;// 待还利息

	public void setData(HashMap<String, Object> data) {
		// The top-level balances pass false to jsonMoneyToLong while the nested account figures
		// pass true. Keep each key with its matching flag when adding fields.
		balance = StringUtil.jsonMoneyToLong(data.get("acctBal"), false);
		frozen = StringUtil.jsonMoneyToLong(data.get("frzBal"), false);
		available = StringUtil.jsonMoneyToLong(data.get("avlBal"), false);
		// "useraccountinfo" must be present, otherwise every read below throws a
		// NullPointerException.
		HashMap<String, Object> account = (HashMap<String, Object>) data.get("useraccountinfo");
		collectedPrincipal = StringUtil.jsonMoneyToLong(account.get("waitmoney"), true);
		receivedInterest = StringUtil.jsonMoneyToLong(account.get("inmoney"), true);
		collectedInterest = StringUtil.jsonMoneyToLong(account.get("waitprofit"), true);
		repayAssets = StringUtil.jsonMoneyToLong(account.get("reayallmoney"), true);
		repayPrincipal = StringUtil.jsonMoneyToLong(account.get("repaymoney"), true);
		repayInterest = StringUtil.jsonMoneyToLong(account.get("repayinterest"), true);
	}

	public long getBalance() {
		return balance;
	}

	public long getFrozen() {
		return frozen;
	}

	public long getAvailable() {
		return available;
	}

	public long getNetAsset() {
		// Example: available 1000, frozen 200, collected principal 5000, collected interest 300
		// and repayAssets 2000 give total assets 6500 and net assets 4500.
		return getTotalAssets() - repayAssets;
	}

	public long getTotalAssets() {
		// The balance field is not part of this sum; cash counts only as available plus frozen.
		return available + frozen + getCollectedAssets();
	}

	public long getCollectedAssets() {
		return collectedPrincipal + collectedInterest;
	}

	public long getCollectedPrincipal() {
		return collectedPrincipal;
	}

	public long getReceivedInterest() {
		return receivedInterest;
	}

	public long getCollectedInterest() {
		return collectedInterest;
	}

	public long getReceivedAwards() {
		return receivedAwards;
	}

	public long getRepayAssets() {
		return repayAssets;
	}

	public long getRepayPrincipal() {
		return repayPrincipal;
	}

	public long getRepayInterest() {
		return repayInterest;
	}
}
