/*
 * Picks and holds one active offer adapter and routes static calls to it. handle(Context, Offer)
 * resets MogoOffer.pointChanged, builds the adapter for the offer type through getAdapter, stores
 * it in the static adapter field, then calls its handle and a first getPoints. The other static
 * methods depend on that having happened and throw "Invalid adapter" otherwise. getAdapter maps
 * each type code to an adapter class, probes a class of the matching SDK with Class.forName and
 * creates the adapter by reflection, returning null when the type or the SDK is unknown.
 * Subclasses share the static getPointType, whose value decides how their point callbacks report
 * totals.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;
import android.util.Log;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class MogoOfferAdapter {

	protected Context context;
	/**
	 * Each adapter instance gets its own single-thread scheduler; WeiyunOfferAdapter uses it to
	 * delay point refreshes.
	 */
	protected final ScheduledExecutorService scheduler =
        Executors.newScheduledThreadPool(1);
	public Offer offer;

	public MogoOfferAdapter(Context context, Offer offer) {
		this.context = context;
		this.offer = offer;
	}

	public abstract void handle(Context context);
	public abstract long getPoints(Context context,int pointType);
	public abstract void spendPoints(Context context, int points);
	public abstract void addPoints(Context context, int points);
	public abstract void showOffer(Context context);
	/**
	 * Current adapter, replaced on every handle(Context, Offer) call and left null when no adapter
	 * could be built, which makes the static methods below throw.
	 */
	static MogoOfferAdapter adapter;

	public static int getSinglePoints(Context context) throws Throwable{
		if (adapter == null) {
			throw new Exception("Invalid adapter");
		}
		// pointType 0 matches neither GETPOINT_TYPE constant.
		return (int)adapter.getPoints(context,0);
	};

	public static void spendSinglePoints(Context context,int point) throws Throwable{
		if (adapter == null) {
			throw new Exception("Invalid adapter");
		}
		adapter.spendPoints(context,point);
	};

	public static void addSinglePoints(Context context, int point) throws Throwable{
		if (adapter == null) {
			throw new Exception("Invalid adapter");
		}
		adapter.addPoints(context, point);
	};
	/**
	 * 此方法为 MogoOfferAdapter 对象做初始化，具体要调用 具体对象的 handle 方法
	 * @param context
	 * @param offer
	 * @throws Throwable
	 */
	public static void handle(Context context, Offer offer) throws Throwable {
		// The flag is cleared before the new adapter is built, so it is reset even when
		// construction fails and this method throws.
		MogoOffer.pointChanged=false;
		adapter = getAdapter(context, offer);
		if (adapter == null) {
			throw new Exception("Invalid adapter");
		}
		Log.d(MogoOffersUtil.ADSMOGO, "Valid adapter," +
				" calling handle()");
		adapter.handle(context);
		// Fetches a starting total right after handle; the callbacks ignore the argument 0 and
		// branch on the static getPointType instead.
		adapter.getPoints(context,0);
	};

	public static void showSingleOffer(Context context) throws Throwable{
		if (adapter == null) {
			throw new Exception("Invalid adapter");
		}
		adapter.showOffer(context);
	};
	/**
	 * Returns null for an unsupported type, a missing SDK or a failed construction. Class.forName
	 * throws ClassNotFoundException rather than returning null, so a missing SDK class reaches the
	 * catch below, and getOfferAdapter returns null on its own failures.
	 */
	public static MogoOfferAdapter getAdapter(Context context, Offer offer) {
		MogoOfferAdapter returnOfferAdapter = null;
		try {
			// Example: type 257 with net.miidi.ad.wall.AdWallActivity present builds
			// MiDiOfferAdapter; type 270 needs no probe and constructs MogoOffersAdapter directly;
			// an unlisted type logs a warning and yields null.
			switch (offer.type) {
			case 259:

				if (Class.forName("com.tapjoy.TJCOffersWebView") != null) {
					returnOfferAdapter = getOfferAdapter(
							"com.adsmogo.offers.adapters.TapjoyOfferAdapter",
							context, offer);
				} else
					returnOfferAdapter = unknownOffer(offer);
				break;
			case 222:

				if (Class.forName("com.wiyun.offer.OfferList") != null) {
					returnOfferAdapter = getOfferAdapter(
							"com.adsmogo.offers.adapters.WeiyunOfferAdapter",
							context, offer);
				} else
					returnOfferAdapter = unknownOffer(offer);
				break;
			case 234:

				if (Class
						.forName("com.l.adlib_android.AdBrowseActivity") != null) {
					returnOfferAdapter = getOfferAdapter(
							"com.adsmogo.offers.adapters.BaifenOfferAdapter",
							context, offer);
				} else
					returnOfferAdapter = unknownOffer(offer);
				break;
			case 224:

				if (Class
						.forName("net.youmi.android.appoffers.YoumiOffersActivity") != null) {
					returnOfferAdapter = getOfferAdapter(
							"com.adsmogo.offers.adapters.YoumiOfferAdapter",
							context, offer);
				} else
					returnOfferAdapter = unknownOffer(offer);
				break;
			case 258:

				if (Class
						.forName("com.adsmogo.offers.adapters.WanpuAdView") != null) {
					returnOfferAdapter = getOfferAdapter(
							"com.adsmogo.offers.adapters.WanpuOfferAdapter",
							context, offer);
				} else
					returnOfferAdapter = unknownOffer(offer);
				break;
			case 270:

				returnOfferAdapter = new MogoOffersAdapter(
						context, offer);

				break;			
			case 260:

				if (Class
						.forName("cn.aduu.adsdk.AdSpotActivity") != null) {
					returnOfferAdapter = getOfferAdapter(
							"com.adsmogo.offers.adapters.AduuOfferAdapter",
							context, offer);
				} else
					returnOfferAdapter = unknownOffer(offer);
				break;				
			case 257:

				if (Class
							.forName("net.miidi.ad.wall.AdWallActivity") != null) {
						returnOfferAdapter = getOfferAdapter(
								"com.adsmogo.offers.adapters.MiDiOfferAdapter",
								context, offer);
				} else
						returnOfferAdapter = unknownOffer(offer);
				break;
			case 247:
				
				if(Class.forName("com.zestadz.android.ZestADZAdView") != null){
				returnOfferAdapter = getOfferAdapter(
						"com.admogo.adapters.ZestAdzAdapter",
						context, offer);
				}else{
				returnOfferAdapter = unknownOffer(offer);
				}
				break;	

			default:
				returnOfferAdapter = unknownOffer(offer);
				break;				
			}
		}catch (ClassNotFoundException cne) {
			returnOfferAdapter = unknownOffer(offer);
		} catch (VerifyError err) {
			Log.e(MogoOffersUtil.ADSMOGO, "Caught VerifyError", err);
			returnOfferAdapter = unknownOffer(offer);
		}

		return returnOfferAdapter;
	}

	@SuppressWarnings("unchecked")
	private static MogoOfferAdapter getOfferAdapter(String adapterClassName,
			Context context, Offer offer) {
		Class<? extends MogoOfferAdapter> offerAdapterClass;
		Constructor<? extends MogoOfferAdapter> offerAdapterConstructor;
		MogoOfferAdapter offerAdapter = null;
		try {
			// adapterClassName must name a subclass with a public (Context, Offer) constructor.
			offerAdapterClass = (Class<? extends MogoOfferAdapter>) Class.forName(adapterClassName);
			offerAdapterConstructor = offerAdapterClass.getConstructor(
					Context.class, Offer.class);
			// Every failure, including an exception thrown by the constructor itself such as
			// JSONException, yields null; a missing constructor or a failing one is logged.
			offerAdapter = offerAdapterConstructor.newInstance(context, offer);
		} catch (ClassNotFoundException e) { 
		} catch (SecurityException e) { 
		} catch (NoSuchMethodException e) { 
			Log.e(MogoOffersUtil.ADSMOGO, adapterClassName + " has no (Context, Offer) constructor", e);
		} catch (InvocationTargetException e) { 
			Log.e(MogoOffersUtil.ADSMOGO, "Constructing " + adapterClassName + " failed", e.getCause());
		} catch (IllegalAccessException e) { 
		} catch (InstantiationException e) {  }
		return offerAdapter;
	}

	/**
	 * Logs the unsupported type and returns null, which handle(Context, Offer) turns into an
	 * "Invalid adapter" exception.
	 */
	private static MogoOfferAdapter unknownOffer(Offer offer) {
		Log.w(MogoOffersUtil.ADSMOGO, "Unsupported ration type: "
				+ offer.type);
		return null;
	}
	
	/**
	 * Report modes read by the adapters' point callbacks: ENTRY forwards totals through
	 * MogoOffer.pointChange and REFRESH through MogoOffer.getSinglePoint. The initial 0 matches
	 * neither, so in that case callbacks only update their cached totals.
	 */
	public static final int GETPOINT_TYPE_ENTRY=1;
	public static final int GETPOINT_TYPE_REFRESH=2;
	public static int getPointType=0;
}
