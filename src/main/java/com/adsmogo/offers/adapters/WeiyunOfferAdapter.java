/*
 * Adapts the WiOffer SDK to the MogoOfferAdapter contract. The first construction reads AppKey and
 * SecretKey from the offer's JSON key and initializes WiOffer. Every construction registers a
 * WiOfferClient whose wyCoinsGot callback caches the coin count in WiPoint and reports it
 * according to the shared getPointType. Spends and awards change coins through WiOffer and then
 * schedule a getCoins call 500 ms later on the inherited scheduler, so the new count comes back
 * through that same callback.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;
import android.util.Log;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.wiyun.offer.WiOffer;
import com.wiyun.offer.WiOfferClient;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微云的 变量名命名上 不怎么符合规范， 与weiyun一致
 * 
 */
public class WeiyunOfferAdapter extends MogoOfferAdapter {
	/**
	 * Set before parsing, so initialization runs once for the class. A JSONException from the
	 * parse escapes the constructor, and getOfferAdapter turns that into a null adapter.
	 */
	private static boolean weiyunFlag=false;
	public static int WiPoint; //用于保存积分查询返回的 值，作为当前的积分保存
	
	boolean pointChanged=false;	
	boolean singlePointGot=false;
	
    /**
     * Runs on the scheduler thread to request a fresh coin count after a change.
     */
    Runnable updateRunnable=new Runnable(){
    	@Override
    		public  void run() {
    		WiOffer.getCoins();
    	};         
    };

	public WeiyunOfferAdapter(Context context, Offer offer) throws JSONException {
		super(context, offer);
		if (!weiyunFlag) {
			weiyunFlag = true;
			JSONObject jObject = new JSONObject(this.offer.key);
			offer.key = jObject.getString("AppKey");
			offer.key2 = jObject.getString("SecretKey");
			WiOffer.init(context, offer.key,offer.key2);
		}
		// Registered outside the flag check, so each constructed instance adds its own client.
		WiOffer.addWiOfferClient(new WiOfferClient() {

			@Override
			public void wyOfferCompleted(String offerId, String offerName, int bonus) {
			}

			@Override
			public void wyCoinsGot(int count) {
				WiPoint = count;
				Log.i("Wei Yun Count", "/" + count);
				if (MogoOfferAdapter.getPointType == MogoOfferAdapter.GETPOINT_TYPE_ENTRY) {
					MogoOffer.pointChange(context, WeiyunOfferAdapter.this, offer.type, count);
				}else if(MogoOfferAdapter.getPointType == MogoOfferAdapter.GETPOINT_TYPE_REFRESH){
					MogoOffer.getSinglePoint(context, offer.type, count);
				}

			}
		});
	}

	@Override
	public void handle(Context context) {

	}
	private int getPointType=0;
	@Override
	public long getPoints(Context context, int pointType) {
		this.getPointType=pointType;
		WiOffer.getCoins();
		// Returns the count cached by wyCoinsGot; the count requested here is stored when that
		// callback runs.
		return WiPoint;
	}

	@Override
	public void spendPoints(Context context, int points) {
			// Checks against the cached WiPoint; a request above it skips both the spend and the
			// scheduled refresh.
			if(points<=WiPoint){
			WiOffer.useCoins(points);
			scheduler.schedule(updateRunnable, 500, TimeUnit.MILLISECONDS);
		}
		
	}

	@Override
	public void addPoints(Context context, int points) {
		WiOffer.addCoins(points);
		scheduler.schedule(updateRunnable, 500, TimeUnit.MILLISECONDS);
		
	}

	@Override
	public void showOffer(Context context) {
		WiOffer.showOffers();
	}

}
