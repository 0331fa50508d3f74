/*
 * Turns each app action into an asynchronous POST. A public method builds the request body and,
 * only when a listener is given, hands the URL, body and a request-type code to a private execute
 * overload. That overload queues a task on a pool of three threads. The task posts through
 * HttpUtil, stamps the returned HttpResult with the type code, and passes it to the listener on
 * that pool thread. One listener can serve many calls, and the type code lets it tell their
 * results apart. The borrow application sends form fields plus a second map; every other method
 * sends one string body.
 */
package com.galrovik.zhantou_p2p.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * http请求类
 */

public class HttpServer {

	// 请求地址规则：系统属性 zhantou.server 可把服务器指向别处（如本机的服务替身）
	public static final String HTTP_URL_BASE = System.getProperty("zhantou.server",
			"https://www.p2p-lending.example/app-api/");

	/** 无效请求
	 * */
	public static final int REQUEST_TYPE_NONE = 0;
	/** 登录请求
	 * */
	public static final int REQUEST_TYPE_LOGIN = 1;
	/** 获取验证码
	 * */
	public static final int REQUEST_TYPE_GET_PHONE_CHECK = 2;
	/** 注册请求
	 * */
	public static final int REQUEST_TYPE_REGISTER = 3;
	/** 获取项目列表
	 * */
	public static final int REQUEST_TYPE_GET_PROJECT_LIST = 4;
	/** 获取项目详情
	 * */
	public static final int REQUEST_TYPE_GET_PROJECT_INFO = 5;
	/** 获取我的投资列表
	 * */
	public static final int REQUEST_TYPE_GET_MY_INVESTMENT_LIST = 6;
	/** 获取我的投资信息
	 * */
	public static final int REQUEST_TYPE_GET_MY_INVEST_INFO = 7;
	/** 获取我的质押列表
	 * */
	public static final int REQUEST_TYPE_GET_PLEDGE_LIST = 8;
	/** 获取我的借贷列表
	 * */
	public static final int REQUEST_TYPE_GET_MY_BORROW_LIST = 9;
	/** 获取我的借贷信息
	 * */
	public static final int REQUEST_TYPE_GET_MY_BORROW_INFO = 10;

	/** 获取交易列表
	 * */
	public static final int REQUEST_TYPE_GET_TRADE_LIST = 11;

	/** 获取财富列表
	 * */
	public static final int REQUEST_TYPE_GET_WEALTH = 12;

	/** 获取朋友列表
	 * */
	public static final int REQUEST_TYPE_GET_FRIENDS_LIST = 13;

	/** 质押申请
	 * */
	public static final int REQUEST_TYPE_APPLY_PLEDGE = 14;

	/** 修改密码
	 * */
	public static final int REQUEST_TYPE_CHANGE_PASSWORD = 15;

	/** 确认投资
	 * */
	public static final int REQUEST_TYPE_CONFIRM_INVESTMENT = 16;

	/** 获取旧的电话验证码
	 * */
	public static final int REQUEST_TYPE_GET_OLD_PHONE_CHECK = 17;

	/** 获取新的电话验证码
	 * */
	public static final int REQUEST_TYPE_GET_NEW_PHONE_CHECK = 18;

	/** 修改电话
	 * */
	public static final int REQUEST_TYPE_CHANGE_PHONE = 19;

	/** 修改手势
	 * */
	public static final int REQUEST_TYPE_CHANGE_GESTURE = 20;

	/** 获取赎回列表
	 * */
	public static final int REQUEST_TYPE_GET_DOMAIN_LIST = 21;

	/** 赎回
	 * */
	public static final int REQUEST_TYPE_DOMAIN_REDEMPTION = 22;

	/** 还款申请
	 * */
	public static final int REQUEST_TYPE_REPAY_APPLY = 23;

	/** 借款申请
	 * */
	public static final int REQUEST_TYPE_BORROW_APPLY = 24;

	/** 获取忘记密码验证码
	 * */
	public static final int REQUEST_TYPE_GET_CHECK_FORGET = 25;

	/** 重置新密码
	 * */
	public static final int REQUEST_TYPE_RESET_PASSWORD = 26;

	/** ID状态
	 * */
	public static final int REQUEST_TYPE_GET_IDSTATUS = 27;

	/** 邀请码
	 * */
	public static final int REQUEST_TYPE_GET_INVITATIONCODE = 28;

	/** 手势登录
	 * */
	public static final int REQUEST_TYPE_LOGINGESTURE = 29;

	/** 生成借款名称
	 * */
	public static final int REQUEST_TYPE_BORROWNAME = 30;

