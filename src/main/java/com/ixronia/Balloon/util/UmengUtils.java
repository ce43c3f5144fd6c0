/*
 * Singleton bridge from handler messages to the Umeng analytics and social-share libraries. init
 * must store the root activity first, because every other method passes it on. startWeiBo parses a
 * semicolon-separated platform list from a message bundle into mplatforms. SendWeibo then opens a
 * share panel for those platforms, with text and an image loaded from a path or, failing that,
 * from the assets. The event methods forward an event id, and optionally a label, from the bundle
 * to analytics.
 */
package com.ixronia.Balloon.util;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.common.SocializeConfig;
import com.umeng.socialize.controller.OauthHelper;
import com.umeng.socialize.controller.SocializeController;
import com.ixronia.Balloon.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UmengUtils {
	private static  final UmengUtils s_umengUitls = new UmengUtils();
	private UmengUtils() {
		mRootActivity = null;
		mplatforms=null;
	}
	private Activity mRootActivity = null;
	private String[] mplatforms=null;
	
	public void init(Activity Root){
		mRootActivity = Root;
	}
	
	public static UmengUtils instance() {
		return s_umengUitls;
	}
	
	/**
	 * Falls back to the app's default loading string when the online config value is empty.
	 */
	public String getWebParamStringForKey(String Key){
		String sValue = MobclickAgent.getConfigParams(this.mRootActivity,
				Key);
		if (sValue.length() <= 0) {
			sValue = mRootActivity
					.getResources().getString(R.string.app_Default_Loding);
		}
		return sValue;
	}
	
	
	
	/**
	 * Example: "qzone;sina;qq" yields "qzone" at the first ';', then "sina" from the rest
	 * "sina;qq". The remaining "qq" is added after the loop, giving three entries. A ';' at
	 * position 0 stops the loop because nPos must be above 0, so ";sina" yields the single entry
	 * ";sina".
	 */
	private String[] String2arr(String platformtext){
		ArrayList<String> arrplat=new ArrayList<String>();
		String formatStr=platformtext;
		int nPos = formatStr.indexOf(";"); 
		while(nPos>0) 
		{ 
			String temp = formatStr.substring(0,nPos); 
			formatStr = formatStr.substring(nPos+1);
			arrplat.add(temp);
			nPos = formatStr.indexOf(";"); 
		}
		 arrplat.add(formatStr);
		String[] platforms=new String[arrplat.size()];		
		
		for(int i=0;i<platforms.length;i++){
			platforms[i]=arrplat.get(i);
			
		}
		
		return platforms;
	}
	/**
	 * Must run before SendWeibo, since doshare reads mplatforms, which starts as null.
	 */
	public void startWeiBo(Message msg){
		Bundle bundle = msg.getData();
		mplatforms=String2arr(bundle.getString("platforms"));
	}
	
	
	
	private void doshare(String content,String imgpath) {
		
		
		if (this.mplatforms.length > 0) {
			SocializeController controller = SocializeController
					.getController("android", SocializeController.RequestType.SOCIAL);
			
			controller.setShareContent(content);
			// When this first decode gives null, the image is looked up in the assets under the
			// name StringUtil.getNamePart returns for imgpath.
			Bitmap bitmap = BitmapUtil.decodeBitmap(imgpath);
			if (bitmap != null) {

				ShareImage shareImage = new ShareImage(this.mRootActivity, bitmap);
				controller.setShareImage(shareImage);
			} else {
				InputStream is = null;
				try {
					AssetManager asm = this.mRootActivity.getAssets();
					is = asm.open(StringUtil.getNamePart(imgpath));
				} catch (IOException e) {
					is = null;
					e.printStackTrace();
				}
				if (is != null) {

					try {
						bitmap = BitmapFactory.decodeStream(is);
					} catch (Exception e) {
						bitmap = null;
						e.printStackTrace();
					}
					try {
						is.close();
					} catch (IOException e) {
					}
				}

				// If neither source yields a bitmap, no share image is set and only the text is
				// configured.
				if (bitmap != null) {

					ShareImage shareImage = new ShareImage(this.mRootActivity, bitmap);

					controller.setShareImage(shareImage);
				}
			}

			SocializeConfig socializeConfig = new SocializeConfig();
			OauthHelper.SHARE_MEDIA[] arrMedia = new OauthHelper.SHARE_MEDIA[this.mplatforms.length];

			// Names match ignoring case, "qq" maps to TENCENT, and an unrecognised name falls back
			// to SINA, so "weixin;sina" gives SINA twice.
			for (int i = 0; i < mplatforms.length; i++) {
				String sItemString = mplatforms[i];
				if (sItemString.equalsIgnoreCase("qzone")) {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.QZONE;
				} else if (sItemString.equalsIgnoreCase("sina")) {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.SINA;
				} else if (sItemString.equalsIgnoreCase("qq")) {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.TENCENT;
				} else if (sItemString.equalsIgnoreCase("renren")) {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.RENREN;
				} else if (sItemString.equalsIgnoreCase("douban")) {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.DOUBAN;

				}else{
					arrMedia[i] = OauthHelper.SHARE_MEDIA.SINA;
				}
			}
			socializeConfig.setPlatforms(arrMedia);
			socializeConfig.setDefaultShareLocation(false);
			socializeConfig.setDefaultShareComment(false);
			socializeConfig.setShareMail(false);
			socializeConfig.setShareSms(false);

			controller.setConfig(socializeConfig);

			controller.openShare(this.mRootActivity);

		}
		
	}
	
	/**
	 * Reads the keys "msgstring" and "imagePath" from the bundle.
	 */
	public void SendWeibo(Message msg){
		Bundle bundle = msg.getData();
		this.doshare(bundle.getString("msgstring"), bundle.getString("imagePath"));
		
	}
	
	public void UMonEvent(Message msg){
		Bundle bundle = msg.getData();
		MobclickAgent.onEvent(mRootActivity, bundle.getString("eventid"));
	}
	
	/**
	 * The label is read under the key "lable", spelled as the sender must use it.
	 */
	public void UMonEventwithlable(Message msg){
		Bundle bundle = msg.getData();
		MobclickAgent.onEvent(mRootActivity, bundle.getString("eventid"),bundle.getString("lable"));
	}
}
