/*
 * Periodically uploads queued analytics rows from the local database, batched per app id. A
 * main-looper Handler fires every five minutes and calls readyData. After a one-second Timer
 * delay, readyData loads, for each stored app id, the rows in WAIT, FAIL or SENDING state, marks
 * them SENDING and posts them through sendService. sendService serializes and encrypts the batch
 * and posts it over HTTPS on the main looper; HttpResponseHandler then marks the rows SUCCESSS or
 * FAIL. The static isSending flag and the waiting counter, both changed under the instance lock,
 * block a new round until every outstanding request has been answered.
 */
package com.weltazo.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.weltazo.constant.Constant;
import com.weltazo.constant.VariableConfig;
import com.weltazo.database.dao.AppIdDAO;
import com.weltazo.database.dao.PostDataDAO;
import com.weltazo.database.table.AppIdTable;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.inf.OnSendListener;
import com.weltazo.model.PostDateModel;
import com.obrelin.encryption.EncryptionTool;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class SendDataPool {
	public Handler handler;

	private Context context;

	private static SendDataPool mPool;

	public static  boolean isSending = false;// 是否正在发送数据
	/**
	 * Incremented once per batch in sendService and decremented by answered; isSending stays true
	 * while it is above zero.
	 */
	private int waiting;// 还没应答的上传数

	public static OnSendListener onSendListener;

	/**
	 * Creates the pool with the first context passed and ignores later contexts. Creating it also
	 * arms the five-minute cycle.
	 */
	public static SendDataPool getInstance(Context context) {
		if (mPool == null)
			mPool = new SendDataPool(context);
		return mPool;
	}

	public SendDataPool(Context context) {
		this.context = context;
		handQueue(context);
	}

	/**
	 * Returns at once if a round is in flight. Otherwise it schedules a one-shot Timer one second
	 * later that re-checks isSending under the same lock, so two queued rounds cannot both send.
	 */
	public synchronized void readyData() {
		try {
			Logd.e("readyData", "readyData calling...");
			if (isSending ) {// 不需要发送
				Logd.d(Tag, "正在发送数据");
				return;
			}
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					timer.cancel();// 只跑这一次，结束定时线程
					synchronized (SendDataPool.this) {// 一次取完发完，另一次才取
						if (isSending) {// 上一次的数据还在发送
							return;
						}
						// 获取所有的game_appid
						ArrayList<AppIdTable> gameAppids = AppIdDAO
								.getAll(context);
						// 遍历取出发送数据
						for (AppIdTable temp : gameAppids) {
							// 获取一个累次游戏的所有数据
							Map<String, Object> obj = getDataFromDatabase(temp.getAppid());
							// An empty map means there are no pending rows for this app id.
							if (obj.size() == 0) {

							} else {
								sendService(obj);
							}
						}
					}
				}
			}, 1000);
			
			
			
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	private synchronized void sendService(Map<String,Object> obj) {
		try {
			if( obj!=null && obj.size()!=0 ){
				// Counts the request and restarts the five-minute timer, so the next periodic
				// round is measured from this send.
				waiting++;
				sendHandMsg();
				isSending = true;
			final PostDateModel	data = (PostDateModel) obj.get("postData");
			final ArrayList<PostDateTable> tabdata = (ArrayList<PostDateTable>) obj.get("tabdata");
			String origData = JSON.toJSONString(data);
			// Applies each regex replacement from VariableConfig.encodeMap before encryption, so
			// the encrypted copy and the plain copy in the body match.
			origData = tranEncode(origData);
			Log.e("sendData", "准备发送数据：" + origData);
			String sendingData = EncryptionTool.aesEncryptStringWithBase64(origData,
					EncryptionTool.KEY, EncryptionTool.IV);
			// The body carries the encrypted Base64 text and the plain text as form fields. Plus
			// signs are escaped to %2B so the server does not decode them as spaces.
			sendingData = "data=" + sendingData + "&origData=" + origData;
			sendingData = sendingData.replaceAll("[+]", "%2B");
			final String temp=sendingData;
			final String url = Constant.getHost()+ Constant.URL_ADD_BASE64;
			// The HTTP call is started from the main looper, and its response handler decides the
			// rows' final state.
			Handler handler=new Handler(context.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					HttpUtil.newHttpsIntance(context).httpsPost(context, 
							url, temp,
							new HttpResponseHandler(tabdata));
				}
			});
			
			
			}else{
				Log.e(Tag,"SendService data=null");
			}
		} catch (Exception e) {

			e.printStackTrace();
			// A failure before the request is posted still releases the count taken above, so
			// isSending can clear again.
			answered();
		}
	}

	/*
	 * 一个上传结束：都应答了才可再次发送
	 */
	private synchronized void answered() {
		// Example: two app ids sent in one round put waiting at 2. The first response leaves 1
		// with isSending true, and the second leaves 0 and clears it.
		isSending = --waiting > 0;
	}

	/*
	 * 返回所有的要发送的对象
	 * @param appID appid
	 */
	private Map<String, Object> getDataFromDatabase(String appID) {
		// 查询出所有未发送的文化数据
		ArrayList<PostDateTable> datas = PostDataDAO
				.getAllByAppIDAndSendStatu(context, appID, SendType.WAIT,
						SendType.FAIL, SendType.SENDING);
		// Rows in SENDING state are loaded too, so a batch whose response never arrived is retried
		// in a later round.
		Map<String, Object> obj = new HashMap<String, Object>();
		// 获取到所有的要发送的数据
		if (datas == null || datas.size() == 0) {
			// 没有要发送的数据
		} else {// 有发送的数据
			// 修改发送状态为 sending
			updataSendStatus(datas, SendType.SENDING);
			// 发送的数据
			ArrayList<String> sendData = new ArrayList<String>();
			for (PostDateTable temp : datas) {
				sendData.add(temp.getData());
			}
			// Header fields come from the first row, and every row's data string goes into one
			// list. The timestamp, the device id and idfaimei (set to the same device id) then
			// overwrite the header values.
			PostDateModel postDataModel = datas.get(0).changePostDataModel();
			// 封装data都的数据
 			postDataModel.setAppId(appID);
			postDataModel.setData(sendData);
			postDataModel.setTs(DeviceUtil.getOffsetTime());
			postDataModel.setDeviceId(DeviceUtil.getIMEI(context));
			postDataModel.setIdfaimei(postDataModel.getDeviceId());
			obj.put("postData", postDataModel);
			obj.put("tabdata", datas);

		}
		return obj;
	}

	/**
	 * Removing pending messages first keeps at most one tick queued, so each call pushes the next
	 * round back to five minutes from now.
	 */
	private void sendHandMsg() {
		handler.removeMessages(DELAYED_WHAT);
		Message message=  handler.obtainMessage(DELAYED_WHAT);
		handler.sendMessageDelayed(message, 5*60*1000);
	}

	/*
	 * 添加队列
	 */
	public final int DELAYED_WHAT = 1;
	private void handQueue(Context context) {
		// Each tick runs readyData and then re-arms itself, keeping a five-minute cycle. Throwable
		// is caught so that a failing round does not stop the loop.
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(final Message msg) {

				try {
					Logd.e("tag_handler", "001 =====");
					readyData();
					sendHandMsg();

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		};
		 
		// 开始执行
		Message message=  handler.obtainMessage(DELAYED_WHAT);
		// The first round runs five minutes after construction, not immediately.
		handler.sendMessageDelayed(message, 5*60*1000);
	}

	/**
	 * 更新发送状态
	 * 
	 * @param datas
	 *            要更新的数据
	 */
	public void updataSendStatus(ArrayList<PostDateTable> datas, SendType type) {
		// Writes each row's new state to the database one row at a time; the same objects are
		// later passed to the response handler.
		Iterator<PostDateTable> ite = datas.iterator();
		while (ite.hasNext()) {
			PostDateTable data = ite.next();
			data.setSendType(type);
			PostDataDAO.updataSendtatu(context, data);
		}

	}

	private String tranEncode(String origData) {
		for (Map.Entry<String, String> entry : VariableConfig.encodeMap
				.entrySet()) {
			// replaceAll treats the key as a regular expression and the value as a replacement
			// pattern. Entries apply in the map's iteration order, each on the previous result.
			origData = origData.replaceAll(entry.getKey(), entry.getValue());
		}
		return origData;
	}

	public final String META_APPID = "BELTEVIK_APPID";
	public final String Tag = SendDataPool.class.getSimpleName();

	/**
	 * Bound to one batch's rows. Both outcomes update those rows, release one waiting count, and
	 * report the row count to the static listener if one is set.
	 */
	class HttpResponseHandler extends AsyncHttpResponseHandler {
		ArrayList<PostDateTable> tabdata;

		public HttpResponseHandler(ArrayList<PostDateTable> tabdata) {
			this.tabdata = tabdata;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (responseBody != null) {
				Log.e(Tag, "数据发送失败：" + new String(responseBody));
			}
			updataSendStatus(tabdata, SendType.FAIL);
			answered();
			if (onSendListener != null) {
				onSendListener.onFail(tabdata.size());
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (responseBody != null) {
				Log.e(Tag, "数据发送成功：" + new String(responseBody));
			}
			updataSendStatus(tabdata, SendType.SUCCESSS);
			answered();
			if (onSendListener != null) {
				onSendListener.onSuccess(tabdata.size());
			}

		}
	}
}
