/*
 * Exercises the per-app management screens on a package that is set up before every test as a
 * secured app asking for internet and two location permissions. ManagementActivity pages between a
 * permission-groups page and a log page. The tests toggle its switches and read the written
 * policies back from the package's XML config, feed log messages through MonitorService as if from
 * another process, swipe between pages, and walk the single-app and batch restore flows. Answers
 * from the system to uninstall, install and store requests are faked: helpers take each started
 * intent, change the shadow package manager to match, and return a result. Background loading is
 * waited for with idle, which runs the main looper several times with short sleeps between.
 */
package com.talrolia.appguard.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.apps.ApplicationManager;
import com.talrolia.appguard.mobile.apps.CertificateManager;
import com.talrolia.appguard.mobile.provider.LogContract;
import com.talrolia.appguard.mobile.service.MonitorService;
import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.monitor.MonitorConfig;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.PolicyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagementActivityTest {
	/**
	 * Package name of the secured app installed before each test; restore and policy files are
	 * looked up under it.
	 */
	static final String PKG = "org.example.victim";
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so each one starts from the same installed, secured package.
	 */
	@Before
	public void installSecuredApp() throws Exception {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		for (String[] p : new String[][] { { Manifest.permission.INTERNET, "NETWORK" },
				{ Manifest.permission.ACCESS_COARSE_LOCATION, "LOCATION" },
				{ Manifest.permission.ACCESS_FINE_LOCATION, "LOCATION" } }) {
			PermissionGroupInfo group = new PermissionGroupInfo();
			PermissionInfo info = new PermissionInfo();
			// Both location permissions share one group, so the three permissions fall into two
			// groups: NETWORK and LOCATION.
			group.name = info.group = "android.permission-group." + p[1];
			group.nonLocalizedLabel = p[1];
			pm.addPermissionGroupInfo(group);
			info.name = p[0];
			// location carries the instant-app flag, as on the platform
			info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS
					| (p[1].equals("LOCATION") ? PermissionInfo.PROTECTION_FLAG_INSTANT : 0);
			// The permission and its group must be registered before the package, or the screen
			// cannot group what the package requests.
			pm.addPermissionInfo(info);
		}
		// The developer's own certificate, which securing replaces with one of AppGuard's.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name dev = new X500Name("CN=Developer");
		// Self-signed v1 certificate, serial 1, valid from the epoch until now, standing for the
		// developer's signature.
		byte[] original = new JcaX509CertificateConverter().getCertificate(new JcaX509v1CertificateBuilder(dev,
				BigInteger.ONE, new Date(0), new Date(), dev, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))).getEncoded();
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = PKG;
		pkg.requestedPermissions = new String[] { Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
		// Signing the package with the certificate CertificateManager derives from the original is
		// what makes it count as secured.
		pkg.signatures = new Signature[] { new Signature(CertificateManager.getInstance()
				.getCredentials(new Signature(original)).getCertificate().getEncoded()) };
		pm.installPackage(pkg);
		// Marking it secured in ApplicationManager as well makes it appear in the managed list and
		// gives it a policy config.
		ApplicationManager.getInstance(app).setSecured(PKG, true);
	}

	@Test
	public void manageAppsListsTheSecuredAppAndOpensItsPermissionGroups() throws Exception {
		ManageAppsActivity apps = Robolectric.buildActivity(ManageAppsActivity.class).setup().get();
		ListView list = (ListView) apps.findViewById(android.R.id.list);
		// The list fills from a background load, so this idles up to 100 rounds of about 100 ms
		// each until the row appears.
		for (int i = 0; i < 100 && list.getCount() == 0; i++)
			idle();
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		ManagementActivity m = Robolectric.buildActivity(ManagementActivity.class,
				shadowOf(apps).getNextStartedActivity()).setup().get();
		ListView groups = (ListView) page(m, 0).getView().findViewById(android.R.id.list);
		idle();
		// One row per permission group in the order the package requests them: INTERNET gives
		// NETWORK, then the two location permissions give LOCATION.
		assertEquals(2, groups.getChildCount());
		assertEquals("NETWORK", text(groups.getChildAt(0), R.id.title));
		assertEquals("LOCATION", text(groups.getChildAt(1), R.id.title));
		// below each group, the permissions the app asks for in it
		assertEquals(View.VISIBLE, groups.getChildAt(1).findViewById(R.id.subtitle).getVisibility());
		// The subtitle joins the group's requested permissions with ", " and shows the first
		// letter in upper case, hence "Android." at the start.
		assertEquals("Android.permission.ACCESS_COARSE_LOCATION, android.permission.ACCESS_FINE_LOCATION",
				text(groups.getChildAt(1), R.id.subtitle));
	}

	@Test
	public void switchesWriteTheirPolicyKeysWhenTheScreenPauses() throws Exception {
		// Row 0 of each group's preference list is the main switch; row 1 of the network group is
		// the host list.
		ActivityController<ManagementActivity> c = open();
		ViewGroup network = prefs(c.get(), 0), location = prefs(c.get(), 1);
		// Tapping the row rather than its checkbox must still write the key; policies reach the
		// XML only on pause, so pause comes before each read.
		network.getChildAt(0).performClick();
		c.pause();
		// After a single tap on the network switch, the stored disabled value is false.
		assertEquals(false, policy("InternetPolicy").get("disabled", Boolean.class));
		c.resume();
		network.getChildAt(0).findViewById(R.id.checkbox).performClick();
		network.getChildAt(1).findViewById(R.id.checkbox).performClick();
		location.getChildAt(0).performClick();
		c.pause();
		// Both policies are read fresh from the package's XML file, so the values must have
		// survived being written and parsed.
		PolicyConfig internet = policy("InternetPolicy"), place = policy("LocationPolicy");
		assertEquals(true, internet.get("disabled", Boolean.class));
		assertEquals(true, internet.get("hostlist_enabled", Boolean.class));
		assertEquals(false, place.get("coarseAllowed", Boolean.class));
		assertEquals(true, place.get("fineAllowed", Boolean.class));
	}

	@Test
	public void messagesLoggedByTheSecuredAppShowFilterAndClear() throws Exception {
		// The service is built directly so its binder can be handed out for the bind request
		// Logger makes.
		MonitorService service = Robolectric.buildService(MonitorService.class).create().get();
		final IBinder monitor = service.onBind(null);
		// A binder without a local interface makes Logger talk through the proxy, as from another process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MonitorService.class),
				new Binder() {
					@Override
					protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
							throws RemoteException {
						// Forwarding through transact keeps the call marshalled through Parcels,
						// as it would be between processes.
						return monitor.transact(code, data, reply, flags);
					}
				});
		// The calling pid is mapped to PKG in the process list, so the service attributes these
		// messages to the secured app.
		ShadowBinder.setCallingPid(4242);
		shadowOf((ActivityManager) service.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
				new ActivityManager.RunningAppProcessInfo(PKG, 4242, new String[] { PKG })));
		ContentValues other = new ContentValues();
		other.put("app", "org.example.other");
		other.put("type", "INFO");
		// An entry from another app goes straight into the log provider; it must not appear on
		// this app's page and must survive the clear below.
		app.getContentResolver().insert(LogContract.CONTENT_URI, other);

		ActivityController<ManagementActivity> c = open();
		((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(1);
		// Logger binds to the service asynchronously, so the main looper is idled before the first
		// message is sent.
		Logger.create(app);
		idle();
		Logger.info("Monitor", "started");
		// The short sleeps keep the timestamps of successive messages apart.
		Thread.sleep(5);
		Logger.warn("Camera", "opened");
		Thread.sleep(5);
		Logger.allow("Internet", "http://example.org/feed");
		ListView log = (ListView) page(c.get(), 1).getView().findViewById(android.R.id.list);
		for (int i = 0; i < 100 && log.getCount() < 2; i++)
			idle();
		// Only two of the three messages show with the default levels: the info and the warning,
		// not the allowed Internet entry.
		assertEquals(2, log.getChildCount());
		assertEquals("Monitor", text(log.getChildAt(0), R.id.tag));
		assertEquals("opened", text(log.getChildAt(1), R.id.message));
		assertEquals(R.drawable.icon_warn, shadowOf(((ImageView) log.getChildAt(1)
				.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		// DateFormat.getInstance uses short date and time styles, which drop seconds, so the shown
		// time is accepted within two minutes of now.
		assertTrue(System.currentTimeMillis() - DateFormat.getInstance().parse(text(log.getChildAt(1), R.id.date))
				.getTime() < 120000);

		shadowOf(c.get()).clickMenuItem(R.id.menu_log_level);
		idle();
		AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
		// Toggling rows 0 and 4 of the level dialog changes which levels show: afterwards the
		// allowed Internet entry is the second row.
		shadowOf(levels).clickOnItem(0);
		shadowOf(levels).clickOnItem(4);
		levels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, log.getChildCount());
		assertEquals("Internet", text(log.getChildAt(1), R.id.tag));
		// The chosen levels are stored as one comma-separated flag per row of the dialog.
		assertEquals("0,1,1,0,1,0", PreferenceManager.getDefaultSharedPreferences(app).getString("log_levels", null));

		shadowOf(c.get()).clickMenuItem(R.id.menu_clear_log);
		AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(clear.isShowing());
		clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Clearing removes only this app's entries: the list is empty and shows its empty view,
		// while the other app's row is still in the provider.
		assertEquals(0, log.getCount());
		assertEquals(View.VISIBLE, page(c.get(), 1).getView().findViewById(android.R.id.empty).getVisibility());
		assertEquals(1, app.getContentResolver().query(LogContract.CONTENT_URI, null, null, null, null).getCount());

		ViewGroup hosts = prefs(c.get(), 0);
		// The host list row needs its checkbox on before a tap on the row opens the list of hosts
		// to choose from.
		hosts.getChildAt(1).findViewById(R.id.checkbox).performClick();
		hosts.getChildAt(1).performClick();
		idle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the host of the URL logged as allowed; the policy stores it as "example.org".
		shadowOf(list).clickOnItem(0);
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		c.pause();
		assertEquals(Arrays.asList("example.org"), policy("InternetPolicy").get("hosts", List.class));
		// Logger is set up through static calls, so it is destroyed here to keep later tests from
		// reusing its connection.
		Logger.destroy();
	}

	@Test
	public void swipeAndIndicatorArrowsMoveBetweenThePages() throws Exception {
		ManagementActivity m = open().get();
		ViewPager pager = (ViewPager) m.findViewById(R.id.pager);
		ViewGroup indicator = (ViewGroup) m.findViewById(R.id.indicator);
		// Six touch events 20 ms apart drag from 3/4 of the pager's width to 1/8 in steps of 1/8
		// (down at 3/4, moves at 5/8, 4/8, 3/8, 2/8, up at 1/8), a leftward swipe of 5/8 of the
		// width that moves to page 1.
		for (int i = 0, x = pager.getWidth() * 3 / 4; i < 6; i++, x -= pager.getWidth() / 8)
			pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, 100, 0));
		idle();
		assertEquals(1, pager.getCurrentItem());
		// The indicator's middle child names the current page; the children on either side move
		// back and forward.
		assertEquals("Log", ((TextView) indicator.getChildAt(1)).getText().toString());
		indicator.getChildAt(0).performClick();
		idle();
		assertEquals(0, pager.getCurrentItem());
		indicator.getChildAt(2).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void restoreReinstallsTheBackupAndClosesTheManagementScreen() throws Exception {
		// An existing backup file makes restore go through uninstall and then install of that file
		// instead of the store.
		AppFiles.apkFile(PKG).createNewFile();
		ManagementActivity m = open().get();
		shadowOf(m).clickMenuItem(R.id.menu_restore_app);
		Intent restoreIntent = shadowOf(m).getNextStartedActivity();
		RestoreAppActivity r = Robolectric.buildActivity(RestoreAppActivity.class, restoreIntent).setup().get();
		r.findViewById(R.id.ok_button).performClick();
		// Restore first asks the system to uninstall the package; answering with the package
		// removed lets it go on to install the backup.
		assertEquals(Intent.ACTION_DELETE, uninstall(r, true).getAction());
		Intent install = shadowOf(r).getNextStartedActivity();
		assertEquals(Uri.fromFile(AppFiles.apkFile(PKG)), install.getData());
		// Cancelling the installer leaves the package missing, so the screen reports it not
		// installed and OK retries the install.
		shadowOf(r).receiveResult(install, Activity.RESULT_CANCELED, null); // the installer was left
		assertEquals(app.getString(R.string.restore_msg_not_installed), text(r.getWindow().getDecorView(), R.id.msg_text));
		r.findViewById(R.id.ok_button).performClick(); // retry
		reinstall(r);
		assertEquals(app.getString(R.string.restore_msg_success), text(r.getWindow().getDecorView(), R.id.msg_text));
		// After a successful restore the backup file is deleted.
		assertFalse(AppFiles.apkFile(PKG).exists());
		ActivityManager am = (ActivityManager) app.getSystemService(ActivityManager.class);
		assertTrue(ApplicationManager.getInstance(app).getApplications(am, 4).isEmpty());
		assertEquals(PKG, ((PackageInfo) ApplicationManager.getInstance(app).getApplications(am, 8).get(0)).packageName);

		r.findViewById(R.id.ok_button).performClick();
		assertTrue(r.isFinishing());
		// The restore screen's result, passed back by hand, makes the management screen finish
		// too.
		shadowOf(m).receiveResult(restoreIntent, shadowOf(r).getResultCode(), null);
		assertTrue(m.isFinishing());
	}

	@Test
	public void restoreWithoutBackupAsksThenOpensTheStoreAndRetriesAFailedUninstall() throws Exception {
		RestoreAppActivity r = Robolectric.buildActivity(RestoreAppActivity.class, new Intent(app, RestoreAppActivity.class)
				.putExtra("com.talrolia.appguard.mobile.activity.main.RestoreAppActivity.packageName", PKG)).setup().get();
		r.findViewById(R.id.ok_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Without a backup file, restore first asks whether to go on and install from the store.
		assertEquals(app.getString(R.string.restore_nonexisting_backup_message), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The first uninstall is answered without removing the package, which the screen reports
		// as not uninstalled; OK then retries.
		uninstall(r, false);
		assertEquals(app.getString(R.string.restore_msg_not_uninstalled), text(r.getWindow().getDecorView(), R.id.msg_text));
		r.findViewById(R.id.ok_button).performClick();
		uninstall(r, true);
		// Once the package is gone and no backup exists, the store's details page is opened for
		// the package.
		assertEquals("market://details?id=" + PKG, shadowOf(r).getNextStartedActivity().getDataString());
	}

	@Test
	public void batchRestoreWalksEachAppThroughUninstallAndInstall() throws Exception {
		// Fifteen apps make the list longer than the screen, so rows get reused as it scrolls.
		String[] names = new String[15];
		names[0] = PKG;
		for (int i = 1; i < names.length; i++) {
			PackageInfo other = new PackageInfo();
			other.packageName = names[i] = "org.example.app" + i;
			shadowOf(app.getPackageManager()).installPackage(other);
		}
		RestoreAppsActivity r = Robolectric.buildActivity(RestoreAppsActivity.class, new Intent(app, RestoreAppsActivity.class)
				.putExtra("com.talrolia.appguard.mobile.activity.main.RestoreAppsActivity.packageNames", names)).setup().get();
		ListView list = r.getListView();
		assertTrue(list.getChildCount() < names.length);
		// The expected states join the subtitle with the id of the icon shown, in the form state
		// returns.
		String success = app.getString(R.string.restore_msg_success) + " " + R.drawable.icon_ok;
		String notUninstalled = app.getString(R.string.restore_msg_not_uninstalled) + " " + R.drawable.icon_error;
		String notInstalled = app.getString(R.string.restore_msg_not_installed) + " " + R.drawable.icon_error;
		for (int i = 0; i < names.length; i++) {
			r.findViewById(R.id.ok_button).performClick();
			assertEquals(app.getString(R.string.restore_step_uninstall), state(list, i));
			assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.stateProgress).getVisibility());
			// App 1's uninstall is refused and app 2's install is cancelled; every other app goes
			// through both steps.
			uninstall(r, i != 1); // the 2nd app's uninstall is refused, the 3rd app's install
			if (i == 1) {
				assertEquals(notUninstalled, state(list, i));
				continue;
			}
			assertEquals(app.getString(R.string.restore_step_install), state(list, i));
			if (i == 2) {
				shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
				assertEquals(notInstalled, state(list, i));
				continue;
			}
			reinstall(r);
			assertEquals(success, state(list, i));
			// A row scrolled in for an app not yet started shows none of the state of the row it reuses.
			if (list.getLastVisiblePosition() > i)
				assertEquals("", state(list, list.getLastVisiblePosition()));
		}
		// Each failure stays on its own row while the batch goes on with the next app.
		assertEquals(success, state(list, 0));
		assertEquals(notUninstalled, state(list, 1));
		assertEquals(notInstalled, state(list, 2));
		r.findViewById(R.id.ok_button).performClick();
		// When all apps are done, Cancel is hidden and OK closes the screen.
		assertEquals(View.GONE, r.findViewById(R.id.cancel_button).getVisibility());
		r.findViewById(R.id.ok_button).performClick();
		assertTrue(r.isFinishing());
	}

	/** Scrolls the list to the given row, laid out, and returns its view. */
	private static View row(ListView list, int position) {
		// Selecting the row scrolls it into view; idling for 100 ms lets the list lay it out
		// before its child is looked up.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Children are indexed from the first visible row, so the position is shifted by
		// getFirstVisiblePosition.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The subtitle of a restore row, and the state icon it shows, if any. */
	private static String state(ListView list, int position) {
		View row = row(list, position);
		ImageView icon = (ImageView) row.findViewById(R.id.stateIcon);
		// For example a succeeded row gives the success text, a space and the resource id of
		// icon_ok; a row without a visible icon gives its subtitle alone.
		return text(row, R.id.app_subtitle) + (icon.getVisibility() == View.VISIBLE
				? " " + shadowOf(icon.getDrawable()).getCreatedFromResId() : "");
	}

	/**
	 * Package removed by the last uninstall, which reinstall puts back.
	 */
	private String removed;

	/** Answers the uninstall request the activity made, the package gone or not, and waits for the next step. */
	private Intent uninstall(Activity a, boolean gone) throws Exception {
		Intent request = shadowOf(a).getNextStartedActivity();
		if (gone)
			shadowOf(app.getPackageManager()).removePackage(removed = request.getData().getSchemeSpecificPart());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
		// Idles for a second so the activity has checked the package and moved to its next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return request;
	}

	/** Answers the install request the activity made, with its package installed. */
	private void reinstall(Activity a) throws Exception {
		Intent request = shadowOf(a).getNextStartedActivity();
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = removed;
		// Installing a package of the removed name before returning RESULT_OK lets the activity
		// find it installed again.
		shadowOf(app.getPackageManager()).installPackage(pkg);
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
		idle();
	}

	private ActivityController<ManagementActivity> open() throws Exception {
		Intent intent = new Intent(app, ManagementActivity.class)
				.putExtra("com.talrolia.appguard.mobile.activity.main.ManagementActivity.packageName", PKG);
		// setup runs the activity through create, start and resume; idle then lets its pages load
		// their data.
		ActivityController<ManagementActivity> c = Robolectric.buildActivity(ManagementActivity.class, intent).setup();
		idle();
		return c;
	}

	private static Fragment page(ManagementActivity m, int i) {
		// The pager's adapter tags each page's fragment as android:switcher:<pager id>:<position>,
		// which finds page 0 (permission groups) and page 1 (log).
		return m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	private static ViewGroup prefs(ManagementActivity m, int group) {
		ListView groups = (ListView) page(m, 0).getView().findViewById(android.R.id.list);
		// Each group row holds its own preferences view with the switches for that group.
		return (ViewGroup) groups.getChildAt(group).findViewById(R.id.preferences);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static PolicyConfig policy(String id) throws Exception {
		MonitorConfig config = new MonitorConfig();
		// Reads the XML config written for the package, so a test sees only values that have been
		// saved on pause.
		config.read(AppFiles.xmlFile(PKG));
		return config.getPolicyConfig(id);
	}

	private static void idle() throws InterruptedException {
		// Four rounds of running the main looper, 25 ms apart, give background threads time to
		// post results and the main thread time to apply them.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}
}
