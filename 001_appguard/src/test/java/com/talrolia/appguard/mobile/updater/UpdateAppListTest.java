package com.talrolia.appguard.mobile.updater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.apps.ApplicationManager;
import com.talrolia.appguard.mobile.apps.CertificateManager;
import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.monitor.MonitorConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;

/**
 * UpdateActivity's second tab: secured apps whose monitor is too old or which have a newer APK in
 * the updates folder.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppListTest {
	static final String OLD_MONITOR = "org.example.oldmonitor", NEWER_APK = "org.example.newerapk";
	final Application app = RuntimeEnvironment.getApplication();
	KeyPair keys;
	X509Certificate developer;
	Signature secured; // the certificate the app made for the developer's, as in a secured app

	@Before
	public void installSecuredApps() throws Exception {
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		developer = UpdaterTest.selfSigned(keys);
		secured = new Signature(CertificateManager.getInstance().getCredentials(new Signature(developer.getEncoded()))
				.getCertificate().getEncoded());
		for (String pkg : new String[] { OLD_MONITOR, NEWER_APK }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.versionCode = 1;
			info.signatures = new Signature[] { secured };
			shadowOf(app.getPackageManager()).installPackage(info);
			ApplicationManager.getInstance(app).setSecured(pkg, true);
			OutputStream config = AppFiles.openXmlOutput(pkg);
			MonitorConfig.init(app.getResources().openRawResource(R.raw.config_default), config,
					pkg.equals(OLD_MONITOR) ? 4 : 5);
			config.close();
		}
		UpdaterTest.apk(AppFiles.updatesDir(), NEWER_APK, "2.0", keys, developer, "--version-code", "2");
	}

	private ListView open() throws Exception {
		Activity activity = Robolectric.buildActivity(UpdateActivity.class, new Intent(app, UpdateActivity.class))
				.setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		UpdaterTest.await(() -> list.getCount() > 0);
		return list;
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void listsSecuredAppsUnderTheirSections() throws Exception {
		ListView list = open();
		assertEquals(4, list.getCount());
		assertEquals("AppGuard Security Updates", row(list, 0, R.id.title));
		assertEquals(OLD_MONITOR, row(list, 1, R.id.app_title));
		assertEquals("Application Updates", row(list, 2, R.id.title));
		assertEquals(NEWER_APK, row(list, 3, R.id.app_title));
	}
}
