/*
 * Thin wrapper over fastjson's parseObject that turns JSON text into the given class.
 */
package com.beltevik.sdk.tools;

import com.alibaba.fastjson.JSON;

public class Json {
	public static <T> T StringToObj(String text, Class<T> clazz) {
		return JSON.parseObject(text, clazz);
	}
}
