/*
 * Holds the one core instance, which wires the shared device state to its collaborators and fans
 * integer state codes out to registered listeners. init builds the instance once: it registers a
 * screen receiver, reuses or creates a device uid, fills the state's executor, store, scheduler,
 * lock manager, tracker, job queue and message sink, builds the schedule manager last, then emits
 * boot and start codes. Screen and device-state events reach listeners through scheduleNotify,
 * which queues the fan-out on the scheduler, while notifyListeners calls every listener in
 * registration order. shutdown sends SHUTDOWN, unregisters the receiver and drops the instance, so
 * a later init builds a new one.
 */
package com.fenvarex.appdetox.dinnertime.target.core;

import android.content.Context;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.fenvarex.appdetox.dinnertime.common.toast.ToastPresenter;
import com.fenvarex.appdetox.dinnertime.target.core.android.DeviceBootReceiver;
import com.fenvarex.appdetox.dinnertime.target.core.android.PowerStateReceiver;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.sync.ActionHandler;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DefaultTaskExecutor;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceNotFoundHandler;
import com.fenvarex.appdetox.dinnertime.target.core.sync.PrefsDeviceState;
import com.fenvarex.appdetox.dinnertime.target.core.sync.ScheduleManager;
import com.fenvarex.appdetox.dinnertime.target.core.sync.job.JobDispatcher;
import com.fenvarex.appdetox.dinnertime.target.core.lock.LockManager;
import com.fenvarex.appdetox.dinnertime.target.core.lock.UsageTracker;
import com.fenvarex.util.DebugConfig;
import com.fenvarex.util.DeviceIds;
import com.fenvarex.util.DeviceInfo;
import com.fenvarex.util.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of {@code core} package
 */
public final class CoreManager {
    static final String TAG = CoreManager.class.getName();
    /**
     * Singleton slot, touched only inside this class's synchronized static methods, so init,
     * shutdown and getInstance see one another's writes.
     */
    private static CoreManager instance = null;

    /**
     * Shared device state; init stores every collaborator on it, so other parts reach them through
     * this object rather than through the manager.
     */
    public PrefsDeviceState state;
    public ScheduleManager scheduleManager;
    /**
     * Filled only during init, so notification order is fixed by the order of registerListener
     * calls there.
     */
    private List<StateListener> listeners = new ArrayList<>();
    /**
     * May be null; package-visible so CoreEventHandler can call it when the service flag turns
     * off.
     */
    CoreCallback callback;
    /**
     * Kept so shutdown can unregister the same receiver object that init registered.
     */
    private PowerStateReceiver powerReceiver;

    /**
     * Private, so the only way to get an instance is through init.
     */
    private CoreManager(CoreCallback callback) {
        this.callback = callback;
    }

    /**
     * Listeners receive SHUTDOWN synchronously, before the instance is dropped with its screen
     * receiver.
     */
    public synchronized static void shutdown() {
        if (instance != null) {
            instance.notifyListeners(AlertKind.SHUTDOWN);
            instance.state.getContext().unregisterReceiver(instance.powerReceiver);
            // Clearing the slot matters because init returns early while an instance exists.
            instance = null;
        }
    }

