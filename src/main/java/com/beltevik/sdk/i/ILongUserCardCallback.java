/*
 * Outcome of IlongSDK.verifyUserCard; failure carries the server message or error text.
 */
package com.beltevik.sdk.i;

public interface ILongUserCardCallback {
	void onSuccess();

	void onFailed(String msg);
}
