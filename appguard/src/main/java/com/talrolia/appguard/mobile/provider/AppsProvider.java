package com.talrolia.appguard.mobile.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;

/**
 * SQLite provider for the apps, log and hosts tables. Each table has its own URI directly below
 * the authority, so a change to the log or hosts never reaches observers of the apps URI.
 */
public class AppsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.talrolia.appguard.mobile.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/apps");

	private DatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * The sort order goes to SQLite as given, so it may carry a LIMIT ("date DESC LIMIT 50").
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection,
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Maps content://AUTHORITY/apps, /log and /hosts to their tables; any other URI is refused.
	 */
	private static String table(Uri uri) {
		String table = uri.getLastPathSegment();
		if (uri.getPathSegments().size() != 1 || !Arrays.asList("apps", "log", "hosts").contains(table))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return table;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "appguard.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "package_name TEXT UNIQUE, secured INTEGER DEFAULT 0, ignored INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT, app TEXT, type TEXT, "
					+ "date INTEGER, tag TEXT, message TEXT, arg1 TEXT)");
			db.execSQL("CREATE TABLE hosts (_id INTEGER PRIMARY KEY AUTOINCREMENT, app TEXT, host TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
