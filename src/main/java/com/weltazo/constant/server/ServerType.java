/*
 * Names the three server targets: DEBUG, RELEASE and ABOARD.
 */
package com.weltazo.constant.server;

/**目前启用了几个服务器地址
 */
public enum ServerType{
	DEBUG,
	RELEASE,
	ABOARD
}
