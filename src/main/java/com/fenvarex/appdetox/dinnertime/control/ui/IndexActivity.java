/*
 * Start screen that, after a short pause, sends a logged-out user to login and a logged-in user to
 * the device list. For a logged-in user it also starts a background check: it downloads the app's
 * store page, pulls out the version number and compares it with the installed version through
 * compareVersions. When the store version is higher, it posts a notification that opens the store
 * listing. The check runs beside the navigation, so the device list opens without waiting for it.
 */
package com.fenvarex.appdetox.dinnertime.control.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.auth.LoginScreen;
import com.fenvarex.appdetox.dinnertime.control.ui.device.DeviceListFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndexActivity extends BaseActivity {

    static final String TAG = IndexActivity.class.getSimpleName();

    /**
     * Compares two dot-separated versions number by number, a missing number counting as 0:
     * "9.1" is lower than "10.0" and "1.10" higher than "1.9".
     */
    static int compareVersions(String first, String second) {
        // Only digit runs are read, so dots, letters and other separators are ignored: "1.2-beta3"
        // yields 1, 2 and 3.
        Pattern number = Pattern.compile("\\d+");
        Matcher a = number.matcher(first);
        Matcher b = number.matcher(second);
        while (true) {
            // Both matchers advance together; once one runs out it contributes 0, so "1.0" and "1"
            // compare equal.
            boolean inA = a.find(), inB = b.find();
            if (!inA && !inB) {
                return 0;
            }
            // Each number is parsed as a long, and a run of more than 19 digits throws
            // NumberFormatException. Tracing "1.10" against "1.9": 1 equals 1, then 10 against 9
            // returns a positive result.
            int order = Long.compare(inA ? Long.parseLong(a.group()) : 0, inB ? Long.parseLong(b.group()) : 0);
            if (order != 0) {
                return order;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.a.a.d.a(this);
        setContentView(R.layout.activity_index);

        // short delay before leaving the start screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both target screens are started with these flags as the base of a new task.
                int[] intentFlags = new int[] {Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TASK,
                        Intent.FLAG_ACTIVITY_TASK_ON_HOME};
                if (!getLogicManager().userService.isLoggedIn()) {
                    getControlManager().startActivityWithFlags(IndexActivity.this, new LoginScreen(), intentFlags);
                } else {
                    // Runs the store lookup on a background thread; onPostExecute then does the
                    // comparison on the main thread.
                    final AsyncTask<Void, String, String> latestStore = new AsyncTask<Void, String, String>() {

                        private String loadLatestVersion() {
                            // Read the store page and search it for the version number.
                            StringBuilder buffer = new StringBuilder();
                            try {
                                // Fetches the store listing page for this app's own package name.
                                URL url = new URL("https://play.google.com/store/apps/details?id=" + getPackageName());
                                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                                httpURLConnection.setRequestMethod("GET");
                                httpURLConnection.connect();

                                InputStream inputStream = httpURLConnection.getInputStream();
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                String line;
                                // Lines are joined without newlines, so the patterns below search
                                // one long string.
                                while ((line = bufferedReader.readLine()) != null) {
                                    buffer.append(line);
                                }
                            } catch (Exception e) {
                                // parse whatever content was read before the failure
                            }

                            // If nothing was read, content is empty and the method ends up
                            // returning an empty string.
                            String content = buffer.toString();
                            String sequence = "<div class=\"content\" itemprop=\"softwareVersion\">";
                            // Matches the version tag followed by any digits, whitespace and dots.
                            Pattern tagPattern = Pattern.compile(sequence+"[\\d\\s\\.]*[</div>]*");
                            Matcher matcher = tagPattern.matcher(content);
                            String result = "";

                            if (matcher.find()) {
                                result = matcher.group();
                            }

                            // Takes the first run of digits and dots from the match. The tag text
                            // itself holds no digits, so for the tag followed by " 2.3.1 </div>"
                            // this yields "2.3.1". When no tag matched, result stays empty.
                            Pattern versionPattern = Pattern.compile("(\\d|\\.)+");
                            Matcher versionMatcher = versionPattern.matcher(result);
                            if (versionMatcher.find()) {
                                result = versionMatcher.group();
                            }

                            return  result;
                        }

                            @Override
                            protected String doInBackground(Void... voids) {
                                return loadLatestVersion();
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                try {
                                    // The installed versionName; a package the manager cannot find
                                    // lands in the catch below.
                                    String versionName = getPackageManager()
                                            .getPackageInfo(getPackageName(), 0)
                                            .versionName;

                                    // An empty result means no version was found, so nothing is
                                    // posted. Versions are compared number by number: installed
                                    // "9.1" against store "10.0" posts the notification.
                                    if (! result.isEmpty() && compareVersions(versionName, result) < 0) {
                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(IndexActivity.this);
                                        builder.setSmallIcon(R.drawable.ic_launcher);
                                        builder.setContentTitle("New version available");
                                        // Tapping the notification removes it.
                                        builder.setAutoCancel(true);

                                        String message = "New " + getString(R.string.app_name) + " app version is now available to download. Please make sure " +
                                                "both the kid's and parent device have the latest app version installed to ensure full functionality.";

                                        builder.setContentText(message);

                                        String appPackageName = getPackageName();
                                        TaskStackBuilder stackBuilder = TaskStackBuilder.from(IndexActivity.this);
                                        // Puts IndexActivity's declared parent activities under
                                        // the store intent, so the back stack comes from the
                                        // manifest.
                                        stackBuilder.addParentStack(IndexActivity.class);

                                        // The market scheme opens this package's listing in a
                                        // store app.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                        stackBuilder.addNextIntent(intent);

                                        // The flags go on the first intent of the stack, the one
                                        // that starts the task.
                                        stackBuilder.getIntent(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                                        // Request code 0 with FLAG_IMMUTABLE, so the intent cannot
                                        // be altered by whoever fires it.
                                        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE));

                                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        Notification notification = builder.getNotification();
                                        // From Android 8 a notification without a channel is dropped.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel channel = new NotificationChannel("app_updates",
                                                    getString(R.string.channel_app_updates), NotificationManager.IMPORTANCE_DEFAULT);
                                            // Creating a channel whose id already exists does not
                                            // duplicate it, so this can repeat on every check.
                                            notificationManager.createNotificationChannel(channel);
                                            // The finished notification is turned back into a
                                            // builder only to attach the channel id.
                                            notification = Notification.Builder.recoverBuilder(IndexActivity.this, notification)
                                                    .setChannelId(channel.getId()).build();
                                        }
                                        // Fixed id 1: a later update notice replaces the earlier
                                        // one instead of adding a second.
                                        notificationManager.notify(1, notification);
                                    }

                                } catch (PackageManager.NameNotFoundException ex) {
                                    // without the installed version there is nothing to compare
                                }
                            }

                };

                // execute returns at once; the navigation below goes ahead without waiting for the
                // check.
                latestStore.execute();
                    getControlManager().startActivityWithFlags(IndexActivity.this, new DeviceListFragment(), intentFlags);
                }

                // Runs on both paths, so this start screen never stays behind the next one.
                finish();
            }
        }, 100L);
    }
}
