package com.fenvarex.appdetox.dinnertime.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.control.ControlManager;
import com.fenvarex.appdetox.dinnertime.target.CoreServiceController;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;

  /** Top level application, common for all roles. */
final public class CoreApplication extends Application {

    final private static String TAG = CoreApplication.class.getName();

    /** Controller for the target mode. */
    public CoreServiceController target;

    /** Stores the current role or app mode. */
    public ExperimentGroup mode = ExperimentGroup.UNREGISTERED;

    public ControlManager control;

    /**
     * Acts only in TARGET mode. Initialises CoreManager once, then marks the admin step passed and
     * starts the target only when registered and not yet started.
     */
    final public void ensureTargetStarted() {
        // Read once into a local so one value is checked throughout.
        final ExperimentGroup mode = this.mode;
        if (mode != null && mode.equals(ExperimentGroup.TARGET)) {
            if (CoreManager.getInstance() == null) {
                CoreManager.init(this, target);
            }
            final CoreManager core = CoreManager.getInstance();
            if (core != null) {
                boolean started = false;
                boolean registered = false;
                try {
                    // If either query throws, both stay false and nothing is started.
                    started = core.scheduleManager.isStarted();
                    registered = core.scheduleManager.isRegistered();
                } catch (Throwable e) {
                    // ignored
                }
                if (!started && registered) {
                    try {
                        core.scheduleManager.markAdminStepPassed();
                        target.start();
                    } catch (AppException e) {
                        // ignored
                    }
                }
            }
        }
    }

    /**
     * Committed under "app_mode" so onCreate restores it on the next launch. role must not be
     * null, since name() is called on it.
     */
    public final void setMode(final ExperimentGroup role) {
        this.mode = role;
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("app_mode", role.name())
                .commit();
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // target must exist before ensureTargetStarted, which passes it to CoreManager.init.
        this.target = new CoreServiceController(this);
        this.control = new ControlManager(this);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key falls back to UNREGISTERED.
        final String modeName = prefs.getString("app_mode", ExperimentGroup.UNREGISTERED.name());
        this.mode = ExperimentGroup.fromName(modeName);
        // An unknown stored name counts as no mode chosen yet.
        if (this.mode == null) {
            this.mode = ExperimentGroup.UNREGISTERED;
        }
        ensureTargetStarted();
    }

    @Override
    public final void onTerminate() {
        // Stop failures are ignored, so super.onTerminate always runs.
        try {
            target.stop();
        } catch (Exception e) {
            // ignored
        }
        super.onTerminate();
    }

}
