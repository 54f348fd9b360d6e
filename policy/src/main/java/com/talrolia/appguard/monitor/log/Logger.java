/*
 * Queues log messages from any thread and forwards them to a separate monitor service bound over
 * Android IPC. create binds to that service. Once it connects, one Dispatcher thread waits on the
 * shared queue, pauses a second so that more messages gather, drains the queue and sends each
 * message through the service. The thread stops when service is cleared by a disconnect or by
 * destroy, and a reconnect starts a new one.
 */
package com.talrolia.appguard.monitor.log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talrolia.appguard.mobile.service.IMonitorService;
import com.talrolia.appguard.mobile.service.MonitorServiceStub;
import com.talrolia.appguard.monitor.policy.Policy;

import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Logger {
	public static final String TAG = "AppGuard";
	public static final String SERVICE_PACKAGE = "com.talrolia.appguard.mobile";
	public static final String SERVICE_NAME = "com.talrolia.appguard.mobile.service.MonitorService";

	/**
	 * Application context kept so that destroy unbinds from the same context that bound.
	 */
	private static Context appContext = null;
	private static ServiceConnection connection;

	/**
	 * Set on connect and cleared on disconnect or destroy; the dispatcher loops only while it is
	 * non-null.
	 */
	static IMonitorService service = null;
	static ConcurrentLinkedQueue<Message> messageQueue = new ConcurrentLinkedQueue<Message>();
	static Dispatcher dispatcher = null;

	public static void create(Context context) {
		// Binds once until destroy; after a disconnect the binding stays and the service connects
		// to it again.
		if (appContext == null || connection == null) {
			appContext = context.getApplicationContext();
			connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(final ComponentName name, final IBinder ibinder) {
					service = MonitorServiceStub.asInterface(ibinder);
					// A dispatcher that ended after a disconnect is replaced rather than
					// restarted, since a Thread can start only once.
					if(dispatcher == null || !dispatcher.isAlive()) {
						dispatcher = new Dispatcher();
						dispatcher.start();
					}
				}

				@Override
				public void onServiceDisconnected(final ComponentName name) {
					service = null;
				}
			};

			Intent intent = new Intent();
			intent.setClassName(SERVICE_PACKAGE, SERVICE_NAME);
			appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	public static void destroy() {
		// Unbind whenever bound, connected or not; clearing service first ends the dispatcher loop.
		service = null;
		if (dispatcher != null) {
			dispatcher.interrupt();
		}
		if(appContext != null && connection != null){
			appContext.unbindService(connection);
			connection = null;
		}
	}

	public static void info(String tag){
		info(tag, null);
	}

	public static void info(String tag, String message, String... params) {
		enqueue(new Message(Message.Type.INFO, tag, message, params));
	}

	public static void warn(String tag){
		warn(tag, null);
	}

	public static void warn(String tag, String message, String... params) {
		enqueue(new Message(Message.Type.WARNING, tag, message, params));
	}

	public static void error(String tag){
		error(tag, null);
	}

	public static void error(String tag, String message, String... params) {
		enqueue(new Message(Message.Type.ERROR, tag, message, params));
	}

	public static void debug(String tag){
		debug(tag, null);
	}

	public static void debug(String tag, String message, String... params) {
		enqueue(new Message(Message.Type.DEBUG, tag, message, params));
	}

	public static void allow(String tag){
		allow(tag, null);
	}

	public static void allow(String tag, String message, String... params) {
		enqueue(new Message(Message.Type.ALLOW, tag, message, params));
	}

	public static void deny(String tag){
		deny(tag, null);
	}

	public static void deny(String tag, String message, String... params) {
		enqueue(new Message(Message.Type.DENY, tag, message, params));
	}

	private static void enqueue(Message message) {
		messageQueue.add(message);
		// The queue is thread-safe for add, but notifyAll needs its monitor held, so only the
		// wake-up runs synchronized.
		synchronized (messageQueue) {
			messageQueue.notifyAll();
		}
	}

	public static String getTag(Class c) {
		String tag = c.getSimpleName();
		// policy subclasses drop their "Policy" suffix
		if(Policy.class.isAssignableFrom(c) && !Policy.class.equals(c)) {
			// Cuts the last six characters without checking them, so ReflectionPolicy gives
			// Reflection; subclass names are expected to end in Policy.
			tag = tag.substring(0, tag.length()-"Policy".length());
		}
		return tag;
	}

	static class Dispatcher extends Thread {
		@Override
		public void run() {
			while(Logger.service != null) {
				try {
					synchronized (Logger.messageQueue) {
						// Loops because wait can return on timeout or spuriously; with an empty
						// queue it keeps waiting even after service is cleared, until a message or
						// an interrupt comes, which is why destroy interrupts.
						while (Logger.messageQueue.isEmpty()) {
							Logger.messageQueue.wait(1000 * 60);
						}
					}

					// let further messages gather before sending a batch
					Thread.sleep(1000);

					// Messages that compare equal are sent only once, and the HashSet gives no
					// fixed order.
					HashSet<Message> dispatches = new HashSet<Message>();

					Message m;
					do {
						m = Logger.messageQueue.poll();
						if(m != null) dispatches.add(m);
					} while(m != null);

					for(Message message : dispatches) {
						Logger.service.logMessage(message);
					}
				} catch (InterruptedException e) {
					// The interrupt from destroy ends the thread here, whether it arrives during
					// the wait or during the sleep.
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
