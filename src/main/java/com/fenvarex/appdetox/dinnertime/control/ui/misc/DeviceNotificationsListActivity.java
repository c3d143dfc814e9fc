/*
 * Shows the notifications loaded from the app's notification repository in a swipeable list,
 * newest first, and lets the user read, delete, restore or clear them. onCreate sets up the list,
 * the clear-all footer, swipe-to-dismiss with undo and item taps. updateNotifications replaces the
 * shared notifications list and binds a new adapter. setContentVisible swaps between the list and
 * the empty-state text. Each in-memory change to a notification is also written to the repository
 * straight away through update, delete or insert.
 */
package com.fenvarex.appdetox.dinnertime.control.ui.misc;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.common.CoreApplication;
import com.fenvarex.appdetox.dinnertime.common.ui.custom.EnhancedListView;
import com.fenvarex.appdetox.dinnertime.common.ui.custom.OnDismissCallback;
import com.fenvarex.appdetox.dinnertime.common.ui.custom.SwipeCallback;
import com.fenvarex.appdetox.dinnertime.common.ui.custom.UndoStyle;
import com.fenvarex.appdetox.dinnertime.common.ui.custom.Undoable;
import com.fenvarex.appdetox.dinnertime.control.logic.NotificationRepository;
import com.fenvarex.appdetox.dinnertime.control.logic.data.notification.Notification;
import com.fenvarex.appdetox.dinnertime.control.ui.BaseActivity;
import com.fenvarex.appdetox.dinnertime.control.ui.custom.AlertDialogBuilder;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.NotificationFormatter;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the device notifications and lets the user mark them as read or delete them.
 */
public class DeviceNotificationsListActivity extends BaseActivity {


    /**
     * Backing list for the adapter. updateNotifications replaces it as a whole, while swipe, undo
     * and mark-as-read change it in place by position.
     */
    List<Notification> notifications;
    /**
     * A new adapter is created on every updateNotifications call. onPrepareOptionsMenu calls it,
     * so it must not run before onCreate has bound one.
     */
    NotificationsAdapter adapter;
    NotificationRepository repository;

