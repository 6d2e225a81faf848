/*
 * A process-wide singleton holding the application context rather than an activity's; getContext
 * returns null until init runs.
 */
package popup.lifecycle;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that runs outside an activity. The app's start calls
 * init(application) once.
 */
public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * volatile, so a context stored by init on one thread is seen by readers on others.
     */
    private volatile Context context;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Told whether the user chose to go on (onSuccess) or gave up (onFailure).
     */
    public interface Callback {

        void onSuccess();

        void onFailure();
    }
}
