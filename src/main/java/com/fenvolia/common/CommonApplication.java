/*
 * Application subclass that exposes itself through a static instance and lazily builds shared
 * services: job queue managers cached by ID, and Google Analytics trackers. The instance is set as
 * early as attachBaseContext and cleared in onTerminate, so the static getters return null outside
 * that span. onCreate also installs the default EventBus and creates the default job manager up
 * front.
 */
package com.fenvolia.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.Scheduler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.fenvolia.common.jobs.JobService;
import com.fenvolia.common8.AndroidVersion;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class CommonApplication extends Application {
	protected static CommonApplication instance;
	private Tracker globalTracker = null;
	private Tracker appTracker = null;
	private HashMap<String, JobManager> jobManagers = new HashMap<>();
	public static CommonApplication getInstance() {
		return CommonApplication.instance;
	}

	public static Context getAppContext() {
		return CommonApplication.instance;
	}

	/**
	 * Analytics stays on unless SharedPrefs.getBooleanRes reports config_google_analytics_disable
	 * as true.
	 */
	public static boolean isAnalyticsEnabled(Context context) {
		boolean isDisabled = SharedPrefs.getBooleanRes(context, R.string.config_google_analytics_disable);
		return !isDisabled;
	}


	public static JobManager getDefaultJobManager() {
		CommonApplication instance = getInstance();
		return instance !=null?instance.getJobManager(null, null):null;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		try {
			// installDefaultEventBus throws if a default bus already exists, and that case is
			// ignored; subscriber exceptions are rethrown rather than logged.
			EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
		} catch (EventBusException e) {
		}
		instance = this;

		getDefaultJobManager();
	}



	protected Scheduler createScheduler() {
		if (AndroidVersion.isAtLeast(21)) {
			// On API 21 and up, jobs are also scheduled through the framework JobScheduler via
			// JobService; below that, no scheduler is set.
			return FrameworkJobSchedulerService.createSchedulerFor(getAppContext(), JobService.class);
		}
		return null;
	}

	public JobManager getJobManager(Integer loadFactorOverride, String id) {
		// Managers are cached per ID, and empty IDs share the default one; the load factor applies
		// only when a manager is first built, so a later call with the same ID gets the existing
		// manager unchanged.
		if (Util.isEmpty(id)) id = "default_job_manager";
		JobManager jobManager = jobManagers.get(id);
		if (jobManager==null) {
			Configuration.Builder builder = new Configuration.Builder(getAppContext());
			Scheduler scheduler = createScheduler();
			builder.id(id);
			if (scheduler!=null)
				builder.scheduler(scheduler);

			if (loadFactorOverride!=null)
				builder.loadFactor(loadFactorOverride);
			Configuration configuration = builder.build();
			jobManager = new JobManager(configuration);
			jobManagers.put(id, jobManager);
		}
		return jobManager;
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		instance = null;
	}

	public synchronized GoogleAnalytics getAnalytics() {
		GoogleAnalytics analytics = null;

		if(analytics == null) {
			analytics = GoogleAnalytics.getInstance(getAppContext());

			boolean disableAnalytics = !CommonApplication.isAnalyticsEnabled(getAppContext());


			// With a debugger attached or analytics disabled, hits run in dry-run mode and are not
			// sent, and the dispatch period drops to one second.
			if( Debug.isDebuggerConnected() || disableAnalytics) {
				analytics.setDryRun(true);
				analytics.setLocalDispatchPeriod(1);
			}
		}
		return analytics;
	}

	/**
	 * Synchronized lazy creation gives one tracker per application instance.
	 */
	public synchronized Tracker getGlobalTracker() {
		if (globalTracker == null) {
			globalTracker = getAnalytics().newTracker(R.xml.global_tracker);
		}
		return globalTracker;
	}

	public synchronized Tracker getAppTracker() {
		if (appTracker == null) {
			appTracker = getAnalytics().newTracker("UA-00000000-0");
			try {
				String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				// The app name becomes the label plus the version name; if the package lookup
				// fails, the name stays unset.
				appTracker.setAppName(getString(getApplicationInfo().labelRes) + " " + appVersion);
			} catch (PackageManager.NameNotFoundException e) {
			}

		}
		return appTracker;
	}
}
