/*
 * Finishes the activity it was built with when a dialog button is clicked, without dismissing the
 * dialog; the navigator passed in is stored alongside it.
 */
package com.melvolin.smarrt.service2;

import android.app.Activity;

import com.melvolin.smarrt.ui.widget.Dialog2;

class ActivityFinishListener implements Dialog2.DialogButtonListener {

    final ActivityNavigator navigator;
    final Activity activity;

    ActivityFinishListener(ActivityNavigator navigator, Activity activity) {
        this.navigator = navigator;
        this.activity = activity;
    }

    @Override
    public void onClick(Dialog2 dialog) {
        activity.finish();
    }
}