	// 请求地址
	private static final String URL_LOGIN = HTTP_URL_BASE + "user/login";
	/**
	 * Every URL here is fixed when the class loads, by appending a path to HTTP_URL_BASE. The
	 * server property must therefore be set before HttpServer is first used, because changing it
	 * later has no effect on these constants.
	 */
	private static final String URL_GET_LOGINGESTURE = HTTP_URL_BASE + "user/patterndologin";// 手势登录
	private static final String URL_GET_IDSTATUS = HTTP_URL_BASE + "user/info";// ID状态
	private static final String URL_GET_PHONE_CHECK = HTTP_URL_BASE
			+ "check/getcaptcha4reg";
	private static final String URL_GET_CHECK_FORGET = HTTP_URL_BASE
			+ "check/getCaptcha4ForgetPwd";// 忘记密码验证码
	/**
	 * getPhoneCheck, getOldPhoneCheck and getNewPhoneCheck all build their body with
	 * getPhoneCheckData. Only the path chosen here and the type code (2, 17 or 18) tell the three
	 * captcha kinds apart.
	 */
	private static final String URL_GET_OLD_PHONE_CHECK = HTTP_URL_BASE
			+ "check/getcaptcha4editphone";
	private static final String URL_GET_NEW_PHONE_CHECK = HTTP_URL_BASE
			+ "check/getcaptcha4bindnewphone";
	/**
	 * Read only by getBorrowName, which pairs it with REQUEST_TYPE_BORROWNAME (30).
	 */
	private static final String URL_GET_BORROWNAME = HTTP_URL_BASE + "myborrow/generateBorrowName";// 生成借款标题

	private static final String URL_RESET_PASSWORD = HTTP_URL_BASE
			+ "user/forgetpwd";// 重置新密码

	private static final String URL_CHANGE_PHONE = HTTP_URL_BASE
			+ "user/bindnewphone";
	private static final String URL_CHANGE_GESTURE = HTTP_URL_BASE
			+ "user/posttouchpass";
	private static final String URL_REGISTER = HTTP_URL_BASE + "user/register";
	private static final String URL_GET_PROJECT_LIST = HTTP_URL_BASE
			+ "tender/list";
	private static final String URL_GET_PROJECT_INFO = HTTP_URL_BASE
			+ "tender/info";
	private static final String URL_GET_MY_INVESTMENT_LIST = HTTP_URL_BASE
			+ "user/myinvestments";
	private static final String URL_GET_MY_INVEST_INFO = HTTP_URL_BASE
			+ "user/investments/info";
	private static final String URL_GET_PLEDGE_LIST = HTTP_URL_BASE
			+ "pledge/list";
	private static final String URL_GET_MY_BORROW_LIST = HTTP_URL_BASE
			+ "myborrow/list";
	private static final String URL_GET_MY_BORROW_INFO = HTTP_URL_BASE
			+ "myborrow/info";

	private static final String URL_GET_TRADE_LIST = HTTP_URL_BASE
			+ "user/queryTrade";
	private static final String URL_CONFIRM_INVESTMENT = HTTP_URL_BASE
			+ "tender/confirm";
	private static final String URL_GET_WEALTH = HTTP_URL_BASE
			+ "user/mytreasure";
	private static final String URL_GET_FRIENDS_LIST = HTTP_URL_BASE
			+ "user/invitelist";

	private static final String URL_GET_INVITATIONCODE = HTTP_URL_BASE
			+ "user/invitecodelist";// 邀请码
	// 质押
	private static final String URL_APPLY_PLEDGE = HTTP_URL_BASE
			+ "pledge/add";

	// 赎回
	private static final String URL_DOMAIN_REDEMPTION = HTTP_URL_BASE
			+ "pledge/redemption";

	/**
	 * Read by getDomainList with REQUEST_TYPE_GET_DOMAIN_LIST. This path sits under myborrow,
	 * while URL_DOMAIN_REDEMPTION sits under pledge.
	 */
	private static final String URL_GET_DOMAIN_LIST = HTTP_URL_BASE
			+ "myborrow/pledgelist";

	// 修改密码
	private static final String URL_CHANGE_PASSWORD = HTTP_URL_BASE
			+ "user/changepwd";

	// 借款申请
	private static final String URL_BORROW_APPLY = HTTP_URL_BASE
			+ "myborrow/add";
	// 还款申请
	private static final String URL_REPAY_APPLY = HTTP_URL_BASE
			+ "myborrow/repayapply";

