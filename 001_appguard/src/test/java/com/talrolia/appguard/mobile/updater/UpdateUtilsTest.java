package com.talrolia.appguard.mobile.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talrolia.appguard.stubs.update.UpdateServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ownBuildServedIsFetchedAndUpToDate() throws Exception {
		File apk = new File(folder.getRoot(), "appguard.apk");
		Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
		Matcher installed = Pattern.compile("android:versionName=\"([^\"]*)\"")
				.matcher(new String(Files.readAllBytes(new File("AndroidManifest.xml").toPath()), "UTF-8"));
		assertTrue(installed.find());

		HttpServer server = UpdateServer.start(0, folder.getRoot());
		System.setProperty("appguard.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			UpdateUtils.UpdateInfo info = UpdateUtils.fetchUpdateInfo();
			assertEquals(installed.group(1), info.version);
			assertFalse(info.isNewerThan(installed.group(1)));
			assertTrue(new UpdateUtils.UpdateInfo("1.10", 0, null).isNewerThan("1.9"));
			assertEquals(apk.length(), info.size);
			assertArrayEquals(Files.readAllBytes(apk.toPath()), new URL(info.url).openStream().readAllBytes());
		} finally {
			server.stop(0);
		}
		assertNull(UpdateUtils.fetchUpdateInfo());
		System.clearProperty("appguard.update.url");
	}
}
