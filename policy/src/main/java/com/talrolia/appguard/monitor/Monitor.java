package com.talrolia.appguard.monitor;

import android.content.Context;

import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.PolicyConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs inside the secured app: hands every policy its settings from the app's config file and
 * connects the logger while components live. Without a config path the policies keep their
 * defaults.
 */
public class Monitor {
	public static final Monitor instance = new Monitor();

	private final List<Policy> policies = new ArrayList<Policy>();
	private MonitorConfig config;

	public synchronized void loadPolicy(Policy policy) {
		policies.add(policy);
		// Policies are built on the first hook that needs them, possibly before any onCreate.
		if (config == null) {
			config = readConfig();
		}
		apply(policy);
	}

	public void onCreate(Object component) {
		if (component instanceof Context) {
			Logger.create((Context) component);
		}
		reload();
	}

	/**
	 * Reads the file again, so settings changed in AppGuard apply when the app comes back.
	 */
	public void onResume(Object component) {
		reload();
	}

	public void onDestroy(Object component) {
		Logger.destroy();
	}

	private synchronized void reload() {
		MonitorConfig newConfig = readConfig();
		if (newConfig != null) {
			config = newConfig;
			for (Policy policy : policies) {
				apply(policy);
			}
		}
	}

	private void apply(Policy policy) {
		PolicyConfig pc = config != null ? config.getPolicyConfig(policy.getIdentifier()) : null;
		if (pc != null) {
			policy.loadConfig(pc);
		}
	}

	private static MonitorConfig readConfig() {
		String path = MonitorInterface.getConfigPath();
		if (path == null) {
			return null;
		}
		try {
			MonitorConfig config = new MonitorConfig();
			config.read(new File(path));
			return config;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
