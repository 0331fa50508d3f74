package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 项目实体
 */
public class Project {
	
	/**
	 * These values are the numbers getProjectState returns.
	 */
	public final static int 	STATE_NOT_SALE			= 	0;//未开售
	public final static int 	STATE_TENDERING			= 	1;//立即投标
	public final static int 	STATE_CHECKING			= 	2;//满标复核中
	public final static int 	STATE_RETURNING			= 	3;//回款中
	public final static int 	STATE_COMPLETED			= 	4;//还款完成
	public final static int 	STATE_FAILED			= 	5;//流标
	
	private String id;
	private String name;
	private int repayType;
	private long totalMoney;
	private long availableMoney;
	private String yearrate;
	private int deadline;
	private int deadlineType;
	private int signmoney;
	private int signmount;
	private int progress;
	private String startDate;
	private String endDate;
	private int status;
	private int moneyStatus;

	private long now;
	private long initMoney;
	private long limitMoney;
	private int investmentCount;
	private double singleIncome;
	private double longrate;
	private String investmentPwd;

	private String domainIntroduce;
	private String borrowerName;
	private String borrowerIdentify;
	private String domain;
	private long creditMoney;
	private int leftMoney;
	private int summonery;

	private List<ProjectRecord> records;
	private List<String> domainList;
	private List<ProjectIncome> incomes;

