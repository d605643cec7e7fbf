/*
 * Static helpers over the app-id table, each fetching the shared DAO from the DatabaseHelper
 * singleton.
 */
package com.weltazo.database.dao;

import android.content.Context;

import com.weltazo.database.helper.DatabaseHelper;
import com.weltazo.database.table.AppIdTable;

import java.sql.SQLException;
import java.util.ArrayList;

public class AppIdDAO {

	/**
	 * 已有的 appid 不再存
	 */
	public static void addGameAPPID(Context c, String appid) throws SQLException {
		// createIfNotExists looks the row up by id first, so storing the same appid again still
		// leaves one row.
		DatabaseHelper.getHelper(c).getAppIdDAO().createIfNotExists(new AppIdTable(appid));
	}

	/**
	 * 出错时为空表
	 */
	public static ArrayList<AppIdTable> getAll(Context c) {
		ArrayList<AppIdTable> datas = new ArrayList<AppIdTable>();
		try {
			// queryForAll errors are printed, never thrown.
			datas.addAll(DatabaseHelper.getHelper(c).getAppIdDAO().queryForAll());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
}
