/*
 * Reads an APK archive's package name, application class and activity names into the inherited
 * AppComponents fields, and keeps its first signature. When the package manager's archive info has
 * no signatures, readSignatures opens the archive as a JAR and reads the first entry outside
 * META-INF to the end, so that the JAR verifier attaches its certificates. Those certificates are
 * then turned into Signature objects. Receivers and services are always left as empty lists.
 */
package com.talrolia.appguard.mobile.storage;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.talrolia.appguard.components.AppComponents;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkInfo extends AppComponents {
	private Signature signature;

	public ApkInfo(PackageManager pm, File file) {
		PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 
				PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES |
				PackageManager.GET_META_DATA);

		// Archive info can come back without signatures, so they are read directly from the JAR
		// instead.
		if (packageInfo.signatures == null) {
			packageInfo.signatures = readSignatures(file);
        }
		
		readPackageInfo(packageInfo);
	}
	
	private void readPackageInfo(PackageInfo packageInfo) {
		packageName = packageInfo.packageName;
		applicationClass = packageInfo.applicationInfo.className;
		
		// A name starting with a dot is relative to the package: ".App" in package "a.b" becomes
		// "a.b.App". Activity names get the same treatment below.
		if (applicationClass != null && applicationClass.startsWith(".")) {
			applicationClass = packageInfo.packageName + applicationClass;
		}
		
		activities = new LinkedList<String>();
		if (packageInfo.activities != null) {
			for (ActivityInfo activity : packageInfo.activities) {
				String actName = activity.name;
				if (actName.startsWith(".")) {
					actName = packageInfo.packageName + actName;
				}
				activities.add(actName);
			}
		}
		
		receivers = new LinkedList<String>();
		services = new LinkedList<String>();
		
		// receivers and services are left empty
		signature = packageInfo.signatures[0];
	}

	public Signature getSignature() {
		return signature;
	}

	/**
	 * Reads the signatures from the APK.
	 * 
	 * @param apkFile
	 *            the APK
	 * @return the signatures of the first entry outside META-INF, or null
	 */
	public Signature[] readSignatures(File apkFile) {
		try {
			JarFile jarFile = new JarFile(apkFile);
			byte[] readBuffer = new byte[8192];
			Certificate[] certs = null;

			Enumeration<JarEntry> entries;
			JarEntry nextEntry;

			entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				nextEntry = entries.nextElement();
				// Directories and files under META-INF, where the signature files themselves live,
				// are skipped.
				if (nextEntry.isDirectory() || nextEntry.getName().startsWith("META-INF/")) {
					continue;
				}

				certs = readCertificates(jarFile, nextEntry, readBuffer);
				// Only the first signed content entry is read, and its certificates stand for the
				// whole APK.
				break;
			}
			jarFile.close();

			// If that entry has no certificates, or there was no such entry, the result is null.
			if (certs == null || certs.length <= 0) {
				return null;
			}

			Signature[] signatures = new Signature[certs.length];

			for (int i = 0; i < signatures.length; i++) {
				// Each certificate's encoded bytes become one Signature, in the same order as the
				// certificates.
				signatures[i] = new Signature(certs[i].getEncoded());
			}
			return signatures;
		} catch (IOException e) {
			return null;
		} catch (CertificateEncodingException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Certificate[] readCertificates(JarFile jarFile, JarEntry entry, byte[] readBuffer) {
		Certificate[] certs = null;
		try {
			InputStream is = new BufferedInputStream(jarFile.getInputStream(entry));
			// JarEntry.getCertificates only reports certificates after the entry's data has been
			// read to the end, so the bytes are read and thrown away.
			while (is.read(readBuffer, 0, readBuffer.length) != -1) {
				// no-op to read
			}
			is.close();
			if (entry != null) {
				certs = entry.getCertificates();
			}
		} catch (IOException e) {
		} catch (RuntimeException e) {
		}
		// Returns null when reading fails with an IOException or RuntimeException, or when the
		// entry is unsigned.
		return certs;
	}
}
