/*
 * Calls policy check points directly and, through check, asserts both the decision, a thrown
 * MonitorException or none, and the one log entry it queues. Each test first sets the policy's
 * config, by loadConfig or by a config file that Monitor.onResume reads; in these configs disabled
 * false denies the guarded calls.
 */
package com.talrolia.appguard.monitor.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;

import com.talrolia.appguard.monitor.Monitor;
import com.talrolia.appguard.monitor.MonitorConfig;
import com.talrolia.appguard.monitor.MonitorInterface;
import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.policy.PolicyConfig;
import com.talrolia.appguard.monitor.policy.impl.ReflectionPolicy;
import com.talrolia.appguard.monitor.policy.impl.content.ContactsPolicy;
import com.talrolia.appguard.monitor.policy.impl.hardware.CameraPolicy;
import com.talrolia.appguard.monitor.policy.impl.internet.InternetPolicy;
import com.talrolia.appguard.monitor.policy.impl.location.LocationPolicy;
import com.talrolia.appguard.monitor.policy.impl.system.GetTasksPolicy;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Policy decisions; in Logger's package to read the queued log entries.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void configFileTurnsPolicyOnAndOff() throws Throwable {
		File file = new File(context.getFilesDir(), "app.xml");
		// The test MonitorInterface hands this path to the monitor; the finally block sets it back
		// to null for other tests.
		MonitorInterface.configPath = file.getPath();
		try {
			writeConfig(file, false);
			Monitor.instance.onResume(null);
			ThrowingRunnable call = () -> GetTasksPolicy.instance.getTasks_$catchAll_L();
			// With disabled false the call is denied and carries an empty ArrayList, which equals
			// a new one.
			assertEquals(new ArrayList(), check(call, "GetTasks", null).getValue());

			writeConfig(file, true);
			Monitor.instance.onResume(null);
			// Only after onResume rereads the file does the allow take effect; the entry has a
			// null message since the check logs the tag alone.
			assertNull(check(call, "GetTasks", null));
		} finally {
			MonitorInterface.configPath = null;
		}
	}

	@Test
	public void internetHostListIsTheException() throws Throwable {
		PolicyConfig pc = new PolicyConfig();
		pc.put("hostlist_enabled", true);
		pc.put("hosts", Arrays.asList("good.example"));
		for (boolean disabled : new boolean[]{false, true}) {
			pc.put("disabled", disabled);
			InternetPolicy.instance.loadConfig(pc);
			// a whitelist while internet is denied, a blacklist while it is allowed
			assertEquals(disabled, openConnection("http://good.example/a") != null);
			assertEquals(!disabled, openConnection("http://other.example/") != null);
		}
	}

	@Test
	public void locationSplitsFineAndCoarse() throws Throwable {
		PolicyConfig pc = new PolicyConfig();
		pc.put("fineAllowed", false);
		LocationPolicy.instance.loadConfig(pc);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// gps reads fineAllowed, set false, so it is denied; network reads coarseAllowed, absent
		// here, whose default true allows it.
		assertNotNull(check(() -> LocationPolicy.instance.android_location_LocationManager__getLastKnownLocation(lm, "gps"), "Location", "gps"));
		assertNull(check(() -> LocationPolicy.instance.android_location_LocationManager__requestLocationUpdates(lm, "network"), "Location", "network"));
	}

	@Test
	public void contentPolicyDeniesOnlyItsUris() throws Throwable {
		ContactsPolicy.instance.loadConfig(turnedOn());
		ContentResolver resolver = context.getContentResolver();
		Uri contacts = Uri.parse("content://com.android.contacts/contacts");
		// The row-count check point denies with 0, where the object one would carry null.
		assertEquals(0, check(() -> ContactsPolicy.instance.android_content_ContentResolver_$catchAll_I(resolver, contacts),
			"Contacts", contacts.toString()).getIntValue());

		Logger.messageQueue.clear();
		// An SMS URI is outside ContactsPolicy's URIs, so the call neither throws nor logs.
		ContactsPolicy.instance.android_content_ContentResolver_$catchAll_L(resolver, Uri.parse("content://sms/inbox"));
		assertNull(Logger.messageQueue.poll());
	}

	@Test
	public void reflectedCallGetsTheSameDecision() throws Throwable {
		CameraPolicy.instance.loadConfig(turnedOn());
		// static and instance targets; the hooks are in the test's MonitorInterface
		assertNotNull(check(() -> ReflectionPolicy.instance.java_lang_reflect_Method__invoke(
			Camera.class.getMethod("open"), null, null), "Camera", null));
		assertNotNull(check(() -> ReflectionPolicy.instance.java_lang_reflect_Method__invoke(
			MediaRecorder.class.getMethod("setVideoSource", int.class), null, new Object[]{1}), "Camera", null));
		// a protected call whose check cannot take its arguments does not go on
		assertThrows(IllegalArgumentException.class, () -> ReflectionPolicy.instance.java_lang_reflect_Method__invoke(
			MediaRecorder.class.getMethod("setVideoSource", int.class), null, new Object[]{"camera"}));

		Logger.messageQueue.clear();
		// String.length maps to no check point here, so no entry is queued.
		ReflectionPolicy.instance.java_lang_reflect_Method__invoke(String.class.getMethod("length"), "", null);
		assertNull(Logger.messageQueue.poll());
	}

	/**
	 * Runs a check point and returns its denial, or null when it allowed the call; either way it
	 * must have logged exactly that.
	 */
	private static MonitorException check(ThrowingRunnable call, String tag, String message) throws Throwable {
		// Clearing first means the poll below sees this call's entry rather than an older one.
		Logger.messageQueue.clear();
		MonitorException denial = null;
		try {
			call.run();
		} catch (MonitorException e) {
			denial = e;
		}
		// The expected entry gets a fresh date, which Message equality ignores, so only type, tag,
		// message and params must match.
		assertEquals(new Message(denial != null ? Message.Type.DENY : Message.Type.ALLOW, tag, message),
			Logger.messageQueue.poll());
		return denial;
	}

	private static MonitorException openConnection(String url) throws Throwable {
		URL u = new URL(url);
		// InternetPolicy logs the URL string as the message, so the full URL is expected here.
		return check(() -> InternetPolicy.instance.java_net_URL__openConnection(u), "Internet", url);
	}

	private static PolicyConfig turnedOn() {
		PolicyConfig pc = new PolicyConfig();
		// disabled false switches a policy on, so its guarded calls are denied.
		pc.put("disabled", false);
		return pc;
	}

	private static void writeConfig(File file, boolean disabled) throws Exception {
		PolicyConfig pc = new PolicyConfig();
		pc.put("disabled", disabled);
		MonitorConfig config = new MonitorConfig();
		// Keyed by the policy's simple class name.
		config.putPolicyConfig("GetTasksPolicy", pc);
		config.write(new FileOutputStream(file));
	}
}
