/*
 * ORMLite entity for the app_id table: one row per app id, keyed by the id string itself, so
 * storing the same id twice targets the same row.
 */
package com.weltazo.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 有数据入队过的 appid，每个一行
 */
@DatabaseTable(tableName = "app_id")
public class AppIdTable {
	@DatabaseField(id = true, columnName = "appid")
	private String appid;

	AppIdTable() {// ORMLite 需要
	}

	public AppIdTable(String appid) {
		this.appid = appid;
	}

	public String getAppid() {
		return appid;
	}
}
