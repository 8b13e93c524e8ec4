/*
 * Sets up process-wide state when the app starts. onCreate first stores the framework-created
 * Application in the static instance, then initializes the Crittercism SDK with a decoded app id,
 * then hands a new DatabaseHelper to DatabaseManager. On API 14 and above it also registers
 * lifecycle callbacks. Their only effect is to flip activityResumed as activities resume and
 * pause, so other code can ask getActivityResumed whether an activity is in front. getGuestSummary
 * builds a string from a resource array and a value kept in AppPreferences.
 */
package com.zenrano.guestlist;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.text.StringTableDecoder;
import com.crittercism.app.Crittercism;
import com.zenrano.guestlist.database.DatabaseHelper;
import com.zenrano.guestlist.database.DatabaseManager;
import com.zenrano.guestlist.preferences.AppPreferences;

public class MyApplication extends Application {
	public static boolean isVisible = false;
	public static MyApplication instance;
	/**
	 * Written by the lifecycle callbacks and by setActivityResumed. Android pauses one activity
	 * before resuming the next, so the flag ends true while any activity is in front.
	 */
	public boolean activityResumed = false;

	private String crittercismAppId = StringTableDecoder.decode(79);
	private static final String apiKey = StringTableDecoder.decode(82);
	
	/**
	 * Get instance of this application
	 * 
	 * @return instance
	 */
	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before the init calls, so getInstance returns this framework-created object
		// from here on.
		instance = this;

		initCrittercism();
		initDatabase();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

				@Override
				public void onActivityStopped(Activity arg0) {

				}

				@Override
				public void onActivityStarted(Activity arg0) {

				}

				@Override
				public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {

				}

				@Override
				public void onActivityResumed(Activity arg0) {
					activityResumed = true;
				}

				@Override
				public void onActivityPaused(Activity arg0) {
					activityResumed = false;
				}

				@Override
				public void onActivityDestroyed(Activity arg0) {

				}

				@Override
				public void onActivityCreated(Activity arg0, Bundle arg1) {

				}
			});
		}

	}
	
	/**
	 * Init Crittercism
	 */
	private void initCrittercism() {
		Crittercism.initialize(getApplicationContext(), crittercismAppId);
	}

	/**
	 * Initializes database
	 */
	private void initDatabase() {
		// The helper is given the decoded database name, a null factory and the number 8, then
		// passed to DatabaseManager.
		DatabaseManager.initialize(new DatabaseHelper(getApplicationContext(), StringTableDecoder.decode(80), null, 8));
	}

	public boolean getActivityResumed() {
		return activityResumed;
	}

	public void setActivityResumed(boolean activityResumed) {
		this.activityResumed = activityResumed;
	}
	

	public String getGuestSummary() {

		String[] people = getResources().getStringArray(R.array.names);

		StringBuilder nameBuilder = new StringBuilder();

		// Names are appended back to back with no separator, so an array of "A" and "B" gives
		// "AB".
		for (String n : people) {
			nameBuilder.append(n);

		}

		AppPreferences appPreferences = new AppPreferences(getApplicationContext());
		// A decoded string and the last key stored in AppPreferences follow the joined names.
		nameBuilder.append(StringTableDecoder.decode(81));
		nameBuilder.append(appPreferences.getLastKey());

		return nameBuilder.toString();

	}
	
}
