/*
 * Passes a WebPanel return event on to its DetailActivity: onReturn finishes the activity it was
 * built with, which closes the detail screen.
 */
package com.rendara.android.lwm;

import com.rendara.android.lwm.ui.ReturnListener;

/**
 *  <p>监听明细页面的返回事件。</p>
 *
 */
class DetailFinishListener implements ReturnListener {

    final DetailActivity activity;

    DetailFinishListener(DetailActivity context) {
        this.activity = context;
    }

    @Override
    public void onReturn() {
        activity.finish();
    }
}
