/*
 * Result of setting a user token: the user's info, or a failure message.
 */
package com.beltevik.sdk.i;

import com.beltevik.sdk.modle.UserInfo;

public interface TokenCallback {
	void onSuccess(UserInfo info);

	void onFailed(String msg);
}
