package com.dalrofen.playment;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {
    final DalrofenWebView view;

    /**
     * @brief 생성자
     * @param view DalrofenWebView 인스턴스
     */
    PollTimerTask(DalrofenWebView view) {
        this.view = view;
    }

    /**
     * Timer runs this on its own thread; posting moves the work onto the view's handler.
     */
    @Override
    public void run() {
        // handler에 runnable 추가
        view.handler.post(new AdvanceProgressRunnable(this));
    }
}
