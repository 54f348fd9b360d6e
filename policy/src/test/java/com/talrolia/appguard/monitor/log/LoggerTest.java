/*
 * Checks under Robolectric that Monitor.onCreate binds Logger to a stub monitor service, that
 * queued entries reach it through the binder proxy with a repeat in one batch sent once, and that
 * onDestroy unbinds and clears Logger.service.
 */
package com.talrolia.appguard.monitor.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IInterface;
import android.os.Looper;

import com.talrolia.appguard.mobile.service.MonitorServiceStub;
import com.talrolia.appguard.monitor.Monitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
	@Test
	public void monitorLogsToTheServiceWhileComponentLives() throws Exception {
		final List<Message> received = new CopyOnWriteArrayList<Message>();
		MonitorServiceStub service = new MonitorServiceStub() {
			@Override
			public void logMessage(Message message) {
				received.add(message);
			}

			// answers as a binder of another process, so messages go through the proxy
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return null;
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClassName(Logger.SERVICE_PACKAGE, Logger.SERVICE_NAME);
		// Makes bindService for the logger's service intent connect to the stub.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service);
		// Drops entries queued by earlier tests so only the three below are counted.
		Logger.messageQueue.clear();

		Monitor.instance.onCreate(app);
		// Runs pending main-thread work, including the service connection callback, before
		// anything is logged.
		shadowOf(Looper.getMainLooper()).idle();
		Logger.deny("Camera");
		Logger.deny("Camera");
		Logger.info("Monitor", "started");
		// Waits up to 100 × 50 ms for two entries, then a further 200 ms so a duplicate sent late
		// would still show up in the size check.
		for (int i = 0; i < 100 && received.size() < 2; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		// a repeat within one batch is sent once
		assertEquals(new HashSet<Message>(Arrays.asList(new Message(Message.Type.DENY, "Camera", null),
			new Message(Message.Type.INFO, "Monitor", "started"))), new HashSet<Message>(received));
		assertEquals(2, received.size());

		Monitor.instance.onDestroy(app);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertNull(Logger.service);
	}
}
