/*
 * ORMLite entity for the post_data queue. Each row holds one event's JSON, its app id, a send
 * status and the basic-data JSON captured when it was queued. changePostDataModel turns that basic
 * data into the upload model.
 */
package com.weltazo.database.table;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.weltazo.em.SendType;
import com.weltazo.model.PostDateModel;

/**
 * 待发送的一条事件
 */
@DatabaseTable(tableName = "post_data")
public class PostDateTable {
	/**
	 * Assigned by the database on insert, so it reads 0 on an object that has not been stored yet.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "app_id")
	private String appId;
	@DatabaseField(columnName = "sendtype")
	private SendType sendType;
	@DatabaseField(columnName = "data")
	private String data;// 事件的 json
	@DatabaseField(columnName = "basic_data")
	private String basicData;// 入队时的基础数据 json(Gamer.getBasicData)

	PostDateTable() {// ORMLite 需要
	}

	public PostDateTable(String appId, String data, String basicData) {
		this.appId = appId;
		this.data = data;
		this.basicData = basicData;
		this.sendType = SendType.WAIT;
	}

	public int getId() {
		return id;
	}

	public String getAppId() {
		return appId;
	}

	public String getData() {
		return data;
	}

	public void setSendType(SendType sendType) {
		this.sendType = sendType;
	}

	/**
	 * 由基础数据生成上传的数据；还没有基础数据时(权限结束前入队)各字段为空
	 */
	public PostDateModel changePostDataModel() {
		PostDateModel model = JSON.parseObject(basicData, PostDateModel.class);
		// When parsing gives null, as it can for a row queued without basic data, callers still
		// get a non-null model with every field unset.
		return model == null ? new PostDateModel() : model;
	}
}
