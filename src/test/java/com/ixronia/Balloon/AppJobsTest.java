/*
 * Drives StartActivity through its static entry points under Robolectric and checks what reaches
 * Lua, what is started or broadcast, and a few pure helpers. Most tests call Game.start(), which
 * builds the activity and idles the main looper until the splash view is gone, then Game.clear()
 * so that only lines printed afterwards count. Callback results are read as printed lines of the
 * form "lua: name(a, b, c)", through Game.lua or linesOf, which poll by idling the looper.
 * Preferences and files written in one step are read by a later one, so step order inside a test
 * matters.
 */
package com.ixronia.Balloon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixronia.Balloon.util.BugReportActivity;
import com.ixronia.Balloon.util.Logx;
import com.ixronia.Balloon.util.RSAUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	@Test
	public void queuedCallbacksReachTheEngineInOrder() {
		Game.start();
		Game.clear();
		StartActivity.toHandle_LuaFunction("t1queue", "1", "k", "k2");
		StartActivity.toHandle_LuaFunction("t1queue", "2", "k", "k2");
		StartActivity.toHandle_LuaFunction("t1queue", "3", "k", "k2");
		Game.waitFor(new Game.Condition() {
			public boolean met() {
				return linesOf("t1queue").size() == 3;
			}
		});
		assertEquals(Arrays.asList("lua: t1queue(1, k, k2)", "lua: t1queue(2, k, k2)", "lua: t1queue(3, k, k2)"), linesOf("t1queue"));
	}

	@Test
	public void loadErrorDropsTheScriptsAndANewVersionEndsTheRunAtThePause() throws Exception {
		Game.start();
		StartActivity.saveSharedString("package", "version", "1.2");
		File script = new File(StartActivity.getLuaPath(), "main.lua");
		assertTrue(script.createNewFile());
		StartActivity.onLoadLuaError();

		// The second start is the one that reacts to the error. Its controller is kept to drive
		// pause and resume below.
		ActivityController<StartActivity> controller = Game.start();
		assertFalse(script.exists());
		assertEquals("0.0", StartActivity.getScriptVersion());
		assertFalse(UpdateScript.isUpdatedScripts());

		// Raising the saved version to 1.3 while paused makes the next resume flag an update. The
		// pause after that kills the process, which is checked through Robolectric's record of
		// killed pids.
		StartActivity.saveSharedString("package", "version", "1.3");
		controller.pause().resume();
		assertTrue(UpdateScript.isUpdatedScripts());
		controller.pause();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void menuInADebugBuildOpensTheLogAndBackShowsTheExitToast() {
		// The menu key starts BugReportActivity with the logged text in exceptionMsg, and that
		// activity shows the text in reportContent. The back key then shows the Retry_exit toast,
		// which is polled for rather than read at once.
		final StartActivity activity = Game.start().get();
		Logx.d("t1menu", "menu line");
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BugReportActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("exceptionMsg").contains("t1menu: menu line"));
		BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class, intent).setup().get();
		assertTrue(((TextView) report.findViewById(R.id.reportContent)).getText().toString().contains("t1menu: menu line"));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Game.waitFor(new Game.Condition() {
			public boolean met() {
				return activity.getString(R.string.Retry_exit).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void xorTwiceGivesTheInputBackAndFileAndPathChecksTellThemApart() throws Exception {
		// getXorString is its own inverse for one key: applying it twice with k3y returns the
		// input.
		assertEquals("hello, world", StartActivity.getXorString(StartActivity.getXorString("hello, world", "k3y"), "k3y"));

		File folder = RuntimeEnvironment.getApplication().getCacheDir();
		File file = new File(folder, "t1file");
		assertTrue(file.createNewFile());
		String missing = new File(folder, "t1missing").getPath();
		// In these three cases, doesFileExist answers 1 only for a regular file and doesPathExist
		// answers 1 only for a directory. Both give 0 for a path that does not exist.
		assertEquals(1, StartActivity.doesFileExist(file.getPath()));
		assertEquals(0, StartActivity.doesFileExist(folder.getPath()));
		assertEquals(0, StartActivity.doesFileExist(missing));
		assertEquals(0, StartActivity.doesPathExist(file.getPath()));
		assertEquals(1, StartActivity.doesPathExist(folder.getPath()));
		assertEquals(0, StartActivity.doesPathExist(missing));
	}

	@Test
	public void rsaEncryptionDecryptsBlockByBlockWithThePrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key gives 128-byte blocks, and PKCS#1 v1.5 padding leaves at most 117 plain
		// bytes per block. So 300 bytes split as 117 + 117 + 66 into three blocks, which is 384
		// bytes.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}

		byte[] encrypted = RSAUtils.encryptByPublicKey(data, Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
		assertEquals(3 * 128, encrypted.length);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Decrypting each 128-byte block on its own and joining the results must give back the 300
		// input bytes, so each chunk was encrypted independently.
		for (int i = 0; i < encrypted.length; i += 128) {
			out.write(cipher.doFinal(encrypted, i, 128));
		}
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void shakeReachesTheCallbackUntilStopShake() {
		StartActivity activity = Game.start().get();
		Game.clear();
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		// The accelerometer is registered with the shadow manager before startShake. The looper is
		// idled afterwards, so any registration posted to the main thread has run before events
		// are sent.
		sensors.addSensor(sensor);
		StartActivity.startShake("t1shake", "t1shakeFailed", "t1key");
		shadowOf(Looper.getMainLooper()).idle();

		// An x reading of 0 followed by 16 counts as a shake. The callback gets the word shake and
		// then the key twice.
		sensors.sendSensorEventToListeners(reading(sensor, 0));
		sensors.sendSensorEventToListeners(reading(sensor, 16));
		assertEquals("lua: t1shake(shake, t1key, t1key)", Game.lua("t1shake"));

		StartActivity.stopShake();
		shadowOf(Looper.getMainLooper()).idle();
		Game.clear();
		// After stopShake, a further reading must produce nothing. The t1shakeEnd callback is
		// queued afterwards and delivered in order, as the first test shows, so it marks the point
		// by which a stray shake line would have appeared.
		sensors.sendSensorEventToListeners(reading(sensor, 40));
		StartActivity.toHandle_LuaFunction("t1shakeEnd", "", "", "");
		Game.lua("t1shakeEnd");
		// linesOf matches the name followed by "(", so the t1shakeEnd line is not counted as a
		// t1shake line.
		assertTrue(linesOf("t1shake").isEmpty());
	}

	@Test
	public void phoneCallOpensTheDialerOnTheNumber() {
		StartActivity activity = Game.start().get();
		// phoneCall is followed by an idle so its main-thread work has run. Only then is the
		// started dial intent, with a tel: URI of the number, looked up.
		StartActivity.phoneCall("5550123");
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:5550123", intent.getDataString());
	}

	@Test
	public void theShortcutIsRequestedOnceOverTwoStarts() {
		// Both starts share the application's broadcast record. Exactly one INSTALL_SHORTCUT
		// broadcast means the second start did not repeat the request.
		Game.start();
		Game.start();
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				count++;
			}
		}
		assertEquals(1, count);
	}

	/**
	 * Builds an accelerometer event with only x set, so successive readings differ just in x.
	 */
	private static android.hardware.SensorEvent reading(Sensor sensor, float x) {
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, 0, 0 }).build();
	}

	/**
	 * Filters Game.lines() down to one callback name. Unlike Game.lua it does not wait, and it
	 * returns every match in print order, possibly none.
	 */
	private static List<String> linesOf(String funcName) {
		List<String> found = new ArrayList<String>();
		for (String line : Game.lines()) {
			if (line.startsWith("lua: " + funcName + "(")) {
				found.add(line);
			}
		}
		return found;
	}
}
