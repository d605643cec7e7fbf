/*
 * Single-method callback for a caught crash; the implementer gets the details as one string.
 */
package com.weltazo.tool;

/**
 * 捕获到异常时回调，msg 为异常信息和堆栈
 */
public interface CrashListener {
	public void onCrash(String msg);
}
