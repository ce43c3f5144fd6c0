package com.adsmogo.offers.obj;

/**
 * The "extra" part of the offer configuration.
 */
public class Extra {
	public int locationOn = 0;
	public String timestamp = "";
	// 1 is weight mode, 2 is list mode.
	public int offerType = 1;
}
