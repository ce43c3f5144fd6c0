package com.adsmogo.offers.obj;

/**
 * One offer wall of the configuration's "rations"; sorts heaviest weight first.
 */
public class Offer implements Comparable<Offer> {
	public String nid;
	public int type;
	public String key;
	public String key2;
	public String name;
	public int weight;

	public int compareTo(Offer another) {
		return Integer.compare(another.weight, weight);
	}
}
