/*
 * Turns lifecycle calls into queued rows. onResume opens a session, onPause closes it into one or
 * two online records, and errorReport adds an error record. Each record is serialized to JSON and
 * stored through PostDataDAO with the metadata app id and whatever basic data exists at that
 * moment, so rows queued before onPermissionEnd carry none.
 */
package com.weltazo.tool;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.DataType;
import com.weltazo.model.account.OnlineMode;
import com.weltazo.model.error.ErrorEvent;

/**
 * 数据中心：记录在线时长和异常，入队后由 SendDataPool 上报
 */
public class GamerCenter {
	private static final String META_APPID = "BELTEVIK_APPID";

	private Context mContext;
	private String mChannel;
	private String mAccountId;
	private String mBasicData;// onPermissionEnd 之后才有
	private OnlineMode mOnline;// onResume 开始的这段在线

	/**
	 * isDebug 和 dataType 不影响入队和上报
	 */
	public GamerCenter(Context c, String channel, boolean isDebug, DataType dataType) {
		mContext = c;
		mChannel = channel;
	}

	public SendDataPool getSendDataPool() {
		return SendDataPool.getInstance(mContext);
	}

	/**
	 * 权限结束后设备信息可读：记下本渠道的基础数据，发送已入队的数据
	 */
	public void onPermissionEnd() {
		mBasicData = Gamer.getBasicData(mContext, mChannel, "", "", DeviceUtil.getPhoneIp());
		getSendDataPool().readyData();
	}

	/**
	 * 之后的事件和异常都带这个账号
	 */
	public void Login(String accountId) {
		mAccountId = accountId;
		// Also hands the account to the crash handler, so crash reports carry the same id.
		CrashHandler.init(mContext, null).setDATA_ACCOUNT_ID(accountId);
	}

	public void onResume() {
		mOnline = new OnlineMode();
		mOnline.setStart(DeviceUtil.getOffsetTime());// 同时记下开始那天的 23:59:59
	}

	/**
	 * 从 onResume 到现在的在线时长入队；跨过零点时分成两条：开始那天到 23:59:59，今天 00:00:00 到现在
	 */
	public void onPause() {
		if (null == mOnline) {
			return;
		}
		// Cleared before anything is queued, so a second onPause without a new onResume returns
		// early and adds nothing.
		OnlineMode session = mOnline;
		mOnline = null;
		long now = DeviceUtil.getOffsetTime();
		// Example: a session that starts before the cut time and pauses after it gives two rows,
		// start to cut and obtainToday to now, both stamped now. Otherwise a single row covers
		// start to now.
		if (now > session.obtainCutTime()) {
			addOnline(session.getStart(), session.obtainCutTime(), now);
			addOnline(session.obtainToday(), now, now);
		} else {
			addOnline(session.getStart(), now, now);
		}
	}

	public void errorReport(String msg) {
		ErrorEvent error = new ErrorEvent(mAccountId, msg, DeviceUtil.getOffsetTime());
		if (error.checkParam()) {
			addPostData(JSON.toJSONString(error));
		}
		// Runs even when the error was rejected, so rows already in the queue still get sent.
		getSendDataPool().readyData();
	}

	private void addOnline(long start, long end, long ts) {
		OnlineMode online = new OnlineMode(mAccountId, start, end, ts);
		if (online.checkParam()) {
			addPostData(JSON.toJSONString(online));
		}
	}

	private void addPostData(String json) {
		// Looked up again on every enqueue rather than cached.
		String appId = DeviceUtil.getMetaData(mContext, META_APPID);
		PostDataDAO.addPostData(mContext, new PostDateTable(appId, json, mBasicData));
	}
}
