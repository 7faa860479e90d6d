/*
 * Keeps DalrofenApplication's activityCount and appState in step with activity starts and stops;
 * only onActivityStarted and onActivityStopped act, and the other callbacks are empty.
 */
package com.dalrofen.playment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities for DalrofenApplication and keeps its appState: the start that makes
 * the count 1 is a return to the foreground, further starts are plain foreground, and the stop
 * that brings the count to 0 puts the app in the background.
 */
class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    final DalrofenApplication application;

    LifecycleTracker(DalrofenApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        application.activityCount++;
        // Example: from 0, opening the app starts an activity, giving count 1 and
        // RETURNED_TO_FOREGROUND; a second activity starts before the first stops, giving count 2
        // and FOREGROUND.
        if (application.activityCount == 1) {
            application.appState = AppState.RETURNED_TO_FOREGROUND;
        } else {
            application.appState = AppState.FOREGROUND;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        application.activityCount--;
        // A stop that leaves the count above 0 changes no state, so going from 2 to 1 keeps
        // FOREGROUND.
        if (application.activityCount == 0) {
            application.appState = AppState.BACKGROUND;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
