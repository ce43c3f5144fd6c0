/*
 * Lets the game pick a square photo from the camera or the gallery and save it as a PNG, answering
 * through Lua callbacks named in the request. startPhotoFrame stores the save path and both
 * callback names in fields that the later result handlers read, so a new request replaces the
 * previous one's. The camera path writes a capture file and then crops it; the gallery path asks
 * for the crop directly. Both end in saveBitmap, which reports the saved path or calls the cancel
 * callback.
 */
package com.ixronia.Balloon.Controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixronia.Balloon.R;
import com.ixronia.Balloon.StartActivity;
import com.ixronia.Balloon.util.Logx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo picking. Results come back through StartActivity.onActivityResult: 3023 (camera) calls
 * doCropPhoto, 3021 (gallery or crop) calls saveBitmap.
 */
public class PhotoManager {

	/* 单件 */
	private static final PhotoManager manager = new PhotoManager();

	private PhotoManager() {
	}

	public static PhotoManager instance() {
		return manager;
	}

	public static final int REQUEST_CROP = 3021;
	public static final int REQUEST_CAMERA = 3023;

	private Activity mRootActivity = null;
	private String mSaveToPath;
	private String mSelectedPhotoFunc;
	private String mCancelPhotoFunc;

	public void init(Activity root) {
		mRootActivity = root;
	}

	public void startPhotoFrame(Message msg) {
		Bundle bundle = msg.getData();
		mSaveToPath = bundle.getString("saveToPath");
		mSelectedPhotoFunc = bundle.getString("selectedPhotoFunc");
		mCancelPhotoFunc = bundle.getString("cancelPhotoFunc");

		// Item 0 is the camera and item 1 the gallery; the click handler below relies on this
		// order.
		String[] items = { mRootActivity.getString(R.string.select_camara), mRootActivity.getString(R.string.select_DCIM) };
		AlertDialog.Builder builder = new AlertDialog.Builder(mRootActivity);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					takePhoto();
				} else {
					pickPhoto();
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_cance, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the Cancel button reports cancellation from this dialog.
				StartActivity.toHandle_LuaFunction(mCancelPhotoFunc, "", "", "");
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private File getCaptureFile() {
		// The file name is fixed under the user path, so each camera request overwrites the last
		// capture.
		return new File(StartActivity.getUserPath(), "capture.jpg");
	}

	private void takePhoto() {
		// An old capture is removed so that doCropPhoto sees whether the camera wrote one.
		File capture = getCaptureFile();
		capture.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to the capture file instead of
		// returning it in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capture));
		try {
			mRootActivity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			// With no camera app, only a toast is shown and no Lua callback runs.
			Toast.makeText(mRootActivity, R.string.photoPickerNotFoundText, Toast.LENGTH_SHORT).show();
		}
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent);
		try {
			mRootActivity.startActivityForResult(intent, REQUEST_CROP);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mRootActivity, R.string.photoGallayNotFound, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the picker or crop activity for a 1:1 crop scaled to 128×128 and returned as a bitmap
	 * in the result data ("return-data") rather than as a file.
	 */
	private void putCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
	}

	/** Crops the camera's capture; the cropped bitmap comes back as request 3021. */
	public void doCropPhoto() {
		File capture = getCaptureFile();
		// A missing capture means the camera was cancelled or wrote nothing, because takePhoto
		// deleted any old one first.
		if (!capture.exists()) {
			StartActivity.toHandle_LuaFunction(mCancelPhotoFunc, "", "", "");
			return;
		}
		// This crop action is not provided on every device; without it, a toast is shown and no
		// callback runs.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(capture), "image/*");
		putCropExtras(intent);
		try {
			mRootActivity.startActivityForResult(intent, REQUEST_CROP);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mRootActivity, R.string.photoGallayNotFound, Toast.LENGTH_SHORT).show();
		}
	}

	/** Writes the bitmap as PNG to saveToPath and tells selectedPhotoFunc the path. */
	public void saveBitmap(Bitmap bitmap) {
		boolean saved = false;
		if (bitmap != null) {
			try {
				// Overwrites saveToPath. If its folder does not exist, FileOutputStream throws an
				// IOException and the save counts as failed.
				FileOutputStream out = new FileOutputStream(mSaveToPath);
				// The quality value of 100 does not matter for PNG, which is lossless.
				saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				Logx.e("PhotoManager", e.toString());
			}
		}
		// A null bitmap, an open or write error, and a failed compress all lead to the toast and
		// the cancel callback.
		if (saved) {
			StartActivity.toHandle_LuaFunction(mSelectedPhotoFunc, mSaveToPath, "", "");
		} else {
			Toast.makeText(mRootActivity, R.string.getphotofailed, Toast.LENGTH_SHORT).show();
			StartActivity.toHandle_LuaFunction(mCancelPhotoFunc, "", "", "");
		}
	}
}
