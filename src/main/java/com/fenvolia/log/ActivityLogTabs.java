/*
 * Records app log messages and shows them in a screen grouped by tag. The static helpers print
 * each message to the Android log and, while logging is enabled, queue an InsertLogJob that stores
 * it in the background. The activity registers with the event bus in onStart and reloads at once.
 * A loaded-logs event replaces the list, clears the cached categories and redraws the spinner and
 * the list. Each new-log event triggers a full reload, and onStop unregisters so events are only
 * handled while the screen is started.
 */
package com.fenvolia.log;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.common.AdManager;
import com.fenvolia.common.CollectionUtils;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.R;
import com.fenvolia.common.SharedPrefs;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.AlertDialogs;
import com.fenvolia.common.dialogs.WaitDialog;
import com.fenvolia.common.functions.ThrowingFunction;
import com.fenvolia.common.jobs.BaseJob;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityLogTabs extends android.support.v4.app.FragmentActivity {

	public static String BROADCAST_NEW_LOG = "broadcastnewlog";
	public static String EXTRA_THEME = "theme";

	/**
	 * Stores the ENABLE_LOGS flag that writeLog checks before queueing a database insert;
	 * isLogsEnabled treats a flag that was never written as true.
	 */
	public static void setLogsEnabled(Context context, boolean enable) {
		SharedPrefs.putBoolean(context, "ENABLE_LOGS", enable);
	}

	public static boolean isLogsEnabled(Context context) {
		return SharedPrefs.getBooleanOr(context, "ENABLE_LOGS", true);
	}

	public static void clearLogDatabase(Context context) {
		LogDatabase.getInstance(context).clear();
	}

	/**
	 * Verbose path: the message is kept only if the config_system_logs preference is true, and
	 * that preference defaults to false.
	 */
	private static void logWithConfig(String log, boolean verbose, String tag) {
		logIfConfigured(CommonApplication.getInstance(), log, verbose, R.string.config_system_logs, tag);
	}

	public static void log(String log, String tag) {
		logWithConfig(log, true, tag);

	}

	public static void logError(Context context, String log) {
		// Non-verbose, so the configId of 0 is never read and only the ENABLE_LOGS switch decides
		// whether the message is stored.
		logIfConfigured(context, log, false, 0, "Error");
	}

	/**
	 * Verbose messages need the boolean preference named by the configId resource, defaulting to
	 * false; other messages always reach writeLog. For example, log("x", "Net") stores nothing
	 * until config_system_logs is set to true.
	 */
	public static void logIfConfigured(Context context, String log, boolean verbose, int configId, String tag) {
		if (verbose) {
			boolean shouldLog = SharedPrefs.getBooleanResOr(context, configId, false);
			if (shouldLog)
				writeLog(context, log, tag);
		} else {
			writeLog(context, log, tag);
		}
	}

	public static void logMessage(Context context, String message) {
		// With a null tag, string concatenation prints the Android log line as "null-" followed by
		// the message.
		writeLog(context, message, null);
	}

	/**
	 * Always prints to the verbose Android log under APPLOG. The database write only happens when
	 * logging is enabled, and it runs through the job manager, so the caller does not wait for
	 * storage.
	 */
	public static void writeLog(Context context, String log, String tag) {
		Log.v("APPLOG", tag + "-" + log);
		if (isLogsEnabled(context))
			CommonApplication.getDefaultJobManager().addJobInBackground(new InsertLogJob(log, tag));
	}

	public static void logLicensing(Context context, String log) {
		logIfConfigured(context, log, true, R.string.config_system_logs, "Licensing");
	}

	public void clearLogs() {
		clearLogDatabase(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the register in onStart; events posted while the screen is stopped are
		// missed, and the next onStart reloads anyway.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnNewLog(NewLogEvent event) {
		reloadLogs();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnLogsLoaded(LogsLoadedEvent event) {
		this.logs = event.getLogs();
		// Dropping the cache forces getCategories to rebuild the categories from the new list on
		// the next refresh.
		categories = null;
		refresh();
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			// Cleared after dismissing so that a later loaded-logs event does not dismiss the same
			// dialog again.
			this.loadingDialog = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void OnLogsLoading(LogsLoadingEvent event) {

	}

	private void reloadLogs() {
		// Until the loaded-logs event arrives, the list is empty, so a copy made in that window
		// contains only the app info.
		logs = new LogList();
		categories = null;
		CommonApplication.getDefaultJobManager().addJobInBackground(createLoadJob());
	}

	/**
	 * Hook that subclasses can override to choose the job reloadLogs queues; the list reaches this
	 * activity only through a LogsLoadedEvent.
	 */
	protected BaseJob createLoadJob() {
		return new LoadLogsJob();
	}

	WaitDialog loadingDialog;

	@Override
	protected void onResume() {
		super.onResume();
		adManager.resumeBanner();
	}

	@Override
	protected void onPause() {
		adManager.pauseBanner();
		super.onPause();
	}

	private LogCategories categories;
	Spinner categorySpinner;
	private Handler handler;
	AdManager adManager;
	private LogList logs;
	boolean destroyed = false;
	private boolean reloading = false;

	private boolean suppressSelectionCallback = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().hasExtra(EXTRA_THEME))
			setTheme(getIntent().getIntExtra(EXTRA_THEME, android.R.style.Theme_Black));
		super.onCreate(savedInstanceState);
		// Runs before setContentView; it is empty here and exists for subclasses.
		initViews();
		setContentView(R.layout.activity_log_tabs);
		categorySpinner = (Spinner) findViewById(R.id.spinner_log_categories);
		handler = new Handler();

		boolean isLite = getIntent().getBooleanExtra("EXTRA_IS_LITE", false);
		adManager = new AdManager(this, isLite, true);
	}

	/**
	 * Clamps position into the range from 0 to the last category, rebuilds the spinner adapter and
	 * listener, then fills the list. With 3 categories, a position of 5 becomes 2. With no
	 * categories, a single "No Logs" item is shown, the spinner is disabled and the position
	 * becomes 0.
	 */
	private void showCategory(int position) {
		if (position < 0)
			position = 0;

		// the selection set below fires the listener, once or twice; those calls are skipped
		suppressSelectionCallback = true;
		// Names come in the order each tag first appears in the logs, because LogCategories
		// appends categories in that order.
		ArrayList<String> categories = CollectionUtils.map(getCategories(), new ThrowingFunction<LogCategory, String>() {
			@Override
			public String call(LogCategory category) throws Exception {
				return category.getName();
			}
		});

		if (categories.size() == 0) {
			categories.add("No Logs");
			categorySpinner.setEnabled(false);
		} else
			categorySpinner.setEnabled(true);

		if (categories.size() <= position)
			position = categories.size() - 1;

		categorySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, categories));
		categorySpinner.setSelection(position);
		final int shownPosition = position;
		// The listener captures shownPosition, so picking the item already shown does nothing,
		// while picking another one runs showCategory again with that index.
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (suppressSelectionCallback)
					suppressSelectionCallback = false;
				else if (position != shownPosition) {
					showCategory(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// With no categories, position 0 is not below the size, so "none" is looked up; this
		// yields a fresh empty list that receives the placeholder row.
		LogList logs = getCategoryLogs((position < getCategories().size()) ? getCategories().get(position).getName() : "none");
		if (logs.size() == 0) {
			LogEntry log = new LogEntry();
			log.setTag("");
			log.setDate("No Logs.");
			logs.add(log);
		}
		ListView listViewLogs = (ListView) findViewById(R.id.listView_logs);
		listViewLogs.setAdapter(new LogAdapter(this, logs, new LogItemFactory(), listViewLogs));
	}

	protected LogList getCategoryLogs(String name) {
		return getCategories().getLogs(name);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	protected void initViews() {

	}

	public void refresh() {
		// Without an adapter, the spinner reports INVALID_POSITION (-1); showCategory turns that
		// into 0.
		int position = categorySpinner != null ? categorySpinner.getSelectedItemPosition() : 0;
		showCategory(position);
	}

	/**
	 * Built lazily from the current logs and cached until reloadLogs or a newly loaded list clears it.
	 */
	private LogCategories getCategories() {
		if (categories == null)
			categories = new LogCategories(logs);
		return categories;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_log, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == R.id.config_clear) {
			clearLogs();
			// The database is cleared before the load job is queued, so the reload reads the
			// emptied table.
			reloadLogs();
		} else if (item.getItemId() == R.id.config_disable) {
			// Disabling stops only the database inserts; writeLog still prints to the Android log.
			boolean logsEnabled = !isLogsEnabled(this);
			setLogsEnabled(this, logsEnabled);
			if (logsEnabled)
				Util.showMessage(this, "Logs enabled");
			else
				Util.showMessage(this, "Logs disabled");
		} else if (item.getItemId() == R.id.config_copy) {
			final StringBuilder builder = new StringBuilder();
			Util.appendAppInfo(this, builder);
			builder.append("\n");
			// Copies every loaded entry, not just the selected category, one "tag - date -
			// message" line each.
			for (LogEntry log : logs) {
				builder.append(String.format("%s - %s - %s\n", log.getTag(), log.getDate(), log.getMessage()));
			}
			String message = "Copy Log to clipboard or share it?";
			String title = "Copy Log";
			AlertDialogs.showAlert(this, title, message, "Clipboard", "Share", new Runnable() {
				@Override
				public void run() {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(builder.toString());
					Toast.makeText(ActivityLogTabs.this, "Copied logs to clipboard", Toast.LENGTH_SHORT).show();
				}
			}, new Runnable() {
				@Override
				public void run() {
					// The activity title becomes the name passed to the share intent.
					String cleanName = getTitle().toString();
					startActivity(Util.createShareIntent(ActivityLogTabs.this, cleanName, builder.toString()));
				}
			});
		} else
			handled = false;

		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.track(this);
		EventBus.getDefault().register(this);
		reloadLogs();
	}

}
