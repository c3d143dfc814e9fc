package com.fenvarex.shared.ui.activity;

/**
 * An Activity whose kill scope is the application's package name, so all
 * activities of this kind in the same application are closed by the same broadcast.
 */
public class ApplicationBasedRemotelyKillableActivity extends RemotelyKillableActivity {

    @Override
    protected final String getKillScope() {
        // Every activity of the application shares this scope, so one broadcast finishes them all.
        return getApplication().getPackageName();
    }
}
