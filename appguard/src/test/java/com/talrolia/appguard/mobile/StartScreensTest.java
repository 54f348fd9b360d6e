/*
 * Drives the app under Robolectric from its launcher entry. It checks that the terms show until
 * they are accepted and that declining them closes the app. From the menu it reaches info, help,
 * settings, licences and the unknown-sources prompt. Robolectric does not run a started activity
 * by itself, so each test takes the next started intent, builds that activity with StartApp.start
 * and hands its result back to the caller with receiveResult. Screens are read through
 * StartApp.texts after the main looper is idled, so text views, loaded web pages and list rows all
 * count.
 */
package com.talrolia.appguard.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.talrolia.appguard.mobile.apps.CertificateManager;
import com.talrolia.appguard.mobile.provider.AppsProvider;
import com.talrolia.appguard.mobile.storage.AppFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.List;

/**
 * The app starts through IRMApplication on the terms, then shows its menus, help and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Uses the package's own launch intent, the one a launcher tap sends, so the app starts
	 * through its usual entry activity.
	 */
	private Activity launch() throws Exception {
		return StartApp.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private static List<String> texts(Activity activity) {
		// Runs work posted to the main thread first, so loaders and view updates have landed
		// before the view tree is read.
		shadowOf(Looper.getMainLooper()).idle();
		return StartApp.texts(activity.getWindow().getDecorView());
	}

	/** Taps a list row and starts the activity it opens. */
	private static Activity open(Activity from, ListView list, int row) throws Exception {
		// The shadow list fires the item click as a tap would; the activity it opens is then only
		// recorded as a started intent, so it is built by hand.
		shadowOf(list).performItemClick(row);
		return StartApp.start(shadowOf(from).getNextStartedActivity());
	}

	/** Taps a row of the dialog shown. */
	private static void choose(int row) {
		// Idles before the tap so the dialog is shown and its list exists, and again after so the
		// handler for the chosen row has run before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsOnTermsOnceThenMenu() throws Exception {
		// an installed app signed with the certificate the app made for it, i.e. a secured one
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// Makes a self-signed v1 certificate, serial 1 and valid from the epoch until now, to act
		// as the developer's signature on the app.
		X500Name name = new X500Name("CN=Original");
		byte[] original = new JcaX509CertificateConverter().getCertificate(new JcaX509v1CertificateBuilder(name,
				BigInteger.ONE, new Date(0), new Date(), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA1withRSA").build(keys.getPrivate()))).getEncoded();
		PackageInfo secured = new PackageInfo();
		secured.packageName = "org.example.secured";
		// The package is signed with the certificate CertificateManager derives for that original
		// signature, which is what marks it as secured.
		secured.signatures = new Signature[] { new Signature(CertificateManager.getInstance()
				.getCredentials(new Signature(original)).getCertificate().getEncoded()) };
		shadowOf(app.getPackageManager()).installPackage(secured);
		// on a device every package is signed, this one too
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(original) };
		// Running onCreate again makes the application set up its files and scan packages with the
		// secured package already installed.
		app.onCreate(); // as on the next process start, now that it is installed

		assertTrue(AppFiles.keystoreFile.exists());
		// The monitor dex must be a byte-for-byte copy of the raw resource.
		assertArrayEquals(app.getResources().openRawResource(R.raw.monitor).readAllBytes(),
				Files.readAllBytes(AppFiles.monitorDex.toPath()));
		Cursor apps = null;
		// The scan fills the provider in the background, so this polls up to 100 times, 50 ms
		// apart (about 5 seconds), until a row appears.
		for (int i = 0; i < 100 && (apps == null || apps.getCount() == 0); i++, Thread.sleep(50))
			apps = app.getContentResolver().query(AppsProvider.CONTENT_URI,
					new String[] { "package_name", "secured" }, null, null, null);
		assertTrue(apps.moveToFirst());
		assertEquals("org.example.secured", apps.getString(0));
		// The secured column is 1 because the package's signature matches the app's own
		// certificate.
		assertEquals(1, apps.getInt(1));

		Activity main = launch();
		// On a first start the main activity opens the terms at once; that intent is also needed
		// to deliver the result back.
		Intent tosIntent = shadowOf(main).getNextStartedActivity();
		Activity tos = StartApp.start(tosIntent);
		assertTrue(texts(tos).contains("By tapping Accept you agree to these terms."));
		tos.findViewById(R.id.ok_button).performClick();
		assertTrue(tos.isFinishing());
		// Robolectric does not return results between activities, so the terms' result code is
		// handed to the main activity here.
		shadowOf(main).receiveResult(tosIntent, shadowOf(tos).getResultCode(), null);
		assertFalse(main.isFinishing());
		assertTrue(texts(main).containsAll(List.of("Secure an app", "Secured apps", "Settings", "Info")));

		// After acceptance a fresh launch starts nothing else, so the acceptance is remembered
		// across launches.
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void declineClosesApp() throws Exception {
		Activity main = launch();
		Intent tosIntent = shadowOf(main).getNextStartedActivity();
		Activity tos = StartApp.start(tosIntent);
		tos.findViewById(R.id.cancel_button).performClick();
		assertTrue(tos.isFinishing());
		shadowOf(main).receiveResult(tosIntent, shadowOf(tos).getResultCode(), null);
		// A declined terms result makes the main activity finish as well.
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuOpensInfoHelpAndSettings() throws Exception {
		Activity main = launch();
		// Takes the terms intent off the queue so the next started intent is the one the menu
		// opens.
		shadowOf(main).getNextStartedActivity(); // the terms
		ListView menu = (ListView) main.findViewById(R.id.choices);

		// Row 3 of the menu is Info, and later row 2 is Settings.
		Activity info = open(main, menu, 3);
		assertTrue(texts(info).containsAll(List.of("Help", "Terms of use", "Back")));
		Activity help = open(info, (ListView) info.findViewById(R.id.choices), 0);
		// The help page is a web view; StartApp.texts strips tags and splits on newlines, so this
		// line of the help text matches on its own.
		assertTrue(texts(help).contains("Choose how often to check for updates, update now, delete the stored copies of original apps, and"));
		help.findViewById(R.id.ok_button).performClick();
		assertTrue(help.isFinishing());

		// An empty backup file is enough for the delete action to have something to remove.
		AppFiles.apkFile("org.example.secured").createNewFile(); // a stored backup
		Activity settings = open(main, menu, 2);
		assertTrue(texts(settings).containsAll(List.of("Check for updates", "Update now", "Delete backups")));
		ListView prefs = (ListView) settings.findViewById(android.R.id.list);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(prefs).performItemClick(0);
		choose(1); // daily
		// Row 1 of the frequency dialog schedules a repeating alarm of 86400000 ms, that is 24 h ×
		// 60 min × 60 s × 1000 ms.
		assertEquals(86400000L, shadowOf(alarms).peekNextScheduledAlarm().interval);
		shadowOf(prefs).performItemClick(0);
		choose(0); // never
		// Choosing never cancels the alarm, so none is left scheduled.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		shadowOf(prefs).performItemClick(2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.settings_delete_backup_apks_message), shadowOf(ask).getMessage());
		// Tapping Delete backups only asks; the file stays until the positive button is pressed.
		assertTrue(AppFiles.apkFile("org.example.secured").exists());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppFiles.apkFile("org.example.secured").exists());
	}

	@Test
	public void licencesAndUnknownSources() throws Exception {
		Activity licences = StartApp.start(new Intent(app, com.talrolia.appguard.mobile.activity.main.SoftwareLicencesActivity.class));
		assertTrue(texts(licences).contains("Spongy Castle"));
		// Row 3 of the licence list is Spongy Castle, whose dialog text names the Bouncy Castle
		// licence.
		shadowOf((ListView) licences.findViewById(android.R.id.list)).performItemClick(3);
		assertEquals("Spongy Castle", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Bouncy Castle licence"));

		Intent unknownSources = new Intent(app, com.talrolia.appguard.mobile.activity.main.UnknownSourcesActivity.class);
		Activity ok = StartApp.start(unknownSources);
		ok.findViewById(R.id.ok_button).performClick();
		// OK on the unknown-sources prompt opens the system security settings, sets RESULT_OK and
		// finishes; Cancel only sets RESULT_CANCELED and finishes.
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(ok).getNextStartedActivity().getAction());
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
		assertTrue(ok.isFinishing());
		Activity cancel = StartApp.start(unknownSources);
		cancel.findViewById(R.id.cancel_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		assertTrue(cancel.isFinishing());
	}
}
