/*
 * Checks the second tab of the update screen, whose list shows secured apps that need a monitor
 * update or have a newer APK. The setup installs two packages signed with a certificate derived
 * from a fresh developer key, marks both secured, writes each a default config at monitor version
 * 4 or 5, and puts a version-2 build of one into the updates folder. One test reads the list's
 * rows. The other starts both sessions, cancels the queued one and checks the rewritten APK handed
 * to the installer. It then reports the install as done and expects the config raised to version
 * 5.
 */
package com.talrolia.appguard.mobile.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.android.apksig.ApkVerifier;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.apps.ApplicationManager;
import com.talrolia.appguard.mobile.apps.CertificateManager;
import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.mobile.update.UpdateSession;
import com.talrolia.appguard.mobile.update.ValidationState;
import com.talrolia.appguard.monitor.MonitorConfig;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;
import org.jf.dexlib2.writer.io.FileDataStore;
import org.jf.dexlib2.writer.pool.DexPool;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * UpdateActivity's second tab: secured apps whose monitor is too old or which have a newer APK in
 * the updates folder.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppListTest {
	/**
	 * Package names of the two installed apps: the first gets the older monitor version, the
	 * second the newer APK.
	 */
	static final String OLD_MONITOR = "org.example.oldmonitor", NEWER_APK = "org.example.newerapk";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	final Application app = RuntimeEnvironment.getApplication();
	Activity activity;
	KeyPair keys;
	X509Certificate developer;
	Signature secured; // the certificate the app made for the developer's, as in a secured app

	@Before
	public void installSecuredApps() throws Exception {
		// A new key pair for each test; both the developer certificate and the secured-app
		// certificate derive from it.
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		developer = UpdaterTest.selfSigned(keys);
		// CertificateManager maps the developer's signature to credentials, and their certificate
		// becomes the signature the installed packages carry.
		secured = new Signature(CertificateManager.getInstance().getCredentials(new Signature(developer.getEncoded()))
				.getCertificate().getEncoded());
		for (String pkg : new String[] { OLD_MONITOR, NEWER_APK }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			// Both start at version code 1, below the code 2 of the build placed in the updates
			// folder after the loop.
			info.versionCode = 1;
			info.signatures = new Signature[] { secured };
			shadowOf(app.getPackageManager()).installPackage(info);
			ApplicationManager.getInstance(app).setSecured(pkg, true);
			OutputStream config = AppFiles.openXmlOutput(pkg);
			// Version 4 marks the monitor as old; the session test expects 5 once the update
			// finishes, so the other app is already current.
			MonitorConfig.init(app.getResources().openRawResource(R.raw.config_default), config,
					pkg.equals(OLD_MONITOR) ? 4 : 5);
			config.close();
		}
		// Version name 2.0 and version code 2, signed with the developer key rather than the
		// secured certificate.
		UpdaterTest.apk(AppFiles.updatesDir(), NEWER_APK, "2.0", keys, developer, "--version-code", "2");
	}

	/**
	 * Starts the screen, then polls through await until the list has rows, so callers read a
	 * filled list.
	 */
	private ListView open() throws Exception {
		activity = Robolectric.buildActivity(UpdateActivity.class, new Intent(app, UpdateActivity.class))
				.setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		UpdaterTest.await(() -> list.getCount() > 0);
		return list;
	}

	/**
	 * Renders the row at that position without a recycled view and returns the text of its child
	 * with the given id.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsSecuredAppsUnderTheirSections() throws Exception {
		ListView list = open();
		// Two section headers with one app under each: header, old monitor, header, newer APK.
		assertEquals(4, list.getCount());
		assertEquals("AppGuard Security Updates", row(list, 0, R.id.title));
		assertEquals(OLD_MONITOR, row(list, 1, R.id.app_title));
		assertEquals("Application Updates", row(list, 2, R.id.title));
		assertEquals(NEWER_APK, row(list, 3, R.id.app_title));
	}

	@Test
	public void securitySessionRewritesReinstallsAndUpdatesTheConfig() throws Exception {
		// Writes a dex with one public class (access flag 1) into a temporary folder; the folder
		// path goes to aapt as an extra argument so that classes.dex is packaged into the APK the
		// session rewrites.
		File dex = folder.newFolder();
		DexPool.writeTo(new FileDataStore(new File(dex, "classes.dex")), new ImmutableDexFile(Opcodes.getDefault(),
				List.of(new ImmutableClassDef("Lorg/example/Main;", 1, "Ljava/lang/Object;", null, null, null, null, null))));
		File original = UpdaterTest.apk(app.getFilesDir(), OLD_MONITOR, "1.0", keys, developer, dex.getPath());
		// The file's parse is registered under its own path, so the platform reports its real
		// signer.
		UpdaterTest.parsedAs(original, original);
		ListView list = open();
		// Rows 1 and 3 hold the sessions; the header rows sit at 0 and 2.
		UpdateSession session = (UpdateSession) list.getItemAtPosition(1), queued = (UpdateSession) list.getItemAtPosition(3);
		shadowOf(list).performItemClick(1);
		// The first click on row 3 queues its session behind the running one.
		shadowOf(list).performItemClick(3);
		shadowOf(list).performItemClick(3); // cancels the session waiting behind the running one
		assertEquals(ValidationState.CANCELLED, queued.getState());

		UpdaterTest.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
		File monitored = AppFiles.monitorApkFile(OLD_MONITOR);
		// The installer is given the rewritten monitor APK, not the original build.
		assertEquals(Uri.fromFile(monitored), install.getData());
		ApkVerifier.Result verified = new ApkVerifier.Builder(monitored).build().verify();
		assertTrue(verified.isVerified());
		// The rewritten APK's first signer is the secured certificate, not the developer's.
		assertArrayEquals(secured.toByteArray(), verified.getSignerCertificates().get(0).getEncoded());

		// Changes the installed package's last update time before the OK result arrives, so the
		// package record differs from its state before the install.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(OLD_MONITOR).lastUpdateTime++;
		shadowOf(activity).receiveResult(install, Activity.RESULT_OK, null);
		UpdaterTest.await(() -> session.getState() == ValidationState.FINISHED);
		assertEquals(ValidationState.FINISHED, session.getState());
		MonitorConfig config = new MonitorConfig();
		config.read(AppFiles.xmlFile(OLD_MONITOR));
		// Finishing the session raised the stored monitor version from 4 to 5.
		assertEquals(5, config.getMonitorVersion());
	}
}
