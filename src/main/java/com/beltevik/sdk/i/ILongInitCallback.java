/*
 * Result of IlongSDK.init: success once pack info is stored, otherwise failure.
 */
package com.beltevik.sdk.i;

public interface ILongInitCallback {
	void onSuccess();

	void onFailed();
}
