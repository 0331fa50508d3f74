/*
 * Fills one investment from a response map in a summary mode or a detail mode, and turns its codes
 * into display text. Summary mode reads top-level keys. Detail mode reads
 * result.investmentResponse, adding borrower data, deadline and repayment codes, and a numbered
 * InvestmentIncome list. Only summary mode sets id and startDate, and only detail mode sets the
 * borrower fields, so values from one mode survive a later call in the other.
 */
package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的投资实体
 */
public class Investment {

	private String id;
	private String projectId;
	private String projectName;
	private String startDate;
	private String endDate;
	private long money;
	private long income;
	private int status;
	
	private String borrower;
	private String identify;
	private String deadline;
	private int deadlineType;
	private int repayType;
	private String remark;
	private List<InvestmentIncome> incomes;
	
	public void setData(HashMap<String,Object> map,boolean isDetails){
		if(!isDetails){
			id = map.get("investmentid").toString();
			projectId = map.get("tenderid").toString();
			projectName = map.get("borrowname").toString();
			startDate = map.get("borrowstartdate").toString();
			endDate = map.get("borrowenddate").toString();
			money = StringUtil.jsonMoneyToLong(map.get("investmentmoney"), true);
			// In list mode income is unboxed straight from an Integer. It does not pass through
			// jsonMoneyToLong as the detail branch and the other amounts do.
			income = (Integer)map.get("yincome");
			status = (Integer)map.get("status");
		}else{
			// Detail mode overwrites money, income and status from this nested map, replacing any
			// summary values.
			HashMap<String,Object> response = (HashMap<String,Object>)((HashMap<String,Object>)map.get("result")).get("investmentResponse");
			projectId = response.get("tenderid").toString();
			projectName = response.get("tendername").toString();
			endDate = response.get("tenderenddate").toString();
			money = StringUtil.jsonMoneyToLong(response.get("investmentmoney"), true);
			income = StringUtil.jsonMoneyToLong(response.get("incomemoneyAll"), true);
			status = (Integer)response.get("status");
			borrower = response.get("borrowmanname").toString();
			identify = response.get("identify").toString();
			deadline = response.get("deadline").toString();
			deadlineType = (Integer)response.get("deadlinetype");
			repayType = (Integer)response.get("repaytype");
			remark = response.get("remark").toString();
			List<HashMap<String,Object>> list = (List<HashMap<String,Object>>)response.get("list");
			// The same list object is cleared and refilled, so a list held from getIncomes
			// reflects the latest detail call.
			if(incomes==null){
				incomes = new ArrayList<InvestmentIncome>();
			}else{
				incomes.clear();
			}
			// Each entry gets a number from 1 in response order before its own setData reads the
			// map.
			for(int i=0;i<list.size();i++){
				InvestmentIncome ic = new InvestmentIncome();
				ic.setNumber(i+1);
				ic.setData(list.get(i));
				incomes.add(ic);
			}
		}
	}

	/**
	 * 获取投资项目id
	 * 
	 * @return string
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * 获取项目id
	 * 
	 * @return string
	 */
	public String getProjectId() {
		return projectId;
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
	 * 获取投资时间
	 * 
	 * @return string
	 */
	public String getStartDate() {
		// A null, empty or literal "null" date shows as "--". After detail mode alone startDate is
		// null, so this returns "--".
		return startDate==null||startDate.length()==0||startDate.equals("null")?"--":startDate;
	}

	/**
	 * 获取到期时间
	 * 
	 * @return string
	 */
	public String getEndDate() {
		return endDate==null||endDate.length()==0||endDate.equals("null")?"--":endDate;
	}

	/**
	 * 获取投资金额
	 * 
	 * @return long
	 */
	public long getMoney() {
		return money;
	}

	/**
	 * 获取已赚收益
	 * 
	 * @return long
	 */
	public long getIncome() {
		return income;
	}

	/**
	 * 获取投资状态
	 * 
	 * @return int
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * 获取投资状态文字
	 * 
	 * @return String
	 */
	public String getStatusText(){
		// Only status codes 1 and 2 have text; any other code gives an empty string.
		return status==1?"回款中":status==2?"已回款":"";
	}
	
	/**
	 * 获得本金加利息总额
	 * 
	 * @return long
	 */
	public long getAll(){
		// Adds principal and income in the same units; for money 10000 and income 500 it returns
		// 10500.
		return money + income;
	}
	
	/**
	 * 获取借款人名字
	 * 
	 * @return String
	 */
	public String getBorrower() {
		return borrower;
	}
	
	/**
	 * 获取借款人ID
	 * 
	 * @return String
	 */
	public String getIdentify() {
		return identify;
	}
	
	/**
	 * 获取借款期限
	 * 
	 * @return String
	 */
	public String getDeadline() {
		return deadline;
	}
	
	/**
	 * 获取期限类型
	 * 
	 * @return int
	 */
	public int getDeadlineType() {
		return deadlineType;
	}
	
	/**
	 * 获取还款方式
	 * 
	 * @return int
	 */
	public int getRepayType() {
		return repayType;
	}
	
	/**
	 * 获取还款方式文本
	 * 
	 * @return String
	 */
	public String getRepayTypeText(){
		// Codes 1 to 4 map to the four repayment texts. Any other code gives "无", including the 0
		// left when only summary mode ran.
		return repayType==1?"等额本息":repayType==2?"一次性还本付息":repayType==3?"按月付息  到期还本":repayType==4?"等额本金":"无";
	}
	
	/**
	 * 获取备注
	 * 
	 * @return String
	 */
	public String getRemark() {
		return remark;
	}
	
	/**
	 * 获取收益列表
	 * 
	 * @return List<InvestmentIncome>
	 */
	public List<InvestmentIncome> getIncomes() {
		return incomes;
	}
}
