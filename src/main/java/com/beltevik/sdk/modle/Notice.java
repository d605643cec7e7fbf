/*
 * Notice data: its image URL and the link opened when the image is tapped.
 */
package com.beltevik.sdk.modle;

public class Notice {
	private String imgUrl;
	private String url;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
