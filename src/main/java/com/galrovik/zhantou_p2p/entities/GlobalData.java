/*
 * Keeps one shared holder of app-wide state: the HTTP client, the current user and wealth, the
 * chosen entity of each kind, query bounds, hftx values and borrow and forget form text. All
 * callers read and write the same public fields, so a value stays until another caller overwrites
 * it.
 */
package com.galrovik.zhantou_p2p.entities;

import com.tencent.tauth.Tencent;
import com.galrovik.zhantou_p2p.BaseActivity;
import com.galrovik.zhantou_p2p.http.HttpServer;

/**
 * 全局变量管理类
 */
public class GlobalData {

	private static GlobalData instance;

	public HttpServer httpServer;

	public BaseActivity context;
	public User user;
	public Tencent tencent;
	public Wealth wealth;

	public Project selectedProject;
	public Borrow selectedBorrow;
	public Domain selectedDomain;
	public Contract selectedContract;
	public Investment selectedInvestment;

	public String queryStart;
	public String queryEnd;

	public int hftxType;
	public long hftxMoney;

	public String borrowName;
	public String borrowRemark;
	public String borrowDeadline;
	public String borrowTime;
	public String borrowRates;
	public String borrowMoney;
	public String borrowDomain;
	public String borrowFile1;
	public String borrowFile2;
	
	public String forgetPhone;
	public String forgetId;
	public String forgetCheck;

	public static GlobalData getInstance() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}

	/**
	 * The instance is built on the first getInstance call. The constructor fills httpServer, user
	 * and wealth, and every other field starts null or 0.
	 */
	private GlobalData() {
		httpServer = new HttpServer();
		user = new User();
		wealth = new Wealth();
	}

}
