/*
 * Hosts a Cocos2d-x game whose logic runs in Lua, and bridges that Lua/native side to Android
 * services. At startup a background thread runs analytics setup and a script validity check, then
 * posts a message that makes the UI thread initialise the feature managers and swap the splash
 * screen for the GL surface. Almost every public static method packs its arguments into a Bundle
 * and posts a numbered message to one shared Handler, so the work runs on the UI thread and each
 * HANDLER_ code picks the manager call. The other static methods answer at once on the calling
 * thread. Lua callbacks can also be queued in a static list and drained one at a time through
 * callLuaFunction.
 */
package com.ixronia.Balloon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.ixronia.Balloon.Appwall.AppwallManager;
import com.ixronia.Balloon.Controller.EditTextManager;
import com.ixronia.Balloon.Controller.MailManager;
import com.ixronia.Balloon.Controller.MessageManage;
import com.ixronia.Balloon.Controller.PhoneManager;
import com.ixronia.Balloon.Controller.PhotoManager;
import com.ixronia.Balloon.Controller.ShakeManager;
import com.ixronia.Balloon.Controller.ShortcutManage;
import com.ixronia.Balloon.Controller.UmengFeedbackManager;
import com.ixronia.Balloon.Controller.WebviewManager;
import com.ixronia.Balloon.thread.ConnectionManager;
import com.ixronia.Balloon.util.ExitToastHandler;
import com.ixronia.Balloon.util.Logx;
import com.ixronia.Balloon.util.UmengUtils;
import com.ixronia.Balloon.util.UncaughtExceptionHandler;
import com.ixronia.Balloon.util.UpdateUtil;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class StartActivity extends Cocos2dxActivity {
	private static final String TAG = "StartActivity";
	/**
	 * Only the two synchronized static methods, toHandle_LuaFunction and callLuaFunction, touch
	 * this list, so all access holds the class lock; entries are appended at the end and taken
	 * from index 0, giving first-in, first-out order.
	 */
	private static ArrayList<Bundle> slistCallluafunctioin = new ArrayList<Bundle>(); // 缓存lua回调函数列表

	private RelativeLayout splash;
	private RelativeLayout welcome;
	/**
	 * Filled from getApplication().getPackageName() when the script-check message is handled; it
	 * stays empty until then.
	 */
	private static String g_packageName = "";
	private static UpdateScript m_update;

	/**
	 * Runs on the thread started at the end of onCreate, off the UI thread; its last step hands
	 * control back to the UI thread through the handler.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			MobclickAgent.updateOnlineConfig(StartActivity.this);
			UmengUtils.instance().init(StartActivity.this);

			// The check finishes before the message below is sent, so everything done for
			// HANDLER_OnUpdateScriptFinish sees its result.
			UpdateScript.checkScriptValid();

			// handler is assigned in onCreate before this thread starts, so it is not null when
			// this posts.
			Message msg = new Message();
			msg.what = HANDLER_OnUpdateScriptFinish;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Stays null until HANDLER_OnUpdateScriptFinish is handled, which is why onPause and onResume
	 * check it before use.
	 */
	private Cocos2dxGLSurfaceView mGLView = null;
	private TextView textView;
	/**
	 * Message codes for handler; each value must stay unique across the whole set, because the
	 * switch in handleMessage picks the action by value alone.
	 */
	private final static int HANDLER_AddConnection = 0x1;
	private final static int HANDLER_CancelConnection = 0x2;
	private final static int HANDLER_OnUpdateScriptFinish = 0x3;
	private final static int HANDLER_CallLuaFunction = 0x4;
	private final static int HANDLER_Downloadfile = 0x5;
	private final static int HANDLER_startEditBox = 0x6;
	private final static int HANDLER_setEditBoxText = 0x7;
	private final static int HANDLER_showEditBox = 0x8;
	private final static int HANDLER_hideEditBox = 0x9;
	private final static int HANDLER_endEditBox = 0xa;
	private final static int HANDLER_setEditBoxFrame = 0xb;
	private final static int HANDLER_startPhotoFrame = 0xc;
	private final static int HANDLER_uploadfile = 0xd;
	private final static int HANDLER_startNoticeViewWithHtmlString = 0xe;
	private final static int HANDLER_showNoticeView = 0xf;
	private final static int HANDLER_hideNoticeView = 0x10;
	private final static int HANDLER_showFeedback = 0x11;
	private final static int HANDLER_SendWeiboWithScreenShot = 0x12;
	private final static int HANDLER_startShake = 0x13;
	private final static int HANDLER_stopShake = 0x14;
	private final static int HANDLER_startLocation = 0x15;
	private final static int HANDLER_stopLocation = 0x16;
	private final static int HANDLER_openUrl = 0x17;
	private final static int HANDLER_startNoticeViewWithUrl = 0x18;
	private final static int HANDLER_startWebView = 0x19;
	private final static int HANDLER_sendmail = 0x1a;
	private final static int HANDLER_onLuaLoaded = 0x1b;
	private final static int HANDLER_SystemMessageBoxInfo = 0x1d;
	private final static int HANDLER_SystemMessageBoxQueryYesNo = 0x1e;
	private final static int HANDLER_SystemMessageBoxSelectYesNoOther = 0x1f;
	private final static int HANDLER_UMCheckUpdate = 0x20;
	private final static int HANDLER_UMonEvent = 0x21;
	private final static int HANDLER_UMonEventwithLable = 0x22;
	private final static int HANDLER_stringFromUrlConnectionByPost = 0x23;
	private final static int HANDLER_startWeiBo = 0x25;
	private final static int HANDLER_SendWeibo = 0x26;
	private final static int HANDLER_phoneCall = 0x27;
	private final static int HANDLER_startMangoAppwall = 0x28;
	private final static int HANDLER_hideMangoAppwall = 0x29;
	private final static int HANDLER_showMangoAppwall = 0x2a;
	private final static int HANDLER_requestMangoAppWallPoints = 0x2b;
	private final static int HANDLER_AddEncodeConnection = 0x2c;

	/**
	 * These two codes sit outside the ascending run above, but 0x24 and 0x1C are still unused by
	 * any other constant.
	 */
	private final static int HANDLER_stringFromUrlConnectionByPostRSA = 0x24;
	private final static int HANDLER_APNS_regCallbackForDidRegisterForRemoteNotificationsWithDeviceToken = 0x1C;

	/**
	 * Static so the static entry points can post to it; it is assigned in onCreate, so any of
	 * those entry points called before onCreate would dereference null.
	 */
	private static Handler handler = null;

	static {
		// Runs once when the class is initialised, before onCreate, so the native methods declared
		// near the end of the class can be linked when first called.
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("lua");
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppUtils is initialised first because later steps here and the static helpers all go
		// through AppUtils.instance().
		AppUtils.instance().init(this);

		Logx.d("startactivity", "oncreate end");
		MobclickAgent.onError(this);
		// From here on, any thread that throws without catching goes to this handler, including
		// the startup thread begun below.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		setContentView(R.layout.game);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		splash = (RelativeLayout) findViewById(R.id.splashscreen);
		welcome = (RelativeLayout) findViewById(R.id.welcomescreen);
		Drawable drawSplash = null;
		// If decoding the splash image runs out of memory the error is swallowed and drawSplash
		// stays null.
		try {
			drawSplash = this.getResources().getDrawable(R.drawable.splash);
		} catch (OutOfMemoryError error) {

		}
		ImageView image = (ImageView) findViewById(R.id.imagesplash);
		// With a null drawable the ImageView just gets no background, so startup carries on
		// without the splash picture.
		image.setBackgroundDrawable(drawSplash);
		textView = (TextView) findViewById(R.id.waittip);

		Logx.d("main currentThread:", Long.toString(Thread.currentThread().getId(), 1));
		Logx.d("startactivity", "oncreate end");

		// A Handler built with no Looper argument binds to the current thread's Looper; onCreate
		// runs on the UI thread, so every case below runs there whatever thread sent the message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The key names read here, such as "KeepAlive" with its capital K, must match
				// exactly those written by the AddConnection static method, since a missing key
				// reads as null or 0.
				case HANDLER_AddConnection: {
					ConnectionManager.instance().AddConnection(msg.getData().getString("urlString"), msg.getData()
							.getInt("timeout"), msg.getData().getString("threadName"), msg.getData().getString("funcName"), msg.getData()
							.getString("funcKey"), msg.getData().getString("funcKey2"), msg.getData().getInt("retryTimes"), msg.getData().getInt(
							"KeepAlive"), msg.getData().getString("xorKey"));
				}
					break;
				case HANDLER_AddEncodeConnection: {
					ConnectionManager.instance().AddEncodeConnection(msg.getData().getString("urlString"), msg.getData()
							.getInt("timeout"), msg.getData().getString("threadName"), msg.getData().getString("funcName"), msg.getData()
							.getString("funcKey"), msg.getData().getString("funcKey2"), msg.getData().getInt("retryTimes"), msg.getData().getInt(
							"KeepAlive"), msg.getData().getString("xorKey"));
				}
					break;
				case HANDLER_CancelConnection:
					ConnectionManager.instance().CancelConnection(msg.getData().getString("urlString"));
					break;
				case HANDLER_OnUpdateScriptFinish: {
					// Handles the one-shot message from the startup thread: it starts the timer,
					// records the package name, and initialises each manager with this activity
					// before the UI switches from splash to game.
					CTimer.instance().start();
					g_packageName = getApplication().getPackageName();
					setPackageName(g_packageName);
					ShortcutManage.instance().init(StartActivity.this);
					ShortcutManage.instance().createShortcut();
					PhotoManager.instance().init(StartActivity.this);
					ShakeManager.instance().init(StartActivity.this);
					MailManager.instance().init(StartActivity.this);
					AppwallManager.instance().init(StartActivity.this);
					MessageManage.instance().init(StartActivity.this);
					UpdateUtil.instance().init(StartActivity.this);
					PhoneManager.instance().init(StartActivity.this);
					UmengFeedbackManager.instance().init(StartActivity.this);
					// Logging verbosity follows AppUtils' debug flag only from this point; earlier
					// Logx calls in onCreate ran before it was set.
					Logx.S_DEBUG = AppUtils.instance().isDebug();
					if (splash != null)
						splash.setVisibility(View.GONE);
					// The surface view is looked up only after the viewstub view is made visible,
					// and EditTextManager then receives that view, so these steps must keep their
					// order.
					View view = findViewById(R.id.viewstub);
					if (view != null)
						view.setVisibility(View.VISIBLE);
					mGLView = (LuaGLSurfaceView) findViewById(R.id.balloon_surfaceview);

					if (welcome != null)
						welcome.setVisibility(View.VISIBLE);

					EditTextManager.instance().init(StartActivity.this, (RelativeLayout) findViewById(R.id.textcontainer),
							(LuaGLSurfaceView) mGLView);
					WebviewManager.instance().initwithLayout(StartActivity.this, (RelativeLayout) findViewById(R.id.webcontainer));
					Logx.d("startactivity", "HANDLER_OnUpdateScriptFinish end");
				}
					break;
				// Calls into Lua directly on the UI thread, unlike callLuaFunction, which runs on
				// whichever thread calls it.
				case HANDLER_CallLuaFunction:
					Logx.d("handle currentThread:", Long.toString(Thread.currentThread().getId(), 1));
					StartActivity.nativeCallLuaFunction(msg.getData().getString("funcName"), msg.getData().getString("respondString"), msg
							.getData().getString("funcKey"), msg.getData().getString("funcKey2"));
					break;
				case HANDLER_Downloadfile:
					ConnectionManager.instance().DownloadConnection(msg.getData().getString("urlString"), msg.getData().getString("pathString"), msg
							.getData().getString("onFinished"), msg.getData().getString("onFailed"));
					break;
				case HANDLER_startEditBox:
					EditTextManager.instance().startEditBox(msg);
					break;
				case HANDLER_setEditBoxText:
					EditTextManager.instance().setEditBoxText(msg);
					break;
				case HANDLER_showEditBox:
					EditTextManager.instance().showEditBox(msg);
					break;
				case HANDLER_hideEditBox:
					EditTextManager.instance().hideEditBox(msg);
					break;
				case HANDLER_endEditBox:
					EditTextManager.instance().endEditBox(msg);
					break;
				case HANDLER_setEditBoxFrame:
					EditTextManager.instance().setEditBoxFrame(msg);
					break;
				case HANDLER_startPhotoFrame:
					PhotoManager.instance().startPhotoFrame(msg);
					break;
				case HANDLER_uploadfile:
					ConnectionManager.instance().UploadConnection(msg.getData().getString("urlString"), msg.getData().getString("pathString"), msg
							.getData().getString("keyString"), msg.getData().getString("onFinished"), msg.getData().getString("onFailed"));
					break;
				case HANDLER_startNoticeViewWithHtmlString:
					WebviewManager.instance().startNoticeViewWithHtmlString(msg);
					break;
				case HANDLER_showNoticeView:
					WebviewManager.instance().showNoticeView(msg);
					break;
				case HANDLER_hideNoticeView:
					WebviewManager.instance().hideNoticeView(msg);
					break;
				case HANDLER_showFeedback:
					UmengFeedbackManager.instance().showfeadback();
					break;
				case HANDLER_SendWeiboWithScreenShot:
					AppUtils.instance().SendWeiboWithScreenShot(msg.getData().getString("key"), msg.getData().getString("msg"), msg.getData().getString("path"));
					break;
				case HANDLER_startShake:
					ShakeManager.instance().StartShake(msg);
					break;
				case HANDLER_stopShake:
					ShakeManager.instance().StopShake(msg);
					break;
				case HANDLER_startLocation:
					ShakeManager.instance().StartLocation(msg);
					break;
				case HANDLER_stopLocation:
					ShakeManager.instance().StopLocation(msg);
					break;
				case HANDLER_openUrl:
					WebviewManager.instance().openUrl(msg);
					break;
				case HANDLER_startNoticeViewWithUrl:
					WebviewManager.instance().startNoticeViewWithUrl(msg);
					break;
				case HANDLER_startWebView:
					WebviewManager.instance().startWebview(msg);
					break;
				case HANDLER_sendmail:
					MailManager.instance().sendmail(msg);
					break;
				// Sent by onLuaLoaded; it fades out the welcome layout made visible during
				// HANDLER_OnUpdateScriptFinish and hides it.
				case HANDLER_onLuaLoaded:
					StartActivity.this.welcome.startAnimation(AnimationUtils.loadAnimation(StartActivity.this, R.anim.splash_fade_out));
					StartActivity.this.welcome.setVisibility(View.GONE);
					break;
				case HANDLER_SystemMessageBoxInfo:
					MessageManage.instance().SystemMessageBoxInfo(msg);
					break;
				case HANDLER_SystemMessageBoxQueryYesNo:
					MessageManage.instance().SystemMessageBoxQueryYesNo(msg);
					break;
				case HANDLER_SystemMessageBoxSelectYesNoOther:
					MessageManage.instance().SystemMessageBoxSelectYesNoOther(msg);
					break;
				case HANDLER_UMCheckUpdate:
					UpdateUtil.instance().CheckUpdate();
					break;
				case HANDLER_UMonEvent:
					UmengUtils.instance().UMonEvent(msg);
					break;
				case HANDLER_UMonEventwithLable:
					UmengUtils.instance().UMonEventwithlable(msg);
					break;
				case HANDLER_stringFromUrlConnectionByPost:
					ConnectionManager.instance().stringFromUrlConnectionByPost(msg);
					break;	
				case HANDLER_stringFromUrlConnectionByPostRSA:
					ConnectionManager.instance().stringFromUrlConnectionByPostRSA(msg);
					break;
				case HANDLER_startWeiBo:
					UmengUtils.instance().startWeiBo(msg);
					break;
				case HANDLER_SendWeibo:
					UmengUtils.instance().SendWeibo(msg);
					break;
				case HANDLER_phoneCall:
					PhoneManager.instance().phonecall(msg);
					break;
				case HANDLER_startMangoAppwall:
					AppwallManager.instance().startMangoAppwall(msg);
					break;
				case HANDLER_hideMangoAppwall:
					AppwallManager.instance().hideMangoAppwall(msg);
					break;
				case HANDLER_showMangoAppwall:
					AppwallManager.instance().showMangoAppwall(msg);
					break;
				case HANDLER_requestMangoAppWallPoints:
					AppwallManager.instance().requestMangoAppWallPoints(msg);
					break;
				// Codes with no case here, or unknown codes, are dropped without any effect.
				default:
					break;
				}
			}
		};

		// Started only after handler is assigned, because the runnable posts to it.
		new Thread(runnable).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// When scripts have been updated the process is killed instead of pausing the GL view;
		// nothing after killProcess runs, so the appwall is destroyed first.
		if (UpdateScript.isUpdatedScripts()) {
			AppwallManager.instance().DestroyAppwall();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (mGLView != null) {
			mGLView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mGLView != null) {
			mGLView.onResume();
		}
		// Runs on every resume, also before the startup thread has finished, since it does not
		// depend on mGLView.
		UpdateScript.checkScriptDonwload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bret = false;

		// Back never reaches super.onKeyDown; it only shows the exit toast and reports the key as
		// not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitToastHandler.instance().ShowToast(this, getString(R.string.Retry_exit));
			bret = false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// In debug builds Menu first starts logging, then still passes the key to the default
			// handling.
			if (AppUtils.instance().isDebug()) {
				AppUtils.instance().startLog();
			}
			bret = super.onKeyDown(keyCode, event);
		} else {
			bret = super.onKeyDown(keyCode, event);
		}

		return bret;
	}

	/**
	 * This helper and the other non-posting helpers below call AppUtils synchronously on the
	 * caller's thread instead of going through handler.
	 */
	public static void saveSharedString(String category, String key, String value) {
		AppUtils.instance().saveSharedString(category, key, value);
	}

	public static String loadSharedString(String category, String key, String defaultString) {
		return AppUtils.instance().loadSharedString(category, key, defaultString);
	}

	/**
	 * Same pattern as most static methods here: bundle the arguments under fixed keys, set the
	 * code, post; the keys form the contract with the manager that reads the Message.
	 */
	public static void startWeiBo(String key, String platforms, String onSendOk) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putString("platforms", platforms);
		bundle.putString("onSendOk", onSendOk);
		msg.setData(bundle);
		msg.what = HANDLER_startWeiBo;
		handler.sendMessage(msg);
	}

	public static void SendWeibo(String msgstring, String imagePath) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("msgstring", msgstring);
		bundle.putString("imagePath", imagePath);
		msg.setData(bundle);
		msg.what = HANDLER_SendWeibo;
		handler.sendMessage(msg);
	}

	/**
	 * timeout and retry are stored as doubles, so the reader must use getDouble; getInt on these
	 * keys would return 0.
	 */
	public static void stringFromUrlConnectionByPost(String urlString, String postdata, double timeout, String callFunc, String callKey, double retry) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("urlString", urlString);
		bundle.putString("postdata", postdata);
		bundle.putDouble("timeout", timeout);
		bundle.putString("callFunc", callFunc);
		bundle.putString("callKey", callKey);
		bundle.putDouble("retry", retry);
		msg.setData(bundle);
		msg.what = HANDLER_stringFromUrlConnectionByPost;
		handler.sendMessage(msg);
	}
	/**
	 * Uses the keys "url", "json", "func" and "key", unlike the plain POST variant, so its reader
	 * must look up these names.
	 */
	public static void stringFromUrlConnectionByPostRSA(String url,String json,String func,String key) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		
		bundle.putString("url", url);
		bundle.putString("json", json);
		bundle.putString("func", func);
		bundle.putString("key", key);
		
		msg.setData(bundle);
		msg.what = HANDLER_stringFromUrlConnectionByPostRSA;
		handler.sendMessage(msg);
	}
	

	/**
	 * Appends "/scripts" to the app files path and makes sure the directory exists on every call;
	 * for a files path of "/a/files" it returns "/a/files/scripts".
	 */
	public static String getLuaPath() {
		String path = AppUtils.instance().getAppFilesPath() + "/scripts";
		AppUtils.createPath(path);
		return path;
	}

	public static String getUserPath() {
		String path = AppUtils.instance().getAppFilesPath() + "/data";
		AppUtils.createPath(path);
		return path;
	}

	public static String getXorString(String source, String key) {
		return AppUtils.xorString(source, key);
	}

	public static String getPicturePath() {
		return AppUtils.instance().getPackageResourcePath();
	}

	public static void createPath(String path) {
		AppUtils.createPath(path);
	}

	public static void removeFile(String path) {
		AppUtils.deletePath(path);
	}

	/**
	 * Converts to 1 or 0 for callers that need an int; a null argument throws NullPointerException
	 * when unboxed.
	 */
	public static int Boolean2int(Boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * Returns 1 only for an existing regular file; a directory at that path gives 0, which
	 * doesPathExist covers instead.
	 */
	public static int doesFileExist(String path) {
		File file = new File(path);
		return Boolean2int(file.isFile() && file.exists());
	}

	public static int doesPathExist(String path) {
		File file = new File(path);
		return Boolean2int(file.isDirectory() && file.exists());
	}

	public static int isLoacationEnabled() {
		return Boolean2int(AppUtils.instance().isGpsEnabled());
	}

	public static int isNetworkReachabel() {
		return Boolean2int(AppUtils.instance().isNetworkReachabel());
	}

	public static int isUsingWifi() {
		return Boolean2int(AppUtils.instance().isUsingWifi());
	}

	public static String getMacAddress() {
		return AppUtils.instance().getMacAddress();
	}

	public static String getAndroidId() {
		return AppUtils.instance().getAndroidId();
	}

	public static int isDebug() {
		return Boolean2int(AppUtils.instance().isDebug());
	}

	public static String getDiviceUserName() {
		return AppUtils.instance().getDiviceUserName();
	}

	public static String getDiviceName() {
		return AppUtils.instance().getDiviceName();
	}

	public static String getAppVersion() {
		return AppUtils.instance().getAppVersion();
	}

	public static String getScriptVersion() {
		return AppUtils.instance().getScriptVersion();
	}

	public static String getAppDisplayName() {
		return AppUtils.instance().getAppDisplayName();
	}

	public static String getRunningProgresses() {
		return AppUtils.instance().getRunningProgresses();
	}

	public static String getTimeString(String formatString) {
		return AppUtils.getTimeString(formatString);
	}

	public static String getSaveAlbumPath() {
		return AppUtils.getSaveAlbumPath();
	}

	/**
	 * Takes at most one queued callback per call, the oldest, and runs it on the calling thread;
	 * with an empty queue it does nothing, so draining the queue needs one call per entry.
	 */
	public static synchronized void callLuaFunction() {
		if (slistCallluafunctioin.size() > 0) {
			Bundle bundle = slistCallluafunctioin.get(0);
			slistCallluafunctioin.remove(0);
			if (null != bundle) {
				nativeCallLuaFunction(bundle.getString("funcName"), bundle.getString("respondString"), bundle.getString("funcKey"), bundle
						.getString("funcKey2"));
			}
		}
	}

	public static String getWebParamStringForKey(String key) {
		return UmengUtils.instance().getWebParamStringForKey(key);
	}

	public static void showFeedback() {
		Message msg = new Message();
		msg.what = HANDLER_showFeedback;
		handler.sendMessage(msg);
	}

	// must used native call lua
	public static synchronized void toHandle_LuaFunction(String funname, String param1, String param2, String param3) {
		// Only queues the callback; nothing reaches Lua until callLuaFunction is called. If
		// allocating the Bundle runs out of memory the callback is dropped without notice.
		try {
			Bundle bundle = new Bundle();
			bundle.putString("funcName", funname);
			bundle.putString("respondString", param1);
			bundle.putString("funcKey", param2);
			bundle.putString("funcKey2", param3);
			slistCallluafunctioin.add(bundle);
		} catch (OutOfMemoryError e) {

		}
	}

	public static int GetScreenWidth() {
		return AppUtils.instance().GetBalloonScreenWidth();
	}

	public static int GetScreenHeight() {
		return AppUtils.instance().GetBalloonScreenHeight();
	}

	/**
	 * bodyIsHTML is passed as an int flag, not a boolean, so its reader must use getInt.
	 */
	public static void sendmail(String subject, String body, int bodyIsHTML, String mailto, String cc, String bcc, String callbackFunc) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("subject", subject);
		bundle.putString("body", body);
		bundle.putInt("bodyIsHTML", bodyIsHTML);
		bundle.putString("mailto", mailto);
		bundle.putString("cc", cc);
		bundle.putString("bcc", bcc);
		bundle.putString("callbackFunc", callbackFunc);
		msg.setData(bundle);
		msg.what = HANDLER_sendmail;
		handler.sendMessage(msg);
	}

	/**
	 * Stores the marker "error" under "scriptValid" in the package category of shared strings, on
	 * the caller's thread.
	 */
	public static void onLoadLuaError() {
		AppUtils.instance().saveSharedString(AppUtils.PackageCategory, "scriptValid", "error");
	}

	/**
	 * Position, size and font size travel as ints and the rest as strings;
	 * EditTextManager.startEditBox reads them from the posted Message.
	 */
	public static void startEditBox(String key, int x, int y, int width, int height, String fontName, int fontSize, String text, String background,
			String threadName, String onEditBeganFunc, String onEditEndedFunc) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		bundle.putString("fontName", fontName);
		bundle.putInt("fontSize", fontSize);
		bundle.putString("text", text);
		bundle.putString("background", background);
		bundle.putString("threadName", threadName);
		bundle.putString("onEditBeganFunc", onEditBeganFunc);
		bundle.putString("onEditEndedFunc", onEditEndedFunc);
		msg.setData(bundle);
		msg.what = HANDLER_startEditBox;
		handler.sendMessage(msg);
	}

	public static void setEditBoxText(String key, String text) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putString("text", text);
		msg.setData(bundle);
		msg.what = HANDLER_setEditBoxText;
		handler.sendMessage(msg);
	}

	public static void showEditBox(String key) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		msg.setData(bundle);
		msg.what = HANDLER_showEditBox;
		handler.sendMessage(msg);
	}

	public static void hideEditBox(String key) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		msg.setData(bundle);
		msg.what = HANDLER_hideEditBox;
		handler.sendMessage(msg);
	}

	public static void openUrl(String curl) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("curl", curl);
		msg.setData(bundle);
		msg.what = HANDLER_openUrl;
		handler.sendMessage(msg);
	}

	public static void endEditBox(String key) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		msg.setData(bundle);
		msg.what = HANDLER_endEditBox;
		handler.sendMessage(msg);
	}

	public static void setEditBoxFrame(String key, int x, int y, int width, int height) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		msg.setData(bundle);
		msg.what = HANDLER_setEditBoxFrame;
		handler.sendMessage(msg);
	}

	public static void startPhotoFrame(String saveToPath, String selectedPhotoFunc, String cancelPhotoFunc) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("saveToPath", saveToPath);
		bundle.putString("selectedPhotoFunc", selectedPhotoFunc);
		bundle.putString("cancelPhotoFunc", cancelPhotoFunc);
		msg.setData(bundle);
		msg.what = HANDLER_startPhotoFrame;
		handler.sendMessage(msg);
	}

	/**
	 * AddConnection and AddEncodeConnection fill identical bundles and differ only in the code,
	 * which selects the ConnectionManager method called in handleMessage.
	 */
	public static void AddConnection(String urlString, int timeout, String threadName, String funcName, String funcKey, String funcKey2,
			int retryTimes, int KeepAlive, String xorKey) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("urlString", urlString);
		bundle.putInt("timeout", timeout);
		bundle.putString("threadName", threadName);
		bundle.putString("funcName", funcName);
		bundle.putString("funcKey", funcKey);
		bundle.putString("funcKey2", funcKey2);
		bundle.putInt("retryTimes", retryTimes);
		bundle.putInt("KeepAlive", KeepAlive);
		bundle.putString("xorKey", xorKey);
		msg.setData(bundle);
		msg.what = HANDLER_AddConnection;
		handler.sendMessage(msg);
	}

	public static void AddEncodeConnection(String urlString, int timeout, String threadName, String funcName, String funcKey, String funcKey2,
			int retryTimes, int KeepAlive, String xorKey) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("urlString", urlString);
		bundle.putInt("timeout", timeout);
		bundle.putString("threadName", threadName);
		bundle.putString("funcName", funcName);
		bundle.putString("funcKey", funcKey);
		bundle.putString("funcKey2", funcKey2);
		bundle.putInt("retryTimes", retryTimes);
		bundle.putInt("KeepAlive", KeepAlive);
		bundle.putString("xorKey", xorKey);
		msg.setData(bundle);
		msg.what = HANDLER_AddEncodeConnection;
		handler.sendMessage(msg);
	}

	public static void startNoticeViewWithUrl(String key, String urlString, int x, int y, int width, int height, String threadName,
			String requestURLFunc, String startedLoadFunc, String finishedLoadFunc, String failedLoadFunc) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putString("urlString", urlString);
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		bundle.putString("threadName", threadName);
		bundle.putString("requestURLFunc", requestURLFunc);
		bundle.putString("startedLoadFunc", startedLoadFunc);
		bundle.putString("finishedLoadFunc", finishedLoadFunc);
		bundle.putString("failedLoadFunc", failedLoadFunc);
		msg.setData(bundle);
		msg.what = HANDLER_startNoticeViewWithUrl;
		handler.sendMessage(msg);
	}

	public static void startNoticeViewWithHtmlString(String key, String htmlString, String baseUrlString, int x, int y, int width,
			int height, String threadName, String requestURLFunc, String startedLoadFunc, String finishedLoadFunc, String failedLoadFunc) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putString("htmlString", htmlString);
		bundle.putString("baseUrlString", baseUrlString);
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		bundle.putString("threadName", threadName);
		bundle.putString("requestURLFunc", requestURLFunc);
		bundle.putString("startedLoadFunc", startedLoadFunc);
		bundle.putString("finishedLoadFunc", finishedLoadFunc);
		bundle.putString("failedLoadFunc", failedLoadFunc);
		msg.setData(bundle);
		msg.what = HANDLER_startNoticeViewWithHtmlString;
		handler.sendMessage(msg);
	}

	public static void showNoticeView(String key) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		msg.setData(bundle);
		msg.what = HANDLER_showNoticeView;
		handler.sendMessage(msg);
	}

	public static void hideNoticeView(String key) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		msg.setData(bundle);
		msg.what = HANDLER_hideNoticeView;
		handler.sendMessage(msg);
	}

	public static void Downloadfile(String urlString, String pathString, String onFinished, String onFailed) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("urlString", urlString);
		bundle.putString("pathString", pathString);
		bundle.putString("onFinished", onFinished);
		bundle.putString("onFailed", onFailed);
		msg.setData(bundle);
		msg.what = HANDLER_Downloadfile;
		handler.sendMessage(msg);
	}

	public static void uploadfile(String urlString, String pathString, String keyString, String onFinished, String onFailed) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("urlString", urlString);
		bundle.putString("pathString", pathString);
		bundle.putString("keyString", keyString);
		bundle.putString("onFinished", onFinished);
		bundle.putString("onFailed", onFailed);
		msg.setData(bundle);
		msg.what = HANDLER_uploadfile;
		handler.sendMessage(msg);
	}

	public static void SendWeiboWithScreenShot(String key, String msg, String path) {
		Message msgtext = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putString("msg", msg);
		bundle.putString("path", path);
		msgtext.setData(bundle);
		msgtext.what = HANDLER_SendWeiboWithScreenShot;
		handler.sendMessage(msgtext);
	}

	public static void startShake(String callback, String failed, String key) {
		Message msgtext = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callback", callback);
		bundle.putString("failed", failed);
		bundle.putString("key", key);
		msgtext.setData(bundle);
		msgtext.what = HANDLER_startShake;
		handler.sendMessage(msgtext);
	}

	/**
	 * Posts with no Bundle, so the handler's StopShake gets a Message with empty data.
	 */
	public static void stopShake() {
		Message msgtext = new Message();
		msgtext.what = HANDLER_stopShake;
		handler.sendMessage(msgtext);
	}

	public static void startLocation(String callback, String failed, String key) {
		Message msgtext = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callback", callback);
		bundle.putString("failed", failed);
		bundle.putString("key", key);
		msgtext.setData(bundle);
		msgtext.what = HANDLER_startLocation;
		handler.sendMessage(msgtext);
	}

	public static void stopLocation() {
		Message msgtext = new Message();
		msgtext.what = HANDLER_stopLocation;
		handler.sendMessage(msgtext);
	}

	/**
	 * Computed synchronously on the caller's thread, with no message posted.
	 */
	public static double getDistanceForLocations(double latitude1, double longitude1, double latitude2, double longitude2) {
		return ShakeManager.instance().getDistanceForLocations(latitude1, longitude1, latitude2, longitude2);
	}

	public static void startWebView(String key, String urlString, String threadName, String requestURLFunc, String startedLoadFunc,
			String finishedLoadFunc, String failedLoadFunc, String onClosedFunc) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putString("urlString", urlString);
		bundle.putString("threadName", threadName);
		bundle.putString("requestURLFunc", requestURLFunc);
		bundle.putString("startedLoadFunc", startedLoadFunc);
		bundle.putString("finishedLoadFunc", finishedLoadFunc);
		bundle.putString("failedLoadFunc", failedLoadFunc);
		bundle.putString("onClosedFunc", onClosedFunc);
		msg.setData(bundle);
		msg.what = HANDLER_startWebView;
		handler.sendMessage(msg);
	}

	/**
	 * Posts HANDLER_onLuaLoaded, so the welcome layout is touched on the UI thread even when this
	 * is called from another thread.
	 */
	public static void onLuaLoaded() {
		Message msg = new Message();
		msg.what = HANDLER_onLuaLoaded;
		handler.sendMessage(msg);
	}

	public static void CancelConnection(String urlString) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("urlString", urlString);
		msg.setData(bundle);
		msg.what = HANDLER_CancelConnection;
		handler.sendMessage(msg);
	}

	public static void SystemMessageBoxInfo(String caption, String message, String ok) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("caption", caption);
		bundle.putString("message", message);
		bundle.putString("ok", ok);
		msg.setData(bundle);
		msg.what = HANDLER_SystemMessageBoxInfo;
		handler.sendMessage(msg);
	}

	public static void SystemMessageBoxQueryYesNo(String caption, String message, String yes, String no, String callback) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("caption", caption);
		bundle.putString("message", message);
		bundle.putString("yes", yes);
		bundle.putString("no", no);
		bundle.putString("callback", callback);
		msg.setData(bundle);
		msg.what = HANDLER_SystemMessageBoxQueryYesNo;
		handler.sendMessage(msg);
	}

	public static void SystemMessageBoxSelectYesNoOther(String caption, String message, String yes, String no, String other, String callback) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("caption", caption);
		bundle.putString("message", message);
		bundle.putString("yes", yes);
		bundle.putString("no", no);
		bundle.putString("other", other);
		bundle.putString("callback", callback);

		msg.setData(bundle);
		msg.what = HANDLER_SystemMessageBoxSelectYesNoOther;
		handler.sendMessage(msg);
	}

	public static void UMCheckUpdate() {
		Message msg = new Message();
		msg.what = HANDLER_UMCheckUpdate;
		handler.sendMessage(msg);
	}

	public static void UMonEvent(String eventid) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("eventid", eventid);
		msg.setData(bundle);
		msg.what = HANDLER_UMonEvent;
		handler.sendMessage(msg);
	}

	public static void UMonEventwithLable(String eventid, String lable) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("eventid", eventid);
		bundle.putString("lable", lable);
		msg.setData(bundle);
		msg.what = HANDLER_UMonEventwithLable;
		handler.sendMessage(msg);
	}

	public static void phoneCall(String phoneNumber) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		msg.setData(bundle);
		msg.what = HANDLER_phoneCall;
		handler.sendMessage(msg);
	}

	public static void APNS_regCallbackForDidRegisterForRemoteNotificationsWithDeviceToken(String funcCallbacDeviceToken) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("funcCallbacDeviceToken", funcCallbacDeviceToken);
		msg.setData(bundle);
		msg.what = HANDLER_APNS_regCallbackForDidRegisterForRemoteNotificationsWithDeviceToken;
		handler.sendMessage(msg);
	}

	/**
	 * Implemented in the libraries loaded by the static block; calls fail if those libraries did
	 * not load.
	 */
	public static native void nativeCallLuaFunction(final String funcName, final String respondString, final String funcKey, final String funcKey2);

	private static native void nativeSetEnvInfo();

	public static native String nativeGetClientLuaKey();

	public static native String nativeGetClientZipKey();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is never checked, so both cases run even when the result was cancelled. Only
		// REQUEST_CROP guards against a null Intent.
		switch (requestCode) {
		// The cropped image comes back as the "data" Parcelable extra and is handed to
		// PhotoManager to save.
		case PhotoManager.REQUEST_CROP: {
			if (data != null) {
				PhotoManager.instance().saveBitmap((Bitmap) data.getParcelableExtra("data"));
			}
			break;
		}
		case PhotoManager.REQUEST_CAMERA: {
			PhotoManager.instance().doCropPhoto();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Runs synchronously on the caller's thread through AppUtils.
	 */
	public static void uploadLogFile(String url, String path) {
		AppUtils.instance().uploadLogFile(url, path);
	}

	/**
	 * The key is stored as "Key" with a capital K, unlike the lowercase "key" used by the other
	 * bundles here.
	 */
	public static void startMangoAppwall(String Key, String onLoadingFinished, String onLoadingFailed, String onEarnedPoints) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("Key", Key);
		bundle.putString("onLoadingFinished", onLoadingFinished);
		bundle.putString("onLoadingFailed", onLoadingFailed);
		bundle.putString("onEarnedPoints", onEarnedPoints);
		msg.setData(bundle);
		msg.what = HANDLER_startMangoAppwall;
		handler.sendMessage(msg);
	}

	public static void hideMangoAppwall() {
		Message msg = new Message();
		msg.what = HANDLER_hideMangoAppwall;
		handler.sendMessage(msg);
	}

	public static void showMangoAppwall() {
		Message msg = new Message();
		msg.what = HANDLER_showMangoAppwall;
		handler.sendMessage(msg);
	}
	
	public static void requestMangoAppWallPoints() {
		Message msg = new Message();
		msg.what = HANDLER_requestMangoAppWallPoints;
		handler.sendMessage(msg);
	}
	
}
