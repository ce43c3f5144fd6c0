package com.adsmogo.offers;

/**
 * Receives the local score after a refresh.
 */
public interface MogoOfferPointCallBack {
	void updatePoint(long point);
}