	/**
	 * Shared by every request method on this instance. At most three requests run at once, and
	 * further tasks wait in the pool's unbounded queue, starting in submission order. Each
	 * HttpServer instance owns a separate pool, so two instances can have six requests in flight.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * With a null listener the call returns at once and nothing is sent, since no one would
	 * receive the result. The same guard opens every public request method below.
	 */
	public void login(String id, String password,
			final OnHttpResultListener listener) {
		if (listener != null) {
			// The body is built on the calling thread. Only the POST and the callback run later on
			// the pool.
			String data = JsonUtil.getLoginData(id, password);
			this.execute(URL_LOGIN, data, REQUEST_TYPE_LOGIN, listener);
		}
	}

	// 手势登录
	public void loginGesture(String userid, String pwd,
							 final OnHttpResultListener listener) {
		// The listener receives this result with request type 29, not 1, so a shared listener can
		// tell gesture login from password login.
		if (listener != null) {
			String data = JsonUtil.getLoginGestureData(userid,
					pwd);
			this.execute(URL_GET_LOGINGESTURE, data,
					REQUEST_TYPE_LOGINGESTURE, listener);
		}
	}

	/**
	 * The registration captcha request. The listener sees type 2 on its result.
	 */
	public void getPhoneCheck(String phone, final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getPhoneCheckData(phone);
			this.execute(URL_GET_PHONE_CHECK, data,
					REQUEST_TYPE_GET_PHONE_CHECK, listener);
		}
	}

	public void register(String id, String password, String recommend,
			String phone, String check, final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getRegisterData(id, password, recommend,
					phone, check);
			this.execute(URL_REGISTER, data, REQUEST_TYPE_REGISTER, listener);
		}
	}

	/**
	 * pageIndex goes to the body builder as given. No lower bound or zero-versus-one base is
	 * enforced here.
	 */
	public void getProjectList(int pageIndex, final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getProjectListData(pageIndex);
			this.execute(URL_GET_PROJECT_LIST, data,
					REQUEST_TYPE_GET_PROJECT_LIST, listener);
		}
	}

	/**
	 * getProjectInfo takes no key argument, unlike the per-user queries that follow. Only id and
	 * projectId reach the body.
	 */
	public void getProjectInfo(String id, String projectId,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getProjectInfoData(id, projectId);
			this.execute(URL_GET_PROJECT_INFO, data,
					REQUEST_TYPE_GET_PROJECT_INFO, listener);
		}
	}

	/**
	 * status is sent along with pageIndex. The other paged lists send only the index.
	 */
	public void getMyInvestmentList(String id, String key, int pageIndex,
			int status, final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getMyInvestmentListData(id, key, pageIndex,
					status);
			this.execute(URL_GET_MY_INVESTMENT_LIST, data,
					REQUEST_TYPE_GET_MY_INVESTMENT_LIST, listener);
		}
	}

	public void getMyInvestInfo(String id, String key, String investmentId,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getMyInvestInfoData(id, key, investmentId);
			this.execute(URL_GET_MY_INVEST_INFO, data,
					REQUEST_TYPE_GET_MY_INVEST_INFO, listener);
		}
	}

	public void getPledgeList(String id, String key, int pageIndex,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getPledgeListData(id, key, pageIndex);
			this.execute(URL_GET_PLEDGE_LIST, data, REQUEST_TYPE_GET_PLEDGE_LIST,
					listener);
		}
	}

	/**
	 * Here status is a String placed before pageIndex, whereas getMyInvestmentList takes an int
	 * status after it. Callers must match each signature.
	 */
	public void getMyBorrowList(String id, String key, String status,int pageIndex,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getMyBorrowList(id, key,status, pageIndex);
			this.execute(URL_GET_MY_BORROW_LIST, data,
					REQUEST_TYPE_GET_MY_BORROW_LIST, listener);
		}
	}

	public void getMyBorrowInfo(String id, String key, String projectId,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getMyBorrowInfoData(id, key, projectId);
			this.execute(URL_GET_MY_BORROW_INFO, data,
					REQUEST_TYPE_GET_MY_BORROW_INFO, listener);
		}
	}

	/**
	 * type, startTime and endTime stay strings and are not parsed or compared here. An endTime
	 * earlier than startTime is passed on unchanged.
	 */
	public void getTradeList(String id, String key, String type,
			String startTime, String endTime, int pageIndex,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getTradeListData(id, key, type, startTime,
					endTime, pageIndex);
			this.execute(URL_GET_TRADE_LIST, data, REQUEST_TYPE_GET_TRADE_LIST,
					listener);
		}
	}

	/**
	 * Not paged: only id and key go into the body.
	 */
	public void getWealth(String id, String key, final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getWealthData(id, key);
			this.execute(URL_GET_WEALTH, data, REQUEST_TYPE_GET_WEALTH, listener);
		}
	}

	public void getFriendsList(String id, String key, int pageIndex,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getFriendsListData(id, key, pageIndex);
			this.execute(URL_GET_FRIENDS_LIST, data,
					REQUEST_TYPE_GET_FRIENDS_LIST, listener);
		}
	}

	/**
	 * The listener sees type 28, and the request is sent to the invitecodelist path.
	 */
	public void getInvitationCodeList(String id, String key, int pageIndex,
                                      final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getInvitationCodeListData(id, key, pageIndex);
			this.execute(URL_GET_INVITATIONCODE, data,
					REQUEST_TYPE_GET_INVITATIONCODE, listener);
		}
	}

	/**
	 * pledgeStatus is a boxed Boolean, so a null value reaches getApplyPledgeData unchanged.
	 */
	public void applyPledge(String id, String key, String domain,
			Boolean pledgeStatus, final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getApplyPledgeData(id, key, domain,
					pledgeStatus);
			this.execute(URL_APPLY_PLEDGE, data,
			REQUEST_TYPE_APPLY_PLEDGE, listener);
		}
	}

	public void changePassword(String id, String key, String password,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getChangePasswordData(id, key, password);
			this.execute(URL_CHANGE_PASSWORD, data,
					REQUEST_TYPE_CHANGE_PASSWORD, listener);
		}
	}

	/**
	 * progress is an int passed straight to the body builder. No check is made here on its range.
	 */
	public void confirmInvestment(String id, String key, String projectId,
			String pwd, int progress, final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getConfirmInvestmentData(id, key, projectId,
					pwd, progress);
			this.execute(URL_CONFIRM_INVESTMENT, data,
					REQUEST_TYPE_CONFIRM_INVESTMENT, listener);
		}
	}

	/**
	 * Same body as getPhoneCheck. Only the edit-phone path and type 17 differ.
	 */
	public void getOldPhoneCheck(String phone,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getPhoneCheckData(phone);
			this.execute(URL_GET_OLD_PHONE_CHECK, data,
					REQUEST_TYPE_GET_OLD_PHONE_CHECK, listener);
		}
	}

	/**
	 * Same body again, sent to the bind-new-phone path with type 18.
	 */
	public void getNewPhoneCheck(String phone,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getPhoneCheckData(phone);
			this.execute(URL_GET_NEW_PHONE_CHECK, data,
					REQUEST_TYPE_GET_NEW_PHONE_CHECK, listener);
		}
	}

	/**
	 * Both captcha codes and the new number go out in one request, so both captcha requests must
	 * have been answered by then.
	 */
	public void changePhone(String id, String key, String oldCheck,
			String newCheck, String newphone, final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getChangePhoneData(id, key, oldCheck, newCheck,
					newphone);
			this.execute(URL_CHANGE_PHONE, data, REQUEST_TYPE_CHANGE_PHONE,
					listener);
		}
	}

	/**
	 * touch_status is a primitive boolean, so unlike applyPledge it cannot be null.
	 */
	public void changeGesture(String id, String key, String GS,
			boolean touch_status, final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getChangeGestureData(id, key, GS,
					touch_status);
			this.execute(URL_CHANGE_GESTURE, data, REQUEST_TYPE_CHANGE_GESTURE,
					listener);
		}
	}

	/**
	 * Not paged: the whole list is requested with just id and key.
	 */
	public void getDomainList(String id, String key,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getDomainListData(id, key);
			this.execute(URL_GET_DOMAIN_LIST, data,
					REQUEST_TYPE_GET_DOMAIN_LIST, listener);
		}
	}

	public void domainRedemption(String id, String key, String domainId,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getDomainRedemptionData(id, key, domainId);
			this.execute(URL_DOMAIN_REDEMPTION, data,
					REQUEST_TYPE_DOMAIN_REDEMPTION, listener);
		}
	}

	/**
	 * period is passed as a String with no format check here.
	 */
	public void repayApply(String id, String key, String borrowId,
			String period, final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getRepayApplyData(id, key, borrowId, period);
			this.execute(URL_REPAY_APPLY, data, REQUEST_TYPE_REPAY_APPLY,
					listener);
		}
	}

	/**
	 * Both userid and phone go into one body, so either may be the one the server uses.
	 */
	public void getCheckForget(String userid, String phone,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getCheckForgetData(userid, phone);
			this.execute(URL_GET_CHECK_FORGET, data,
					REQUEST_TYPE_GET_CHECK_FORGET, listener);
		}
	}

	/**
	 * checkCode is passed through unchanged next to the new password.
	 */
	public void resetPassword(String userid, String phone,
			String checkCode, String password,
			final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getResetPasswordData(userid, phone,
					checkCode, password);
			this.execute(URL_RESET_PASSWORD, data,
					REQUEST_TYPE_RESET_PASSWORD, listener);
		}
	}

	public void getIdstatus(String id, String key,
							final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getIdstatusData(id, key);
			this.execute(URL_GET_IDSTATUS, data, REQUEST_TYPE_GET_IDSTATUS, listener);
		}
	}

	/**
	 * Sent to the generateBorrowName path. The listener sees type 30, the last code defined above.
	 */
	public void getBorrowName(String userid, String key,String pledgeId,
							  final OnHttpResultListener listener) {
		if (listener != null) {
			String data = JsonUtil.getBorrowName(userid,key,pledgeId);
			this.execute(URL_GET_BORROWNAME, data, REQUEST_TYPE_BORROWNAME, listener);
		}
	}

	//借款申请
	public void BorrowApply( String userid,String key,
			String money, String borrowname, String pledgeid, String deadline,
			String borrowtime, String remark, String borrowRates, String borrowurl,
			String borrowurl2, final OnHttpResultListener listener) {
		// Nothing from this request is serialised by JsonUtil. The values go straight into the
		// maps handed to the second execute overload.
		if (listener != null) {
			// Only the borrow application is sent as form fields plus a second map instead of one
			// JSON string. Some keys differ from the parameter names: key goes out as "sign",
			// pledgeid as "domain", borrowtime as "outmoneytimestr" and
			// borrowRates as "yearrate".
			Map<String, String> params = new HashMap<String, String>();
			// HashMap keeps no insertion order, so the order in which HttpUtil emits these fields
			// is not this put order.
			params.put("userid", userid);
			params.put("sign", key);
			params.put("money", money);
			params.put("borrowname", borrowname);
			params.put("domain", pledgeid);
			params.put("deadline",deadline);
			params.put("outmoneytimestr", borrowtime);
			params.put("remark", remark);
			params.put("yearrate", borrowRates);

			// Both maps are created fresh on every call and captured by the task, so later calls
			// cannot alter a request already queued. Each file entry holds whatever string the
			// caller passed in borrowurl or borrowurl2.
			Map<String, String> file_list = new HashMap<String, String>();
			file_list.put("idpositive", borrowurl);
			file_list.put("idback", borrowurl2);
			this.execute(URL_BORROW_APPLY, params, file_list,
					REQUEST_TYPE_BORROW_APPLY, listener);
		}
	}

	/**
	 * The anonymous task captures the final parameters, and the caller returns before any network
	 * work starts. Results therefore never arrive on the calling thread, and callers that need a
	 * particular thread must hand off from the listener themselves.
	 */
	private void execute(final String url, final String data,
			final int requestType, final OnHttpResultListener listener) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// httpPost blocks this pool thread until it returns. While three such calls are in
				// flight, every newer task waits in the queue.
				HttpResult httpResult = HttpUtil.httpPost(url, data);
				// The type is stamped before the callback, so the listener always sees it. For
				// example, a login result arrives with type 1, a trade list with 11.
				httpResult.setRequestType(requestType);
				listener.onHttpResult(httpResult);
			}
		};
		// Returns immediately. The task may sit queued behind up to three running requests.
		executor.execute(task);
	}

	/**
	 * Used only by BorrowApply. It differs from the string overload only in calling httpPostImage
	 * with the field map and the file map.
	 */
	private void execute(final String url, final Map<String, String> maps,
			final Map<String, String> file_list, final int requestType,
			final OnHttpResultListener listener) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// The field map and the file map are passed separately, so httpPostImage receives
				// the two idpositive and idback entries apart from the form fields.
				HttpResult httpResult = HttpUtil.httpPostImage(url, maps,
						file_list);
				// Stamped with REQUEST_TYPE_BORROW_APPLY (24) before the listener sees the result,
				// as in the string overload.
				httpResult.setRequestType(requestType);
				listener.onHttpResult(httpResult);
			}
		};
		// Queued on the same three-thread pool, so a slow borrow application occupies one of the
		// three slots that ordinary requests share.
		executor.execute(task);
	}

	/**
	 * 网络请求结果回调接口
	 */
	public interface OnHttpResultListener {

		/**
		 * 网络请求结果回调
		 * @param resultMsg 回调对象
		 */
		public void onHttpResult(HttpResult resultMsg);
	}
}
