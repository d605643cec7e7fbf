/*
 * Holds one online-duration record for an account: start, end and ts as long values plus the fixed
 * event name "online". checkParam accepts a record only when all three times are non-negative and
 * the account id is non-empty. cutTime is set to 23:59:59 of the current day on the offset clock
 * from DeviceUtil. It is set by the full constructor or by setStart, and the empty constructor
 * leaves it 0 until then.
 */
package com.weltazo.model.account;

import android.util.Log;

import com.weltazo.tool.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 在线时长类型
 * 
 *
 */
public class OnlineMode {
	private final String event = "online";
	
	private String account_id;		
	private long start;			
	private long end;				
	private long ts;	
	
	private long cutTime;	
	
	
	public OnlineMode() {
	}
	
	public OnlineMode(String account_id, long start, long end, long ts) {
		this.account_id = account_id;
		this.start = start;
		this.end = end;
		this.ts = ts;
		setCutTime();
	}
	
	public String getAccountId() {
		return account_id;
	}

	public void setAccountId(String account_id) {
		this.account_id = account_id;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		// The cut time depends only on today's date from todayStr, not on start, so running it
		// before the assignment gives the same value as running it after.
		setCutTime();
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
	
	public String getEvent() {
		return event;
	}

	public boolean checkParam(){
		boolean param = this.start >= 0 &&
				this.end >= 0 &&
				this.ts >= 0 &&
				this.account_id != null &&
				!this.account_id.equals("");
		
		if (!param) {
			Log.d(OnlineMode.class.getSimpleName(), "Params error");
		}
		
		return param;
	}
	
	
	private void setCutTime(){
		String temp = todayStr() + " 23:59:59";
		cutTime = DeviceUtil.dateToStamp(temp);
	} 
	
	public long obtainToday(){
		String todayStr = todayStr() + " 00:00:00";
		return DeviceUtil.dateToStamp(todayStr);
	}
	
	public String todayStr(){
		SimpleDateFormat sdfCurDate = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date(DeviceUtil.getOffsetTime());//获取当前时间
		return sdfCurDate.format(curDate);
	}
	
	public long obtainCutTime(){
		return cutTime;
	}
}
