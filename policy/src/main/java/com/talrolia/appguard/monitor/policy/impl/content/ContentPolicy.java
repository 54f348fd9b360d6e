package com.talrolia.appguard.monitor.policy.impl.content;

import android.content.ContentResolver;
import android.net.Uri;

import com.talrolia.appguard.monitor.exception.MonitorException;
import com.talrolia.appguard.monitor.log.Logger;
import com.talrolia.appguard.monitor.policy.Policy;
import com.talrolia.appguard.monitor.policy.annotation.MapSignatures;

/**
 * Base of the content provider policies: each subclass inherits these check points and is called
 * under its own class, deciding only for the URIs it protects.
 * */

public abstract class ContentPolicy extends Policy {

	protected abstract boolean isProtectedUri(Uri uri);

	/**
	 * This method is a policy enforcement check point for ContentResolver calls returning an object.
	 */
	@MapSignatures({
		"Landroid/content/ContentResolver;->query(Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)",
		"Landroid/content/ContentResolver;->insert(Landroid/net/Uri;Landroid/content/ContentValues;)"
	})
	public void android_content_ContentResolver_$catchAll_L(ContentResolver resolver, Uri uri) throws Exception {
		check(uri, null);
	}

	/**
	 * This method is a policy enforcement check point for ContentResolver calls returning a row count.
	 */
	@MapSignatures({
		"Landroid/content/ContentResolver;->bulkInsert(Landroid/net/Uri;[Landroid/content/ContentValues;)",
		"Landroid/content/ContentResolver;->update(Landroid/net/Uri;Landroid/content/ContentValues;Ljava/lang/String;[Ljava/lang/String;)",
		"Landroid/content/ContentResolver;->delete(Landroid/net/Uri;Ljava/lang/String;[Ljava/lang/String;)"
	})
	public void android_content_ContentResolver_$catchAll_I(ContentResolver resolver, Uri uri) throws Exception {
		check(uri, 0);
	}

	private void check(Uri uri, Object value) {
		if (isProtectedUri(uri)) {
			String tag = Logger.getTag(getClass());
			if (enabled) {
				Logger.deny(tag, uri.toString());
				throw new MonitorException(value);
			} else {
				Logger.allow(tag, uri.toString());
			}
		}
	}
}
