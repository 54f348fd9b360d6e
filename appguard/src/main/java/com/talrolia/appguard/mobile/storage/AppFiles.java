/*
 * Holds the app's file locations in static state that init sets up with a context; every other
 * method uses that context, so init has to run first. init copies the raw monitor resource to
 * monitor.dex in a private directory and makes sure an empty keystore.bks exists. The monitor APK,
 * APK and XML files for each package are named after the package and kept in the files directory,
 * and each has a matching opener. The class also finds an installed package's APK on disk and
 * picks the newest matching APK from an external updates folder.
 */
package com.talrolia.appguard.mobile.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.apps.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class AppFiles {
	public static File monitorDex;
	
	public static File keystoreFile;
	
	private static Context context;
	
	public static void init(Context ctx) {
		context = ctx;
		// getDir creates the private directory if it does not exist yet.
		File dexDir = ctx.getDir("res", Context.MODE_PRIVATE);

		try {
			monitorDex = new File(dexDir, "monitor.dex");

			keystoreFile = new File(ctx.getFilesDir(),
					"keystore.bks");
			
			// monitor.dex is rewritten from the raw resource on every init, not only when it is
			// missing.
			StreamUtils.copyStream(ctx.getResources().openRawResource(R.raw.monitor),
					new FileOutputStream(monitorDex));
			
			// openFileOutput would truncate the file, so the empty keystore is created only when
			// it is absent, and an existing keystore keeps its contents.
			if (!keystoreFile.exists()) {
				ctx.openFileOutput("keystore.bks", Context.MODE_PRIVATE).close();
			}
			
		} catch (Exception e) {
			// Any failure propagates to the caller as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
	
	public static File monitorApkFile(String packageName) {
		String fileName = packageName + "-monitor" + ".apk";
		return new File(context.getFilesDir(), fileName);
	}
	
	@SuppressLint("WorldReadableFiles")
	public static FileOutputStream openMonitorOutput(String packageName) throws FileNotFoundException {
		// The file is opened by its bare name, because openFileOutput rejects path separators; it
		// ends up at the path monitorApkFile returns.
		return context.openFileOutput(monitorApkFile(packageName).getName(), 
				Context.MODE_WORLD_READABLE);
	}
	
	public static File apkFile(String packageName) {
		String fileName = packageName + ".apk";
		return new File(context.getFilesDir(), fileName);
	}
	
	@SuppressLint("WorldReadableFiles")
	public static FileOutputStream openApkOutput(String packageName) throws FileNotFoundException {
		return context.openFileOutput(apkFile(packageName).getName(), 
				Context.MODE_WORLD_READABLE);
	}
	
	public static File xmlFile(String packageName) {
		String fileName = packageName + ".xml";
		return new File(context.getFilesDir(), fileName);
	}
	
	@SuppressLint("WorldReadableFiles")
	public static FileOutputStream openXmlOutput(String packageName) throws FileNotFoundException {
		return context.openFileOutput(xmlFile(packageName).getName(), 
				Context.MODE_WORLD_READABLE);
	}
	
	/**
	 * Checks the install locations in order: app directory with suffix -1, then -2, then the asec
	 * paths for -1 and -2. It returns the first path that exists, or null.
	 */
	public static File findSystemApk(String packageName) {
		File result = new File(Environment.getDataDirectory() +
			"/app/" + packageName + "-1.apk");
		
		if (!result.exists()) {
			result = new File(Environment.getDataDirectory() +
					"/app/" + packageName + "-2.apk");
		}
		
		if (result.exists()) {
			return result;
		} else {
			result = new File("/mnt/asec/" + packageName + "-1/pkg.apk");
			if (result.exists()) {
				return result;
			}

			result = new File("/mnt/asec/" + packageName + "-2/pkg.apk");
			if (result.exists()) {
				return result;
			}
			return null;
		}
	}
	
	public static File updatesDir() {
		File dir = Environment.getExternalStorageDirectory(); 
		if (dir != null) {
			dir = new File(dir.getAbsolutePath() + File.separator + "AppGuard" +
					File.separator + "updates" + File.separator);
			if (dir.exists()) {
				return dir;
			} else if (dir.mkdirs()) { 
				// The media scanner makes the new folder seen; only the system may send MEDIA_MOUNTED.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				return dir;
			} else {
				Log.w("ResourceInfo", "Unable to create external update directory: " + dir);
			}
		} else {
			Log.w("ResourceInfo", "Unable to access external directory.");
		}
		return null;
	}
	
	public static File findNewerUpdate(PackageInfo packageInfo) {
		File updatesDir = updatesDir();
		if (updatesDir != null) {
			File[] files = updatesDir.listFiles(new ApkFilter());
			File update = null;
			// The search starts from the installed versionCode, so only strictly newer archives
			// count. For example, with version 5 installed and files at versions 4, 6 and 7, the
			// version-7 file is chosen.
			int bestVersion = packageInfo.versionCode;
			PackageManager pm = context.getPackageManager();
			for (File file : files) {
				// An archive that cannot be parsed gives null info and is skipped, and so is an
				// archive of another package.
				PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
				if (info != null && packageInfo.packageName.equals(info.packageName) &&
						info.versionCode > bestVersion) {
					update = file;
					bestVersion = info.versionCode;
				}
			}
			// null when no matching archive is newer than the installed version.
			return update;
		} else {
			return null;
		}
	}
}
