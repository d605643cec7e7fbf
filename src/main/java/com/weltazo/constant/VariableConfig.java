package com.weltazo.constant;

import java.util.LinkedHashMap;
import java.util.Map;

public class VariableConfig {
	/**
	 * 按顺序替换(正则 -> 替换串)，让原文 json 放进 x-www-form-urlencoded 的正文后不变：
	 * 先换 '%'，再换表单里有含义的 '&'、'=' 和 '+'
	 */
	public static final Map<String, String> encodeMap = new LinkedHashMap<String, String>();

	static {
		encodeMap.put("%", "%25");
		encodeMap.put("&", "%26");
		encodeMap.put("=", "%3D");
		encodeMap.put("\\+", "%2B");
	}
}
