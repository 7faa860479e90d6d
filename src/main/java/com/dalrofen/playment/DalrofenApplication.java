/*
 * Keeps app-wide lifecycle state (a state value, a started-activity count and a push settings
 * string), and registers a LifecycleTracker that receives this object so it can update them.
 */
package com.dalrofen.playment;

import android.app.Application;

public class DalrofenApplication extends Application {

    AppState appState;
    int activityCount;
	
	public String pushSettingsJson;

    public DalrofenApplication() {
        appState = AppState.FOREGROUND;
        activityCount = 0;
		pushSettingsJson="";
    }

    public boolean isReturnedToForeground() {
        return appState.ordinal() == AppState.RETURNED_TO_FOREGROUND.ordinal();
    }

    public boolean isOnlyActivityStarted() {
        // True only when the count is exactly one.
        return activityCount - 1 == 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new LifecycleTracker(this));
    }
}
