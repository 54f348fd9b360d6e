/*
 * Receives monitor log messages over the binder and stores them for the calling app. For each
 * call, the calling process id is first resolved through the host MonitorService to one
 * signature-checked package name. Only then is a row written to the log provider. Messages tagged
 * "internet" also add the URL's host to a per-app hosts table, once per app and host pair.
 */
package com.talrolia.appguard.mobile.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.talrolia.appguard.mobile.provider.HostsContract;
import com.talrolia.appguard.mobile.provider.LogContract;
import com.talrolia.appguard.monitor.log.Message;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wrapper binder class for {@link MonitorService}.
 */
class MonitorBinder extends MonitorServiceStub {

	// members
	final MonitorService service;

	// constructor

	/**
	 * Constructor.
	 *
	 * @param service Host service
	 */
	MonitorBinder(MonitorService service) {
		this.service = service;
	}

	// from IMonitorService

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void logMessage(Message message) {
		String callerPackage;

		// verify the caller before logging the message
		callerPackage = service.resolveCallerPackage(getCallingPid(), false);
		// With self set to false, a null result means the pid was not among the running processes,
		// its process held other than exactly one package, or the package failed the signature
		// check; nothing is stored then.
		if (callerPackage == null) {
			System.out.println("[Service] ERROR: invalid caller: " + getCallingPid());
			return;
		}

		// log message
		ContentResolver resolver = service.getContentResolver();

		ContentValues values = new ContentValues();
		values.put("app", callerPackage);
		values.put("type", message.getType().toString());
		values.put("date", message.getDate());
		values.put("tag", message.getTag());
		values.put("message", message.getMessage());

		String[] params = message.getParams();
		// Only the first parameter is kept, as arg1; a null or empty array leaves arg1 unset.
		if (params != null && params.length > 0) {
			values.put("arg1", params[0]);
		}

		resolver.insert(LogContract.CONTENT_URI, values);

		// update whitelist
		if ("internet".equalsIgnoreCase(message.getTag()) && message.getMessage() != null) {
			try {
				URL url = null;
				try {
					url = new URL(message.getMessage());
				} catch (MalformedURLException e) {
					url = new URL("http://" + message.getMessage());
				}

				if (url != null) {
					String host = url.getHost();

					Cursor cursor = resolver.query(
							HostsContract.CONTENT_URI, new String[]{ "_id" },
							"app = ? AND host = ?",
							new String[]{ callerPackage, host }, null);
					// Inserting only when no row matches both app and host keeps repeated messages
					// for one host to a single entry.
					if (cursor.getCount() == 0) {
						ContentValues whitelistValues = new ContentValues();
						whitelistValues.put("app", callerPackage);
						whitelistValues.put("host", host);

						resolver.insert(HostsContract.CONTENT_URI, whitelistValues);
					}

					cursor.close();
				}
			} catch (Exception e) {
				// Errors in the whitelist step are printed, not rethrown, and the log row inserted
				// above remains.
				e.printStackTrace();
			}
		}
	}
}
