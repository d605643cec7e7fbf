/*
 * Plain bean that fastjson fills from a row's stored basic-data JSON and that carries the event
 * JSON strings to upload. Each field has a getter and a setter so JSON binding can read and write
 * it by property name. Fields absent from the JSON stay null, or 0 for ts.
 */
package com.weltazo.model;

import java.util.List;

/**
 * 上传的数据：基础数据(Gamer.getBasicData 的字段)加上这次发送的事件
 */
public class PostDateModel {
	private String appId;
	private List<String> data;// 每条为一个事件的 json
	/**
	 * Primitive, so a missing ts reads as 0 rather than null.
	 */
	private long ts;
	private String deviceId;
	private String idfaimei;

	/**
	 * These remaining string fields are filled the same way, and none of them is checked or
	 * converted here.
	 */
	private String platform;
	private String channelId;
	private String gameArea;
	private String packageId;
	private String apkVersion;
	private String sdkVersion;
	private String ip;
	private String accountId;
	private String manufacturer;
	private String brand;
	private String network;
	private String resolution;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public List<String> getData() {
		return data;
	}

	/**
	 * Keeps the list reference it is given, so later changes to the caller's list show through.
	 */
	public void setData(List<String> data) {
		this.data = data;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getIdfaimei() {
		return idfaimei;
	}

	public void setIdfaimei(String idfaimei) {
		this.idfaimei = idfaimei;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getGameArea() {
		return gameArea;
	}

	public void setGameArea(String gameArea) {
		this.gameArea = gameArea;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
}