    /**
     * @param context of application
     * @param cb      callback
     */
    public synchronized static void init(Context context, CoreCallback cb) {

        // A repeated call is ignored, together with its context and callback, until shutdown
        // clears the instance.
        if (instance != null) return;
        instance = new CoreManager(cb);

        instance.powerReceiver = new PowerStateReceiver(new ScreenStateListener(instance));
        context.registerReceiver(
                instance.powerReceiver,
                PowerStateReceiver.createIntentFilter()
        );

        // A stored uid is reused only when the device was activated before; otherwise, or when
        // none is stored, a hash of collected device ids becomes the uid and is saved.
        String deviceUid = null;
        if (PrefsDeviceState.readDeviceActivated(context)) {
            deviceUid = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("core.device_uid", null);
        }

        if (deviceUid == null) {
            DeviceIds ids = DeviceInfo.collectDeviceIds(context);
            deviceUid = ids.hash;

            // commit writes synchronously, so the uid is on disk before init goes on.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("core.device_uid", deviceUid)
                    .commit();
        }

        // Both the server address and the uid are passed through DebugConfig overrides before the
        // state is built.
        instance.state = new PrefsDeviceState(context,
                DebugConfig.overrideServerUrl("https://server.example"),
                DebugConfig.overrideDeviceUid(deviceUid));

        // Registration order is notification order: state, executor, store, scheduler, lock manager,
        // tracker, dispatcher, toast, then the schedule manager.
        instance.registerListener(instance.state);

        // Each collaborator is registered, then stored on the state; registerListener adds it only
        // if it implements StateListener, so an object that does not is stored but never notified.
        DefaultTaskExecutor taskExecutor = new DefaultTaskExecutor(instance.state);
        instance.registerListener(taskExecutor);
        instance.state.executor = taskExecutor;

        RestrictionStore store = new RestrictionStore(context);
        instance.registerListener(store);
        instance.state.store = store;

        instance.state.listener = new CoreEventHandler(instance);

        Notifier scheduler = new Notifier();
        instance.registerListener(scheduler);
        instance.state.scheduler = scheduler;

        LockManager lockManager = new LockManager(instance.state, instance);
        instance.registerListener(lockManager);
        instance.state.lockManager = lockManager;

        UsageTracker usageTracker = new UsageTracker(instance.state);
        instance.registerListener(usageTracker);
        instance.state.usageTracker = usageTracker;

        // The initial screen flag is read here; after that ScreenStateListener keeps it current.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        instance.state.screenOn = pm.isScreenOn();

        JobDispatcher jobDispatcher = new JobDispatcher(instance.state);
        instance.registerListener(jobDispatcher);
        instance.state.jobQueue = jobDispatcher;

        ToastPresenter toast = new ToastPresenter(context);
        toast.initHandler();
        instance.registerListener(toast);
        instance.state.messageSink = toast;

        // Created after every state field is filled, because it is built from the populated
        // state.
        instance.scheduleManager = new ScheduleManager(instance.state);
        instance.registerListener(instance.scheduleManager);

        // The interactive resolver and the executor's error handler both take the schedule
        // manager, so they can be set only after it exists.
        instance.state.interactiveResolver = new ActionHandler(instance.scheduleManager);
        taskExecutor.errorHandler = new DeviceNotFoundHandler(instance.scheduleManager);

        // DEVICE_BOOTED goes out before STARTED, and both reach the listeners synchronously on the
        // thread running init.
        if (DeviceBootReceiver.wasBooted())
            instance.notifyListeners(AlertKind.DEVICE_BOOTED);

        instance.notifyListeners(AlertKind.STARTED);
    }

    /**
     * Регистрация класса
     */
    private void registerListener(Object o) {
        if (o instanceof StateListener)
            listeners.add((StateListener) o);
    }

    /**
     * Reads the persisted service flag straight from the context, so it works without an instance,
     * before init or after shutdown.
     */
    public static boolean isConfigured(Context context) {
        return PrefsDeviceState.readServiceEnabled(context);
    }

    /**
     * Returns null before init and after shutdown.
     */
    public static synchronized CoreManager getInstance() {
        return instance;
    }

    /**
     * Уведомить подписчиков
     */
    final void notifyListeners(int state) {
        // Runs on the caller's thread and catches Throwable, so even an Error from one listener is
        // dropped.
        for (StateListener listener : listeners) {
            try {
                listener.onStateChanged(state);
            } catch (Throwable e) {
                // a failing listener must not stop the others
            }
        }
    }

    /**
     * Вызвать нотификацию
     */
    public final void scheduleNotify(final int state) {
        // Goes through the scheduler queue, so the caller does not run the listeners itself. Requires
        // init to have set state and scheduler.
        this.state.scheduler.enqueue(new SafeRunnable() {
            @Override
            protected final void execute() throws Exception {
                // The code is captured from the final parameter and delivered when the scheduler
                // runs the queued task, not when scheduleNotify returns.
                notifyListeners(state);
            }
        });
    }
}
