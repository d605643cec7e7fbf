/*
 * Two-value target kind passed to GamerCenter's constructor.
 */
package com.weltazo.em;

/**
 * 数据中心服务的对象：游戏或sdk
 */
public enum DataType {
	GAME,
	BELTEVIK
}
