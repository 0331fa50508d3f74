/*
 * Copies an invited user's id, name and registration time as strings from one response map.
 */
package com.galrovik.zhantou_p2p.entities;

import java.util.HashMap;

/**
 * 我的邀请实体
 */
public class Invitation {

	private String id;
	private String name;
	private String registerTime;
	
	public void setData(HashMap<String,Object> map){
		// Each key must be present and non-null, because every value is read with toString.
		id = map.get("userid").toString();
		name = map.get("username").toString();
		registerTime = map.get("insertdate").toString();
	}

	/**
	 * 获取受邀请人id
	 * 
	 * @return string
	 */
	public String getId() {
		return id;
	}

	/**
	 * 获取受邀请人姓名
	 * 
	 * @return string
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取受邀请人注册时间
	 * 
	 * @return string
	 */
	public String getRegisterTime() {
		return registerTime;
	}

}
