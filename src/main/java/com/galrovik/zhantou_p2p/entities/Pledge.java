package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

/**
 * 我的项目-域名实体
 */
public class Pledge {

	/**
	 * 主键id
	 */
	private String id;
	/**
	 * 质押类型
	 */
	private int type;
	/**
	 * 域名地址
	 */
	private String domain;
	/**
	 * 授信状态 0：未授信 1：授信通过 2：拒绝授信
	 */
	private int creditState;
	/**
	 * 授信额度
	 */
	private long creditLine;
	/**
	 * 授信时间
	 */
	private String creditTime;
	/**
	 * 申请时间
	 */
	private String applyTime;
	/**
	 * 质押申请状态
	 */
	private int PledgeState;
	private String redeemremark;
	/**
	 * 项目编号
	 */
	private int number;
	
	/**
	 * Fields are assigned in this order. A missing key or a non-Integer status therefore leaves
	 * earlier fields updated and later ones holding old values. number is set only through
	 * setNumber.
	 */
	public void setData(HashMap<String,Object> map){
		type = (Integer)map.get("pledgetype");
		creditState = (Integer)map.get("creditstatus");
		// The credit line is converted with true, as in most entities; Domain uses false for the
		// same key.
		creditLine = StringUtil.jsonMoneyToLong(map.get("creditmoney"), true);
		PledgeState = (Integer)map.get("pledgestatus");
		id = map.get("pledgeid").toString();
		domain = map.get("domain").toString();
		creditTime = map.get("credittime").toString();
		applyTime = map.get("applytime").toString();
		setRedeemremark(map.get("redeemremark").toString());
	}

	/**
	 * 设置项目编号
	 * 
	 * @param number
	 *            int
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * 获取项目编号
	 * 
	 * @return int
	 */
	public int getNumber() {
		return number;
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
	 * 获取质押类型
	 * 
	 * @return int
	 */
	public int getType() {
		return type;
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
	 * 获取域名授信状态
	 * 
	 * @return int 授信状态 0：未授信 1：授信通过 2：拒绝授信
	 */
	public int getCreditState() {
		return creditState;
	}

	/**
	 * 获取域名授信状态-文本
	 * 
	 * @return string
	 */
	public String getCreditStateText() {
		// Codes outside 0 to 2 give empty text.
		return creditState == 0 ? "未授信" : creditState == 1 ? "授信通过"
				: creditState == 2 ? "拒绝授信" :"";
	}

	/**
	 * 获取授信额度
	 * 
	 * @return long
	 */
	public long getCreditLine() {
		return creditLine;
	}

	/**
	 * 获取授信时间
	 * 
	 * @return string
	 */
	public String getCreditTime() {
		// Returns "--" when the time is null, empty or the literal text "null". getApplyTime
		// follows the same rule.
		return creditTime==null||creditTime.length()==0||creditTime.equals("null")?"--":creditTime;
	}

	/**
	 * 获取申请时间
	 * 
	 * @return string
	 */
	public String getApplyTime() {
		return applyTime==null||applyTime.length()==0||applyTime.equals("null")?"--":applyTime;
	}

	/**
	 * 获取域名质押状态
	 * 
	 * @return int 质押申请状态 0:未审核 1:质押审核通过 2:拒绝质押 3:赎回申请 4:已赎回 5:继续借款 6:拒绝赎回
	 */
	public int getPledgeState() {
		return PledgeState;
	}

	/**
	 * 获取域名质押状态-文本
	 * 
	 * @return string
	 */
	public String getPledgeStateText() {
		// Codes outside 0 to 6 give empty text. The meaning of each code is listed on
		// getPledgeState.
		return PledgeState == 0 ? "未审核" : PledgeState == 1 ? "质押审核通过"
				: PledgeState == 2 ? "拒绝质押" : PledgeState == 3 ? "赎回申请"
						: PledgeState == 4 ? "已赎回" : PledgeState == 5 ? "继续借款"
								: PledgeState == 6 ? "拒绝赎回" : "";
	}

	public String getRedeemremark() {
		return redeemremark;
	}

	public void setRedeemremark(String redeemremark) {
		this.redeemremark = redeemremark;
	}

}
