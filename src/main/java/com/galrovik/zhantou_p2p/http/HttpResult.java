/*
 * Carries the outcome of one network request back to the listener. It holds which request it
 * answers, a result code, an optional message and a map of parsed data. Listeners check the code
 * against RESULT_SUCCEED and then use the request type to tell replies apart.
 */
package com.galrovik.zhantou_p2p.http;

import java.util.HashMap;

/**
 * 网络请求回调类
 *
 */
public class HttpResult {
	/** 合法帐号参数为空或者不合法 */
	public static final int RESULT_LOGIN_EMPTY = -1;
	/** 用户名或者密码不正确 */
	public static final int RESULT_USERID_OR_PWD_ERROR = -2;
	/** 验证码已关闭 */
	public static final int PATTERNCODEISCLOSE = -103;
	/** 验证码不正确 */
	public static final int PATTERNCODEISFALSE = -104;
	public static final int RESULT_NO_HFTX = -1000;

	/** 请求方式类型，内部区分 */
	private int requestType;
	/** 成功 */
	public static final int RESULT_SUCCEED = 0;
	/** 解析异常 */
	public static final int RESULT_PARSER_ERROR = 1;
	/** 网络连接异常 */
	public static final int RESULT_NETWORK_ERROR = 2;
	/** 无结果 */
	public static final int RESULT_NONE = 3;
	/** 成功：RESULT_SUCCEED，失败：其余code */
	private int code = RESULT_NONE;

	/** 错误信息 */
	private String codeInfo = null;

	/** 返回结果 */
	private HashMap<String, Object> data = new HashMap<String, Object>();
	
	public int getRequestType() {
		return requestType;
	}
	
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * Stays RESULT_NONE until setCode is called.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * May be null, which is why callers check it before showing it.
	 */
	public String getCodeInfo() {
		return codeInfo;
	}

	public void setCodeInfo(String codeInfo) {
		this.codeInfo = codeInfo;
	}

	/**
	 * Returns the map itself, created with the object and never replaced, so writers and readers
	 * share one instance that is never null.
	 */
	public HashMap<String, Object> getData() {
		return data;
	}

}
