// Stand-in for the Umeng social SDK's OauthHelper: only its platform enum.
package com.umeng.socialize.controller;

public class OauthHelper {
	public enum SHARE_MEDIA { QZONE, SINA, TENCENT, RENREN, DOUBAN }
}
