/*
 * Rewrites an app's APK so that it carries injected monitor hooks, and builds intents to install,
 * uninstall or open an app's market page. inlinePackage finds the system APK and opens the monitor
 * output, then passes both to inlineFile. inlineFile keeps a local copy of the APK and creates a
 * default XML config for the package if none exists. It then registers every policy from
 * PolicyFactory with a MonitorInjector and writes the hooked APK to the given stream. All per-app
 * files are keyed by the package name read from the APK itself.
 */
package com.talrolia.appguard.mobile.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.talrolia.appguard.CancellableTask;
import com.talrolia.appguard.MonitorInjector;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.storage.ApkInfo;
import com.talrolia.appguard.mobile.storage.AppFiles;
import com.talrolia.appguard.monitor.MonitorConfig;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.PolicyFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;

public class AppInliner {

    /**
     * Returns false when no system APK exists for the package, when the rewrite fails or when an
     * exception escapes.
     */
    public static boolean inlinePackage(Context context, String packageName, CancellableTask task) {
        try {
            File origFile = AppFiles.findSystemApk(packageName);
            // A null result means no system APK exists, so control falls through to return false.
            if (origFile != null) {
                OutputStream os = AppFiles.openMonitorOutput(packageName);
                // inlineFile closes this stream itself once the rewrite succeeds.
                return inlineFile(context, origFile, os, task);
            }
        } catch (Exception e) {
            Log.e("AppGuard", "Exception while inlining " + packageName, e);
        }
        return false;
    }

    public static boolean inlineFile(Context context, File origFile, OutputStream outputStream, CancellableTask task) {
        PackageManager pm = context.getPackageManager();
        // The package name read here keys every per-app file below, so it comes from the APK and
        // not from any caller argument.
        ApkInfo pkgInfo = new ApkInfo(pm, origFile);

        String packageName = pkgInfo.getPackageName();
        try {
            File localApkFile = AppFiles.apkFile(packageName);
            // Skips the copy when the source already is the local copy, which would otherwise be
            // deleted before it is read; otherwise any stale copy is replaced.
            if (!origFile.equals(localApkFile)) {
                localApkFile.delete();
                OutputStream os = AppFiles.openApkOutput(packageName);
                StreamUtils.copyStream(new FileInputStream(origFile), os);
                os.close();
            }

            // The default config is written only once, so an existing XML file, with any changes
            // made to it, survives later rewrites.
            if (!AppFiles.xmlFile(packageName).exists()) {
                OutputStream os = AppFiles.openXmlOutput(packageName);
                MonitorConfig.init(context.getResources().openRawResource(R.raw.config_default), os, 5);
                os.close();
            }
            File localXmlFile = AppFiles.xmlFile(packageName);

            // The injector reads the original file, not the local copy made above.
            MonitorInjector injector = new MonitorInjector(origFile, pkgInfo, AppFiles.monitorDex);
            injector.setConfigPath(localXmlFile.getAbsolutePath());
            // The raw list from getPolicies needs this unchecked cast.
            for (Policy policy : (List<Policy>) PolicyFactory.getPolicies()) {
                injector.registerPolicy(policy);
            }

            // Credentials are chosen by the original APK's signature, and their key and
            // certificate are handed to the injector for the output.
            Credentials creds = CertificateManager.getInstance().getCredentials(pkgInfo.getSignature());
            injector.inlineHooks(task, outputStream, creds.getPrivateKey(), creds.getCertificate());
            outputStream.close();

            return true;
        }
        catch (InterruptedException e) {
            Log.d("AppGuard", "Inline process interrupted: " + packageName);
        }
        catch (Exception e) {
            Log.e("AppGuard", "Exception while inlining " + packageName, e);
        }
        return false;
    }

    public static Intent installIntent(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Passes a file URI together with the APK MIME type, so the system package installer
        // handles the intent.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        return intent;
    }

    public static Intent uninstallIntent(String packageName) {
        Uri uri = Uri.fromParts("package", packageName, null);
        return new Intent(Intent.ACTION_DELETE, uri);
    }

    public static Intent marketIntent(String packageName) {
        // The market scheme opens the store's details page for the package.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
