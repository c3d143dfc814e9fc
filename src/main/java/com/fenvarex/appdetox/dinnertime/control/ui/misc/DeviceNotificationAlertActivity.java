/*
 * Shows a small, titleless alert window that lists device notification events, newest first, each
 * as one formatted line with a date in that device's time zone. onCreate rebuilds a
 * DeviceNotificationAlert from the saved state or the launching intent's extras, then takes both
 * the event list and the device list from it. Each event is turned into an HTML-styled message
 * from string resources and shown through an ArrayAdapter. If either list is empty, the activity
 * finishes instead. A show-more button swaps a summary panel for a fuller one, and a dismiss
 * button closes the window.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvarex.util.CollectionUtils;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.event.DateTimeChangeType;
import com.fenvarex.appdetox.dinnertime.common.event.DateTimeChangedEvent;
import com.fenvarex.appdetox.dinnertime.common.event.DeviceAdminDisabledEvent;
import com.fenvarex.appdetox.dinnertime.common.event.DeviceBootEvent;
import com.fenvarex.appdetox.dinnertime.common.event.Event;
import com.fenvarex.appdetox.dinnertime.common.event.TextMessageEvent;
import com.fenvarex.appdetox.dinnertime.control.logic.data.objects.BaseDevice;
import com.fenvarex.appdetox.dinnertime.control.ui.BaseActivity;
import com.fenvarex.appdetox.dinnertime.control.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceNotificationAlertActivity extends BaseActivity {

    private static final String TAG = DeviceNotificationAlertActivity.class.getName();

    TextView titleView;
    ListView messageList;

    private ArrayAdapter<CharSequence> adapter;

    private ArrayList<BaseDevice> devices;
    /**
     * Holds the bundle-backed alert data for the rest of onCreate; devices is read from it so time
     * zones and names can be resolved per event.
     */
    private DeviceNotificationAlert extras;

    /**
     * Returns the first device with this id, skipping null entries, or null if none matches. Only
     * called once devices is known to be non-empty.
     */
    private BaseDevice findDeviceById(long id) {
        BaseDevice res = null;

        for (BaseDevice device : devices) {
            if (device != null && device.deviceId == id) {
                res = device;
                break;
            }
        }

        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws when the feature is
        // requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_notification_alert);
        // Set after the content view so the window shrinks to the dialog layout instead of filling
        // the screen.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Touches outside the window do not close it, so the dismiss button is the only way out
        // shown here.
        setFinishOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.title_tv);
        messageList = (ListView) findViewById(R.id.message_list);
        // On recreation the saved bundle is preferred, so the alert is rebuilt from saved state
        // rather than from the original intent extras.
        extras = new DeviceNotificationAlert(savedInstanceState == null ?
                        getIntent().getExtras() : savedInstanceState
        );
        ArrayList<Event> events = extras.getDevicesNotifications();
        devices = extras.devices;
        if (!CollectionUtils.isEmpty(events) && !CollectionUtils.isEmpty(devices)) {
            // newest first
            Collections.sort(events, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    Event l = (Event) lhs;
                    Event r = (Event) rhs;
                    // Sorts in descending serverTime: comparing l=100 with r=200 returns 1, so the
                    // event at 200 is placed before the one at 100.
                    return r.serverTime < l.serverTime ? -1 : (r.serverTime == l.serverTime ? 0 : 1);
                }
            });
            List<CharSequence> messages = new ArrayList<>();
            for (Event event : events) {
                try {
                    // The event's deviceId is looked up. If no device matches,
                    // device is null, device.timeZone throws, and the catch below drops only this
                    // event.
                    BaseDevice device = findDeviceById(event.deviceId);
                    // Formats the server time in the device's own time zone, giving text shaped
                    // like "March 05, 07:30 PM".
                    String dateStr = TimeFormatter.formatDate("MMMM dd, hh:mm a", event.serverTime, device.timeZone);
                    Spanned message = null;
                    String msg = null;
                    if (event instanceof DateTimeChangedEvent) {
                        DateTimeChangedEvent datetimeEvent = (DateTimeChangedEvent) event;
                        // valueOf throws for a value that names no constant, and the catch below
                        // then drops just this event.
                        DateTimeChangeType changeType = DateTimeChangeType.valueOf(datetimeEvent.value);
                        switch (changeType) {
                            case DATETIME:
                                msg = getString(R.string.abs_notification_message, dateStr,
                                        getString(R.string.datetime_notification_message, device.name)
                                );
                                break;
                            case TIMEZONE:
                                msg = getString(R.string.abs_notification_message, dateStr,
                                        getString(R.string.timezone_notification_message, device.name)
                                );
                                break;
                            default:
                                break;
                        }
                    } else if (event instanceof DeviceAdminDisabledEvent) {
                        msg = getString(R.string.abs_notification_message, dateStr,
                                getString(R.string.device_admin_notification_message, device.name)
                        );
                    } else if (event instanceof TextMessageEvent) {
                        // Text messages show the event's own value rather than a device-name
                        // template, though a matching device is still required for the date.
                        msg = getString(R.string.abs_notification_message, dateStr, event.value);
                    } else if (event instanceof DeviceBootEvent) {
                        msg = getString(R.string.abs_notification_message, dateStr,
                                getString(R.string.device_boot_notification_message, device.name)
                        );
                    }
                    // Parsing as HTML lets the string resources carry markup; a message that comes
                    // out empty is not added.
                    message = Html.fromHtml(msg);
                    if (!TextUtils.isEmpty(message)) {
                        messages.add(message);
                    }
                } catch (Exception e) {
                } // eat it
            }
            // If every event was dropped, no adapter is set and the list stays blank while the
            // window still shows.
            if (!CollectionUtils.isEmpty(messages)) {
                if (messages.size() > 1) {
                    // The count is appended only for two or more messages, so three messages give
                    // the title followed by " (3)".
                    titleView.setText(getString(R.string.device_notification_title) + " (" + messages.size() + ")");
                }
                adapter = new ArrayAdapter<>(this, R.layout.notifications_list_item, R.id.message_tv, messages);
                messageList.setAdapter(adapter);
            }
        } else {
            // finish only schedules closing; the button wiring below still runs on this path.
            finish();
        }

        final View summaryNotifications = findViewById(R.id.summary_notifications);
        final View moreNotifications = findViewById(R.id.more_notifications);

        Button showMoreBtn = (Button) findViewById(R.id.show_more_button);
        showMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // This swap only goes one way: no control here brings the summary panel back.
                summaryNotifications.setVisibility(View.GONE);
                moreNotifications.setVisibility(View.VISIBLE);
            }
        });
        Button dismissBtn = (Button) findViewById(R.id.dismiss_button);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
    }
}
