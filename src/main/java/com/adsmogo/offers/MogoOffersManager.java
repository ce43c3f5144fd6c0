/*
 * Loads an offer-wall configuration for one app id and uses it to present offers. The constructor
 * hashes a device id, sets the server order and reads a test-mode flag. getConfiguration then
 * serves the config from an in-memory table or from a stored copy less than 30 minutes old.
 * Otherwise fetchConfig downloads it, falling back to the stored copy, a bundled asset and up to
 * three alternate servers. Parsing fills extra and the static offersList, which showOffers reads
 * to pick one offer by weight or to list all offers in a dialog. Impression pings and some retries
 * run on the single-thread scheduler, and the server position is held in static fields shared by
 * every instance.
 */
package com.adsmogo.offers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.obj.Extra;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.cavas.show.util.L;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class MogoOffersManager handles the business of drawing offers from the
 * list and displaying them via the user's chosen method.
 */

public class MogoOffersManager {

	/** The Constant PREFS_STRING_CONFIG. */
	private static final String PREFS_STRING_CONFIG = "offer_config";

	/** The Constant PREFS_STRING_GETINFOTIME. */
	private static final String PREFS_STRING_GETINFOTIME = "getInfoTime";

	/** The Constant PREFS_STRING_TEMPCONFIG. */
	private static final String PREFS_STRING_TEMPCONFIG = "tempConfig";

	/** The Constant PREFS_STRING_TIMESTAMP. */
	private static final String PREFS_STRING_TIMESTAMP = "timestamp";

	/** The Constant OFFER_TYPE_WEIGHT. */
	private static final int OFFER_TYPE_WEIGHT = 1;

	/** The Constant OFFER_TYPE_LIST. */
	private static final int OFFER_TYPE_LIST = 2;

	/** The Constant GETINFO_TIMEOUT_TIME. */
	private static int GETINFO_TIMEOUT_TIME = 30 * 1000;

	/** The listSize. */
	public static int listSize;

	/** The index. */
	private static int index = 0;

	/** The offers list. */
	static List<Offer> offersList;

	/** The rollovers. */
	Iterator<Offer> rollovers;

	/** The context. */
	private Context context;

	/** The total weight. */
	private double totalWeight = 0;

	/** The DeviceId Hash. */
	private String deviceIDHash;

	/** The ad type, default is 512. */
	private int adType = 512;

	/** The Constant configExpireTimeout. */
	private static long configExpireTimeout = 1000 * 60 * 30;

	/** The key ad mogo. */
	public static String keyAdMogo;

	/** The URL for config. */
	private static String urlConfig = "http://cfg.adnet-a.example/getinfo.ashx?appid=%s&appver=%d&adtype=%d&client=2&country=%s";

	/** The URL impression. */
	private static String urlImpression = "http://imp.adnet-a.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";

	/** The URL index. */
	public static int URL_INDEX = 0;

	/** The URL count. */
	public static int URL_COUNT = 4;

	/** The Constant URL_INDEXARRAY. */
	private static int URL_INDEXARRAY[] = new int[4];

	/** The offer temp config. */
	public static Hashtable<String, String> offertempConfig = new Hashtable<String, String>();

	/** The Constant PREFS_STRING_COUNTRY. */
	private static String PREFS_STRING_COUNTRY = "cn";

	/** The test mode 1 test, 0 not test. */
	private static int testMode = 0;

	/** The dialog title. */
	private static String dialogTitle = "";

	/** The handler. */
	private static Handler handler = new Handler();

