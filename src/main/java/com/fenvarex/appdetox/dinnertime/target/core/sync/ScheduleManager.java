/*
 * Reacts to core state changes by scheduling or cancelling background tasks, and serves the
 * CoreApi calls by running request and storage tasks through executeTask. A connectivity check
 * tries the stored server URL first and then the default one, and queues a delayed
 * NetworkRetryTask while a network is still connecting. Registration goes through registerDevice,
 * which activates the device and then registers the push id. Linking goes through sendLinkSms and
 * checkLinked, which polls for a day schedule while in wait mode. The shared DeviceState holds the
 * server URL and the activation, interactive and wait-mode flags that these paths read and write.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.platform.AndroidPlatform;
import com.fenvarex.appdetox.config.SdkConfig;
import com.fenvarex.appdetox.core.SdkCore;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ExperimentGroup;
import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.target.core.AlertKind;
import com.fenvarex.appdetox.dinnertime.target.core.CoreApi;
import com.fenvarex.appdetox.dinnertime.target.core.CoreManager;
import com.fenvarex.appdetox.dinnertime.target.core.StateListener;
import com.fenvarex.appdetox.dinnertime.target.core.android.CoreService;
import com.fenvarex.appdetox.dinnertime.target.core.concurrent.TaskScheduler;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockStateChange;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.CheckConnectionRequest;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.RegistrationResult;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.RegistrationUpdate;
import com.fenvarex.appdetox.dinnertime.target.core.request.settings.ModificationFlags;
import com.fenvarex.appdetox.dinnertime.target.core.events.FlushEventsTask;
import com.fenvarex.appdetox.dinnertime.target.core.sync.task.killing.AppTrackingTask;
import com.fenvarex.appdetox.dinnertime.target.core.killing.LauncherAppsTask;
import com.fenvarex.appdetox.dinnertime.target.core.killing.PackageAddedTask;
import com.fenvarex.appdetox.dinnertime.target.core.killing.PackageRemovedTask;
import com.fenvarex.appdetox.dinnertime.target.core.killing.PackageUpdatedTask;
import com.fenvarex.appdetox.dinnertime.target.core.killing.SyncTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.request.AdvertisingIdTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.request.PushStateTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.request.SendMessageTask;
import com.fenvarex.appdetox.dinnertime.target.core.task.request.SyncApplicationsTask;
import com.fenvarex.appdetox.dinnertime.target.core.restriction.CheckBooleanTask;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.DaySchedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.LoadSchedulesTask;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.SaveSchedulesTask;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.Schedule;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.core.settings.ReadStringTask;
import com.fenvarex.appdetox.dinnertime.target.core.settings.ResetTask;
import com.fenvarex.appdetox.dinnertime.target.ui.activity.InitialActivity;
import com.fenvarex.shared.parcel.ClientEvent;
import com.fenvarex.shared.parcel.ClientEventType;
import com.fenvarex.shared.web.error.ApiException;
import com.fenvarex.util.DebugConfig;
import com.fenvarex.util.ExceptionUtils;
import com.fenvarex.util.SafeRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the device's background work. State changes schedule or cancel tasks on the core's
 * TaskScheduler, and the CoreApi calls delegate to executeTask. Tasks are always cancelled by
 * passing their class.
 */
public class ScheduleManager extends BaseDeviceTask implements StateListener, CoreApi {

    static final String TAG = ScheduleManager.class.getName();

    /**
     * Built once in the constructor; started on the scheduler when ENABLED arrives and stopped
     * when DISABLED arrives.
     */
    final SdkCore sdk;

    /**
     * Multiplies the reconnect delay in registerGcm: retryCount * 1000 ms. It grows with each failed
     * attempt and is reset by a successful one.
     */
    private volatile int retryCount = 0;
    /**
     * Run through executeTask by flushPendingEvents to collect the pending event list; its enabled
     * flag is cleared right after construction.
     */
    private final AppTrackingTask appTracker;

    /**
     * The SDK core and the app tracker share one platform adapter, built over the state's
     * scheduler and context.
     */
    public ScheduleManager(DeviceState deviceState) {
        super(deviceState);

        final TaskScheduler taskScheduler = deviceState.getScheduler();
        AndroidPlatform platformAdapter = new AndroidPlatform(taskScheduler, deviceState.getContext());
        SdkConfig config = new SdkConfig(
                "YOUR_SDK_API_KEY", deviceState.getContext());
        sdk = new SdkCore(config, platformAdapter);

        appTracker = new AppTrackingTask(deviceState, platformAdapter);
        appTracker.enabled = false;
    }

