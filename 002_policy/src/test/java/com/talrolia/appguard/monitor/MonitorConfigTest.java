package com.talrolia.appguard.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrolia.appguard.monitor.policy.PolicyConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MonitorConfigTest {
	@Test
	public void configReadsBackWithItsVersion() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.xml");
		MonitorConfig.init(new FileInputStream("../001_appguard/res/raw/config_default.xml"),
			new FileOutputStream(file), 5);
		MonitorConfig config = new MonitorConfig();
		config.read(file);
		assertEquals(5, config.getMonitorVersion());

		PolicyConfig pc = new PolicyConfig();
		pc.put("disabled", false);
		pc.put("hosts", Arrays.asList("a.example", "b.example"));
		config.putPolicyConfig("InternetPolicy", pc);
		config.write(new FileOutputStream(file));
		MonitorConfig.updateMonitorVersion(file, 6);

		MonitorConfig copy = new MonitorConfig();
		copy.read(file);
		assertEquals(6, copy.getMonitorVersion());
		assertEquals(pc, copy.getPolicyConfig("InternetPolicy"));
		assertNull(copy.getPolicyConfig("CameraPolicy"));
	}
}
