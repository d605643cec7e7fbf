/*
 * Status values stored in each post_data row's sendtype column; new rows start at WAIT.
 */
package com.weltazo.em;

/**
 * 一条数据的发送状态
 */
public enum SendType {
	WAIT,
	SENDING,
	SUCCESSS,
	FAIL
}