	/**
	 * Instantiates a new offers manager.
	 * 
	 * @param context
	 *            the context from MogoOffer
	 * @param key
	 *            the AppID
	 */
	public MogoOffersManager(Context context, String key) {

		this.context = context;

		// The app id is static, so it keys every stored setting and impression URL for all
		// instances; creating a second manager overwrites it.
		keyAdMogo = key;
		// Starts with an empty list so getRandomOffer and showOfferBySort see no offers, rather
		// than a null list, until a config is parsed.
		offersList = new ArrayList<Offer>();

		// Falls back from IMEI to MAC, and the raw id is replaced by its hash on the next line
		// before any URL is built from it.
		deviceIDHash = getDeviceID(context);
		deviceIDHash = convertToHex(deviceIDHash);
		Random random = new Random();

		// nextDouble is in [0,1), so the product truncates to 0, 1 or 2.
		int urlIndexRandom = (int) (3 * random.nextDouble());

		// Worked example: a random value of 1 gives the array {1, 3, 1, 2}. Slot 0 only records
		// the seed, because searchURL increments URL_INDEX before indexing and so reads only slots
		// 1 to 3.
		URL_INDEXARRAY[0] = urlIndexRandom;
		// Each retry takes one of the three alternate servers, starting at a random one.
		for (int i = 1; i < URL_INDEXARRAY.length; i++) {
			URL_INDEXARRAY[i] = 1 + (urlIndexRandom + i) % 3;
		}
		// URL_INDEX is static, so creating a manager restarts the server search for every
		// instance.
		URL_INDEX = 0;
		try {
			// Any failure reading the flag file, including missing storage access, lands in the
			// empty catch below and leaves testMode at its previous value.
			boolean sdCardExist = android.os.Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
			if (sdCardExist) {
				File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
				String path = sdDir.getAbsoluteFile() + "/Mogo/Offer/";
				File pathFile = new File(path);
				if (pathFile != null && !pathFile.exists()) {
					pathFile.mkdirs();
				}
				// The file is created empty when missing; an empty file yields a null first line,
				// which keeps test mode off.
				File file = new File(path + "testMode.cof");
				if (file != null && !file.exists()) {
					file.createNewFile();
				}
				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String testString = br.readLine();
				// Only a first line that is exactly 1 after trimming turns test mode on.
				if (testString != null && "1".equals(testString.trim())) {
					testMode = 1;
				} else {
					testMode = 0;
				}
				br.close();
				fr.close();
			}
		} catch (Exception e) {
		}

		// In test mode URL_COUNT is 1, so searchURL never retries. Otherwise the first attempt
		// goes to the primary server and three alternates may follow.
		if (1 == testMode) {

			URL_COUNT = 1;
			urlConfig = "http://cfg.adnet-test.example/getinfo.ashx?appid=%s&appver=%d&adtype=%d&client=2&country=%s";
			urlImpression = "http://imp.adnet-test.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";

		} else {

			URL_COUNT = 4;

			urlConfig = "http://cfg.adnet-a.example/getinfo.ashx?appid=%s&appver=%d&adtype=%d&client=2&country=%s";
			urlImpression = "http://imp.adnet-a.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";

		}
	}

	/**
	 * Gets the configuration from the cache or calls fetch.
	 */
	public void getConfiguration() {

		// 从缓存中取数据，并进行数据越期判断。
		if (context != null) {

			// The in-memory table is checked first. It is static and lives only for the process,
			// so after a restart this method always goes to fetchConfig, which reads the stored
			// copy.
			String jsonString = offertempConfig.get(keyAdMogo
					+ PREFS_STRING_COUNTRY + adType + PREFS_STRING_TEMPCONFIG);

			SharedPreferences adMogoPrefs = context.getSharedPreferences(
					keyAdMogo, Context.MODE_PRIVATE);
			// A missing timestamp defaults to -1, so the expiry check below treats the config as
			// already stale. Example: a config stored at time T is served until T plus 1,800,000
			// ms.
			long TIMESTAMP = adMogoPrefs.getLong(keyAdMogo
					+ PREFS_STRING_COUNTRY + adType + PREFS_STRING_TIMESTAMP,
					-1);

			if (TextUtils.isEmpty(jsonString)) {

				fetchConfig();

			} else if ((System.currentTimeMillis() >= (configExpireTimeout + TIMESTAMP))) {
				fetchConfig();
			} else {
				// A fresh in-memory config is parsed without any network call.
				parseConfigurationString(jsonString);
			}

		}

	}