	/**
	 * isDetails selects the source. List mode reads the map itself. Detail mode reads result.bean,
	 * plus fields on result and on its personinfo and pledge maps. List mode never sets now or any
	 * detail field, so they keep earlier values until setData or setNow runs again.
	 */
	public void setData(HashMap<String, Object> map, boolean isDetails) {
		if (!isDetails) {
			id = map.get("tenderid").toString();
			name = map.get("borrowname").toString();
			yearrate = map.get("yearrate").toString();
			startDate = map.get("tenderstartdate").toString();
			endDate = map.get("tenderenddate").toString();
			repayType = (Integer) map.get("repaytype");
			totalMoney = StringUtil.jsonMoneyToLong(map.get("money"), true);
			deadline = (Integer) map.get("deadline");
			deadlineType = (Integer) map.get("deadlinetype");
			signmoney = (Integer) map.get("signmoney");
			signmount = (Integer) map.get("signmount");
			progress = (Integer) map.get("progress");
			moneyStatus = (Integer) map.get("moneystatus");
			status = (Integer) map.get("status");
		} else {
			HashMap<String, Object> result = (HashMap<String, Object>) map
					.get("result");
			HashMap<String, Object> bean = (HashMap<String, Object>) result
					.get("bean");

			id = bean.get("tenderid").toString();
			name = bean.get("borrowname").toString();
			yearrate = bean.get("yearrate").toString();
			startDate = bean.get("tenderstartdate").toString();
			endDate = bean.get("tenderenddate").toString();
			repayType = (Integer) bean.get("repaytype");
			totalMoney = StringUtil.jsonMoneyToLong(bean.get("money"), true);
			deadline = (Integer) bean.get("deadline");
			deadlineType = (Integer) bean.get("deadlinetype");
			signmoney = (Integer) bean.get("signmoney");
			signmount = (Integer) bean.get("signmount");
			progress = (Integer) bean.get("progress");
			moneyStatus = (Integer) bean.get("moneystatus");
			status = (Integer) bean.get("status");
			investmentPwd = bean.get("investpassword").toString();
			initMoney = StringUtil.jsonMoneyToLong(
					bean.get("initialmoney"), true);

			// now must arrive as a Long, or the cast throws ClassCastException. getProjectState
			// compares it against the converted start and end dates.
			now = (Long) result.get("now");
			limitMoney = StringUtil.jsonMoneyToLong(
					result.get("limitmoney"),false);
			investmentCount = (Integer) result.get("investmentCount");
			availableMoney =StringUtil.jsonMoneyToLong(result.get("avlBala"), false);
			// Both values must arrive as Double; any other boxed type throws ClassCastException.
			singleIncome = (Double) result.get("singleIncome");
			longrate = (Double) result.get("longrate");

			HashMap<String, Object> personinfo = (HashMap<String, Object>) result
					.get("personinfo");
			HashMap<String, Object> pledge = (HashMap<String, Object>) result
					.get("pledge");

			domainIntroduce = bean.get("remark").toString();
			borrowerName = personinfo.get("borrowmanname").toString();
			borrowerIdentify = personinfo.get("identify").toString();
			domain = pledge.get("domain").toString();
			// The cast keeps the map's own list object, so later changes to that list show through
			// getDomainList.
			domainList = (List<String>) pledge.get("domainList");

			creditMoney = StringUtil.jsonMoneyToLong(
					pledge.get("creditmoney"), true);
			// leftmoney and summonery are unboxed as raw Integers and are not converted by
			// jsonMoneyToLong.
			leftMoney = (Integer) pledge.get("leftmoney");
			summonery = (Integer) result.get("summonery");

			// Both lists are cleared and reused, so existing references see fresh data and
			// repeated calls never duplicate entries.
			if (records == null) {
				records = new ArrayList<ProjectRecord>();
			}
			records.clear();
			List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) result
					.get("list");
			// Investment records keep server order and get no sequence number.
			for (HashMap<String, Object> item : list) {
				ProjectRecord r = new ProjectRecord();
				r.setData(item);
				records.add(r);
			}

			if (incomes == null) {
				incomes = new ArrayList<ProjectIncome>();
			}
			incomes.clear();
			List<HashMap<String, Object>> expectedList = (List<HashMap<String, Object>>) result
					.get("expectedRevenueList");
			for (int i = 0; i < expectedList.size(); i++) {
				ProjectIncome pi = new ProjectIncome();
				// Expected-income rows are numbered from 1 in server order.
				pi.setNumber(i + 1);
				pi.setData(expectedList.get(i));
				incomes.add(pi);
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
	public String getName() {
		return name;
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
	 * 获取还款方式-文本
	 * 
	 * @return string
	 */
	public String getRepayTypeText() {
		return repayType == 1 ? "等额本息" : repayType == 2 ? "一次性还本付息"
				: repayType == 3 ? "按月付息  到期还本"
						: repayType == 4 ? "等额本金" : "无";
	}

	/**
	 * 获取项目总额度
	 * 
	 * @return long
	 */
	public long getTotalMoney() {
		return totalMoney;
	}

	/**
	 * 获取借款期限
	 * 
	 * @return int
	 */
	public int getDeadline() {
		return deadline;
	}

	/**
	 * 获取借款期限类型
	 * 
	 * @return int
	 */
	public int getDeadlineType() {
		return deadlineType;
	}

	/**
	 * 获取年利率
	 * 
	 * @return string
	 */
	public String getYearrate() {
		return yearrate;
	}

	/**
	 * 获取最小认购金额
	 * 
	 * @return int
	 */
	public int getSignmoney() {
		return signmoney;
	}

	/**
	 * 获取最小认购份数
	 * 
	 * @return int
	 */
	public int getSignmount() {
		return signmount;
	}

	/**
	 * 获取进度
	 * 
	 * @return int
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * 获取状态
	 * 
	 * @return int
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 获取投标开始时间
	 * 
	 * @return string
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * 获取投标结束时间
	 * 
	 * @return string
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * 获取放款状态
	 * 
	 * @return int
	 */
	public int getMoneyStatus() {
		return moneyStatus;
	}

	/**
	 * 获取项目可操作类型
	 * 
	 * @return int 0-未开售 1-立即投标 2-满标复核中 3-回款中 4-还款完成 5-流标
	 */
	public int getProjectState() {
		// The first matching branch wins. Status 3 with progress below signmount is split by time:
		// before start gives 0, and from start up to end gives 1. A start equal to now counts as
		// started; an end equal to now counts as ended. Status 4 or 5 with moneyStatus 1 gives 2.
		// Status 4 with moneyStatus 2 gives 3, and with 3 gives 4. Everything else gives 5,
		// including status 3 after the end time or once progress reaches signmount. Example:
		// status 3, signmount 100, progress 40 and start ≤ now < end gives 1.
		long startTime = StringUtil.stringDateTolong(startDate);
		long endTime = StringUtil.stringDateTolong(endDate);
		if (status == 3 && startTime > now && signmount > progress) {
			return STATE_NOT_SALE;
		} else if (status == 3 && startTime <= now && endTime > now
				&& signmount > progress) {
			return STATE_TENDERING;
		} else if ((status == 4 || status == 5) && moneyStatus == 1) {
			return STATE_CHECKING;
		} else if (status == 4 && moneyStatus == 2) {
			return STATE_RETURNING;
		} else if (status == 4 && moneyStatus == 3) {
			return STATE_COMPLETED;
		} else {
			return STATE_FAILED;
		}
	}

	/**
	 * 获取项目可操作类型-文字
	 * 
	 * @return string 0-未开售 1-立即投标 2-满标复核中 3-回款中 4-还款完成 5-流标
	 */
	public String getProjectStateText() {
		// Any state other than 0 to 4 is shown as "流标".
		int state = getProjectState();
		return state == STATE_NOT_SALE ? "未开售" : state == STATE_TENDERING ? "立即投标"
				: state == STATE_CHECKING ? "满标复核中" : state == STATE_RETURNING ? "回款中"
						: state == STATE_COMPLETED ? "还款完成" : "流标";
	}

	/**
	 * 设置系统时间
	 * 
	 * @param now
	 *            long
	 */
	public void setNow(long now) {
		// List-mode data never sets now. Calling setNow gives getProjectState a current time for
		// those projects; otherwise it compares against 0 or a stale value.
		this.now =  now;
	}

	/**
	 * 获取系统时间
	 * 
	 * @return long
	 */
	public long getNow() {
		return now;
	}

	/**
	 * 获取标的可购买金额
	 * 
	 * @return long
	 */
	public long getAvailableMoney() {
		return availableMoney;
	}

	/**
	 * 获取项目初始金额
	 * 
	 * @return long
	 */
	public long getInitMoney() {
		return initMoney;
	}

	/**
	 * 获取标的单笔投资限额
	 * 
	 * @return long
	 */
	public long getLimitMoney() {
		return limitMoney;
	}

	/**
	 * 获取投资人笔数
	 * 
	 * @return int
	 */
	public int getInvestmentCount() {
		return investmentCount;
	}

	/**
	 * 获取单份收益
	 * 
	 * @return double
	 */
	public double getSingleIncome() {
		return singleIncome;
	}

	/**
	 * 获取单位换算利率
	 * 
	 * @return double
	 */
	public double getLongrate() {
		return longrate;
	}

	/**
	 * 获取投资密码
	 * 
	 * @return string 投标密码
	 */
	public String getInvestmentPwd() {
		return investmentPwd;
	}

	/**
	 * 获取域名简介
	 * 
	 * @return string
	 */
	public String getDomainIntroduce() {
		return domainIntroduce;
	}

	/**
	 * 获取借款人名称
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
	public String getBorrowerIdentify() {
		return borrowerIdentify;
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
	 * 获取域名额度
	 * 
	 * @return long
	 */
	public long getCreditMoney() {
		return creditMoney;
	}

	/**
	 * 获取域名可用额度
	 * 
	 * @return int
	 */
	public int getLeftMoney() {
		return leftMoney;
	}

	/**
	 * 获取累计金额
	 * 
	 * @return int
	 */
	public int getSumMoney() {
		return summonery;
	}

	/**
	 * 获取投资记录
	 * 
	 * @return List<ProjectRecord>
	 */
	public List<ProjectRecord> getRecords() {
		return records;
	}

	/**
	 * 获取项目收益
	 * 
	 * @return List<ProjectIncome>
	 */
	public List<ProjectIncome> getIncomes() {
		return incomes;
	}

	/**
	 * 获取关联域名列表
	 * 
	 * @return List<String>
	 */
	public List<String> getDomainList() {
		return domainList;
	}

	/**
	 * 设置关联域名列表
	 * 
	 * @param domainList
	 *            List<String>
	 */
	public void setDomainList(List<String> domainList) {
		this.domainList = domainList;
	}

}
