/*
 * Adapts the Wanpu AppConnect SDK to the MogoOfferAdapter contract. The first construction creates
 * the AppConnect instance with the offer key and sets its ad view class. Queries, spends and
 * awards all pass this object as the UpdatePointsNotifier. Each resulting total arrives in
 * getUpdatePoints, which caches it in wanpuPoints and reports it according to the shared
 * getPointType.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;
import android.util.Log;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

public class WanpuOfferAdapter extends MogoOfferAdapter implements UpdatePointsNotifier{
	public static int wanpuPoints; //用于保存积分查询返回的 值，作为当前的积分保存
	private static boolean wanpuFlag = false;
	private Offer offer;
	private int getPointType;
	public WanpuOfferAdapter(Context context, Offer offer) {
		super(context, offer);
		this.offer = offer;
		if (!wanpuFlag) {
			wanpuFlag = true;
			try {
				// The keyed getInstance call comes first; the calls after it fetch the instance by
				// context alone. The ad view class set next is WanpuAdView in this package, the
				// same class getAdapter probes for type 258.
				AppConnect.getInstance(offer.key, "WAPS", context);
				// 设置广告类型
				AppConnect.getInstance(context).setAdViewClassName("com.adsmogo.offers.adapters.WanpuAdView");
				
				AppConnect.getInstance(context).initAdInfo();
			} catch (Exception e1) {
				Log.w(MogoOffersUtil.ADSMOGO,
						"请检查您万普积分墙ID填写是否正确");
			}
		}
	}

	@Override
	public void handle(Context context) {

	}

	@Override
	public long getPoints(Context context, int pointType) {
		this.getPointType=pointType;
		// Prints and returns wanpuPoints as it stands after the call; the requested total is
		// stored when getUpdatePoints runs.
		AppConnect.getInstance(context).getPoints(this);			
		System.out.println("万普调用得到积分的方法getPoints"+wanpuPoints);	
		return wanpuPoints;
	}

	@Override
	public void spendPoints(Context context, int points) {
		// A request above the cached total is dropped with no SDK call and no notifier callback.
		if(points<=wanpuPoints){
			AppConnect.getInstance(context).spendPoints(points, this);
		}	
	}

	@Override
	public void addPoints(Context context, int points) {
		AppConnect.getInstance(context).awardPoints(points, this);
	}

	@Override
	public void showOffer(Context context) {
		AppConnect.getInstance(context).showOffers(context);
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Also receives the totals from spendPoints and addPoints, so those are reported only when
		// getPointType is ENTRY or REFRESH.
		wanpuPoints=pointTotal;
		if (MogoOfferAdapter.getPointType == MogoOfferAdapter.GETPOINT_TYPE_ENTRY) {
			MogoOffer.pointChange(context, this, this.offer.type, pointTotal);
		}else if(MogoOfferAdapter.getPointType == MogoOfferAdapter.GETPOINT_TYPE_REFRESH){
			MogoOffer.getSinglePoint(context, offer.type, pointTotal);
		} 
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		// A failed update leaves wanpuPoints at its previous value.
		System.out.println("万普更新积分失败");
	}

}
