/*
 * Shows up to 50 of one package's newest log rows from a content provider, filtered by levels the
 * user picks. The chosen levels are stored in shared preferences under log_levels as
 * comma-separated 1 and 0 flags. parseLevels and formatLevels convert between that string and a
 * boolean array, and the defaults apply until something is saved. reloadLog runs on every resume
 * and opens a fresh cursor for the list, while onPause closes it. The options menu opens a level
 * dialog or a clear-log confirmation, or returns to the app manager.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.mobile.activity.main.ManageAppsActivity;
import com.talrolia.appguard.mobile.provider.LogContract;

public class LogFragment extends SherlockFragment {

	/**
	 * Six flags, indexed like the level string arrays in resources; only the first three start
	 * selected, and they apply only while no levels are saved.
	 */
	private static final boolean[] defaultLevels = {
		true, true, true, false, false, false,
	};

	/**
	 * Creates a new instance showing the log of the given package.
	 */
	public static LogFragment newInstance(String packageName) {
		Bundle args = new Bundle();
		args.putString("package_name", packageName);
		LogFragment fragment = new LogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	String packageName;
	ListView listView;
	TextView emptyView;
	private Cursor cursor;
	private AlertDialog levelDialog;
	private AlertDialog clearDialog;
	private ProgressDialog progressDialog;

	/**
	 * Reads the package name from the arguments or the saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		packageName = getArguments().getString("package_name");

		// The saved-state key differs from the argument key, and the saved name is used only when
		// the argument is missing.
		if (packageName == null && savedInstanceState != null)
			packageName = savedInstanceState.getString("packageName");

		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		reloadLog();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with reloadLog in onResume, which opens a new cursor every time the fragment
		// comes back.
		cursor.close();
	}

	/**
	 * Builds the dialogs and the log list view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The dialogs are rebuilt with each new view, so they belong to the current activity and
		// start from the levels saved at that moment.
		setupDialogs();

		View root = inflater.inflate(R.layout.log_fragment, container, false);
		listView = (ListView) root.findViewById(android.R.id.list);
		emptyView = (TextView) root.findViewById(android.R.id.empty);

		return root;
	}

	private void setupDialogs() {
		Activity activity = getActivity();

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		String[] items = getResources().getStringArray(
				R.array.entries_log_levels);
		String savedLevels = preferences.getString("log_levels", null);
		// One array is shared by the dialog's checked state and both listeners, so toggles and the
		// save button see the same flags.
		final boolean[] levels = parseLevels(savedLevels, defaultLevels);

		AlertDialog.Builder levelsBuilder = new AlertDialog.Builder(activity);
		levelsBuilder
				.setTitle(R.string.dialog_log_level_title)
				.setMultiChoiceItems(items, levels,
						new LogLevelChangeListener(this, levels))
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new SaveLogLevelsClickListener(this, preferences,
								levels));

		levelDialog = levelsBuilder.create();

		// Alert dialog for clearing log
		AlertDialog.Builder clearBuilder = new AlertDialog.Builder(activity);
		clearBuilder
				.setTitle(R.string.dialog_clear_log_title)
				.setMessage(R.string.dialog_clear_log_message)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new ClearLogsClickListener(this, activity))
				.setNegativeButton(R.string.no,
						new DialogCancelClickListener(this));
		clearDialog = clearBuilder.create();

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable by the user, so it stays up until code dismisses it.
		progressDialog.setCancelable(false);
	}

	final void reloadLog() {
		Activity activity = getActivity();

		// The earlier cursor is closed before the new query, so only one stays open per fragment.
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		// Load the log entries
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);

		String[] values = getResources()
				.getStringArray(R.array.values_log_levels);
		String savedLevels = preferences.getString("log_levels", null);
		boolean[] levels = parseLevels(savedLevels, defaultLevels);

		StringBuilder levelFilter = new StringBuilder();
		// Example: flags true, false, true with values v0, v1, v2 append "v0","v2", and the
		// trailing comma is cut below.
		for (int i = 0; i < levels.length; i++) {
			if (levels[i])
				levelFilter.append("\"" + values[i] + "\",");
		}

		// With no level selected, the text becomes type IN () with nothing between the
		// parentheses.
		final String where = "app = ? AND type IN ("
				+ (levelFilter.length() > 0 ? levelFilter.substring(0,
						levelFilter.length() - 1) : "") + ")";

		// The package name is bound as an argument rather than spliced into the query text.
		final String[] whereArgs = { packageName };

		// The LIMIT is appended to the sort order, so at most the 50 newest rows come back.
		cursor = activity.getContentResolver().query(
				LogContract.CONTENT_URI, new String[] { "_id",
						"type", "date", "tag",
						"message" }, where, whereArgs,
				"date DESC LIMIT 50");

		ResourceCursorAdapter adapter = new LogCursorAdapter(this, activity,
				R.layout.log_item, cursor);
		// Each reload attaches a new adapter over the new cursor, and the observer is registered
		// before the list receives it.
		adapter.registerDataSetObserver(new LogDataObserver(this, adapter));

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Lets onCreate recover the name when the arguments lack it.
		outState.putString("packageName", packageName);
	}

	// ActionBar

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.log_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Go back to manage apps activity
			Intent intent = new Intent(getActivity(), ManageAppsActivity.class);
			// CLEAR_TOP together with SINGLE_TOP returns to an existing manage-apps activity
			// instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		case R.id.menu_log_level:
			// Filter log level
			levelDialog.show();
			return true;
		case R.id.menu_clear_log:
			// Clear the app log
			clearDialog.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * A saved string takes precedence over the default even when its count differs; "1,0,1" gives
	 * true, false, true, and any token other than "1" counts as false. With null, the default
	 * array itself is returned.
	 */
	private static boolean[] parseLevels(String savedLevels, boolean[] value) {
		if (savedLevels != null) {
			String[] levels = savedLevels.split(",");
			value = new boolean[levels.length];
			for (int i = 0; i < levels.length; i++) {
				value[i] = "1".equals(levels[i]);
			}
		}
		return value;
	}

	/**
	 * The inverse of parseLevels: true, false, true gives "1,0,1", with the last flag written
	 * without a comma, and null gives null.
	 */
	static String formatLevels(boolean[] levels) {
		if (levels != null) {
			StringBuilder value = new StringBuilder();

			for (int i = 0; i < levels.length - 1; i++) {
				value.append(levels[i] ? "1," : "0,");
			}
			value.append(levels[levels.length - 1] ? "1" : "0");
			return value.toString();
		} else {
			return null;
		}
	}
}
