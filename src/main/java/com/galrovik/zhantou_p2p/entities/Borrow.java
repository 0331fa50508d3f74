/*
 * Fills a borrowing record from a parsed response map in one of two modes and exposes the values
 * through getters. Summary mode reads top-level keys into id, name, domain, the two status codes
 * and the amount. Detail mode reads the nested result.ztTender map into repayment totals and a
 * numbered list of RepaymentRecord entries. The two modes write separate fields, so an object
 * filled by both keeps both sets of values.
 */
package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的借款列表实体
 */
public class Borrow {

	private String id;
	private String projectName;
	private String domain;
	private int status;
	private int moneystatus;
	private long money;

	private String repayTime;
	private long repayAlready;
	private long repayNot;
	private long repayNow;
	private List<RepaymentRecord> repayList;

	public void setData(HashMap<String, Object> map, boolean isDetails) {
		if(!isDetails){
			id = map.get("tenderid").toString();
			projectName = map.get("borrowname").toString();
			domain = map.get("domainname").toString();
			status = (Integer) map.get("status");
			moneystatus = (Integer) map.get("moneystatus");
			// If reading or converting the nested amount throws, money keeps its earlier value (0
			// on a new object) while the fields above stay set.
			try {
				money = StringUtil.jsonMoneyToLong(
						((HashMap<String, Object>) map.get("ztTender")).get("money"),
						true);
			} catch (Exception e) {}
		}else{
			HashMap<String, Object> ztTender = (HashMap<String, Object>)((HashMap<String, Object>) map.get("result")).get("ztTender");
			repayTime = ztTender.get("repaydate").toString();
			repayAlready =  StringUtil.jsonMoneyToLong(ztTender.get("yhmoney"), true);
			repayNot =  StringUtil.jsonMoneyToLong(ztTender.get("whmoney"), true);
			repayNow =  StringUtil.jsonMoneyToLong(ztTender.get("bqmoney"), true);
			// The list object is reused across detail calls, so a reference taken earlier from
			// getRepayList sees the new contents.
			if(repayList==null){
				repayList = new ArrayList<RepaymentRecord>();
			}else{
				repayList.clear();
			}
			List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) ztTender.get("repayList");
			// Records are numbered from 1 in response order; for three entries the numbers are 1,
			// 2, 3.
			for(int i=0;i<list.size();i++){
				RepaymentRecord r = new RepaymentRecord();
				r.setNumber(i+1);
				r.setData(list.get(i));
				repayList.add(r);
			}
		}
	}

	/**
	 * 获取项目id
	 * 
	 * @return string
	 */
	public String getId() {
		return id;
	}

	/**
	 * 获取项目名称
	 * 
	 * @return string
	 */
	public String getProjectName() {
		return projectName;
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
	 * 获取投标状态
	 * 
	 * @return int
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 获取放款状态
	 * 
	 * @return int
	 */
	public int getMoneystatus() {
		return moneystatus;
	}

	/**
	 * 获取借款金额
	 * 
	 * @return long
	 */
	public long getMoney() {
		return money;
	}

	/**
	 * 获取还款时间
	 * 
	 * @return string
	 */
	public String getRepayTime() {
		// A null, empty or literal "null" value shows as "--".
		return repayTime==null||repayTime.length()==0||repayTime.equals("null")?"--":repayTime;
	}

	/**
	 * 获取已还款
	 * 
	 * @return long
	 */
	public long getRepayAlready() {
		return repayAlready;
	}

	/**
	 * 获取未还款
	 * 
	 * @return long
	 */
	public long getRepayNot() {
		return repayNot;
	}

	/**
	 * 获取当期还款
	 * 
	 * @return long
	 */
	public long getRepayNow() {
		return repayNow;
	}

	/**
	 * 获取还款列表
	 * 
	 * @return list<RepaymentRecord>
	 */
	public List<RepaymentRecord> getRepayList() {
		return repayList;
	}

}