    /**
     * Cancels queued retries by class, so it covers runs queued by both connectWithFallback and
     * scheduleRetry.
     */
    private void cancelNetworkRetry() {
        state.getScheduler().cancel(NetworkRetryTask.class);
    }

    /**
     * Any throwable from the check request, an API error or anything else, counts as unreachable;
     * only a normal return gives true.
     */
    private static boolean canReachServer(String serverUrl) {
        boolean result;
        try {
            new CheckConnectionRequest(serverUrl).execute();
            result = true;
        }
        catch (ApiException e) {
            result = false;
        }
        catch (Throwable throwable) {
            result = false;
        }
        return result;
    }

    /**
     * Only a successful check changes state, by marking the device interactive; a failure leaves
     * the interactive flag as it was.
     */
    void checkConnection(boolean schedule) {
        boolean ok = connectWithFallback(schedule);
        if (ok) {
            state.setInteractive(true);
        }
    }

    /**
     * Returns true only when the active network is connected and one of the two server URLs
     * answers. Example: the stored URL fails, the default differs and answers, so the default is
     * stored and true is returned.
     */
    boolean connectWithFallback(boolean schedule) {
        boolean connected = false;
        boolean connecting = false;

        ConnectivityManager cm
                =
                (ConnectivityManager) state.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both flags stay false, so no server is checked and no retry is
        // queued.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            connected = activeNetwork.isConnected();
            // Set only when the network is not yet connected, so connecting and connected are
            // never both true here.
            connecting = !connected && activeNetwork.isConnectedOrConnecting();
        }
        if (connected) {
            connected = canReachServer(state.getServerUrl());
            // when the current address is unreachable, try the fallback one and keep it on success
            if (!connected && !state.getServerUrl().equals(state.getDefaultServerUrl())) {
                connected = canReachServer(state.getDefaultServerUrl());
                if (connected) {
                    state.setServerUrl(state.getDefaultServerUrl());
                }
            }
        }
        // Only the still-connecting case retries; no network, or a connected network whose servers
        // both fail, queues nothing.
        if (schedule && !connected && connecting) {
            state.getScheduler().schedule(new NetworkRetryTask(this), 10L, TimeUnit.SECONDS);
        }
        return connected;
    }

    /**
     * Sends the standby flag only while interactive; an AppException is dropped so the state
     * change that called it goes on.
     */
    private void pushStandBy(boolean standBy) {
        if (state.isInteractive()) {
            try {
                RegistrationUpdate update = new RegistrationUpdate();
                update.standBy = standBy;
                executeTask(new PushStateTask(state, update));
            }
            catch (AppException e) {
            }
        }
    }

    /**
     * Acts only for an activated device: the tracker's pending list goes to FlushEventsTask, a
     * null list sends nothing, and any throwable is swallowed so the scheduled run ends normally.
     */
    void flushPendingEvents() {
        if (state.isDeviceActivated()) {
            try {
                List pending = executeTask(appTracker);
                if (pending != null) {
                    executeTask(new FlushEventsTask(state, pending));
                }
            }
            catch (Throwable throwable) {
            }
        }
    }

    /**
     * Runs the usage tracker's access check; StateCheckTask and the PAUSED case ignore the
     * returned change.
     */
    LockStateChange getLockStateChange() {
        return state.getUsageTracker().checkAccess();
    }

    /**
     * Synchronized because both ScheduleCheckTask and isLinked call it.
     */
    final synchronized boolean checkLinked() throws AppException {
        DeviceLinkInfo linkInfo = state.getLinkInfo();
        // Missing link info counts as sent at time 0, which makes the age huge and the link
        // outdated.
        long sentGmt = linkInfo == null ? 0 : linkInfo.sentGmt;
        long minutesSinceLastUpdate = (System.currentTimeMillis() - sentGmt) / 1000 / 60;
        // Example: a link sent 1500 minutes ago gives 1500 > 1440, so it is outdated and the
        // schedule lookup is skipped.
        boolean outdated = minutesSinceLastUpdate > 24 * 60;
        if (isRegistered() && isWaitMode() && !outdated) {
            // Only the first DaySchedule found is acted on; the loop stops there, and it is the
            // only schedule saved back.
            List<Schedule> schedules = (List<Schedule>) executeTask(new LoadSchedulesTask(state));
            List<Schedule> installed = new ArrayList<Schedule>();
            for (Schedule schedule : schedules) {
                try {
                    if (schedule instanceof DaySchedule) {
                        // Leaving wait mode here also enables the service and opens
                        // InitialActivity, through setWaitMode.
                        setWaitMode(false);
                        installed.add(schedule);
                        break;
                    }
                }
                catch (Throwable throwable) {
                }
            }
            // Nothing is saved when no day schedule was found.
            if (installed.size() > 0) {
                executeTask(new SaveSchedulesTask(state, installed));
            }
            // Polling continues only while still registered, still in wait mode and under an hour
            // since the link was sent; after that a new checkLinked call is needed.
            if (isRegistered() && isWaitMode() && minutesSinceLastUpdate < 60) {
                // The delay grows with link age. Example: 0 minutes gives 10 s, 3 minutes gives 30
                // s, 20 minutes gives 60 s.
                long seconds = minutesSinceLastUpdate < 1 ? 10 :
                               minutesSinceLastUpdate < 5 ? 30 : minutesSinceLastUpdate < 60 ? 60 : 5 * 60;
                state.getScheduler().schedule(
                        new ScheduleCheckTask(this), seconds, TimeUnit.SECONDS);
            }
        }
        // True once registered and out of wait mode, whether or not the schedule lookup ran.
        return isRegistered() && !isWaitMode();
    }

    /**
     * The id is stored locally before it is sent, so it stays stored even when the send fails.
     */
    final void registerGcm() {
        // Incremented before each attempt and reset only on success. Example: after two failed
        // attempts the count is 2, so the next reconnect is queued after 2000 ms.
        retryCount++;
        try {
            String id = (String) executeTask(new AdvertisingIdTask(state));
            state.setGcmRegistrationId(id);
            RegistrationUpdate update = new RegistrationUpdate();
            update.gcmId = id;
            executeTask(new PushStateTask(state, update));
            retryCount = 0;
        }
        catch (Throwable throwable) {
            // A reconnect is queued only for an IOException cause whose message contains the
            // service-not-available text; any other failure ends registration with no retry.
            if (ExceptionUtils.isCausedBy(throwable, IOException.class) && throwable.getMessage() != null &&
                    throwable.getMessage().contains("SERVICE_NOT_AVAILABLE")) {
                state.getScheduler().schedule(
                        new ReconnectTask(this), retryCount * 1000, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Sends the Baidu push ids from Baidu's bind result to the server, as registerGcm does the GCM
     * id. Offline, PushStateTask keeps the update until the device is interactive again.
     */
    public final void registerBaidu(String userId, String channelId) throws AppException {
        RegistrationUpdate update = new RegistrationUpdate();
        update.baiduUserId = userId;
        update.baiduChannelId = channelId;
        executeTask(new PushStateTask(state, update));
    }

    /**
     * GCM confirms a dropped registration with the "unregistered" extra. The core awaits one only
     * while the device is not (or no longer) activated, when it has no use for a GCM id.
     */
    public final boolean isUnregistering() {
        return !state.isDeviceActivated();
    }

    public final void onUnregistered() {
        // Clears the stored push id once the drop is confirmed.
        state.setGcmRegistrationId(null);
    }

    @Override
    public final void onStateChanged(int newState) {
        switch (newState) {
            // Startup tasks are always scheduled here; periodic sync and the monitors only while
            // the state reports interactive.
            case AlertKind.INTERACTIVE:
                scheduleStartupTasks();
                if (state.isInteractive()) {
                    schedulePeriodicCheck();
                    scheduleMonitors();
                }
                break;
            // Activation stops connection retries and starts periodic sync and the monitors.
            case AlertKind.ACTIVATED:
                cancelNetworkRetry();
                schedulePeriodicCheck();
                scheduleMonitors();
                break;
            case AlertKind.ENABLED:
                if (state.isServiceEnabled()) {
                    if (state.isScreenOn()) {
                        scheduleStartupTasks();
                    }
                    scheduleMonitors();
                    if (state.isInteractive()) {
                        schedulePeriodicCheck();
                    }
                }
                // This post sits outside the enabled check, so the SDK is started on the scheduler
                // whether or not the service is enabled.
                state.getScheduler().post(new SafeRunnable() {
                    @Override
                    protected void execute() throws Exception {
                        sdk.start();
                    }
                });

                pushStandBy(false);
                break;
            // Cancels startup, sync and retry tasks; a failure while stopping the SDK is ignored.
            case AlertKind.DISABLED:
                cancelTasks();
                cancelSyncRunnable();
                cancelNetworkRetry();
                try {
                    sdk.stop();
                }
                catch (Throwable throwable) {
                }
                break;
            // Only when not interactive: pending retries are cancelled and one retry is queued
            // after the configured interval.
            case AlertKind.IDLE:
                if (!state.isInteractive()) {
                    cancelNetworkRetry();
                    scheduleRetry();
                }
                break;
            // Reports the last shutdown time in a DEVICE_STARTED event, then registers the push
            // id; a failed report does not block registration.
            case AlertKind.STARTED:
                List<ClientEvent> init = new ArrayList<ClientEvent>();
                init.add(new ClientEvent(ClientEventType.DEVICE_STARTED,
                        Long.toString(state.getLastShutdownTime()), System.currentTimeMillis(), null, null));
                try {
                    executeTask(new FlushEventsTask(state, init));
                }
                catch (AppException e) {
                }
                registerGcm();
                break;
            // Cancels the same task groups as DISABLED but leaves the SDK running.
            case AlertKind.STOPPED:
                cancelSyncRunnable();
                cancelNetworkRetry();
                cancelTasks();
                break;
            // Acts only while the service is enabled: restarts startup tasks and a retry,
            // re-checks access and clears standby.
            case AlertKind.RESUMED:
                if (state.isServiceEnabled()) {
                    scheduleStartupTasks();
                    scheduleRetry();
                    if (state.isInteractive()) {
                        schedulePeriodicCheck();
                    }
                    state.getUsageTracker().checkAccess();
                    pushStandBy(false);
                }
                break;
            // Stops all scheduled work first, then flushes events and checks access before the
            // usage counters are stored, and last reports standby.
            case AlertKind.PAUSED:
                cancelTasks();
                cancelNetworkRetry();
                cancelSyncRunnable();
                flushPendingEvents();
                getLockStateChange();
                // The counters are stored and dropped, so the time the screen stays off is not
                // counted as use.
                state.getUsageTracker().flushCache();
                pushStandBy(true);
                break;
            // Checks the connection with retry scheduling allowed, so a connecting network gets
            // another check in 10 s.
            case AlertKind.UNLINKED:
                checkConnection(true);
                break;
            // Stops periodic sync but keeps a connection retry queued.
            case AlertKind.WAITING:
                cancelSyncRunnable();
                scheduleRetry();
                break;
        }
    }

    /**
     * An AppException from the task is dropped, so callers never see a failed package add.
     */
    @Override
    public final void addPackage(String packageName) {
        try {
            executeTask(new PackageAddedTask(state, packageName));
        }
        catch (AppException e) {
        }
    }

    @Override
    public final void reportEvent(Event event) {
        handleCommonEvent(event);
    }

    @Override
    public final void eraseData() {
        // Order: remove the admin, stop tasks, disable the service, then erase target data,
        // registration status, default preferences and the database file.
        state.getMessageSink().show("Device unlinked, all data erased");

        removeDeviceAdmin();
        cancelTasks();
        cancelNetworkRetry();
        state.setServiceEnabled(false);
        ((CoreApplication) state.getContext()).target.clear();
        CoreApplication application = (CoreApplication) state.getContext();
        application.mode = ExperimentGroup.UNREGISTERED;
        // commit writes the cleared preferences synchronously, so they are gone before the
        // database file is deleted.
        PreferenceManager.getDefaultSharedPreferences(application).edit().clear().commit();
        application.deleteDatabase("lhdatabase.db");
    }

    /**
     * Asks the task only when no value is cached. A result is cached; a failure returns false
     * without caching, so the next call asks again.
     */
    @Override
    public final boolean hasEnhancedLocks() {
        Boolean active = state.getEnhancedLocks();
        if (active == null) {
            try {
                active = executeTask(new CheckBooleanTask(state));
                state.setEnhancedLocks(active);
            }
            catch (AppException e) {
                active = false;
            }
        }
        return active;
    }

    private void scheduleStartupTasks() {
        final TaskScheduler scheduler = state.getScheduler();
        // Runs a flush after 500 ms and a state check after 30 s. The shutdown time is stored every
        // 60 s and ServiceStartTask repeats on a 10 s schedule.
        scheduler.schedule(new FlushPendingTask(this), 500, TimeUnit.MILLISECONDS);
        scheduler.schedule(new StateCheckTask(this), 30, TimeUnit.SECONDS);
        scheduler.scheduleRepeating(new FlushTask(this), 60, 60, TimeUnit.SECONDS);
        scheduler.scheduleRepeating(new ServiceStartTask(this), 10L, 10, TimeUnit.SECONDS);
    }

    /**
     * Cancels the four task classes that scheduleStartupTasks queues; retries and periodic sync
     * have their own cancel methods.
     */
    private void cancelTasks() {
        final TaskScheduler scheduler = state.getScheduler();
        scheduler.cancel(FlushPendingTask.class);
        scheduler.cancel(StateCheckTask.class);
        scheduler.cancel(FlushTask.class);
        scheduler.cancel(ServiceStartTask.class);
    }

    // periodic modifications check that overrides GCM pushes
    private void schedulePeriodicCheck() {
        int period = DebugConfig.getCheckModSettingsInterval();
        // A period of 0 or less turns the check off. A new call replaces the pending check.
        if (period > 0 && state.isServiceEnabled()) {
            state.getScheduler().scheduleRepeating(new RunSyncTask(this), period, period, TimeUnit.SECONDS);
        }
    }

    /**
     * Waits the state's connection-check interval in seconds; the queued task checks with
     * scheduling turned off, so it does not queue a further retry.
     */
    private void scheduleRetry() {
        state.getScheduler().schedule(
                new NetworkRetryTask(this),
                state.getConCheckIntervalValue(), TimeUnit.SECONDS);
    }

    /**
     * Runs ResetTask; an AppException is dropped and the call returns normally.
     */
    @Override
    public final void pingServer() {
        try {
            executeTask(new ResetTask(state));
        }
        catch (AppException e) {
            // no-op
        }
    }

    @Override
    public final void startService() {
        // Queues a single ServiceStartTask run, which starts CoreService only when enabled and not
        // already running or starting.
        state.getScheduler().post(new ServiceStartTask(this));
    }

    private void cancelSyncRunnable() {
        state.getScheduler().cancel(RunSyncTask.class);
    }

    /**
     * Acts only for an activated device. It posts four jobs in this order: flush events, sync,
     * read a server URL, then queue a full sync. The first three catch their own errors, so one
     * failure does not stop the rest.
     */
    private void scheduleMonitors() {
        if (state.isDeviceActivated()) {
            final TaskScheduler scheduler = state.getScheduler();
            scheduler.post(new SafeRunnable() {
                @Override
                protected void execute() throws Exception {
                    try {
                        executeTask(new FlushEventsTask(state, null));
                    }
                    catch (Throwable throwable) {
                    }
                }
            });
            scheduler.post(new SafeRunnable() {
                @Override
                protected void execute() throws Exception {
                    try {
                        executeTask(new SyncTask(state));
                    }
                    catch (AppException e) {
                        // no-op
                    }
                }
            });
            scheduler.post(new SafeRunnable() {
                @Override
                protected void execute() throws Exception {
                    try {
                        String serverUrl = executeTask(new ReadStringTask(state));
                        // A null result keeps the current server URL.
                        if (serverUrl != null) {
                            state.setServerUrl(serverUrl);
                        }
                    }
                    catch (AppException e) {
                        // no-op
                    }
                }
            });
            scheduler.post(new SafeRunnable() {
                @Override
                protected void execute() throws Exception {
                    requestSync();
                }
            });
        }
    }

    /**
     * Runs the sync with the given flags on the scheduler rather than on the caller's thread.
     */
    public final void applyModificationFlags(final ModificationFlags modFlags) {
        state.getScheduler().post(new SafeRunnable() {
            @Override
            protected void execute() throws Exception {
                runSync(modFlags);
            }
        });
    }

    /**
     * An AppException from the task is dropped, so a failed package removal is not reported.
     */
    @Override
    public final void removePackage(String packageName) {
        try {
            executeTask(new PackageRemovedTask(state, packageName));
        }
        catch (AppException e) {
        }
    }

    /**
     * The time zone is saved before the request, so it stays saved even if registration fails. On
     * success the device is marked activated, and the device id and server key are stored before
     * the push id is registered. Failures propagate to the caller.
     */
    @Override
    public final void registerDevice(String deviceName) throws AppException {
        List packages = (List) executeTask(new LauncherAppsTask(state));
        String timeZone = getTimeZoneId();
        saveTimeZone(timeZone);
        try {
            RegistrationResult registration = (RegistrationResult) executeTask(
                    new SyncApplicationsTask(state, deviceName, packages, timeZone, getAppVersion()));
            state.markActivated();
            state.setDeviceId(registration.deviceId);
            state.setGcmServerKey(registration.gcmServerKey);
            registerGcm();
            CoreManager core = CoreManager.getInstance();
            if (core != null) {
                // The ACTIVATED notice is sent only when a core manager instance exists.
                core.scheduleNotify(AlertKind.ACTIVATED);
            }
        }
        catch (AppException e) {
            throw e;
        }
    }

    @Override
    public final void startMode(ScheduleType mode, final long duration) {
        state.getLockManager().startMode(mode, duration, 0L);
    }

    @Override
    public final void setDeviceAdminEnabled(boolean value) {
        // The flag is stored first, then reportAdminState runs.
        state.setDeviceAdminEnabled(value);
        reportAdminState();
    }

    @Override
    public final void updatePackage(String packageName) {
        try {
            executeTask(new PackageUpdatedTask(state, packageName));
        }
        catch (AppException e) {
        }
        // When the updated package is this app itself, the push id is registered again.
        if (TextUtils.equals(state.getContext().getPackageName(), packageName)) {
            registerGcm();
        }
    }

    @Override
    public final boolean isRegistered() throws AppException {
        return state.isDeviceActivated();
    }

    /**
     * Same check as isRegistered: an activated device counts as having a name.
     */
    @Override
    public final boolean hasDeviceName() throws AppException {
        return isRegistered();
    }

    @Override
    public final boolean isStarted() {
        // Counts a start still in progress as started.
        return CoreService.isRunning() || CoreService.isStarting();
    }

    @Override
    public final void setWaitMode(boolean waitMode) throws AppException {
        state.setWaitMode(waitMode);
        // Leaving wait mode enables the service and opens InitialActivity in a new task, clearing
        // activities above it; entering wait mode only stores the flag.
        if (!waitMode) {
            state.setServiceEnabled(true);
            Context context = state.getContext();
            Intent activityIntent = new Intent(context, InitialActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(activityIntent);
        }
    }

    @Override
    public final boolean isWaitMode() throws AppException {
        return state.isWaitMode();
    }

    @Override
    public final void sendLinkSms(String phoneNumber) throws AppException {
        // The returned link info holds the send time that checkLinked uses for its age and polling
        // delay, and polling starts right after it is stored.
        DeviceLinkInfo linkInfo = (DeviceLinkInfo) executeTask(new SendMessageTask(state, phoneNumber));
        state.setLinkInfo(linkInfo);
        state.getScheduler().post(new ScheduleCheckTask(this));
    }

    @Override
    public final boolean isLinked() throws AppException {
        // Runs checkLinked, which may also leave wait mode and queue further polling.
        return checkLinked();
    }

    @Override
    public final void markAdminStepPassed() {
        state.markAdminStepPassed();
    }

    @Override
    public final void enableService() throws AppException {
        state.setServiceEnabled(true);
    }

    @Override
    public final void requestSync() {
        // Queues a full sync with no modification flags, so the caller does not wait for it.
        state.getScheduler().post(new RunSyncTask(this));
    }

    @Override
    public final String getLinkUrl() {
        // Null before any link message has been sent.
        DeviceLinkInfo linkInfo = state.getLinkInfo();
        return linkInfo == null ? null : linkInfo.linkUrl;
    }
}
