/*
 * Builds the JSON request bodies for the HTTP layer and parses its replies. Each get method puts
 * its arguments into a new JSONObject under fixed key names and returns the string form. If a put
 * throws JSONException, the method prints the stack trace and returns null. parserJsonResult works
 * the other way: it copies "code" and "codeinfo" from a reply into an HttpResult and, only on
 * success, turns "result" into plain Java lists and maps through getSubJsonData. The methods share
 * no state, so they can be called in any order.
 */
package com.galrovik.zhantou_p2p.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class JsonUtil
{
	
	/**
	 * Login body with the keys userid and userpwd. For example, ("a", "b") gives an object holding
	 * userid "a" and userpwd "b". The key order in the output is left to JSONObject.
	 */
	static String getLoginData(String userId, String userPwd)
	{
		// Stays null if a put throws, so callers get null instead of an exception. A null argument
		// does not throw here: JSONObject.put drops the key instead of writing JSON null.
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userId);
			jObject.put("userpwd", userPwd);
			result = jObject.toString();
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	/**
	 * Same shape as getLoginData, but the second argument goes under "patterncode" instead of
	 * "userpwd".
	 */
	static String getLoginGestureData(String userId, String userPwd)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userId);
			jObject.put("patterncode", userPwd);
			result = jObject.toString();
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The userid and sign pair used here is repeated at the start of the later authenticated
	 * bodies.
	 */
	static String getIdstatusData(String userid, String sign)
	{
		String result = null;
		JSONObject jobject;
		try {
			jobject = new JSONObject();
			jobject.put("userid", userid);
			jobject.put("sign", sign);
			result = jobject.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The pledgeId argument is sent under the key "pledgeid".
	 */
	static String getBorrowName(String userid, String sign, String pledgeId)
	{
		String result = null;
		JSONObject jobject;
		try {
			jobject = new JSONObject();
			jobject.put("userid", userid);
			jobject.put("sign", sign);
			jobject.put("pledgeid", pledgeId);
			result = jobject.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The only body with just a phone number.
	 */
	static String getPhoneCheckData(String phone)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("phone", phone);
			result = jObject.toString();
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The parameter order differs from the key names. pwd becomes userpwd, phone becomes
	 * usermobile and phonecheck becomes checkcode.
	 */
	static String getRegisterData(String userid, String pwd, 
						String invitecode, String phone, String phonecheck)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("userpwd", pwd);
			jObject.put("usermobile", phone );
			jObject.put("checkcode", phonecheck);
			jObject.put("invitecode", invitecode);
			result = jObject.toString();
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getProjectListData(int page)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			// ""+page makes the page a JSON string, so 3 is sent as "3" rather than as the number
			// 3.
			jObject.put("pageindex", ""+page);
			result = jObject.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getProjectInfoData(String userid, String projectid)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			// The projectid argument is sent under the key "tenderid".
			jObject.put("tenderid", projectid);
			result = jObject.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getMyInvestmentListData(String userid, String sign,
													int page, int state)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("pageindex", ""+page);
			// The int state is also sent as a string, for example 2 becomes "2".
			jObject.put("status", ""+state);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getMyInvestInfoData(String userid, String sign, String investid)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			// investid is sent under "investmentid".
			jObject.put("investmentid", investid);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getPledgeListData(String userid, String sign, int page)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("pageindex", ""+page);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getMyBorrowList(String userid, String sign, 
										String status, int page)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("pageindex", ""+page);
			// status is a String parameter and passes through unchanged, unlike the int in
			// getMyInvestmentListData.
			jObject.put("status", status);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getMyBorrowInfoData(String userid, String sign, String tenderid)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("tenderid", tenderid);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * type, starttime and endtime are copied as given, with no check on their format. Only page is
	 * converted.
	 */
	static String getTradeListData(String userid, String sign, String type, 
											String starttime, String endtime, int page)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("type", type);
			jObject.put("starttime", starttime);
			jObject.put("endtime", endtime);
			jObject.put("pageindex", ""+page);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getWealthData(String userid, String sign)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getFriendsListData(String userid, String sign, int page)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("pageindex", ""+page);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getInvitationCodeListData(String userid, String sign, int page)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("pageindex", ""+page);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getApplyPledgeData(String userid, String sign,
									String domain, boolean packpledge)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("domain", domain);
			// The boolean is stored as a JSON boolean (true/false), not as a string.
			jObject.put("packpledge", packpledge);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getChangePasswordData(String userid, String sign, String pwd)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			// The new password goes under "newpwd". getResetPasswordData uses the same key.
			jObject.put("newpwd", pwd);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getConfirmInvestmentData(String userid, String sign, 
								String tenderid, String password, int progress)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("tenderid", tenderid);
			// The password argument is sent as "investpassword" and progress as a decimal string.
			jObject.put("investpassword", password);
			jObject.put("progress", ""+progress);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Carries two separate captcha codes plus the phone number.
	 */
	static String getChangePhoneData(String userid, String sign, 
								String oldcapcha, String bindcapcha, String phone)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("oldcapcha", oldcapcha);
			jObject.put("bindcapcha", bindcapcha);
			jObject.put("phone", phone);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	
	static String getChangeGestureData(String userid, String sign, 
											String patterncode, boolean status)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("patterncode", patterncode);
			// Here the boolean becomes a string: true gives "1" and false gives "0".
			// getApplyPledgeData instead keeps its boolean as a JSON boolean.
			jObject.put("status", status ? "1" : "0");
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static String getDomainListData(String userid, String sign)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	static String getDomainRedemptionData(String userid, String sign, String pledgeid)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("pledgeid", pledgeid);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * period is a String and is sent unchanged.
	 */
	static String getRepayApplyData(String userid, String sign, 
										String tenderid, String period)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("sign", sign);
			jObject.put("tenderid", tenderid);
			jObject.put("period", period);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	static String getCheckForgetData(String userid, String phone)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("phone", phone);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Uses the same usermobile and checkcode keys as registration, with the new password under
	 * "newpwd".
	 */
	static String getResetPasswordData(String userid, String phone, 
										String checkCode, String pwd)
	{
		String result = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject();
			jObject.put("userid", userid);
			jObject.put("usermobile", phone);
			jObject.put("checkcode", checkCode);
			jObject.put("newpwd", pwd);
			result = jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The order of steps matters: the code is set before codeinfo is read. So if "codeinfo" is
	 * missing, the JSONException leaves result with the new code but the old code info.
	 */
	static void parserJsonResult(String body, HttpResult result)
									throws org.json.JSONException {
		JSONTokener jsonParser = new JSONTokener(body);
		// A body whose top level is an array or a plain value fails this cast with
		// ClassCastException, not JSONException.
		JSONObject jobject = (JSONObject) jsonParser.nextValue();
		result.setCode(jobject.getInt("code"));
		result.setCodeInfo(jobject.getString("codeinfo"));
		// Only a success code reads "result". If that key is missing, get throws JSONException.
		// Any other code leaves the data map untouched.
		if (result.getCode() == HttpResult.RESULT_SUCCEED) {
			HashMap<String, Object> map = result.getData();
			// Stored under the key "result" in the map that getData returns. Any earlier value
			// there is replaced.
			map.put("result", getSubJsonData(jobject.get("result")));
		}
	}
	/**
	 * Recursively converts JSONArray to ArrayList and JSONObject to HashMap. Anything else is
	 * returned as it is. For example, an object whose key "a" holds the array [1, {"b":"x"}]
	 * becomes a map holding a=[1, {b=x}]. The recursion depth equals the nesting depth.
	 */
	private static Object getSubJsonData(Object object)
										throws org.json.JSONException {
		if (object instanceof JSONArray) {
			JSONArray jarray = (JSONArray) (object);
			ArrayList<Object> list = new ArrayList<Object>();
			// Keeps the array order, and each element is converted recursively.
			for (int i = 0; i < jarray.length(); i++) {
				list.add(getSubJsonData(jarray.get(i)));
			}
			return list;
		} else if (object instanceof JSONObject) {
			JSONObject jobject = (JSONObject) object;
			Iterator<?> keys = jobject.keys();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Each value under each key is converted recursively. The HashMap does not keep the
			// key order of the body.
			while (keys.hasNext()) {
				String key = keys.next().toString();
				hashMap.put(key, getSubJsonData(jobject.get(key)));
			}
			return hashMap;
		} else {
			// Strings, numbers, booleans and JSONObject.NULL come back unchanged. A JSON null
			// therefore stays JSONObject.NULL rather than Java null.
			return object;
		}
	}
}
