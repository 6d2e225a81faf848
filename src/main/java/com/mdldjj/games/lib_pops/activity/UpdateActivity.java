/*
 * Hosts the update dialog. onCreate first makes sure ActivityTracker has a context, then passes
 * the four extras to UpdateManager. A screen that did not become the manager's context is finished
 * at once.
 */
package com.mdldjj.games.lib_pops.activity;

import android.app.Activity;
import android.os.Bundle;

import app.update.UpdateManager;
import popup.lifecycle.ActivityTracker;

/**
 * The screen that shows the update dialog; UpdateManager finishes it when the dialog closes.
 * Started with the extras EXTRA_URL, EXTRA_TITLE, EXTRA_DESC and EXTRA_BUTTON_TITLE.
 */
public class UpdateActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESC = "desc";
    public static final String EXTRA_BUTTON_TITLE = "buttonTitle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker may have no context yet, so it is initialised with the application.
        if (ActivityTracker.getInstance().getContext() == null) {
            ActivityTracker.getInstance().init(getApplication());
        }
        // showUpdateDialog runs before the check below, because only the dialog sets
        // manager.context to this screen.
        UpdateManager manager = UpdateManager.getInstance();
        manager.showUpdateDialog(this, getIntent().getStringExtra(EXTRA_URL), getIntent().getStringExtra(EXTRA_TITLE),
                getIntent().getStringExtra(EXTRA_DESC), getIntent().getStringExtra(EXTRA_BUTTON_TITLE));
        // no dialog was shown (the url is not http), so nothing would close this screen
        if (manager.context != this) {
            finish();
        }
    }
}
