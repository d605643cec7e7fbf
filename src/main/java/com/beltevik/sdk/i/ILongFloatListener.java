/*
 * Told by IlongSDK when its float button is added or removed.
 */
package com.beltevik.sdk.i;

public interface ILongFloatListener {
	void Visible();

	void InVisible();
}
