/*
 * Backs a list dialog with one black, 18-size, 20-padded TextView per string of the array given at
 * construction. A recycled row is reused only when it is a TextView; otherwise a new one is made
 * on the stored context.
 */
package com.adsmogo.offers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One text row per entry of the offer list dialog.
 */
public class MogoOfferChooserAdapter extends BaseAdapter {
	private Context context;
	private String[] tips;

	public MogoOfferChooserAdapter(Context context, String[] tips) {
		this.context = context;
		this.tips = tips;
	}

	public int getCount() {
		return tips.length;
	}

	public Object getItem(int position) {
		return tips[position];
	}

	public long getItemId(int position) {
		// The position doubles as the ID, so IDs run from 0 to count - 1.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		row.setText(tips[position]);
		row.setTextColor(Color.BLACK);
		row.setTextSize(18);
		row.setPadding(20, 20, 20, 20);
		return row;
	}
}
