/*
 * Exercises the app's self-update end to end. A local HTTP server serves an APK built by aapt and
 * signed with apksig, and UpdateActivity's first tab checks it, downloads it into the app's files
 * folder and hands it to the installer. The alarm path runs UpdateService to post or drop a
 * notification. Each test calls serve, which builds the APK, registers how the platform parses the
 * download file, starts the server and points the appguard.update.url property at it; stopServer
 * undoes the last two. UpdateAppListTest also uses the static helpers selfSigned, apk, parsedAs
 * and await.
 */
package com.talrolia.appguard.mobile.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.apksig.ApkSigner;
import com.android.apksig.ApkVerifier;
import com.sun.net.httpserver.HttpServer;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.update.ValidationState;
import com.talrolia.appguard.stubs.update.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's own update: UpdateActivity's first tab against the update-server stand-in, and the
 * alarm's UpdateService.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Where the download lands: the files folder, named after the app's own package. serve makes
	 * the platform parse this path as the served build.
	 */
	final File download = new File(app.getFilesDir(), app.getPackageName() + ".apk");
	KeyPair keys;
	X509Certificate cert;
	/**
	 * Set by serve; each test here calls serve, so stopServer finds it set.
	 */
	HttpServer server;

	@Before
	public void signInstalledApp() throws Exception {
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		cert = selfSigned(keys);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(cert.getEncoded()) };
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clearing the property keeps a later test from reaching a server that no longer runs.
		System.clearProperty("appguard.update.url");
	}

	/**
	 * A version 1 certificate with subject and issuer CN=Developer and serial 1. It is valid from
	 * the epoch until one day (86400000 ms) from now and signed by its own key with SHA256withRSA.
	 */
	public static X509Certificate selfSigned(KeyPair keys) throws Exception {
		X500Name name = new X500Name("CN=Developer");
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v1CertificateBuilder(name, BigInteger.ONE,
				new Date(0), new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	/** Builds the app's manifest and resources into dir/pkg.apk with that package and version, signed. */
	public static File apk(File dir, String pkg, String version, KeyPair keys, X509Certificate cert, String... more)
			throws Exception {
		// aapt writes the unsigned package; apksig writes the signed copy as dir/pkg.apk,
		// replacing any earlier build of that name.
		File unsigned = new File(dir, "unsigned"), signed = new File(dir, pkg + ".apk");
		// The manifest and res paths are relative to the working folder; --replace-version lets
		// --version-name override the manifest's value.
		List<String> aapt = new ArrayList<String>(List.of("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S",
				"res", "-I", "/usr/share/android-framework-res/framework-res.apk", "--rename-manifest-package", pkg,
				"--version-name", version, "--replace-version", "-F", unsigned.getPath()));
		// Extra arguments come last, such as --version-code 2 or a folder whose files go into the
		// APK.
		aapt.addAll(List.of(more));
		// Fails the test if aapt exits nonzero, before any attempt to sign a missing file.
		assertEquals(0, new ProcessBuilder(aapt).inheritIO().start().waitFor());
		// One signer, named key, whose chain is only the given certificate.
		new ApkSigner.Builder(List.of(new ApkSigner.SignerConfig.Builder("key", keys.getPrivate(), List.of(cert))
				.build())).setInputApk(unsigned).setOutputApk(signed).build().sign();
		// Removing the unsigned file leaves only the signed APK in dir.
		unsigned.delete();
		return signed;
	}

	/**
	 * Makes the platform's parse of the file give what it gives for the APK: Robolectric parses
	 * APKs but cannot collect their signatures, so apksig reads those.
	 */
	public static void parsedAs(File apk, File file) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Parses the real APK for its package name and version; signatures are filled in
		// separately below.
		PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
		List<X509Certificate> signers = new ApkVerifier.Builder(apk).build().verify().getSignerCertificates();
		// Only the first signer is recorded.
		info.signatures = new Signature[] { new Signature(signers.get(0).getEncoded()) };
		// Registered under the other file's absolute path, so a parse of that file returns the
		// APK's data.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of running the main looper and sleeping 25 ms, about 10 seconds in all.
		// It returns without failing on timeout, so callers assert afterwards.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/** Serves a build of the given package and version, to be downloaded to the app's update file. */
	private File serve(String pkg, String version, KeyPair keys, X509Certificate cert) throws Exception {
		// A new folder for each call, so the server serves this build alone.
		File served = apk(folder.newFolder(), pkg, version, keys, cert);
		// The downloaded copy will be parsed as this build.
		parsedAs(served, download);
		// Port 0 lets the system choose a free port, which is read back for the URL.
		server = UpdateServer.start(0, served.getParentFile());
		System.setProperty("appguard.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return served;
	}

	private ActivityController<UpdateActivity> open() {
		// setup runs create, start and resume; the controller is returned so tests can drive later
		// lifecycle steps.
		return Robolectric.buildActivity(UpdateActivity.class, new Intent(app, UpdateActivity.class)).setup();
	}

	private static String text(UpdateActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void awaitTitle(UpdateActivity activity, int title) throws InterruptedException {
		// Asserting after the wait makes a timeout fail with the title actually shown.
		await(() -> text(activity, R.id.info_title).equals(app.getString(title)));
		assertEquals(app.getString(title), text(activity, R.id.info_title));
	}

	private static ValidationState session(UpdateActivity activity) {
		// Finds the first page's fragment by the pager's tag (pager id, then page 0) and reads its
		// updater's state.
		return ((UpdateFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0")).updater.getState();
	}

	@Test
	public void newerBuildIsDownloadedValidatedAndInstalled() throws Exception {
		File served = serve(app.getPackageName(), "2.0", keys, cert);
		UpdateActivity activity = open().get();
		awaitTitle(activity, R.string.update_info_update_available);
		assertEquals("1.0", text(activity, R.id.current_version));
		assertEquals("2.0", text(activity, R.id.latest_version));
		// Integer division: a 123456-byte APK shows as 123 kB.
		long kB = served.length() / 1000;
		assertEquals(kB + " kB", text(activity, R.id.progress_info_right));

		activity.findViewById(R.id.button).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		// Once the installer starts, progress shows the whole size downloaded, such as 123/123 kB,
		// and the downloaded bytes match the served ones.
		assertEquals(kB + "/" + kB + " kB", text(activity, R.id.progress_info_right));
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(download.toPath()));
		assertEquals(app.getString(R.string.update_progress_installing), text(activity, R.id.progress_info_left));
		Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(download), install.getData());
		// The session waits in REPLACING while the installer runs.
		assertEquals(ValidationState.REPLACING, session(activity));
	}

	@Test
	public void sameVersionIsUpToDate() throws Exception {
		// 1.0.0 compares equal to the installed 1.0, so no update is offered and the button is
		// hidden.
		serve(app.getPackageName(), "1.0.0", keys, cert);
		UpdateActivity activity = open().get();
		awaitTitle(activity, R.string.update_info_uptodate);
		assertEquals("1.0.0", text(activity, R.id.latest_version));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.button).getVisibility());
	}

	@Test
	public void otherPackageOrSignerFailsValidation() throws Exception {
		// Right signer, but a different package name.
		serve("org.example.other", "2.0", keys, cert);
		downloadFailsValidation();
		// serve overwrites the server field, so the first server is stopped before the second
		// starts.
		server.stop(0);
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// Right package, but signed with a key other than the installed app's.
		serve(app.getPackageName(), "2.0", other, selfSigned(other));
		downloadFailsValidation();
	}

	private void downloadFailsValidation() throws Exception {
		UpdateActivity activity = open().get();
		awaitTitle(activity, R.string.update_info_update_available);
		activity.findViewById(R.id.button).performClick();
		// A validation failure shows as ERROR state, an error status and a retry button, and no
		// installer is started.
		await(() -> session(activity) == ValidationState.ERROR);
		assertEquals(ValidationState.ERROR, session(activity));
		assertEquals(app.getString(R.string.update_status_error), text(activity, R.id.progress_info_left));
		assertEquals(app.getString(R.string.retry), text(activity, R.id.button));
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
	}

	@Test
	public void serverDownShowsTheErrorAndRetryChecksAgain() throws Exception {
		serve(app.getPackageName(), "1.0", keys, cert);
		// The URL still points at the stopped server's port, so the first check fails.
		server.stop(0);
		UpdateActivity activity = open().get();
		await(() -> text(activity, R.id.latest_version).length() > 0);
		assertEquals(app.getString(R.string.update_server_error), text(activity, R.id.latest_version));
		assertEquals(app.getString(R.string.retry), text(activity, R.id.button));

		// A new server on a new port; the retry press must pick up the updated URL.
		serve(app.getPackageName(), "1.0", keys, cert);
		activity.findViewById(R.id.button).performClick();
		awaitTitle(activity, R.string.update_info_uptodate);
	}

	@Test
	public void afterLeavingTheScreenTheCheckOrThePressChecksAgain() throws Exception {
		serve(app.getPackageName(), "2.0", keys, cert);
		// AsyncTasks go to this executor and wait there until runAll.
		PausedExecutorService checks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(checks);
		ActivityController<UpdateActivity> controller = open();
		UpdateActivity activity = controller.get();
		controller.pause().stop().restart().start().resume(); // the check is cancelled on stop, before it ran
		// From here on, tasks run on the default executor again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Runs the held work; the screen must still end on update available.
		checks.runAll();
		awaitTitle(activity, R.string.update_info_update_available);
		controller.pause().stop().restart().start().resume(); // the session is released on stop

		activity.findViewById(R.id.button).performClick();
		// Right after the press the title shows checking, so the press starts a fresh check.
		assertEquals(app.getString(R.string.update_info_checking), text(activity, R.id.info_title));
		awaitTitle(activity, R.string.update_info_update_available);
		activity.findViewById(R.id.button).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(ValidationState.REPLACING, session(activity));
	}

	@Test
	public void alarmNotifiesOfANewerVersionOnly() throws Exception {
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		File served = serve(app.getPackageName(), "2.0", keys, cert);
		// Schedules the alarm with an interval argument of 3600.
		AlarmReceiver.schedule(app, 3600);
		runAlarm();
		// The first notification names the served version and opens UpdateActivity.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Version 2.0 is available", shadowOf(notification).getContentText());
		assertEquals(new Intent(app, UpdateActivity.class).getComponent(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent());

		// Rebuilding into the served folder under the same name swaps the served build for version
		// 1.0.
		apk(served.getParentFile(), app.getPackageName(), "1.0", keys, cert); // replaces the served build
		runAlarm();
		// The second run leaves no notification, so the one posted earlier is removed as well.
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	/** The alarm fires: its broadcast reaches AlarmReceiver, which starts UpdateService. */
	private void runAlarm() throws Exception {
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Sends the intent held by the scheduled alarm's PendingIntent as a broadcast.
		app.sendBroadcast(shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent());
		// Idling the main looper lets AlarmReceiver handle the broadcast and start the service.
		shadowOf(Looper.getMainLooper()).idle();
		// Runs the started service's intent through create and startCommand with start id 1.
		UpdateService service = Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
		// Waits until the service stops itself, which marks the alarm's work as done.
		await(() -> shadowOf(service).isStoppedBySelf());
	}
}
