package com.adsmogo.offers.util;

public class MogoOffersUtil {
	/** Log tag of the offer-wall SDK. */
	public static final String ADSMOGO = "AdsMOGO";
}
