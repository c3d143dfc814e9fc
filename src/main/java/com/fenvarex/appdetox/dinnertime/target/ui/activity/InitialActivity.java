/*
 * Decides on each routed resume which child mode screen comes next, based on the core's
 * registration, wait mode and service state. routePending is set by onCreate and onNewIntent and
 * cleared at the end of every onResume, which tells a fresh start from a plain return. On a plain
 * return while unlinked the screen finishes, which is how Back from an opened screen leaves child
 * mode.
 */
package com.fenvarex.appdetox.dinnertime.target.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.sync.ScheduleManager;

/**
 * Entry screen of child mode. It prepares the core and opens the screen that fits its state: the
 * link screen while the device is not linked (on a tablet the intro comes first, once), the wait
 * screen while the link SMS waits for the parent, and the linked state on itself. Coming back to
 * it from a screen it opened without being linked leaves child mode, so Back never loops.
 */
public class InitialActivity extends BaseActivity {

    /** Set by each start, so the next onResume routes; a plain return to this screen does not. */
    private boolean routePending = false;

    /** The tablet intro was shown: its buttons lead back here and must go on to linking. */
    private boolean tabletIntroShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls setUp rather than super.onCreate, and sets the content view itself afterwards.
        super.setUp(savedInstanceState, false);
        setContentView(R.layout.activity_initial);
        routePending = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent instead of the one that created the
        // screen.
        setIntent(intent);
        routePending = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        CoreApplication app = (CoreApplication) getApplication();
        // The target is prepared on every resume, before CoreManager's state is read.
        app.target.prepare();
        CoreManager manager = CoreManager.getInstance();
        ScheduleManager scheduleManager = manager.scheduleManager;

        // Both start false, so an exception in the reads below routes as not linked and not
        // waiting.
        boolean linked = false;
        boolean waiting = false;
        try {
            // The service is enabled when the parent accepts the link, which ends wait mode.
            linked = scheduleManager.isRegistered() && !scheduleManager.isWaitMode() && manager.state.isServiceEnabled();
            // waiting and linked exclude each other, since linked requires wait mode to be off.
            waiting = scheduleManager.isWaitMode();
        } catch (Exception e) {
            // read as not linked: the link screen opens
        }

        // Linked takes priority even on a plain return, so the screen stays open and shows the
        // status instead of finishing.
        if (linked) {
            app.ensureTargetStarted();
            ((TextView) findViewById(R.id.status_text)).setText(R.string.status_linked);
        } else if (!routePending) {
            // Not linked and not a fresh start: for example, Back from the link screen lands here
            // with routePending false, and finishing leaves child mode.
            finish();
        } else if (waiting) {
            startActivity(new Intent(this, WaitModeActivity.class));
        } else if (!tabletIntroShown && getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            // A smallest width of at least 600dp counts as a tablet, for example 800dp. The flag
            // is set before starting, so the intro shows once per instance and the next routed
            // resume goes on to linking.
            tabletIntroShown = true;
            startActivity(new Intent(this, ActivateTabletActivity.class));
        } else {
            startActivity(new Intent(this, LinkDevToParentAccActivity.class));
        }
        // Cleared on every path, so only the first resume after a start or new intent can open
        // another screen.
        routePending = false;
    }
}
