/*
 * Adapts the MainLoadCavasManager score store to the MogoOfferAdapter contract. The first
 * construction passes the AdsMogo key to it. Queries, spends and awards call it directly, so each
 * reads the fresh score at once rather than waiting for a callback.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;
import android.util.Log;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.MogoOffersManager;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.cavas.show.MainLoadCavasManager;

/**
 * mogo积分接口 每次查询积分，把积分保存在全局变量中
 * 消费积分时，先判断传入的要消费积分是否不大于 当前积分
 */
public class MogoOffersAdapter extends MogoOfferAdapter  {
	private static boolean mogoFlag = false;

	public MogoOffersAdapter(Context context, Offer offer) {
		super(context, offer);
		// The flag is set before the attempt, so key setup runs once for the class, and only if
		// MogoOffer.mogoOffersManager is non-null at that first construction.
		if (!mogoFlag) {
			mogoFlag = true;
			try {
				if (MogoOffer.mogoOffersManager != null)
				MainLoadCavasManager.setAdMogoKey(MogoOffersManager.keyAdMogo);
			} catch (Exception e) {
				Log.w(MogoOffersUtil.ADSMOGO,
						"请检查您MogoID填写是否正确");
			}
		}
	}

	@Override
	public void handle(Context context) {

	}

	public static int mogoPoint; // 保存查询积分返回的值，当做当前积分
	@Override
	public long getPoints(Context context, int pointType) {
		int tPoint=MainLoadCavasManager.getScore(context);
		
		mogoPoint=tPoint;
		if(MogoOfferAdapter.getPointType==MogoOfferAdapter.GETPOINT_TYPE_ENTRY){
			MogoOffer.pointChange(context, this, this.offer.type, tPoint);
		}else if(MogoOfferAdapter.getPointType==MogoOfferAdapter.GETPOINT_TYPE_REFRESH){
			MogoOffer.getSinglePoint(context, offer.type, tPoint);
		}
		return tPoint;
	}

	@Override
	public void spendPoints(Context context, int points) {
		System.out.println("Mogo消费积分 外"+points);
		// Checks against mogoPoint from the last getPoints, so a request above it is ignored; for
		// example, 30 against a cached 20 does nothing.
		if (points<=mogoPoint){
			System.out.println("Mogo消费积分 内");
			MainLoadCavasManager.minusScore(context, points);
			// Re-reads the score after minusScore so the reported total includes the spend;
			// mogoPoint itself is refreshed only by getPoints.
			MogoOffer.pointChange(context, this, this.offer.type, MainLoadCavasManager.getScore(context));
		}	
	}

	@Override
	public void addPoints(Context context, int points) {
		MainLoadCavasManager.plusScore(context, points);
		MogoOffer.pointChange(context, this, this.offer.type, MainLoadCavasManager.getScore(context));
	}

	@Override
	public void showOffer(Context context) {
		MainLoadCavasManager.openOffer(context);
	}



}
