/*
 * Adapts the MiDi ad wall SDK to the MogoOfferAdapter contract. The first construction reads
 * ProductId and PasswordId from the offer's JSON key and initializes AdWallManager. The other
 * methods pass requests to AdWall with this object as the notifier. Point totals come back through
 * the notifier callbacks, which cache the total in midiPoints and report it to MogoOffer.
 * getPoints and spendPoints read that cached value, so it only changes once a callback has run.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;
import android.util.Log;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;

import net.miidi.ad.wall.AdWall;
import net.miidi.ad.wall.AdWallManager;
import net.miidi.ad.wall.IAdWallAwardPointsNotifier;
import net.miidi.ad.wall.IAdWallGetPointsNotifier;
import net.miidi.ad.wall.IAdWallShowAppsNotifier;
import net.miidi.ad.wall.IAdWallSpendPointsNotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 米迪积分墙适配器，积分接口回调时会直接返回积分数，保存在全局静态变量midiPoints中，保存的是 改变之后
 * 的 积分数
 */
public class MiDiOfferAdapter extends MogoOfferAdapter implements
		IAdWallShowAppsNotifier, IAdWallGetPointsNotifier,
		IAdWallAwardPointsNotifier, IAdWallSpendPointsNotifier {
	public static int midiPoints; // 全局变量，保存当前的 积分
	/**
	 * Static guard that is set before the parse, so SDK initialization is attempted once for the
	 * class whether or not it succeeds.
	 */
	private static boolean midiFlag = false;
	private Offer offer;
	private int getPointType;
	public MiDiOfferAdapter(Context context, Offer offer) throws JSONException {
		super(context, offer);
		this.offer = offer;
		if (!midiFlag) {
			midiFlag = true;
			try {
				// The key field holds a JSON object; after parsing, key and key2 are overwritten
				// with the ProductId and PasswordId strings that AdWallManager.init receives.
				JSONObject jObject = new JSONObject(this.offer.key);
				offer.key = jObject.getString("ProductId");
				offer.key2 = jObject.getString("PasswordId");
				AdWallManager.init(context, offer.key, offer.key2, true);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void handle(Context context) {

	}

	@Override
	public long getPoints(Context context,int pointType) {
		this.getPointType=pointType;
		// Returns midiPoints as it stands after the call; the total requested here is stored when
		// onReceivePoints runs.
		AdWall.getPoints(this);
		return midiPoints;
	}

	@Override
	public void spendPoints(Context context, int points) {
		System.out.println("米迪消费积分  外");
		// When the request exceeds the cached total, for example 60 against a cached 50, the spend
		// is dropped with no SDK call and no callback; an equal amount goes through.
		if(points<=midiPoints){
			System.out.println("米迪消费积分 内");
			AdWall.spendPoints(points, this);
		}		
	}

	@Override
	public void addPoints(Context context, int points) {
		AdWall.awardPoints(points, this);
	}

	@Override
	public void showOffer(Context context) {
		AdWall.showAppOffers(this);
	}

	@Override
	public void onDismissApps() {

	}

	@Override
	public void onFailAwardPoints() {

	}

	@Override
	public void onFailReceivePoints() {

	}

	@Override
	public void onFailSpendPoints() {

	}

	@Override
	public void onReceivePoints(String currencyName, int pointTotal) {
		Log.e("getPoint","."+currencyName+"."+pointTotal);
		midiPoints = pointTotal;
		// Branches on the static MogoOfferAdapter.getPointType, which all adapters share, not on
		// the pointType passed to getPoints.
		if (MogoOfferAdapter.getPointType == MogoOfferAdapter.GETPOINT_TYPE_ENTRY) {
			MogoOffer.pointChange(context, this, this.offer.type, pointTotal);
		}else if(MogoOfferAdapter.getPointType == MogoOfferAdapter.GETPOINT_TYPE_REFRESH){
			MogoOffer.getSinglePoint(context, offer.type, pointTotal);
		} 
		
	}

	@Override
	public void onShowApps() {

	}

	/*
	 * 积分改变，那么把全局变量设为变化之后的积分
	 * @see net.miidi.ad.wall.IAdWallAwardPointsNotifier#onAwardPoints(java.lang.String, int)
	 */
	@Override
	public void onAwardPoints(String currencyName, int points) {
		midiPoints = points;
		// Award and spend results are always reported through pointChange, whatever getPointType
		// holds.
		MogoOffer.pointChange(context, this, this.offer.type, midiPoints);
	}

	/*
	 * 积分改变，那么把全局变量设为变化之后的积分
	 * @see net.miidi.ad.wall.IAdWallSpendPointsNotifier#onSpendPoints(java.lang.String, int)
	 */
	@Override
	public void onSpendPoints(String currencyName, int pointTotal) {
		midiPoints = pointTotal;
		MogoOffer.pointChange(context, this, this.offer.type, midiPoints);
	}
}