	/**
	 * Contact the config server and download a new configuration.
	 */
	public void fetchConfig() {
		if (context != null) {

			boolean getInfoSeccess = false;
			String jsonString = "";
			SharedPreferences adMogoPrefs = context.getSharedPreferences(
					keyAdMogo, Context.MODE_PRIVATE);
			// Only the first server attempt preloads the stored config, which becomes the fallback
			// if the download fails or reports no change.
			if (URL_INDEX == 0) {

				Log.i("AdsMogo Offer", "读取离线缓存");

				jsonString = adMogoPrefs.getString(keyAdMogo
						+ PREFS_STRING_COUNTRY + adType + PREFS_STRING_CONFIG,
						"");
				Log.i("AdsMogo Offer", jsonString);
			}
			// The server time saved by parseExtraJson is sent back as a timestamp parameter with
			// spaces percent-encoded. It is left off when nothing has been saved yet.
			String getInfoTime = adMogoPrefs.getString(keyAdMogo
					+ PREFS_STRING_COUNTRY + adType + PREFS_STRING_GETINFOTIME,
					null);

			// 拼装url，参数中加上country代码
			String url = String.format(urlConfig, keyAdMogo, 103, adType,
					MogoOffer.countryCode);

			if (!TextUtils.isEmpty(getInfoTime)) {
				url = url + "&timestamp="
						+ getInfoTime.replace(" ", "%20");
			}

			HttpGet httpget = new HttpGet(url);

			Log.v("getConfigURL", url);
			// 设置超时时间
			HttpParams httpParameters = new BasicHttpParams();
			// The same 30-second limit applies to connecting and to each socket read.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					GETINFO_TIMEOUT_TIME);
			HttpConnectionParams.setSoTimeout(httpParameters,
					GETINFO_TIMEOUT_TIME);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			try {
				// The request runs on whichever thread called fetchConfig and blocks it for up to
				// these timeouts. Retries scheduled below run on the scheduler thread instead.
				HttpResponse response = httpClient.execute(httpget);
				Log.d(MogoOffersUtil.ADSMOGO, response.getStatusLine().toString());

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// Only status 200 with a body is handled here. Any other status, a missing
					// entity or an exception leaves getInfoSeccess false and reaches the retry
					// logic below.
					if (response.getStatusLine().getStatusCode() == 200) {
						InputStream instream = entity.getContent();
						String jsonStr = convertStreamToString(instream);
						Log.i("AdsMogo Offer", "GetInfo返回json");
						Log.i("AdsMogo Offer", jsonStr);

						// Newlines added by convertStreamToString are stripped before the
						// comparisons, so the empty marker still matches when followed by a
						// newline.
						jsonStr = jsonStr == null ? "" : jsonStr;
						jsonStr = jsonStr.replace("\n", "").trim();

						// A JSON array holding the single string empty, or a blank body, means the
						// server sent no newer config.
						boolean isEmpty = jsonStr.equals("[\"empty\"]")
								|| jsonStr.equals("");

						if (!isEmpty) {
							// Valid config.
							jsonString = jsonStr;
							Log.d(MogoOffersUtil.ADSMOGO, "Prefs{" + keyAdMogo + "}: {\""
									+ PREFS_STRING_CONFIG + "\": \""
									+ jsonString + "\"" + "}");
							// The config and its fetch time are stored together, and the same text
							// goes into the in-memory table, so getConfiguration can serve it for
							// the next 30 minutes.
							SharedPreferences.Editor editor = adMogoPrefs
									.edit();
							editor.putString(keyAdMogo + PREFS_STRING_COUNTRY
									+ adType + PREFS_STRING_CONFIG, jsonString);
							editor.putLong(keyAdMogo + PREFS_STRING_COUNTRY
									+ adType + PREFS_STRING_TIMESTAMP,
									System.currentTimeMillis());
							offertempConfig.put(keyAdMogo
									+ PREFS_STRING_COUNTRY + adType
									+ PREFS_STRING_TEMPCONFIG, jsonString);
							editor.commit();
							parseConfigurationString(jsonString);
							getInfoSeccess = true;
						} else {
							// No newer config: a fallback server did not read the cache above.
							if (TextUtils.isEmpty(jsonString)) {
								jsonString = adMogoPrefs.getString(keyAdMogo + PREFS_STRING_COUNTRY
										+ adType + PREFS_STRING_CONFIG, "");
							}
							// If nothing was ever stored, an empty string reaches the parser,
							// which resets extra and leaves offersList unchanged. The attempt
							// still counts as a success, so no retry follows.
							parseConfigurationString(jsonString);
							getInfoSeccess = true;
						}

					} else {
						// 连接失败
						getInfoSeccess = false;
					}
				}
			} catch (Exception e) {
				Log.w(MogoOffersUtil.ADSMOGO, "Caught Exception in fetchConfig()");
				getInfoSeccess = false;
			}
			// The failure path depends on whether a stored config was found on the first attempt.
			if (!getInfoSeccess) {
				Log.i("AdsMogo", "getInfo 不成功");
				// 离线缓存都没有数据 再线上找数据
				if (TextUtils.isEmpty(jsonString)) {
					// With nothing stored, the bundled asset is tried on the first server only.
					// The next server is then tried synchronously through the recursive chain of
					// searchURL and fetchConfig.
					if (URL_INDEX == 0) {
						// 第一个地址失败时加载离线文件
						readOfflineFile();
					}
					searchURL();
				} else {
					// With a stored config, it is parsed at once and the remaining servers are
					// tried on the scheduler thread, so the caller returns without waiting.
					if (URL_INDEX == 0) {
						parseConfigurationString(jsonString);
					}
					scheduler.schedule(searchURL, 0, TimeUnit.SECONDS);
				}
			}
		}
	}

	/**
	 * Change url.
	 * 
	 * @param index
	 *            the index
	 */
	private static void changeURL(int index) {
		// Outside test mode, indexes 1 to 3 select the alternate servers and any other index
		// selects the primary. In test mode the index is ignored and the test server is kept.
		if (1 != testMode) {
			switch (index) {
			case 0:
				urlConfig = "http://cfg.adnet-a.example/getinfo.ashx?appid=%s&appver=%d&adtype=%s&client=2&country=%s";
				urlImpression = "http://imp.adnet-a.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
				break;

			case 1:
				urlConfig = "http://cfg.adnet-b.example/getinfo.ashx?appid=%s&appver=%d&adtype=%s&client=2&country=%s";
				urlImpression = "http://imp.adnet-b.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
				break;

			case 2:
				urlConfig = "http://cfg.adnet-c.example/getinfo.ashx?appid=%s&appver=%d&adtype=%s&client=2&country=%s";
				urlImpression = "http://imp.adnet-c.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
				break;
			case 3:
				urlConfig = "http://cfg.adnet-d.example/getinfo.ashx?appid=%s&appver=%d&adtype=%s&client=2&country=%s";
				urlImpression = "http://imp.adnet-d.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
				break;

			default:
				urlConfig = "http://cfg.adnet-a.example/getinfo.ashx?appid=%s&appver=%d&adtype=%s&client=2&country=%s";
				urlImpression = "http://imp.adnet-a.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";
				break;

			}
		} else {
			urlConfig = "http://cfg.adnet-test.example/getinfo.ashx?appid=%s&appver=%d&adtype=%d&client=2&country=%s";
			urlImpression = "http://imp.adnet-test.example/exmet.ashx?appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&country=%s";

		}
	}

	/** The searchURL runnable. */
	private Runnable searchURL = new Runnable() {
		// Scheduled form of searchURL(), used when a stored config is already parsed. Once
		// URL_INDEX reaches URL_COUNT it does nothing, which ends the retries.
		public void run() {
			URL_INDEX++;
			if (URL_INDEX < URL_COUNT) {
				changeURL(URL_INDEXARRAY[URL_INDEX]);
				fetchConfig();
			}
		}
	};

	/**
	 * Search url.
	 */
	private void searchURL() {
		// Each failed fetchConfig calls this again, so attempts stop after URL_COUNT servers.
		// Example: with URL_COUNT 4, indexes 1, 2 and 3 are tried; then the index reaches 4 and
		// the chain ends.
		URL_INDEX++;
		if (URL_INDEX < URL_COUNT) {
			changeURL(URL_INDEXARRAY[URL_INDEX]);
			fetchConfig();
		}
	}

	/** The scheduler. */
	public final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);

	/**
	 * Takes an InputStream and does its best to convert it to a String. It is an
	 * error to pass an Inputstream which does not contain text.
	 * 
	 * @param is
	 *            the is
	 * @return the string
	 */
	private String convertStreamToString(InputStream is) {

		// Decodes with the platform default charset and reads line by line with an 8 KB buffer. A
		// newline is added back after every line, so any non-empty result ends with one.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
				8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Log.e(MogoOffersUtil.ADSMOGO, "Caught IOException in convertStreamToString()", e);
			// Returns null on a read failure, and fetchConfig turns null into an empty string.
			return null;
		} finally {
			try {
				// The stream is closed here in every case, so callers must not reuse it.
				is.close();
			} catch (IOException e) {
				Log.e(MogoOffersUtil.ADSMOGO, "Caught IOException in convertStreamToString()",
						e);

				return null;
			}
		}
		return sb.toString();
	}

	/**
	 * Extract a JSON object out of a string.
	 * 
	 * @param jsonString
	 *            a valid JSON string.
	 */
	private void parseConfigurationString(String jsonString) {
		try {
			Log.e("parse json", "/" + jsonString);
			// The top level must be an object holding an extra object and a rations array. If
			// either key is missing, the catch below is reached.
			JSONObject jObject = new JSONObject(jsonString);

			// Get extra data
			parseExtraJson(jObject.getJSONObject("extra"));
			// Get offer data

			parseOffersJson(jObject.getJSONArray("rations"));

		} catch (JSONException e) {
			Log.e(MogoOffersUtil.ADSMOGO,
					"Unable to parse response from JSON. This may or may not be fatal.",
					e);
			// On a parse failure extra is reset to a default Extra while offersList keeps what was
			// parsed before, so showOffers has a non-null extra and draws from the previous
			// offers.
			extra = new Extra();
			return;
		} catch (NullPointerException e) {
			Log.e(MogoOffersUtil.ADSMOGO,
					"Unable to parse response from JSON. This may or may not be fatal.",
					e);
			extra = new Extra();
			return;
		}
	}

	/**
	 * Takes the portion of the JSON object that pertains to the Extra and parses
	 * it.
	 * 
	 * @param extraJson
	 *            the extra json
	 */
	private void parseExtraJson(JSONObject extraJson) {

		Extra newExtra = new Extra();
		try {
			// location_on is required. If it is missing, the JSONException skips the rest and
			// nothing is saved to preferences, yet extra still becomes the partly filled newExtra.
			newExtra.locationOn = extraJson.getInt("location_on");
			// 取得服务端时间

			try {
				// timestamp and offerType are optional. A missing offerType falls back to 1, the
				// weighted mode.
				newExtra.timestamp = extraJson.getString("timestamp");
			} catch (Exception e) {
				newExtra.timestamp = "";
			}

			// 取得积分模式
			try {
				newExtra.offerType = extraJson.getInt("offerType");
			} catch (Exception e) {
				newExtra.offerType = 1;
			}

			// Saving the fetch time here also restarts the 30-minute expiry read by
			// getConfiguration, even when the config came from the stored copy or the bundled
			// asset.
			SharedPreferences adMogoPrefs = context.getSharedPreferences(
					keyAdMogo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = adMogoPrefs.edit();
			// 存取最后一次getinfotime
			editor.putString(keyAdMogo + PREFS_STRING_COUNTRY + adType
					+ PREFS_STRING_GETINFOTIME, newExtra.timestamp);
			editor.putLong(keyAdMogo + PREFS_STRING_COUNTRY + adType
					+ PREFS_STRING_TIMESTAMP, System.currentTimeMillis());

			editor.commit();

		} catch (JSONException e) {
			Log.e(MogoOffersUtil.ADSMOGO,
					"Exception in parsing config.extra JSON. This may or may not be fatal.",
					e);
		}
		// Assigned after the try, so even a failed extra parse replaces the previous extra.
		extra = newExtra;
	}

	/** The extra. */
	public Extra extra;

	/**
	 * Parses the offers out of the "rations" portion of the configuration String
	 * and populate the offers ArrayList.
	 * 
	 * @param offersJsonArray
	 *            a JSONArray containing JSON for each offer. This array must be
	 *            populated or else we won't have any offers.
	 */
	private void parseOffersJson(JSONArray offersJsonArray) {
		// A local list is filled and published at the end, so the static offersList is swapped in
		// one assignment instead of being changed in place.
		List<Offer> offersList = new ArrayList<Offer>();
		totalWeight = 0;

		try {
			// A JSONException on any entry stops the loop, but the entries parsed before it are
			// still sorted and published below.
			for (int i = 0; i < offersJsonArray.length(); i++) {
				JSONObject offerJson = offersJsonArray.getJSONObject(i);
				if (offerJson != null) {
					Offer offer = new Offer();
					offer.nid = offerJson.getString("nid");
					offer.type = offerJson.getInt("type");
					offer.key = offerJson.getString("key");
					offer.name = offerJson.getString("nname");
					offer.weight = offerJson.getInt("weight");

					switch (offer.type) {

					// 百分通联分墙检查是否填的正确
					case 234:
						// For type 234 the key must parse as an integer. A bad key only logs a
						// warning, and the offer is still added.
						try {
							Integer.valueOf(offer.key);
						} catch (Exception e) {
							Log.w(MogoOffersUtil.ADSMOGO,
									"请检查您百分通联积分墙ID填写是否正确");
						}
						break;

					default:
						break;
					}

					// The summed weight is kept in totalWeight, though getRandomOffer replaces it
					// with 100 before drawing.
					totalWeight += offer.weight;
					offersList.add(offer);

				}
			}
		} catch (JSONException e) {
			Log.e(MogoOffersUtil.ADSMOGO,
					"JSONException in parsing config.offer JSON. This may or may not be fatal.",
					e);
		}
		// Sorting uses Offer's own ordering. That order decides both the weighted draw and the row
		// positions in showOfferBySort.
		Collections.sort(offersList);
		MogoOffersManager.offersList = offersList;
		// rollovers and listSize are refreshed from the same list that was just published.
		rollovers = MogoOffersManager.offersList.iterator();
		listSize = offersList.size();

	};

	/**
	 * 读离线文件
	 */
	private boolean readOfflineFile() {
		try {
			L.i("读取离线文件");
			AssetManager am = context.getAssets();
			// The bundled asset is named after the app id plus .config. A missing asset is only
			// logged, and fetchConfig ignores the boolean result.
			InputStream is = am.open(String.valueOf(keyAdMogo) + ".config");
			String jsonString = convertStreamToString(is);
			L.i(jsonString);
			parseOfflineConfigurationString(jsonString);
			return true;
		} catch (IOException e) {
			Log.e(MogoOffersUtil.ADSMOGO, "No Offline File");
			return false;
		}
	}

	/**
	 * 解析离线文件的内容
	 * 
	 * @param jsonString
	 */
	private void parseOfflineConfigurationString(String jsonString) {

		try {
			JSONObject jObject = new JSONObject(jsonString);

			// The asset holds one section per language: offer_cn when the country code equals cn
			// in any case, and offer_en for every other code.
			if (MogoOffer.countryCode.equalsIgnoreCase("cn")) {

				jObject = jObject.getJSONObject("offer_cn");

			} else {

				jObject = jObject.getJSONObject("offer_en");

			}

			// Only the chosen section is saved as the stored config, so later fallbacks in
			// fetchConfig read it in the same shape as a server response.
			SharedPreferences adMogoPrefs = context.getSharedPreferences(
					keyAdMogo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = adMogoPrefs.edit();
			editor.putString(keyAdMogo + PREFS_STRING_COUNTRY + adType
					+ PREFS_STRING_CONFIG, jObject.toString());
			editor.commit();

			// Get extra data
			parseExtraJson(jObject.getJSONObject("extra"));
			// Get offer data
			parseOffersJson(jObject.getJSONArray("rations"));

		} catch (JSONException e) {
			Log.e(MogoOffersUtil.ADSMOGO,
					"Unable to parse response from JSON. This may or may not be fatal.",
					e);
			extra = new Extra();
			return;
		} catch (NullPointerException e) {
			Log.e(MogoOffersUtil.ADSMOGO,
					"Unable to parse response from JSON. This may or may not be fatal.",
					e);
			extra = new Extra();
			return;
		}
	}

	/**
	 * Draws a random offer based on the weights assigned to each offer type.
	 * 
	 * @return a usable Offer.
	 */
	public Offer getRandomOffer() {

		// totalWeight is reset to 100, so the dart lies in [0, 100) whatever the offers' weights
		// add up to.
		Random rand = new Random();
		totalWeight = 100;
		double dart = rand.nextDouble() * totalWeight;
		double sum = 0;
		Iterator<Offer> rolls = offersList.iterator();

		Offer offer = null;
		Log.d(MogoOffersUtil.ADSMOGO, "Dart is <" + dart + "> of <" + totalWeight + ">");
		// Walks the sorted offers, adding weights until the running sum reaches the dart. Example:
		// weights 30, 50, 20 and dart 62.4 give sums 30 then 80, so the second offer is chosen. If
		// the weights sum below the dart, the last offer is returned; an empty list returns null.
		while (rolls.hasNext()) {
			offer = rolls.next();
			sum += offer.weight;
			if (sum >= dart) {
				break;
			}
		}
		return offer;

	}

	/**
	 * The heart of the whole thing. When this method is called, _one_ of
	 * available ad sources will be drawn (according to the user-assigned weights
	 * of each of the offer types) and fed to the user.
	 */
	public void showOffers() {
		// Does nothing until a config has been parsed, because extra stays null until then.
		if (extra != null) {
			// 设置获取积分方式
			MogoOfferAdapter.getPointType = MogoOfferAdapter.GETPOINT_TYPE_ENTRY;
			// offerType 2 shows the entry list; 1 and any other value use the weighted draw.
			switch (extra.offerType) {
			case OFFER_TYPE_WEIGHT:
				showOfferByWeight();
				break;
			case OFFER_TYPE_LIST:
				showOfferBySort();
				break;
			default:
				showOfferByWeight();
				break;
			}
		}
	}

	/**
	 * Sets the title of the offer list dialog.
	 * 
	 * @param title
	 *            the title
	 */
	static void setOfferListTitle(String title) {
		// The title is static, so it applies to every manager's list dialog until it is changed.
		dialogTitle = title;
	}

	/**
	 * 入口列表模式显示广告
	 */
	private void showOfferBySort() {

		// Labels are built in offersList order, so a tapped row position maps to the offer at the
		// same index below.
		String tips[] = null;
		String nums[] = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
		if (offersList != null && offersList.size() > 0) {
			tips = new String[offersList.size()];
			// The first ten rows take the word at the same index in nums, and later rows take
			// their 1-based position, so row index 10 gets the number 11.
			for (int i = 0; i < offersList.size(); i++) {
				switch (i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					tips[i] = "入口" + nums[i];
					break;

				default:
					tips[i] = "入口" + (i + 1);
					break;
				}
			}
		}

		// A null or empty offer list shows no dialog at all.
		if (tips != null && tips.length != 0) {
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			MogoOfferChooserAdapter adpt = new MogoOfferChooserAdapter(context,
					tips);
			// A blank title is replaced by the default and stored back into the static field, so
			// later dialogs reuse it.
			if (dialogTitle == null || "".equals(dialogTitle)) {
				dialogTitle = "获取积分";
			}
			dialog.setTitle(dialogTitle);

			ListView list = new ListView(context);
			list.setBackgroundColor(Color.WHITE);
			list.setPadding(0, 0, 0, 0);
			list.setCacheColorHint(0x000000);
			list.setAdapter(adpt);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {

					// Dismisses first, then hands the offer at the tapped position to
					// MogoOfferAdapter. Any throwable is caught and logged rather than passed to
					// the list's click handling.
					try {
						if (dialog != null) {
							dialog.dismiss();
						}

						Offer offer = offersList.get(position);
						MogoOfferAdapter.handle(context, offer);

					} catch (Throwable e) {
						Log.w(MogoOffersUtil.ADSMOGO, "Caught an exception in adapter:", e);
					}
				}
			});

			dialog.setView(list);
			dialog.show();
		}
	}

	/**
	 * 加权模式显示广告
	 */
	private void showOfferByWeight() {
		try {
			// getRandomOffer returns null for an empty list. Whatever handle does with that, a
			// throwable is logged here instead of propagating.
			Offer offer = getRandomOffer();
			MogoOfferAdapter.handle(context, offer);
		} catch (Throwable e) {
			Log.w(MogoOffersUtil.ADSMOGO, "Caught an exception in adapter:", e);
		}
	}

	/**
	 * Adds exchange points.
	 * 
	 * @param score
	 *            the score
	 */
	public void addPoints(int score) {
		// Each points call builds a fresh PointManager on this context, so this class holds no
		// point state.
		PointManager pm = new PointManager(context);
		pm.plusScore(score);
	}

	/**
	 * Spend exchange points.
	 * 
	 * @param score
	 *            the score
	 */
	public void spendPoints(int score) {
		PointManager pm = new PointManager(context);
		pm.minusScore(score);
	}

	/**
	 * Queries the point manager for a score.
	 * 
	 * @return the score
	 */
	public int getPoints() {
		PointManager pm = new PointManager(context);
		return pm.getScore();
	}

	/**
	 * Count impression for the given Offer. </br> <i>Must</i> be called once
	 * for each ad you display to a user.
	 * 
	 * @param offer
	 */
	public void countImpression(Offer offer) {
		// A null offer sends nothing. The URL carries the hashed device id, and the ping runs on
		// the scheduler thread so the caller is not blocked.
		if (offer != null) {
			String url = String.format(urlImpression, keyAdMogo, offer.nid,
					offer.type, deviceIDHash, adType, MogoOffer.countryCode);

			Log.v("ImpURL", url);
			String format = "Showing Impression:\n nid: %s\n Type: %s";
			String message = String.format(format, offer.nid, offer.type);
			Log.d(MogoOffersUtil.ADSMOGO, message);
			PingUrlRunnable pingUrlRunnable = new PingUrlRunnable(url);
			scheduler.schedule(pingUrlRunnable, 0, TimeUnit.SECONDS);
		}
	}

	/** The HttpGet runnable class. */
	private static class PingUrlRunnable implements Runnable {

		private String url;

		public PingUrlRunnable(String url) {
			this.url = url;
		}

		/**
		 * Sends one GET with the same 30-second limits and only logs the response. The connection
		 * manager is shut down in every case, so each ping releases its connections.
		 */
		public void run() {

			// 设置超时时间
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					GETINFO_TIMEOUT_TIME);
			HttpConnectionParams.setSoTimeout(httpParameters,
					GETINFO_TIMEOUT_TIME);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet getMethod = new HttpGet(url);

			try {
				HttpResponse response = null;
				try {
					response = httpclient.execute(getMethod);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d(MogoOffersUtil.ADSMOGO, response.getStatusLine().toString());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

		}

	}

	/**
	 * Gets the device id.
	 * 
	 * @param context
	 *            the context
	 * @return the device id
	 */
	public static String getDeviceID(Context context) {
		// IMEI is read only when READ_PHONE_STATE is granted. Otherwise, or when it is empty, the
		// Wi-Fi MAC is used, and an empty string is returned when neither is available.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = "";
		try {
			if (isPermission(context, android.Manifest.permission.READ_PHONE_STATE))
				tmDevice = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(tmDevice)) {
			Log.w(MogoOffersUtil.ADSMOGO, "No IMEI");
			tmDevice = getIDByMAC(context);

			if (tmDevice == null) {
				Log.w(MogoOffersUtil.ADSMOGO, "Failed to take mac as IMEI");
				tmDevice = "";
			}
		}
		return tmDevice;
	}

	/**
	 * 检查是否有各项权限
	 * 
	 * @param context
	 * @param permission
	 * @return
	 */
	public static boolean isPermission(Context context, String permission) {

		// Checks the permission against this app's own package name.
		return context.getPackageManager().checkPermission(permission,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 用Mac地址来代替IMEI
	 * 
	 * @param context
	 * @return
	 */
	private static String getIDByMAC(Context context) {
		// Returns null when the Wi-Fi service or its connection info cannot be read, and
		// getDeviceID turns that null into an empty string.
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
		} catch (Exception e) {
			Log.i(MogoOffersUtil.ADSMOGO,
					"Could not read MAC, forget to include ACCESS_WIFI_STATE permission?",
					e);
		}
		return mac;
	}

	/**
	 * * Convert the element device id to MD5.
	 * 
	 * @param uu
	 *            the device id
	 * 
	 * @return a MD5 String
	 */
	public static String convertToHex(String uu) {// uuid
		// Returns a 32-character lowercase hex MD5 of the id. The special id tested here is not
		// hashed but returned twice with 00 appended, and empty input returns an empty string.
		try {
			if (!TextUtils.isEmpty(uu) && !uu.equals("000000000000000")) {
				byte[] data = uu.getBytes();
				MessageDigest md;
				md = MessageDigest.getInstance("MD5");
				data = md.digest(data);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < data.length; ++i) {
					// Bytes are signed in Java, so adding 0x100 maps them to 0..255, and values
					// below 0x10 get a leading zero. Example: byte -1 becomes 255 and prints ff;
					// byte 10 prints 0a.
					int b = data[i];
					if (b < 0) {
						b += 0x100;
					}
					if (b < 0x10) {
						sb.append('0');
					}
					sb.append(Integer.toHexString(b));
				}
				return sb.toString();
			} else if (!TextUtils.isEmpty(uu)) {
				return uu + uu + "00";
			} else {
				return "";
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
