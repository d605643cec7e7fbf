/*
 * Signed-in user's record with getters and setters for fastjson; IlongSDK.showUserCenter shows its
 * uid, and logout drops the stored instance.
 */
package com.beltevik.sdk.modle;

public class UserInfo {
	private String id;
	private String uid;
	private String pay_password;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPay_password() {
		return pay_password;
	}

	public void setPay_password(String pay_password) {
		this.pay_password = pay_password;
	}
}
