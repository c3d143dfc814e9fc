/*
 * Persistable job holding a RegistrationUpdate for later delivery. write stores the update's
 * non-null fields as JSON keys, and read rebuilds a fresh update from whichever keys exist.
 * execute hands the update to a new PushStateTask on the context's executor. PushStateTask creates
 * these jobs when it falls back offline, so execute retries the push.
 */
package com.fenvarex.appdetox.dinnertime.target.core.task.request;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.sync.job.JobBase;
import com.fenvarex.appdetox.dinnertime.target.core.schedule.ScheduleType;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.AppVersion;
import com.fenvarex.appdetox.dinnertime.target.core.request.device.RegistrationUpdate;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserStateJson extends JobBase {
    private RegistrationUpdate state;

    /**
     * Leaves state null, so read must fill it before write or execute uses it.
     */
    public UserStateJson() {
    }

    public UserStateJson(RegistrationUpdate state) {
        this.state = state;
    }

    @Override
    public final void read(JSONObject object) throws JSONException {
        RegistrationUpdate state = new RegistrationUpdate();
        if (object.has("adminMode")) {
            state.adminMode = object.getBoolean("adminMode");
        }
        if (object.has("timeZone")) {
            state.timeZone = object.getString("timeZone");
        }
        if (object.has("breakState")) {
            // The name that write produces is parsed back with valueOf, and an unknown name throws
            // IllegalArgumentException.
            state.breakState = ScheduleType.valueOf(object.getString("breakState"));
        }
        if (object.has("gcmId")) {
            state.gcmId = object.getString("gcmId");
        }
        if (object.has("standBy")) {
            state.standBy = object.getBoolean("standBy");
        }
        state.baiduUserId = object.optString("baiduUserId", null);
        state.baiduChannelId = object.optString("baiduChannelId", null);
        // Version needs both keys, and a lone versionCode or versionName is ignored.
        if (object.has("versionCode") && object.has("versionName")) {
            state.version = new AppVersion(object.getInt("versionCode"),
                    object.getString("versionName"));
        }
        this.state = state;
    }

    @Override
    public final int write(JSONObject object) throws JSONException {
        // Example: an update with adminMode true and a timeZone, everything else null, writes only
        // those two keys. read then restores those two while the other fields stay at their
        // defaults.
        if (state.adminMode != null) {
            object.put("adminMode", state.adminMode.booleanValue());
        }
        if (state.breakState != null) {
            object.put("breakState", state.breakState.name());
        }
        if (state.gcmId != null) {
            object.put("gcmId", state.gcmId);
        }
        if (state.timeZone != null) {
            object.put("timeZone", state.timeZone);
        }
        if (state.standBy != null) {
            object.put("standBy", state.standBy);
        }
        // putOpt skips null values, matching read's optString fallback to null for absent keys.
        object.putOpt("baiduUserId", state.baiduUserId);
        object.putOpt("baiduChannelId", state.baiduChannelId);
        if (state.version != null) {
            object.put("versionCode", state.version.versionCode);
            object.put("versionName", state.version.versionName);
        }
        return 1;
    }

    @Override
    public final void execute() throws AppException {
        final PushStateTask task = new PushStateTask(context, state);
        context.getExecutor().executeTask(task);
    }
}
