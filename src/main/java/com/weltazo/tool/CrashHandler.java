/*
 * Installs one process-wide handler for uncaught exceptions. It turns the throwable into text,
 * hands that text to an optional CrashListener, then passes the crash on to whichever handler was
 * the default before it. init creates the single instance and runs initCrash only on its first
 * call. Later calls return that instance and their listener is ignored.
 */
package com.weltazo.tool;

import android.content.Context;
import android.util.Log;

import com.weltazo.model.error.ErrorEvent;

//程序异常捕获封装类
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private String TAG = this.getClass().getSimpleName();
    private String DATA_ACCOUNT_ID;
    //保存捕获的错误信息在本地的文件名
    private String SAVE_LOCAL_FILE_NAME="erroLog.cr";

    private Thread.UncaughtExceptionHandler mDefaultHandler; //系统默认异常处理,在initCrash方法中赋值
    private Context mContext;
    private ErrorEvent errorLog;

    private static CrashHandler INSTANCE;

    private CrashHandler(){}

    public static CrashHandler init(Context ctx, CrashListener listener){
    	Log.e("sendData", "init calling....");
        if(INSTANCE==null){
            INSTANCE = new CrashHandler();
            INSTANCE.initCrash(ctx, listener);
        }
        return INSTANCE;
    }

    /**
     * 初始化参数
     *
     * @param ctx
     */
    public void initCrash(Context ctx, CrashListener listener){
    	Log.e("sendData", "initCrash calling....");
        this.mContext=ctx;
        //保存系统默认的处理机制，再通过下面的代码将这个程序的异常截获处理
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        if(null!=listener){
        	mListener = listener;
        }
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	Log.e("sendData", "uncaughtException calling....");
        if(ex == null){//捕获到数据为空
            Logd.d(TAG, "异常捕获到数据为空，无法处理");
        }else {
            // When no handler was installed before this one, the listener is not called and the
            // exception goes no further.
            if (mDefaultHandler != null) {
            	
            	ex.printStackTrace();
            	
            	//获取异常的详细信息  
            	StackTraceElement[] arrElements = ex.getStackTrace(); 
            	StringBuilder sb = new StringBuilder(); 
            	sb.append(ex.getMessage() + "\n");
            	// The text is the message followed by one stack frame per line; a throwable with a
            	// null message starts with "null".
            	for(int i = 0; i < arrElements.length; i ++){
            		sb.append(arrElements[i] + "\n");
            	} 
            	
            	if(null!=mListener){
            		mListener.onCrash(sb.toString());
            	}
            	
                // Delegating last lets the listener record the crash before the earlier handler
                // acts on it.
                mDefaultHandler.uncaughtException(thread, ex);
            }
        }
    }


    public void setDATA_ACCOUNT_ID(String dATA_ACCOUNT_ID) {
        DATA_ACCOUNT_ID = dATA_ACCOUNT_ID;
    }
    
    private CrashListener mListener = null;
}
