/*
 * Static helpers around the ORMLite DAO for PostDateTable rows, obtained from DatabaseHelper. A
 * row is added after its app id is registered through AppIdDAO, then read back by app id or by app
 * id plus send status, updated, or deleted by id or by send type. Every method catches its
 * exceptions: int results fall back to FAILDCODE, booleans to false and list queries to null, so
 * callers must check for null lists.
 */
package com.weltazo.database.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.weltazo.database.helper.DatabaseHelper;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;

public class PostDataDAO {

	private static String Tag = PostDataDAO.class.getSimpleName();
	/**
	 * Returned by addPostData and updataSendtatu when the operation throws.
	 */
	public static int FAILDCODE = -1;
	
	/**
	 * Synchronized on the class, so two adds never interleave app-id registration and insert. If
	 * registration throws, the row is not inserted and -1 is returned; otherwise the id the object
	 * holds after create is returned.
	 */
	public synchronized static int addPostData(Context c,PostDateTable post){
		int res = FAILDCODE;
		try {
			AppIdDAO.addGameAPPID(c, post.getAppId());
			DatabaseHelper helper = DatabaseHelper.getHelper(c);
			helper.getPostDataDAO().create(post);
			res = post.getId();
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return res;
	}
	
	
	/**
	 * True means no exception was raised, even when no row had that id.
	 */
	public static boolean deletePostData(Context c,int byID){
		boolean result = false;
		DatabaseHelper helper = DatabaseHelper.getHelper(c);
		try {
			helper.getPostDataDAO().deleteById(byID);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return result;
	}
	
	
	public static ArrayList<PostDateTable> getAll(Context c){
		ArrayList<PostDateTable> datas = null;
		DatabaseHelper helper = DatabaseHelper.getHelper(c);
		try {
			datas = (ArrayList<PostDateTable>)helper.getPostDataDAO().queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	
	/**
	 * Returns null if the query throws; filters on the app_id column only.
	 */
	public static ArrayList<PostDateTable> getAllByGameAppID(Context c,String gameappid){
		ArrayList<PostDateTable> datas = null;
		DatabaseHelper helper = DatabaseHelper.getHelper(c);
		try {
			Where<PostDateTable,Integer> where = helper.getPostDataDAO().queryBuilder().where();
			where.eq("app_id", gameappid);
			datas = (ArrayList<PostDateTable>)where.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
	@SuppressLint("NewApi")
	public static ArrayList<PostDateTable> getAllByAppIDAndSendStatu(Context c, String appid,SendType...types){
		ArrayList<PostDateTable> datas = null;
		// An empty appid or an empty type list logs the problem and returns null without querying.
		if(appid == null || appid.isEmpty() || types == null || types.length == 0){
			Log.e(Tag, "参数不能为空"+"appid: "+(appid == null)+", types: "+(types == null));
			return datas;
		}
		try {
			DatabaseHelper helper = DatabaseHelper.getHelper(c);
			Where<PostDateTable,Integer> where = helper.getPostDataDAO().queryBuilder().where();
			where.eq("app_id", appid);
			where.eq("sendtype", types[0]);
			// With a single type the loop does nothing and and(2) joins the app_id clause with
			// that one send-type clause.
			for(int i=1;i<types.length;i++){
				where.or().eq("sendtype", types[i]);
			}
			where.and(2);// app_id AND (type0 OR type1 ...)
			datas = (ArrayList<PostDateTable>)where.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	
	/**
	 * Returns the row count the ORM reports as updated, so 0 means no matching row and -1 means
	 * the update threw.
	 */
	public static int updataSendtatu(Context c,PostDateTable updata){
		int code = FAILDCODE;
		DatabaseHelper helper = DatabaseHelper.getHelper(c);
		try {
			code = helper.getPostDataDAO().update(updata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
	
	@SuppressLint("NewApi")
	public static boolean deleteBySendType(Context c,SendType sendtype){
		DatabaseHelper helper = DatabaseHelper.getHelper(c);
		try {
			DeleteBuilder<PostDateTable,Integer> delete = helper.getPostDataDAO().deleteBuilder();
			Where<PostDateTable,Integer> where = delete.where();
			where.eq("sendtype", sendtype);
			delete.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
