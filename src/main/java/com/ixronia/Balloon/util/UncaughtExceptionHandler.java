/*
 * Process-wide crash handler. It turns the stack trace into text, prints it to stderr and reports
 * it to Umeng analytics. It opens a bug-report screen when AppUtils reported debug mode at
 * construction, then destroys the app wall and kills the process.
 */
package com.ixronia.Balloon.util;

import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.ixronia.Balloon.AppUtils;
import com.ixronia.Balloon.Appwall.AppwallManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UncaughtExceptionHandler  implements Thread.UncaughtExceptionHandler{
	/*
     * 在取得了未处理的异常后.系统会调用该函数  
     *  (non-Javadoc)
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
    private boolean bDebugmode=false;
	@Override
    public void uncaughtException(Thread thread, Throwable ex) {

		
		// The trace is captured in a StringWriter so the same text goes to stderr, analytics and
		// the report intent.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		System.err.println(sw);
		
		MobclickAgent.reportError( con_, sw.toString());
		if(bDebugmode){
			Intent bugReportIntent = new Intent( con_, BugReportActivity.class );
			bugReportIntent.putExtra( BugReportActivity.exceptionMsg, sw.toString() );
			con_.startActivity( bugReportIntent );
			
		}
		
		// The app wall is torn down before the process is killed, since nothing runs after
		// killProcess.
		AppwallManager.instance().DestroyAppwall();   
		   
		/*强制杀死异常程序*/
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
    	
    	
    }
            
    private Context con_=null;

    /** 
     * 构造方法.为了取得运行程序的Context上下文对象
     * 
     * @param con 
     */
    public UncaughtExceptionHandler(Context con){
    	// The context is kept for the analytics report and for starting the report activity.
    	con_=con;
    	// Read once here, so a later change in AppUtils does not affect this handler.
    	bDebugmode=AppUtils.instance().isDebug();
    	
    }
}
