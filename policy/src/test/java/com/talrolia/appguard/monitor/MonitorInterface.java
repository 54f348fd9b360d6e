package com.talrolia.appguard.monitor;

import android.media.MediaRecorder;

import com.talrolia.appguard.monitor.policy.impl.hardware.CameraPolicy;

/**
 * Test stand-in for the class MonitorInjector generates in a secured app: it shadows the main
 * MonitorInterface on the test class path, with a settable config path and the hooks of
 * CameraPolicy's two signatures.
 */
public class MonitorInterface {
	public static String configPath;

	public static String getPackageName() {
		return "com.example.secured";
	}

	public static String getConfigPath() {
		return configPath;
	}

	public static void android_hardware_Camera__open() throws Exception {
		CameraPolicy.instance.android_hardware_Camera__open();
	}

	public static void android_media_MediaRecorder__setVideoSource(MediaRecorder recorder, int source) throws Exception {
		CameraPolicy.instance.android_media_MediaRecorder__setVideoSource(recorder);
	}
}
