/*
 * Payment outcome taken by IlongSDK.init; success carries a dialog-type string.
 */
package com.beltevik.sdk.i;

public interface ILongPayCallback {
	void onSuccess(String dialogType);

	void onFailed();

	void onCancel();
}
