/*
 * Login events from IlongSDK: auth code on success or switch, failure text, cancel, logout.
 */
package com.beltevik.sdk.i;

public interface IlongLoginCallBack {
	void onSuccess(String auth_code);

	void onSwitchAccount(String auth_code);

	void onFailed(String msg);

	void onCancel();

	void onLogout();
}
