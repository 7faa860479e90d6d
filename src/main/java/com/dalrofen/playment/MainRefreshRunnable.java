/*
 * Wraps MainActivity.finishSplashAndLoad in a Runnable so it can be posted or scheduled and run
 * later on whichever thread executes it.
 */
package com.dalrofen.playment;

public class MainRefreshRunnable implements Runnable {
    final MainActivity activity;

    /**
     * @brief 생성자
     * @param activity MainActivity 인스턴스
     */
    public MainRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishSplashAndLoad();
    }
}
