/*
 * Holds an invite code with its expiry and invitee strings, filled from a response map by setData
 * or set one at a time through the setters.
 */
package com.galrovik.zhantou_p2p.entities;

import java.util.HashMap;

public class InvitationCode {

	String invitationCode;// 邀请码
	String invitationCodeDate;// 有效日期
	String invitationCodeEffect;// 已被使用
	
	public void setData(HashMap<String,Object> map){
		// Each value is read with toString, so a missing or null key throws and leaves the fields
		// assigned before it.
		invitationCode = map.get("invitecode").toString();
		invitationCodeDate = map.get("expireddate").toString();
		invitationCodeEffect = map.get("invitee").toString();
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public String getInvitationCodeDate() {
		return invitationCodeDate;
	}

	public void setInvitationCodeDate(String invitationCodeDate) {
		this.invitationCodeDate = invitationCodeDate;
	}

	public String getInvitationCodeEffect() {
		return invitationCodeEffect;
	}

	public void setInvitationCodeEffect(String invitationCodeEffect) {
		this.invitationCodeEffect = invitationCodeEffect;
	}
}
