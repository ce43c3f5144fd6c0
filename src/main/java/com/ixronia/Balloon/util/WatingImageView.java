/*
 * An ImageView that plays a loading animation from one bitmap resource holding 12 frames side by
 * side. init, run by every constructor, slices the strip and starts a thread. Every 100 ms that
 * thread requests a redraw and advances the frame index, and onDraw draws the current frame while
 * the flag is set. EndAnimate clears the flag, which stops both the drawing and the thread's loop.
 */
package com.ixronia.Balloon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixronia.Balloon.R;

public class WatingImageView  extends ImageView implements Runnable{

    /**
     * 1.重写View类的构造方法.
     * 2.初始化图片资源
     * 3.画一帧
     * 4.启动一条线程.负责更新index 重绘.
     */
     private Bitmap loadingBitmap;
     private int frameW;
     private int frameH;
     private Paint paint;
     /**
      * Written by the animation thread and read by onDraw on the UI thread, with no locking.
      */
     private int index;//当前播放的为第几帧.
	 /**
	  * volatile so the animation thread sees the change made by EndAnimate.
	  */
	 private volatile boolean flag;//判断线程是否停止
	 private Thread thread;//执行的线程
	 
	 
	 public void EndAnimate(){
		 flag=false;
	 }
	
	 
	public WatingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public WatingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WatingImageView(Context context) {
		super(context);
		init();
	}
	private void init() {
		loadingBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.loading);
		//[0  1  2  3   一共12帧]
		//0                 W
		frameW =loadingBitmap.getWidth() / 12 ;
		frameH =loadingBitmap.getHeight();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		
		flag = true;//将线程执行标志位flag 设置为true
		/*启动线程*/
		thread = new Thread(this);
		thread.start();
	}
	@Override
	public void run() {
		while(flag){
			//让线程执行一次播放
			try {
				// postInvalidate is used because run executes off the UI thread, where invalidate
				// must not be called.
				postInvalidate();//重绘 刷新.
				logic();//逻辑.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop keeps running while flag is true.
				e.printStackTrace();
			}
		}
	}

	private void logic() {
		index++;
		// Keeps index in the range 0 to 11.
		if(index==12){
			index=0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(flag){
			drawFrame(index,canvas, paint);
		}
	}
	
	public void drawFrame(int currentFrame,Canvas canvas,Paint paint) {
		 // Example: frame 3 with frameW 100 draws the strip at x = -300, and the clip to 0..100
		 // then shows only columns 300 to 399. save and restore keep the clip from affecting later
		 // drawing.
		 int x = currentFrame * frameW;  
		 canvas.save();
		 canvas.clipRect(0, 0, frameW, frameH);
	     canvas.drawBitmap(loadingBitmap, (0-x), 0, paint);  
	     canvas.restore();
	}
}
