/*
 * Static entry point for an offer-wall points flow. init builds the manager and runs an
 * InitRunnable on a one-thread scheduler, which detects a country code, loads configuration and,
 * when the offer list is non-empty, calls RefreshPoints. RefreshPoints records the current score
 * as a baseline, reports it, and asks the adapter of each offer ID stored in the "opened_offer"
 * preferences for points. pointChange and getSinglePoint handle the result for one offer; each
 * uses a static guard flag that a handler task clears, in pointChange only once the score matches
 * or after a 100 ms delay. init must run first: the four manager-backed methods only log a warning
 * without it.
 */
package com.adsmogo.offers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.offers.adapters.MogoOfferAdapter;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.cavas.show.util.L;

public class MogoOffer {
	public static MogoOffersManager mogoOffersManager;
	/**
	 * Created when the class is first loaded and bound to that thread's Looper, so every posted
	 * task and point callback runs there; the class must first be loaded on a thread with a
	 * Looper, such as the main thread.
	 */
	private static final Handler handler = new Handler();
	public static String countryCode;
	public static boolean isRefreshing = false;
	/**
	 * A single thread, so InitRunnable tasks from repeated init calls run one after another, never
	 * in parallel.
	 */
	public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	public static HashMap<String, MogoOfferAdapter> adapterMap=new HashMap<String, MogoOfferAdapter>();

	/**
	 * Init:Initialize Mogo offerwall SDK,Called before the display offerwall At the same time it recycling Handles the
	 * points
	 * 
	 * @param context
	 *            Must exist using object context
	 */

	public static void init(Context context, String publisherID) {
		mogoOffersManager = new MogoOffersManager(context, publisherID);

		// Zero delay still hands the work to the scheduler thread, so init returns before
		// configuration or location are loaded.
		scheduler.schedule(new InitRunnable(context, publisherID), 0, TimeUnit.SECONDS);
	}
	
	static MogoOfferPointCallBack pointCallBack;
	public static void addPointCallBack(MogoOfferPointCallBack pointCallBack) {
		MogoOffer.pointCallBack=pointCallBack;
	}
	/**
	 * Score captured by the latest RefreshPoints; getSinglePoint measures each reported total
	 * against it.
	 */
	static long oriPoint=0;
	static int iteratorSize=0;
	static int iteratorIndex=0;
	
