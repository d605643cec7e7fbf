/*
 * ORMLite helper for one SQLite database with two tables, kept as a process-wide singleton. The
 * singleton is built on the application context, so it holds no activity. Both tables are created
 * when the database file is first made. Each DAO is made on first request and cached, under the
 * helper's lock.
 */
package com.weltazo.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.weltazo.database.table.AppIdTable;
import com.weltazo.database.table.PostDateTable;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "weltazo_data.db";
	/**
	 * Raising this makes ORMLite call onUpgrade, which changes nothing here.
	 */
	private static final int DB_VERSION = 1;

	private static DatabaseHelper helper;

	private Dao<PostDateTable, Integer> postDataDAO;
	private Dao<AppIdTable, String> appIdDAO;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DatabaseHelper getHelper(Context context) {
		if (helper == null) {
			helper = new DatabaseHelper(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, PostDateTable.class);
			TableUtils.createTable(connectionSource, AppIdTable.class);
		} catch (SQLException e) {
			// A table that cannot be created is rethrown unchecked, so opening the database fails
			// rather than going on without it.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// 只有第 1 版
	}

	public synchronized Dao<PostDateTable, Integer> getPostDataDAO() throws SQLException {
		if (postDataDAO == null) {
			postDataDAO = getDao(PostDateTable.class);
		}
		return postDataDAO;
	}

	public synchronized Dao<AppIdTable, String> getAppIdDAO() throws SQLException {
		if (appIdDAO == null) {
			appIdDAO = getDao(AppIdTable.class);
		}
		return appIdDAO;
	}
}
