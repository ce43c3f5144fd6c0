/*
 * Demo activity that initializes the offer SDK, registers itself as the point callback and wires
 * four buttons to refresh, show the wall, add 10 points and spend 10 points.
 */
package com.adsmogo.offers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class TestActivity extends Activity implements MogoOfferPointCallBack{

    
	private Button  showPointsBtn;
	private Button  showOfferBtn;
	private Button  addPoints;
	private Button  spendPoints;
	private TextView showPointTxt;
	Activity activity;
	public static String mogoID="YOUR_MOGO_ID";
	 static{
		  try {
		    File file = new File("/sdcard/MogoOfferID.txt");
		    if(file != null && file.exists()){
		    	FileInputStream fis = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String str = br.readLine();
		    	if(str != null && !"".equals(str.trim())){
		    		mogoID = str;
		    	}
		    	br.close();
		    	fis.close();
		    }
		  } catch (Exception e) {
		    e.printStackTrace();
		  }
		  }
	/**
	 * Calling MogoOffer here, on the main thread, makes its Handler post to the UI thread, which
	 * updatePoint relies on for setText.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mogo_test);
		activity=this;
		//初始化sdk
		MogoOffer.init(this, mogoID);
		//添加接收积分函数的回调接口
		MogoOffer.addPointCallBack(this);
		//设置列表标题
		MogoOffer.setOfferListTitle("获取金币");
		showPointTxt=(TextView) this.findViewById(R.id.showPointTxt);
		showPointsBtn=(Button) this.findViewById(R.id.showPoint);
		showOfferBtn=(Button) this.findViewById(R.id.showOffers);
		addPoints=(Button) this.findViewById(R.id.addPoints);
		spendPoints=(Button) this.findViewById(R.id.spendPoints);
		
		showPointsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MogoOffer.RefreshPoints(activity);
			}
		});
		showOfferBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MogoOffer.showOffer(activity);
			}
		});
		addPoints.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MogoOffer.addPoints(activity, 10);
			}
		});
		spendPoints.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MogoOffer.spendPoints(activity, 10);//减分
			}
		});
	}
	/**
	 * Clears the SDK's static country and configuration state so a later init fetches them anew.
	 */
	protected void onDestroy() {
		/**
		 * 清理接口
		 */
		MogoOffer.clear();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MogoOffer.RefreshPoints(activity);//刷新积分
	}
	/**
	 * Called through MogoOffer's handler with either the baseline from a refresh or the score
	 * after a single-offer adjustment.
	 */
	@Override
	public void updatePoint(final long point) {
		showPointTxt.setText("您的当前积分为:"+point);
		//在这里拿到积分后，通过自己的积分管理类中的相关方法保存更新积分
	}
}
