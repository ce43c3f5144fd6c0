/*
 * Manages native single-line text fields laid over the game view, each addressed by a string key
 * from a Message bundle. init must run first, because it stores the activity, the container
 * layout, the GL view, and the scale and x offset used to place every field. startEditBox creates
 * or reuses the key's field, styles and positions it, focuses it and shows the keyboard. The other
 * calls act only on a field that already exists and ignore unknown keys. Focus and the Done key
 * report to Lua through a per-call listener kept as the field's tag, and ending moves focus back
 * to the GL view.
 */
package com.ixronia.Balloon.Controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronia.Balloon.AppUtils;
import com.ixronia.Balloon.LuaGLSurfaceView;
import com.ixronia.Balloon.StartActivity;
import com.ixronia.Balloon.util.BitmapUtil;
import com.ixronia.Balloon.util.Logx;
import com.ixronia.Balloon.util.TypefaceResourceUtil;

import java.util.HashMap;

public class EditTextManager {

	/* 单件 */
	private static final EditTextManager manager = new EditTextManager();

	private EditTextManager() {
	}

	public static EditTextManager instance() {
		return manager;
	}

	private Activity mRootActivity = null;
	private RelativeLayout mLayout = null;
	private LuaGLSurfaceView mGLView = null;
	private double mScale;
	private double mXOffset;

	/**
	 * Scale and offset are read only here, as in WebviewManager.
	 */
	public void init(Activity root, RelativeLayout textcontainer, LuaGLSurfaceView glView) {
		mRootActivity = root;
		mLayout = textcontainer;
		mGLView = glView;
		mScale = AppUtils.instance().getScale();
		mXOffset = AppUtils.instance().getXoffset();
	}

	/** One EditText per "key", added to the container on first use and reused after. */
	protected final HashMap<String, EditText> mEditMap = new HashMap<String, EditText>();

	public void startEditBox(Message msg) {
		Bundle bundle = msg.getData();
		String sKeyString = bundle.getString("key");

		EditText edit = mEditMap.get(sKeyString);
		if (edit == null) {
			edit = new EditText(mRootActivity);
			edit.setSingleLine(true);
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// The field is added with the container's default layout params, which are
			// RelativeLayout.LayoutParams because mLayout is a RelativeLayout; setFrame depends on
			// that cast.
			mLayout.addView(edit);
			mEditMap.put(sKeyString, edit);
		}
		// The listener carries this call's callbacks; it is kept as the view's tag for endEditBox.
		EditListener listener = new EditListener(edit, sKeyString, bundle.getString("onEditBeganFunc"), bundle.getString("onEditEndedFunc"));
		edit.setTag(listener);
		// Both listeners are replaced on every call, so the callback names from an earlier
		// startEditBox for the same key stop being used.
		edit.setOnFocusChangeListener(listener);
		edit.setOnEditorActionListener(listener);

		setFrame(edit, bundle);
		// Font size is given in game units and scaled to pixels: fontSize 20 at scale 1.5 gives 30
		// px.
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (bundle.getInt("fontSize") * mScale));
		String fontName = bundle.getString("fontName");
		Typeface tf = TextUtils.isEmpty(fontName) ? null : new TypefaceResourceUtil(mRootActivity).CopyTypefacefromAssets(fontName);
		// A missing or unloadable font falls back to the default typeface, so a font from an
		// earlier call on this key does not linger.
		edit.setTypeface(tf != null ? tf : Typeface.DEFAULT);
		String background = bundle.getString("background");
		Bitmap bg = TextUtils.isEmpty(background) ? null : BitmapUtil.decodeBitmap(background);
		// A null drawable removes every background, including the platform's default EditText
		// look, when no image path is given or the image fails to decode.
		edit.setBackgroundDrawable(bg != null ? new BitmapDrawable(mRootActivity.getResources(), bg) : null);
		edit.setText(bundle.getString("text"));

		edit.setVisibility(View.VISIBLE);
		// If the field did not already have focus, this fires onFocusChange, which reports the
		// began callback with the current text.
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) mRootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		Logx.d("EditTextManager", "startEditBox " + sKeyString);
	}

	public void setEditBoxText(Message msg) {
		EditText edit = mEditMap.get(msg.getData().getString("key"));
		if (edit != null) {
			// Setting text here fires no Lua callback, because no text watcher is attached.
			edit.setText(msg.getData().getString("text"));
		}
	}

	public void showEditBox(Message msg) {
		EditText edit = mEditMap.get(msg.getData().getString("key"));
		if (edit != null) {
			edit.setVisibility(View.VISIBLE);
		}
	}

	public void hideEditBox(Message msg) {
		EditText edit = mEditMap.get(msg.getData().getString("key"));
		if (edit != null) {
			// GONE rather than INVISIBLE, so the field also takes no space in the layout.
			edit.setVisibility(View.GONE);
		}
	}

	public void endEditBox(Message msg) {
		EditText edit = mEditMap.get(msg.getData().getString("key"));
		// The tag cast holds because every field in the map received an EditListener tag in
		// startEditBox.
		if (edit != null) {
			((EditListener) edit.getTag()).end();
		}
	}

	public void setEditBoxFrame(Message msg) {
		EditText edit = mEditMap.get(msg.getData().getString("key"));
		if (edit != null) {
			setFrame(edit, msg.getData());
		}
	}

	// Same arithmetic as WebviewManager: game coordinates scaled, x shifted by the offset.
	private void setFrame(EditText edit, Bundle bundle) {
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) edit.getLayoutParams();
		// Worked example: x 100 at scale 1.5 with offset 40 gives (int)150 + 40 = 190 px. The
		// inner cast truncates the scaled x before the offset is added, while the other sides are
		// truncated once.
		parms.leftMargin = (int) ((int) (bundle.getInt("x") * mScale) + mXOffset);
		parms.topMargin = (int) (bundle.getInt("y") * mScale);
		parms.width = (int) (bundle.getInt("width") * mScale);
		parms.height = (int) (bundle.getInt("height") * mScale);
		// Setting the params again is what makes the new margins and size take effect in a
		// relayout.
		edit.setLayoutParams(parms);
	}

	/**
	 * Holds one startEditBox call's field, key and Lua callback names. Focus loss fires nothing;
	 * only gaining focus and ending are reported.
	 */
	private class EditListener implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

		private final EditText mEdit;
		private final String mKey;
		private final String mBeganFunc;
		private final String mEndedFunc;

		EditListener(EditText edit, String key, String beganFunc, String endedFunc) {
			mEdit = edit;
			mKey = key;
			mBeganFunc = beganFunc;
			mEndedFunc = endedFunc;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Lua receives the text as the first parameter and the key as both the second and
				// third.
				StartActivity.toHandle_LuaFunction(mBeganFunc, mEdit.getText().toString(), mKey, mKey);
			}
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only Done ends editing; for any other IME action it returns false, so default
			// handling goes on.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				end();
				return true;
			}
			return false;
		}

		/**
		 * Shared by the Done key and endEditBox. It reports the text to the ended callback, hides
		 * the keyboard and gives focus to the GL view so that key input goes to the game. Each
		 * call reports again.
		 */
		void end() {
			StartActivity.toHandle_LuaFunction(mEndedFunc, mEdit.getText().toString(), mKey, mKey);
			InputMethodManager imm = (InputMethodManager) mRootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
			mGLView.requestFocus();
		}
	}
}
