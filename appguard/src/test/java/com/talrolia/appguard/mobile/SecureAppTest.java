/*
 * Drives SecureAppActivity under Robolectric. Apps are installed through the shadow package
 * manager, and each APK is placed where AppFiles.findSystemApk looks. The first test checks the
 * three tabs, secures one app, and inspects the signature and dex of the monitored APK. It then
 * answers the uninstall and install requests and checks the success message. The second test
 * cancels a rewrite and tries an app without an APK and one without classes.dex. It expects the
 * error message, no uninstall, and all three apps still unsecured. The helpers idle, tab and
 * secure advance the main looper and the pager in the order the screens need.
 */
package com.talrolia.appguard.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.apksig.ApkVerifier;
import com.talrolia.appguard.mobile.activity.main.SecureAppActivity;
import com.talrolia.appguard.mobile.apps.ApplicationManager;
import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.mobile.updater.UpdaterTest;

import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.immutable.ImmutableMethodImplementation;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction10x;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction35c;
import org.jf.dexlib2.immutable.reference.ImmutableMethodReference;
import org.jf.dexlib2.writer.io.FileDataStore;
import org.jf.dexlib2.writer.pool.DexPool;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Securing an app from the secure screen: pick it, rewrite it, reinstall it.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureAppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Installs a user app, and its APK where AppFiles.findSystemApk looks, with code (a class
	 * calling Camera.open(), which CameraPolicy guards) or with none.
	 */
	private void install(String pkg, String label, long updated, boolean apk, boolean code) throws Exception {
		// The APK goes to data/app/<pkg>-1.apk and is deleted first, so reinstalling a package
		// with apk false leaves no earlier file behind.
		File system = new File(Environment.getDataDirectory(), "app/" + pkg + "-1.apk");
		Files.deleteIfExists(system.toPath());
		if (apk) {
			File dex = folder.newFolder();
			// With code false the dex folder stays empty, so the APK gets no classes.dex; Gamma is
			// built this way.
			if (code)
				DexPool.writeTo(new FileDataStore(new File(dex, "classes.dex")), new ImmutableDexFile(Opcodes.getDefault(),
						List.of(new ImmutableClassDef("Lorg/example/Main;", AccessFlags.PUBLIC.getValue(), "Ljava/lang/Object;",
								null, null, null, null, List.of(new ImmutableMethod("Lorg/example/Main;", "open", null, "V",
										AccessFlags.PUBLIC.getValue() | AccessFlags.STATIC.getValue(), null, null,
										new ImmutableMethodImplementation(0, List.of(
												new ImmutableInstruction35c(Opcode.INVOKE_STATIC, 0, 0, 0, 0, 0, 0,
														new ImmutableMethodReference("Landroid/hardware/Camera;", "open", null,
																"Landroid/hardware/Camera;")),
												new ImmutableInstruction10x(Opcode.RETURN_VOID)), null, null)))))));
			KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			File signed = UpdaterTest.apk(folder.newFolder(), pkg, "1.0", keys, UpdaterTest.selfSigned(keys), dex.getPath());
			system.getParentFile().mkdirs();
			Files.copy(signed.toPath(), system.toPath());
			UpdaterTest.parsedAs(signed, system);
		}
		// The package is registered whether or not an APK was written, so an app can be listed yet
		// have nothing to rewrite, as Beta does in the second test.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.lastUpdateTime = updated;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Each round runs the main looper's pending tasks, then sleeps 25 ms so background work can
	 * post its results; tab uses 40 rounds, about a second.
	 */
	private static void idle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** The labels a tab of the secure screen lists, once its loader has delivered. */
	private static List<String> tab(SecureAppActivity activity, int tab) throws InterruptedException {
		activity.getSupportActionBar().setSelectedNavigationItem(tab);
		idle(40);
		// Pager pages are found by the tag "android:switcher:<pager id>:<position>".
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		return StartApp.texts(page.getView().findViewById(android.R.id.list));
	}

	private static String message(Activity inline) {
		return ((TextView) inline.findViewById(R.id.msg_text)).getText().toString();
	}

	/** Picks the app in the "all unsecured" tab and presses OK on the inline screen it opens. */
	private static Activity secure(SecureAppActivity secure, int row) throws Exception {
		// Selecting tab 2 first makes sure its page and list view exist before the row is clicked.
		tab(secure, 2);
		Fragment page = secure.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		shadowOf((ListView) page.getView().findViewById(android.R.id.list)).performItemClick(row);
		Activity inline = StartApp.start(shadowOf(secure).getNextStartedActivity());
		inline.findViewById(R.id.ok_button).performClick();
		return inline;
	}

	@Test
	public void securesTheChosenAppAndListsItSecured() throws Exception {
		// Alpha was updated now and is the only running process, Beta has update time 0, so only
		// Alpha appears in tabs 0 and 1, while tab 2 lists both.
		install("org.example.alpha", "Alpha", System.currentTimeMillis(), true, true);
		install("org.example.beta", "Beta", 0, true, true);
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(
				new ActivityManager.RunningAppProcessInfo("org.example.alpha", 7, new String[] { "org.example.alpha" })));
		SecureAppActivity secure = Robolectric.buildActivity(SecureAppActivity.class).setup().get();
		assertEquals(List.of("Alpha"), tab(secure, 0));
		assertEquals(List.of("Alpha"), tab(secure, 1));
		assertEquals(List.of("Alpha", "Beta"), tab(secure, 2));

		Activity inline = secure(secure, 1);
		// Polls for up to 400 rounds and treats the checked box as the end of the rewrite.
		for (int i = 0; i < 400 && !((CheckBox) inline.findViewById(R.id.checkbox_inline)).isChecked(); i++)
			idle(1);
		File monitored = AppFiles.monitorApkFile("org.example.beta");
		ApkVerifier.Result signed = new ApkVerifier.Builder(monitored).build().verify();
		assertTrue(signed.isVerified());
		// The monitored APK must carry a 2048-bit RSA certificate signed with SHA256withRSA, and
		// the backup APK and config file must exist beside it.
		X509Certificate signer = signed.getSignerCertificates().get(0);
		assertEquals("SHA256withRSA", signer.getSigAlgName());
		assertEquals(2048, ((RSAPublicKey) signer.getPublicKey()).getModulus().bitLength());
		assertTrue(AppFiles.apkFile("org.example.beta").exists());
		assertTrue(AppFiles.xmlFile("org.example.beta").exists());
		ClassDef main = null;
		List<String> classes = new ArrayList<String>();
		for (ClassDef c : DexFileFactory.loadDexFile(monitored, Opcodes.getDefault()).getClasses()) {
			classes.add(c.getType());
			if (c.getType().equals("Lorg/example/Main;"))
				main = c;
		}
		assertTrue(classes.contains("Lcom/talrolia/appguard/monitor/MonitorInterface;"));
		List<String> calls = new ArrayList<String>();
		// Only the first method is read: Main has only open, where the hook call must come right
		// before Camera.open.
		for (Instruction ins : main.getMethods().iterator().next().getImplementation().getInstructions())
			if (ins instanceof ReferenceInstruction)
				calls.add(((ReferenceInstruction) ins).getReference().toString());
		assertEquals(Arrays.asList("Lcom/talrolia/appguard/monitor/MonitorInterface;->android_hardware_Camera__open()V",
				"Landroid/hardware/Camera;->open()Landroid/hardware/Camera;"), calls.subList(0, 2));

		// Idling one second lets the uninstall request start, which must be an ACTION_DELETE
		// intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent uninstall = shadowOf(inline).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// The package is removed before the result is delivered, so the inline screen finds it
		// gone when the result arrives.
		shadowOf(app.getPackageManager()).removePackage("org.example.beta");
		shadowOf(inline).receiveResult(uninstall, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent installing = shadowOf(inline).getNextStartedActivity();
		// The install request must point at the monitored APK, not at the backup.
		assertEquals(monitored.getPath(), installing.getData().getPath());
		// Beta is registered again, without an APK, before the install result is delivered, so the
		// inline screen finds it installed.
		install("org.example.beta", "Beta", System.currentTimeMillis(), false, false);
		shadowOf(inline).receiveResult(installing, Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.inline_msg_success), message(inline));
		assertEquals("org.example.beta", ((PackageInfo) ApplicationManager.getInstance(app)
				.getApplications(app.getSystemService(ActivityManager.class), 4).get(0)).packageName);
		// Once secured, Beta drops out of tab 2, which leaves only Alpha.
		assertEquals(List.of("Alpha"), tab(secure, 2));
		// After success, a second press of OK finishes the inline screen.
		inline.findViewById(R.id.ok_button).performClick();
		assertTrue(inline.isFinishing());
	}

	@Test
	public void cancelStopsTheRewriteAndAMissingApkOrAFailedRewriteOffersRecovery() throws Exception {
		// Alpha has an APK with code, Beta has no APK, and Gamma has an APK without classes.dex;
		// all three are listed in tab 2 in that order.
		install("org.example.alpha", "Alpha", 0, true, true);
		install("org.example.beta", "Beta", 0, false, false);
		install("org.example.gamma", "Gamma", 0, true, false);
		SecureAppActivity secure = Robolectric.buildActivity(SecureAppActivity.class).setup().get();

		Activity inline = secure(secure, 0);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Cancelling the progress dialog changes its message to inline_cancelled. The inline
		// screen then shows the error with the box unchecked and starts no uninstall.
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.inline_cancelled),
				((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		for (int i = 0; i < 400 && message(inline).isEmpty(); i++)
			idle(1);
		assertEquals(app.getString(R.string.inline_msg_inline_error), message(inline));
		assertFalse(((CheckBox) inline.findViewById(R.id.checkbox_inline)).isChecked());
		assertNull(shadowOf(inline).getNextStartedActivity());

		// Beta has no APK to read, so the error appears, OK turns into Retry, and Cancel stays
		// enabled.
		inline = secure(secure, 1);
		for (int i = 0; i < 400 && message(inline).isEmpty(); i++)
			idle(1);
		assertEquals(app.getString(R.string.inline_msg_inline_error), message(inline));
		assertEquals(app.getString(R.string.retry), ((TextView) inline.findViewById(R.id.ok_button)).getText().toString());
		assertTrue(inline.findViewById(R.id.cancel_button).isEnabled());

		// An APK without classes.dex cannot be rewritten: no uninstall follows, and the app stays unsecured.
		inline = secure(secure, 2);
		for (int i = 0; i < 400 && message(inline).isEmpty(); i++)
			idle(1);
		// Idling a further second gives any delayed uninstall request time to start; none must
		// appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(app.getString(R.string.inline_msg_inline_error), message(inline));
		assertNull(shadowOf(inline).getNextStartedActivity());
		// None of the three attempts secured anything, so all three apps are still listed in tab
		// 2.
		assertEquals(List.of("Alpha", "Beta", "Gamma"), tab(secure, 2));
	}
}
