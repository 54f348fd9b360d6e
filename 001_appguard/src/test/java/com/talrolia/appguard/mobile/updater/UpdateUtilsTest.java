package com.talrolia.appguard.mobile.updater;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdateUtilsTest {

	private static UpdateUtils.UpdateInfo release(String version) {
		return new UpdateUtils.UpdateInfo(version, 0, null);
	}

	@Test
	public void newerComparesDotSeparatedPartsAsNumbers() {
		assertTrue(release("1.10").isNewerThan("1.9"));
		assertFalse(release("1.9").isNewerThan("1.10"));
		assertTrue(release("1.0.1").isNewerThan("1.0"));
		assertFalse(release("1.0").isNewerThan("1.0.0"));
	}
}