	/**
	 * Reports the stored score, then asks every remembered offer for its points. It can be called
	 * from any thread because the callback and adapter calls are posted to the handler.
	 */
	public static void RefreshPoints(final Context context) {
		L.e("refresh","/refresh");
		// Lets pointChange show an offer again after this refresh.
		offerShowed=false;
		MogoOfferAdapter.getPointType=MogoOfferAdapter.GETPOINT_TYPE_REFRESH;
		PointManager pm = new PointManager(context);
		// The final local is needed by the anonymous Runnable; the static copy is the baseline for
		// getSinglePoint.
		final long oriPoint = pm.getScore();
		L.e("oriPoint","/"+oriPoint);
		MogoOffer.oriPoint=oriPoint;
		
		L.e("refresh","/1");
		handler.post(new Runnable() {
              public void run() {
            	  if(pointCallBack != null){
            		  pointCallBack.updatePoint(oriPoint);
            	  }
            	  
              }
		});
		
		L.e("refresh","/2");
		SharedPreferences share=context.getSharedPreferences("opened_offer", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=share.edit();
		L.e("refresh","/3");
		String offers=share.getString("offers", "");
		
		L.e("offers","/"+offers+"/"+MogoOffersManager.offersList.size());
		
		L.e("refresh","/4");
		// The character class matches a literal pipe; an empty preference still splits into one
		// element.
		final String[] ofIDs=offers.split("[|]");
		
		
		
		iteratorSize=ofIDs.length;
		L.e("size","."+iteratorSize);
		boolean got=false;
		for (int k = 0; k < iteratorSize; k++) {
			try {
				Offer off=null;
				for (int i = 0; i < MogoOffersManager.offersList.size(); i++) {
					Offer candidate = MogoOffersManager.offersList.get(i);
					L.e("offerID", ofIDs[k]+"/"+candidate.type);
					// Offers are matched on the string form of their type, and the first match in
					// the list wins.
					if (ofIDs[k].equals(candidate.type+"")) {
						off=candidate;
						got=true;
						break;
					}
				}
				L.e("off","/"+off);
				// An ID with no matching offer is skipped; the later IDs are still asked.
				if (off==null) {continue;}
				final Offer o=off;
				
				// Adapter lookup and the points request run later on the handler thread, after
				// this loop has finished.
				handler.post(new Runnable() {
					public void run() {
						MogoOfferAdapter adapter = MogoOfferAdapter.getAdapter(context, o);
						L.e("ada","/"+adapter);
						if (adapter!=null) {
							adapter.getPoints(context,1);
						}
					}
				});
				
			} catch (Error e) {
			}
		}
		// clear removes every key in this preferences file, not only "offers", and does so only if
		// at least one ID matched; IDs with no offer are dropped along with it.
		if (got) {
			edit.clear();
			edit.commit();
		}
	}
	public static boolean pointChanged=false;
	public static boolean offerShowed=false;
	/**
	 * Compares the locally stored score with the point value for one offer and either corrects the
	 * adapter's side or, when they agree, records the offer and shows it.
	 */
	public static void pointChange(final Context context, final MogoOfferAdapter adapter, final int offerID, final int point) {
		L.e("change", "change/"+pointChanged);
		
		// Drops calls while a correction is pending; the delayed task below clears the flag.
		if (pointChanged) {return;}
		pointChanged=true;
		PointManager pm = new PointManager(context);
		final int realPoint = pm.getScore();
		// Example: stored 50, reported 30, so the adapter gets addPoints(20) after 100 ms; stored
		// 30, reported 50, gives spendPoints(20).
		if (realPoint!=point) {
			if (realPoint>point) {
				L.e("add", "add");
				handler.postDelayed(new Runnable() {
					public void run() {
						pointChanged=false;
						adapter.addPoints(context, realPoint-point);
					}
				}, 100);
			}
			else {
				L.e("spend", "spend");
				handler.postDelayed(new Runnable() {
					public void run() {
						pointChanged=false;
						adapter.spendPoints(context, point-realPoint);
					}
				}, 100);
			}
		}else {
			L.e("equals", "equals");
			pointChanged=false;
			// Only one offer is shown per refresh, since RefreshPoints resets this flag.
			if (offerShowed) {return;}
			offerShowed=true;
			mogoOffersManager.countImpression(adapter.offer);
			SharedPreferences share=context.getSharedPreferences("opened_offer", Context.MODE_PRIVATE);
			
			
			SharedPreferences.Editor edit=share.edit();
			
			String offers=share.getString("offers", "");
			// Wrapping both sides in pipes keeps ID 12 from matching inside "112|5". Example:
			// "3|7" with ID 1 becomes "3|7|1"; ID 7 leaves it unchanged.
			String of="|"+offers+"|";
			if(!of.contains("|"+offerID+"|")){
				if (offers.length()>0) {
					offers=offers+"|"+offerID;
					
				}
				else{
					offers=offers+offerID;
					
				}
				edit.putString("offers", offers);
				edit.commit();
			}
			adapter.showOffer(context);
			
		}
	}
	public static boolean getSingled=false;
	/**
	 * Applies the gap between a reported total and the baseline to the local score, then reports
	 * the new score.
	 */
	public static void getSinglePoint(final Context context, final int offerID, final int point) {
		L.e("single", "single/"+getSingled);
		if (getSingled) {return;}
		getSingled=true;
		
		iteratorIndex++;
		// Example: baseline 100 and reported 120 give v = 20 and plusScore(20); reported 90 gives
		// minusScore(10). The long difference is cast to int.
		final int v=(int) (point-oriPoint);
		L.e("v", "/"+v);
		if (v!=0) {
			
			PointManager pm = new PointManager(context);
			if (v>0) {
				L.e("add", "add");
				pm.plusScore(v);
			}else {
				L.e("minus", "minus");
				pm.minusScore(-v);
			}
		}
		// Calls within the next 100 ms are ignored.
		handler.postDelayed(new Runnable() {
			public void run() {
				getSingled=false;
			}
		}, 100);
		
		// Rereads the score on the handler thread so the callback sees the adjusted value.
		handler.post(new Runnable() {
            public void run() {
          	  long point = 0;
          	  PointManager pm = new PointManager(context);
  			  point = pm.getScore();
          	  if(pointCallBack != null){
          		  pointCallBack.updatePoint(point);
          	  }
          	  
            }
		});
	}
	/**
	 * setOfferListTitle:Set offerwall list title
	 * 
	 * @param title
	 *            Offerwall list title
	 */
	public static void setOfferListTitle(String title) {
		MogoOffersManager.setOfferListTitle(title);

	}

	private static class InitRunnable implements Runnable {
		private Context context;
		private String key;

		public InitRunnable(Context context, String key) {
			this.context = context;
			this.key = key;

		}

		/**
		 * Does nothing if init's manager is missing; location and configuration are read before
		 * the refresh, which runs on this scheduler thread.
		 */
		public void run() {
			if (mogoOffersManager != null) {
				getSimLocation();
				mogoOffersManager.getConfiguration();
				if (MogoOffersManager.listSize > 0) {
					if (mogoOffersManager.extra != null) {
						if (mogoOffersManager.extra.locationOn == 1) {
							getGPSLocation();
						}
					} else {
						Log.v(MogoOffersUtil.ADSMOGO, "网络异常");
					}
				} else {
					Log.d(MogoOffersUtil.ADSMOGO, "积分墙列表为null");
				}
				if (MogoOffersManager.listSize > 0) {
					RefreshPoints(context);
				}

			}
		}

		/**
		 * Tries the GPS fix, then the network one, and geocodes it; a changed country code
		 * triggers fetchConfig.
		 */
		private void getGPSLocation() {
			try {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				String provider = LocationManager.GPS_PROVIDER;
				Location location = locationManager.getLastKnownLocation(provider);
				if (location == null) {
					provider = LocationManager.NETWORK_PROVIDER;
					location = locationManager.getLastKnownLocation(provider);
				}
				if (location != null) {
					Geocoder gc = new Geocoder(context);
					List<Address> addressList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
					if (addressList != null && addressList.size() > 0) {
						// A null country code throws here and is caught below like any geocoder
						// failure.
						String GPSCountry = addressList.get(0).getCountryCode().toLowerCase();
						if (!GPSCountry.equals(countryCode)) {
							countryCode = GPSCountry;
							mogoOffersManager.fetchConfig();
						}
					} else {
						Log.e(MogoOffersUtil.ADSMOGO, "addressList is null or addressList.size() is 0");
					}
				} else {
					Log.w(MogoOffersUtil.ADSMOGO, "location is null");
				}
			} catch (Exception e) {
				Log.w(MogoOffersUtil.ADSMOGO, "get countryCode failed");
			}

		}

		private void getSimLocation() {
			// Runs only while no code is set; clear empties it so the next init detects it again.
			if (TextUtils.isEmpty(countryCode)) {
				TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// 获得 IMEI（手机唯一识别号）
				// 判断是否模拟器
				String imei = telMgr.getDeviceId();

				boolean isEmulator = (imei == null || imei.equals("000000000000000"));

				// 模拟器使用系统区域，真机使用网络国家代码
				if (isEmulator) {
					countryCode = Locale.getDefault().getCountry().toLowerCase();
				} else {
					// Falls back to the default locale's country when the network gives none.
					countryCode = telMgr.getNetworkCountryIso().toLowerCase();
                    if(TextUtils.isEmpty(countryCode)){
                    	countryCode = Locale.getDefault().getCountry().toLowerCase();
                    }
				}

			}
		}
	}
	
	/**
	 * Both point changes go through the manager and then a full refresh, so the callback receives
	 * the stored score.
	 */
	public static void spendPoints(final Context context, final int points) {
		if (mogoOffersManager != null) {
			mogoOffersManager.spendPoints(points);
			RefreshPoints(context);
		} else {
			Log.w(MogoOffersUtil.ADSMOGO, "操作积分失败");
		}
	}
	
	public static void addPoints(final Context context,final int points) {
		if (mogoOffersManager != null) {
			mogoOffersManager.addPoints(points);
			RefreshPoints(context);
		} else {
			Log.w(MogoOffersUtil.ADSMOGO, "操作积分失败");
		}
	}
	
	/**
	 * Returns 0 when init has not been called.
	 */
	public static int getPoints(Context context) {
		int points = 0;
		if (mogoOffersManager != null) {
			points = mogoOffersManager.getPoints();
		} else {
			Log.w(MogoOffersUtil.ADSMOGO, "操作积分失败");
		}
		return points;
	}
	
	public static void showOffer(Context context) {
		if (mogoOffersManager != null) {
			mogoOffersManager.showOffers();
		} else {
			Log.w(MogoOffersUtil.ADSMOGO, "显示积分墙失败");
		}
	}
	
	/**
	 * Resets country code, URL index and cached configuration so the next init starts fresh.
	 */
	public static void clear() {
		Log.v(MogoOffersUtil.ADSMOGO, "clear data");
		countryCode = "";
		MogoOffersManager.URL_INDEX=0;
		MogoOffersManager.offertempConfig.clear();
	}
}
