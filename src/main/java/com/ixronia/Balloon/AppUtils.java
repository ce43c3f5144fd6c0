/*
 * Singleton helper that holds the root Activity handed to init and uses it for screen metrics,
 * app-private files and assets, shared preferences, network and GPS checks, device and package
 * details, a sorted process list, screenshot sharing, and zipping and uploading a log file on a
 * worker thread. Static helpers for paths, file moves and deletion, XOR, hex and MD5 need none of
 * that state. Instance methods reach the Activity through mRootActivity, so init must run first.
 * Many return an empty string, null or false while it is null, but isGpsEnabled, isWifiEnabled and
 * isDebug use it without a check.
 */
package com.ixronia.Balloon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.umeng.api.sns.UMSnsService;
import com.ixronia.Balloon.util.BugReportActivity;
import com.ixronia.Balloon.util.Logx;
import com.ixronia.Balloon.util.SimpleNet;
import com.ixronia.Balloon.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppUtils {

	/**
	 * Preferences file name that getScriptVersion reads the "version" key from.
	 */
	public static final String PackageCategory = "package";
	
	/**
	 * Builds a PNG file name stamped with the current time in the pattern yyMMdd_HH_mm_ss, so two
	 * calls within the same second give the same name.
	 */
	public static String getSaveAlbumPath() {
		
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HH_mm_ss");
		// Without mounted external storage only the bare relative file name is returned; otherwise
		// it is placed under DCIM/Camera on that storage.
		if(false == Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "Balloon_screenshot_" + sdf.format(date) +".png";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/Balloon_screenshot_" + sdf.format(date)+".png";
	}
	
	// xor string
	public static String xorString(final String in, final String xorKey)
	{
		// XORs each char of in with the key char at the same index modulo the key length, so a
		// 3-char key repeats and index 4 uses key char 1. Applying it twice with the same key
		// returns the input. An empty key throws ArithmeticException on any non-empty input, and
		// an empty input gives an empty string.
		final StringBuilder sb = new StringBuilder();
		for(int i = 0; i < in.length(); i++)
		{
			sb.append(((char)(in.charAt(i) ^ xorKey.charAt(i % xorKey.length()))));
		}
		return sb.toString();
	}
	
	/**
	 * True when getProviders(true) lists any enabled provider of any kind; init must have run.
	 */
	public boolean isGpsEnabled() {
		LocationManager locationManager = ((LocationManager) mRootActivity
				.getSystemService(Context.LOCATION_SERVICE));

		List<String> accessibleProviders = locationManager.getProviders(true);
		return accessibleProviders != null && accessibleProviders.size() > 0;
	}
	
	public boolean isWifiEnabled() {
		ConnectivityManager mgrConn = (ConnectivityManager)mRootActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mgrTel = (TelephonyManager)mRootActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// True when the active network of any type is CONNECTED, or when the telephony network
		// type is UMTS; init must have run.
		return ((mgrConn.getActiveNetworkInfo() != null && mgrConn.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) || mgrTel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);
	}

	/**
	 * Set by init and null until then, which many methods below check for.
	 */
	private Activity mRootActivity = null;

	/**
	 * Created eagerly; the private constructor keeps it the only instance.
	 */
	private static final AppUtils appUitls = new AppUtils();
	
	private AppUtils() {}
	
	public static AppUtils instance() {
		return appUitls;
	}
	
	private int mWidth = 0;
	private int mHeight = 0;
	
	private double mScale;
	private double mXOffset;
	
	/**
	 * Must be called with the root Activity before the instance methods that use it; a second call
	 * replaces the Activity and recomputes the metrics.
	 */
	public void init(Activity root) {
		mRootActivity = root;
		Display d = mRootActivity.getWindowManager().getDefaultDisplay(); 
		mWidth = d.getWidth();
		mHeight = d.getHeight();
		// Scale relative to a 320-pixel short side, minus 0.1: a 480x800 display gives 480 / 320 -
		// 0.1 = 1.4. Width, height and scale are set only here, so they keep the display size seen
		// at init.
		mScale = Math.min(mWidth, mHeight) / 320.0 - 0.1;
		mXOffset = 15.0;
	}
	
	public int GetBalloonScreenWidth() {
		return mWidth;
	}
	
	public int GetBalloonScreenHeight() {
		return mHeight;
	}
	
	public double getScale() {
		return mScale;
	}
	
	public double getXoffset() {
		return mXOffset;
	}
	
	public String getPackageName() {
		return mRootActivity != null ? mRootActivity.getApplication().getPackageName() : "";
	}
	
	public String getPackageResourcePath() {
		return mRootActivity != null ? mRootActivity.getApplication().getPackageResourcePath() : "";
	}

	public String getAppFilesPath() {
		return mRootActivity != null ? mRootActivity.getFilesDir().getPath() : "";
	}
	
	/**
	 * Each open helper returns null both before init and when opening fails, so callers must
	 * null-check and close the stream they get.
	 */
	public FileInputStream openAppInputFile(String fileName) {
		try {
			return mRootActivity != null ? mRootActivity.openFileInput(fileName) : null;
		} catch(Exception e) {
			return null;
		}
	}
	
	public FileOutputStream openAppOutputFile(String fileName) {
		try {
			return mRootActivity != null ? mRootActivity.openFileOutput(fileName, Context.MODE_PRIVATE) : null;
		} catch(Exception e) {
			return null;
		}
	}
	
	public InputStream openAppAsset(String fileName) {
		try {
			return mRootActivity != null ? mRootActivity.getResources().getAssets().open(fileName) : null;
		} catch(Exception e) {
			return null;
		}
	}
	
	public void deleteAppFile(String fileName) {
		if(mRootActivity != null) {
			mRootActivity.deleteFile(fileName);
		}
	}
	
	/**
	 * mkdir creates only the last path component, so with a missing parent nothing is created; the
	 * File is returned either way.
	 */
	public static File createPath(String fileName) {
		File file = new File(fileName);
		if(!file.exists()) {
			file.mkdir();
		}
		
		return file;
	}
	
	public static void deletePath(String path) {
			deleteFile(new File(path));
    }


    /**
     * Deletes every regular file under the path, recursing into subdirectories; directories
     * themselves are left in place, and a missing path does nothing.
     */
    public static void  deleteFile(File file)    {  
            if(file.exists()){ 
                    if(file.isFile()){
                            file.delete();      
                    }else if(file.isDirectory()){
                            File files[] = file.listFiles();
                            for(int i=0;i<files.length;i++)
                            	deleteFile(files[i]);
                    }       
            }

    } 
	
    /**
     * Deletes any existing target first, then renames; a missing fromFile leaves both paths alone.
     */
    public static void moveFileTo(String fromFile,String toFile) {
    	File file = new File(fromFile);
		if(file.exists()) {
			File toFileNew = new File(toFile);
			if(toFileNew.exists()) {
				toFileNew.delete();
			}
			file.renameTo(new File(toFile));
		}
    }
    
    /**
     * Cached state for isDebug: 0 means not yet read, 1 debuggable, 2 not debuggable.
     */
    static int s_debug = 0; 
	
	private static String byteToHexString(byte b) {
		// Maps the signed byte to 0..255, e.g. -1 becomes 255, which gives digits 15 and 15 and so
		// "FF"; the result is always two uppercase hex digits.
		int n = b;
		if (n < 0)
			n = 256 + n;
		int d1 = n / 16;
		int d2 = n % 16;
		char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char[] chars = { Digit[d1], Digit[d2] };
		return new String(chars);
	}

	/**
	 * Two hex digits per byte, so a 16-byte digest gives 32 characters and an empty array an empty
	 * string.
	 */
	public static String byteArrayToHexString(byte[] b) {
		String strDigest = "";
		for (int i = 0; i < b.length; i++) {
			strDigest += byteToHexString(b[i]);
		}
		return strDigest;
	}

	/**
	 * Hashes the default-charset bytes of s with MD5 into 32 uppercase hex digits; if MD5 is
	 * unavailable the input is returned unchanged.
	 */
	public static String GetMd5(String s) {
		String resultString = s;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		if(md != null)
			resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
		return resultString;
	}
	
    public void saveSharedString(String category, String key, String content) {
    	if(mRootActivity != null) {
    		SharedPreferences data = mRootActivity.getSharedPreferences(category, Context.MODE_PRIVATE) ;

			SharedPreferences.Editor editor = data.edit();

			editor.putString(key, content);
			
			// commit writes synchronously before returning.
			editor.commit();

    	}
    }
    
    public String loadSharedString(String category, String key, String defaultString) {
    	String s = defaultString;
    	if(mRootActivity != null) {
    		SharedPreferences data = mRootActivity.getSharedPreferences(category, Context.MODE_PRIVATE) ;
    		
    		s = data.getString(key, defaultString);
    	}
    	return s;
    }
    
    /**
     * True only when an active network exists and is connected; false before init.
     */
    public Boolean isNetworkReachabel() {
    	Boolean is = false;
    	if(mRootActivity != null) {
    		ConnectivityManager connMgr = (ConnectivityManager) mRootActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
    		if (activeInfo != null && activeInfo.isConnected())
    			is = true;
    	}
    	return is;
    }
    
    public Boolean isUsingWifi() {
    	Boolean is = false;
    	if(mRootActivity != null) {
    		ConnectivityManager connMgr = (ConnectivityManager) mRootActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
    		// The active network must be both connected and of type TYPE_WIFI.
    		if (activeInfo != null && activeInfo.isConnected() &&
    			ConnectivityManager.TYPE_WIFI == activeInfo.getType())
    			is = true;
    	}
    	return is;
    }

	public boolean isDebug() {
		// A failed package lookup leaves s_debug at 0, so the next call tries again; a successful
		// one is cached for the process.
		if (0 == s_debug) {
			PackageManager mgr = mRootActivity.getPackageManager();
			try {
				ApplicationInfo info = mgr.getApplicationInfo(
						mRootActivity.getPackageName(), 0);
				s_debug = (ApplicationInfo.FLAG_DEBUGGABLE == (info.flags & ApplicationInfo.FLAG_DEBUGGABLE)) ? 1 : 2;
			} catch (Exception e) {
			}
		}
		return (1 == s_debug);
	}

	public String getMacAddress() {
		String sMac = null;
		if (mRootActivity != null) {
			WifiManager wifi = (WifiManager) mRootActivity
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			sMac = info.getMacAddress();
			// When no MAC is reported, debuggable builds get a fixed string instead of null.
			if (isDebug() && (null == sMac)) {
				sMac = "[[UIDevicecurrentDevice]uniqueGlobalDeviceId";
			}
		}
		return sMac;
	}
	
	public String getAndroidId() {
		return mRootActivity != null ? Settings.Secure.getString(mRootActivity.getContentResolver(), Settings.Secure.ANDROID_ID) : "";
	}

	public String getDiviceUserName() {
		return "";
	}

	/*
		获取Android手机型号
	*/
	public String getDiviceName() {
		return Build.MODEL;
	}
	
	public String getAppVersion() {
		String ret = null;
		if(mRootActivity != null) {
			ret = "0.0.0.100";
			try {
				ret = mRootActivity.getPackageManager().getPackageInfo(mRootActivity.getPackageName(), 0).versionName;
			} catch (Exception e) {
			}
    	}
		return ret;
	}
	
	public String getScriptVersion() {
		// Falls back to "0.0" both when the key is absent and before init.
		return appUitls.loadSharedString(AppUtils.PackageCategory, "version", "0.0");
	}

	public String getAppDisplayName() {
		return mRootActivity != null ? mRootActivity.getString(R.string.app_name) : "";
	}

	/**
	 * Returns running process names sorted by name as a Lua table literal with a trailing comma,
	 * e.g. {"a.b","c.d",}; the list from ActivityManager is sorted in place, and the result is ""
	 * before init.
	 */
	public String getRunningProgresses() {
		if(mRootActivity != null) {
			ActivityManager amActivityManager = (ActivityManager) mRootActivity.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> infos = amActivityManager.getRunningAppProcesses();
			Collections.sort(infos, new Comparator<RunningAppProcessInfo> (){

				@Override
				public int compare(RunningAppProcessInfo lhs,
						RunningAppProcessInfo rhs) {
					return lhs.processName.compareTo(rhs.processName);
				}});
			String lua = "{";
			for(RunningAppProcessInfo info:infos) {
				lua += "\"" + info.processName + "\",";
			}
			lua += "}";
			return lua;
		}
		return "";
	}
	
	/*
	按给定格式生成当前时间的字符串
	*/
	public static String getTimeString(String f) {
		SimpleDateFormat sdf = new SimpleDateFormat(f);
		Date d = new Date();
		return sdf.format(d);
	}
	
	/**
	 * Shares msg through UMSnsService.share from the root Activity, with the PNG bytes of the
	 * image at filePath.
	 */
	public void SendWeiboWithScreenShot(final String CallBackFunction, final String msg, final String filePath) {
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The PNG bytes are taken before recycle, because a recycled bitmap cannot be read. A file
		// that does not decode shares the text alone.
		if (bmp != null)
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] picture = bmp == null ? null : stream.toByteArray();
		if(bmp != null && !bmp.isRecycled())
			bmp.recycle();
		
		UMSnsService.share(mRootActivity, picture, msg, null);
	}
	
	/**
	 * Returns at once on a null or empty url or path; otherwise work moves to a new thread, so the
	 * caller gets no result.
	 */
	public void uploadLogFile(final String url, final String path) {	
		if(url == null || url.length() == 0 || path == null || path.length() == 0)
			return;
		
		Logx.d("upload", "upload file 1 " + url);
		
		class _UploadLogFile implements Runnable {

			@Override
			public void run() {
				try
				{
					SimpleNet net = new SimpleNet();
					File log = new File(path);
					Logx.d("upload", "upload file 2");
					if(log.exists()) {
						Logx.d("upload", "upload file 3");
						
						// The zip sits beside the log as path + ".zip" and holds one entry,
						// log.txt; an existing file of that name is overwritten.
						String strZip = path + ".zip";
						Logx.d("upload", "upload file " + strZip);
						
						File zipFile = new File(strZip);
						FileOutputStream fos = new FileOutputStream(zipFile);
						ZipOutputStream zos = new ZipOutputStream(fos);
						
						BufferedInputStream bis = new BufferedInputStream(new FileInputStream(log));
						ZipEntry entry = new ZipEntry("log.txt");
						zos.putNextEntry(entry);
						
						int count;
						byte data[] = new byte[8192];
						while((count = bis.read(data, 0, 8192)) != -1) {
							zos.write(data, 0, count);
						}
						
						bis.close();
						// The zip stream is closed before its length is read, so the
						// content-length header and the fixed streaming length both match the
						// finished file.
						zos.close();
						
						net.Open(url);
						net.SetDefaultUseCaches(false);
						net.SetUseCaches(false);
						net.SetHeaders(new HashMap<String, String>());
						net.SetRequestProperty("content-length", String.valueOf(zipFile.length()));
						net.setFixedLengthStreamingMode((int)zipFile.length());
						net.upload(zipFile);
					}
				} catch (Exception e) {
					// Any failure in zipping or uploading is only logged.
					Logx.d("upload", "upload file Exception" + e.toString());
				}
			}
		}
		new Thread(new _UploadLogFile()).start();
	}
	
	/**
	 * Opens BugReportActivity with the text of .log.txt under the user path's log folder as its
	 * exceptionMsg extra, only when that file exists; any error is swallowed.
	 */
	public void startLog() {
		try {
			Intent intent = new Intent(mRootActivity, BugReportActivity.class);
			File f = new File(StartActivity.getUserPath() + "/log/" + ".log.txt");
			if(f.exists()) {
				intent.putExtra(BugReportActivity.exceptionMsg, StringUtil.convertStreamToString(new FileInputStream(StartActivity.getUserPath() + "/log/" + ".log.txt")));
				mRootActivity.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 获取android设备的api sdk版本号: 如果有错误，返回值为0
	 * @return int
	 */
	public int getAndroidSDKVersion() {
	      int version = 0;
	      try {
	         // Build.VERSION.SDK is a string, hence the parse.
	         version = Integer.valueOf(Build.VERSION.SDK);
	      } catch (NumberFormatException e) {
	    	  Logx.e("getAndroidSDKVersion", e.toString());
	      }
	      return version;
	}
	
}