    private EnhancedListView listView;
    private TextView emptyView;
    /**
     * Stays null until the menu is first prepared, and doubles as the flag that makes the menu
     * inflate only once.
     */
    MenuItem markAllMenuItem;
    /**
     * Set to true while the clear-all loop runs; onBackPressed ignores back presses during that
     * time.
     */
    boolean deleting = false;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu can run many times, so inflating only while the item is still null
        // keeps the action bar from getting duplicate entries.
        if(markAllMenuItem == null) {
            getMenuInflater().inflate(R.menu.notification_action_bar, menu);
            markAllMenuItem = menu.findItem(R.id.mark_all_as_read_btn);
            adapter.updateMarkAllItem();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.mark_all_as_read_btn:
                // Reaches the list through the adapter's activity reference, then marks each entry
                // read, writes it back and persists it. An empty list skips the loop but still
                // refreshes the adapter.
                for (int i = 0; i < adapter.activity.notifications.size(); i++) {
                    Notification n = adapter.activity.notifications.get(i);
                    n.read = true;
                    adapter.activity.notifications.set(i, n);
                    adapter.activity.repository.update(n);
                }
                adapter.notifyDataSetChanged();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final ActionBar ac = getActionBar();
        if(ac != null) {
            ac.setDisplayHomeAsUpEnabled(true);
            ac.setDisplayShowTitleEnabled(true);
            ac.setDisplayUseLogoEnabled(true);
        }

        setContentView(R.layout.activity_device_notifications_list);
        listView = (EnhancedListView) findViewById(R.id.enh_list);
        emptyView = (TextView) findViewById(R.id.no_data_tv);

        CoreApplication app = ((CoreApplication) getApplicationContext());
        repository = app.engine.controlLogic.notificationRepository;

        notifications = repository.getNotifications();

        // The footer is added here, before updateNotifications calls setAdapter, because ListView
        // on older Android versions only accepts footers added before an adapter is set.
        View v = View.inflate(this, R.layout.notifications_list_footer, null);
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder alert = new AlertDialogBuilder(DeviceNotificationsListActivity.this);
                alert.setTitleColor(getResources().getColor(R.color.dt_red)).setAccentColor(getResources().getColor(R.color.dt_red)).setTitleRes(R.string.clear_notifications)
                    .setMessageRes(R.string.are_you_sure).setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blocks back navigation until the repository deletes and the list swap
                        // below have finished.
                        deleting = true;
                        for(Notification n : notifications) {
                            repository.delete(n);
                        }
                        // The count is read before the list is replaced on the next line, so it
                        // reports how many were just deleted.
                        Toaster.show(DeviceNotificationsListActivity.this, "Deleted " + notifications.size() + " notifications");
                        // An empty list takes the else branch of updateNotifications, which binds
                        // a new empty adapter and already hides the list. The next call then finds
                        // nothing left to change.
                        updateNotifications(new ArrayList<Notification>());
                        setContentVisible(false);
                        deleting = false;
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.lbl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        listView.addFooterView(v);

        updateNotifications(notifications);




        listView.dismissCallback = new OnDismissCallback() {
            @Override
            public Undoable onSwipeDismiss(final int position) {
                // Returns an Undoable even when no item is found at the position; its callbacks
                // then skip the null item.
                final Notification n = (Notification) adapter.getItem(position);
                if(n != null) {
                    // Removal is by position, so the index must match the sorted order the adapter
                    // shows. The repository copy is deleted at once, not when the undo window
                    // ends.
                    notifications.remove(position);
                    repository.delete(n);
                    adapter.notifyDataSetChanged();
                }
                return new Undoable() {
                    @Override
                    public void restoreItem() {
                        if(n != null) {
                            // Undo puts the item back at its old index and inserts it into the
                            // repository again, because the delete above already removed it there.
                            notifications.add(position, n);
                            repository.insert(n);
                            adapter.notifyDataSetChanged();
                            // An earlier dismissal may have emptied the list and shown the empty
                            // view through onExpired, so the list is shown again once it has
                            // items.
                            if (adapter.getCount() > 0) {
                                setContentVisible(true);
                            }
                        }
                    }

                    @Override
                    public String getUndoMessage() {
                        return "Deleted '" + NotificationFormatter.getTitle(n, DeviceNotificationsListActivity.this) + "' notification";
                    }

                    @Override
                    public void onExpired() {
                        // Switches to the empty view only after the undo chance is gone, so the
                        // list stays on screen while an undo is still possible.
                        if(adapter.getCount() <= 0) {
                            setContentVisible(false);
                        }
                    }
                };
            }
        };

        listView.swipeCallback = new SwipeCallback() {
        };

        if (listView.dismissCallback == null) {
            throw new IllegalStateException("You must pass an OnDismissCallback to the list before enabling Swipe to Dismiss.");
        }

        listView.swipeEnabled = true;
        listView.undoHideDelay = 4000;
        listView.requireTouchBeforeDismiss = false;
        listView.undoStyle = UndoStyle.POPUP;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Opening a notification counts as reading it. The flag is set on the same object,
                // stored at its position and persisted before the dialog opens.
                Notification n = (Notification) adapter.getItem(position);
                if(n != null) {
                    NotificationsAdapter itemAdapter = adapter;
                    n.read = true;
                    itemAdapter.activity.notifications.set(position, n);
                    itemAdapter.notifyDataSetChanged();
                    itemAdapter.activity.repository.update(n);
                    AlertDialogBuilder alert = new AlertDialogBuilder(DeviceNotificationsListActivity.this);
                    alert.setTitleText(NotificationFormatter.getTitle(n, DeviceNotificationsListActivity.this));
                    alert.setTitleColor(getResources().getColor(R.color.dt_red));
                    alert.setAccentColor(getResources().getColor(R.color.dt_red));
                    CharSequence message = NotificationFormatter.getMessage(n, DeviceNotificationsListActivity.this);
                    View dialogContent = View.inflate(DeviceNotificationsListActivity.this, R.layout.dialog_notifications_message, null);
                    TextView notificationMessage = (TextView) dialogContent.findViewById(R.id.notification_message);
                    notificationMessage.setText(message);
                    alert.setContentView(dialogContent);
                    // With cancelling turned off, the dialog closes only through the Dismiss
                    // button.
                    alert.setCancelable(false);
                    alert.setPositiveButton(R.string.lbl_dismiss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create();
                    alert.show();
                }
            }
        });

    }

    /**
     * Sorts the given list in place, makes it the shared notifications list and rebinds a fresh
     * adapter. It shows the list view only when the list has entries.
     */
    private void updateNotifications(List<Notification> n) {
        if(!CollectionUtils.isEmpty(n)) {
            // newest first
            Collections.sort(n, new Comparator<Notification>() {
                @Override
                public int compare(Notification notification, Notification notification2) {
                    // The operands are swapped, so the larger timestamp sorts first. For example,
                    // with notification at 100 and notification2 at 200, n1=200 and n2=100, so the
                    // result is 1 and the entry at 100 is placed after the one at 200.
                    long n1 = notification2.getDetails().timestamp;
                    long n2 = notification.getDetails().timestamp;
                    return (n1 < n2) ? -1 : ((n1 == n2) ? 0 : 1);
                }
            });
            notifications = n;
            adapter = new NotificationsAdapter(this, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            setContentVisible(true);
        } else {
            // An empty list is stored unsorted and the empty view is shown.
            notifications = n;
            adapter = new NotificationsAdapter(this, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            setContentVisible(false);
        }
    }


    private void setContentVisible(boolean visible) {
        if(visible) {
            // The views are swapped only when the list is not visible and the empty view is not
            // gone. If they are already in the wanted state, nothing changes, so repeated calls do
            // no harm.
            if(listView.getVisibility() != View.VISIBLE && emptyView.getVisibility() != View.GONE) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            if(listView.getVisibility() != View.GONE && emptyView.getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a clear-all is in progress the back press is dropped entirely. Otherwise the
        // default handling runs and finish is called as well.
        if(!deleting) {
            super.onBackPressed();
            finish();
        }
    }




}
