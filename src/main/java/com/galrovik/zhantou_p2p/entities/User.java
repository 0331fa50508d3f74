/*
 * Holds the logged-in user's profile and credentials. setData copies fields from the nested
 * "result" map of a server response, while the password, its MD5, the identity status and the
 * invitation are set separately by callers. getSign hashes id plus passwordMd5 into the signature
 * that the fragments pass with each server request, so both must be set before any request.
 */
package com.galrovik.zhantou_p2p.entities;

import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.util.HashMap;

public class User {

	/**
	 * idstatus starts as an empty string, so it reads as "" rather than null before any status is
	 * stored.
	 */
	private String id, hftxId, phone, name, identity, registerTime, password, passwordMd5, gesture, idstatus = "", invitation;
	private boolean isGesture;

	public void setData(HashMap<String, Object> data) {
		// This is an unchecked cast: "result" must be a HashMap holding every key read below, or a
		// ClassCastException or NullPointerException follows.
		HashMap<String, Object> result = (HashMap<String, Object>) data.get("result");

		id = result.get("userid").toString();
		hftxId = result.get("chinapnrusrcustid").toString();
		phone = result.get("usermobile").toString();
		name = result.get("username").toString();
		identity = result.get("identity").toString();
		registerTime = result.get("insertdate").toString();
		gesture = result.get("patterncode").toString();
		// Only the exact text "1" sets the gesture flag; any other value clears it.
		isGesture = result.get("patterncodestatus").toString().equals("1");
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHftxId() {
		return hftxId;
	}

	public String getId() {
		return id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public String getIdentity() {
		return identity;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordMd5() {
		return passwordMd5;
	}

	public void setPasswordMd5(String passwordMd5) {
		this.passwordMd5 = passwordMd5;
	}

	public String getSign() {
		// The signature is recomputed on every call. If passwordMd5 is unset, Java concatenation
		// inserts the text "null".
		return StringUtil.MD5(id + passwordMd5);
	}

	public String getGesture() {
		return gesture;
	}

	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

	public boolean isGesture() {
		return isGesture;
	}

	/**
	 * This overload stores the enabled flag, while the String version stores the pattern itself.
	 */
	public void setGesture(boolean isGesture) {
		this.isGesture = isGesture;
	}

	public String getIdstatus() {
		return idstatus;
	}

	public void setIdstatus(String idstatus) {
		this.idstatus = idstatus;
	}

	public String getInvitation() {
		return invitation;
	}

	public void setInvitation(String invitation) {
		this.invitation = invitation;
	}

}
