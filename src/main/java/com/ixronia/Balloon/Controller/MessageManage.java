/*
 * Singleton that turns message bundles into Android dialogs on the activity given to init, which
 * must be called first because every builder uses it. Each method reads its texts from the
 * bundle's "message", "caption" and button keys. The two choice dialogs report the pick by passing
 * the bundle's "callback" name and an index string to StartActivity.toHandle_LuaFunction.
 */
package com.ixronia.Balloon.Controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.ixronia.Balloon.R;
import com.ixronia.Balloon.StartActivity;

public class MessageManage {

	/* 单件 */
	private static final MessageManage manager = new MessageManage();

	private MessageManage() {
	}

	public static MessageManage instance() {
		return manager;
	}

	private Activity mRootActivity = null;

	public void init(Activity root) {
		mRootActivity = root;
	}

	/**
	 * Plain notice: the "ok" button only dismisses the dialog, and nothing is reported back.
	 */
	public void SystemMessageBoxInfo(Message msg) {
		final Bundle bundle = msg.getData();

		AlertDialog.Builder builder = new AlertDialog.Builder(mRootActivity);
		builder.setMessage(bundle.getString("message")).setTitle(
				bundle.getString("caption"));
		builder.setPositiveButton(bundle.getString("ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog info = builder.create();
		info.show();
	}

	/**
	 * Yes sends "0" and no sends "1"; closing the dialog with back sends nothing, because both
	 * listeners are on buttons.
	 */
	public void SystemMessageBoxQueryYesNo(Message msg) {
		// Final so the anonymous listeners can still read the callback name when a button is
		// clicked, long after this method has returned.
		final Bundle bundle = msg.getData();

		AlertDialog.Builder builder = new AlertDialog.Builder(mRootActivity);
		builder.setMessage(bundle.getString("message")).setTitle(
				bundle.getString("caption"));
		builder.setPositiveButton(bundle.getString("yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StartActivity
								.toHandle_LuaFunction(bundle
										.getString("callback"), "0", "", "");
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(bundle.getString("no"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StartActivity
								.toHandle_LuaFunction(bundle
										.getString("callback"), "1", "", "");
						dialog.dismiss();
					}
				});

		AlertDialog info = builder.create();
		info.show();
	}

	/**
	 * Shows three bundle texts as a single-choice list with no buttons; picking row 0, 1 or 2
	 * sends that index as a string, so tapping "other" sends "2".
	 */
	public void SystemMessageBoxSelectYesNoOther(Message msg) {
		final Bundle bundle = msg.getData();

		final String[] ss = { bundle.getString("yes"),
				bundle.getString("no"), bundle.getString("other") };
		// The same light-themed context feeds both the adapter and the builder, so the list rows
		// and the dialog share one theme.
		Context mycontext = new ContextThemeWrapper(mRootActivity,
				android.R.style.Theme_Light);
		ListAdapter adapter = new ArrayAdapter<String>(mycontext,
				R.layout.list_item, ss);

		AlertDialog.Builder builder = new AlertDialog.Builder(mycontext);
		builder
				.setTitle(bundle.getString("caption"))
				.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String sCallback = bundle.getString("callback");

								switch (which) {
								case 0:
									StartActivity.toHandle_LuaFunction(
											sCallback, "0", "", "");
									break;

								case 1:
									StartActivity.toHandle_LuaFunction(
											sCallback, "1", "", "");
									break;

								case 2:
									StartActivity.toHandle_LuaFunction(
											sCallback, "2", "", "");
									break;

								default:
									break;
								}

							}
						});

		AlertDialog info = builder.create();
		info.show();
	}

}
