package com.ixronia.Balloon;

import android.content.Context;
import android.util.AttributeSet;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game view; layout "sufaceview" inflates it as balloon_surfaceview.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
	}

	public LuaGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
