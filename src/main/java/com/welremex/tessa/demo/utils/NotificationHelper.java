/*
 * Posts the ride-status notifications through a lazily created singleton. get builds the instance
 * once, creating the notification channel on Android O and later, plus a PendingIntent that
 * reopens BaseActivity. Every status method funnels into create, which reuses one shared builder,
 * so vibration and sound set by an earlier call stay on it for later notifications. Status updates
 * share one notification id and replace each other, while company messages use a second id.
 * searchingTaxi also arms a 60-second Handler timer that rewrites CommandFragment's label; create
 * with a non-progress status, or cancelNotification, removes it.
 */
package com.welremex.tessa.demo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.main.BaseActivity;
import com.welremex.tessa.demo.main.CommandFragment;

public class NotificationHelper {
    /**
     * Timer for the taking-time text; null until the first searchingTaxi call.
     */
    private Handler mTakingTime;

    /**
     * The search and all trip-status notifications post under ID and so replace one another;
     * ID_MESSAGE keeps company messages separate.
     */
    private static final int ID = 437649;
    private static final int ID_MESSAGE = 437650;

    private static final String CHANNEL_ID = "0";
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private PendingIntent mPendIntent;

    private static NotificationHelper mNotificationHelper;

    private NotificationHelper(Context context) {

        mNotificationHelper = this;

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // builder's channel id.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = "main";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(ContextCompat.getColor(context, R.color.colorAccent));
            mChannel.enableVibration(true);
            // Pattern of 0 ms wait, then 250 ms of vibration.
            mChannel.setVibrationPattern(new long[] { 0, 250 });
            mNotificationManager.createNotificationChannel(mChannel);
        }

        mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

        Intent notifyIntent = new Intent(context, BaseActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT. The flags bring an existing BaseActivity to the
        // top instead of stacking a new one.
        mPendIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Not synchronized; only the first caller's context is used to build the instance.
     */
    public static NotificationHelper get(Context context) {
        if (mNotificationHelper == null)
            mNotificationHelper = new NotificationHelper(context);
        return mNotificationHelper;
    }

    /**
     * Posts or replaces notification id with the given text. progress shows an indeterminate,
     * ongoing bar, and update adds vibration and the default sound. The "notifications" preference
     * (default true) can suppress posting, but the timer is stopped before that check, so it ends
     * even when notifications are off.
     */
    public void create(Context context, String title, String desc, boolean progress, boolean update, int id) {
        // A trip status other than the search ends the search, and with it the pending
        // taking-time text.
        if (id == ID && !progress && mTakingTime != null)
            mTakingTime.removeCallbacks(mRunnableTakingTime);
        boolean activate_notifications = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", true);
        if (!activate_notifications)
            return;

        mBuilder.setContentIntent(mPendIntent);
        mBuilder.setSmallIcon(R.drawable.ic_notif_taxi);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        if (progress) {
            // Max 100 with indeterminate true shows a bar with no position; the 0, 0, false call
            // below removes the bar.
            mBuilder.setProgress(100, 0, true);
            mBuilder.setOngoing(true);
        } else {
            mBuilder.setProgress(0, 0, false);
            mBuilder.setOngoing(false);
        }
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(desc);
        // Tapping the notification opens BaseActivity through mPendIntent and dismisses it.
        mBuilder.setAutoCancel(true);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            mBuilder.setCategory(Notification.CATEGORY_PROGRESS);
        }

        // Si l'option update est activé : vibration + son
        if (update) {
            mBuilder.setVibrate(new long[]{0, 250});
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }

        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        // Reusing an id updates the shown notification in place.
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Shows the searching notification and, after 60000 ms (60 s), the taking-time text unless the
     * search ended first; only one timer is pending at a time.
     */
    public void searchingTaxi(Context context) {
        create(context, "Recherche en cours", context.getString(R.string.getting_a_taxi), true, false, ID);

        if (mTakingTime != null)
            mTakingTime.removeCallbacks(mRunnableTakingTime);

        // A new Handler binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        mTakingTime = new Handler();
        mTakingTime.postDelayed(mRunnableTakingTime, 60000);
    }

    private Runnable mRunnableTakingTime = new Runnable() {
        @Override
        public void run() {
            // The fragment's label is only touched while the app is flagged as running.
            if (Variables.IS_APP_RUNNING) {
                // UI should be updated from the main thread, so the update must run within activity's runOnUithread() method
                CommandFragment.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        CommandFragment.getInstance().mLibelle.setText(CommandFragment.getInstance().getString(R.string.search_taking_time));
                    }
                });
            }
        }
    };

    /**
     * This and the four methods below fall back to fixed French text when title is null, and msg
     * is then ignored. All post with update true, so they vibrate and sound. With progress false,
     * they also end the search timer.
     */
    public void taxiFound(Context context, String title, String msg) {
        if (title == null)
            create(context, "Taxi trouvé", "Votre taxi à été trouvé et vient vous chercher.", false, true, ID);
        else
            create(context, title, msg, false, true, ID);
    }

    public void taxiNear(Context context, String title, String msg) {
        if (title == null)
            create(context, "Taxi à proximité", "Votre taxi est bientôt sur place.", false, true, ID);
        else
            create(context, title, msg, false, true, ID);
    }

    public void taxiHere(Context context, String title, String msg) {
        if (title == null)
            create(context, "Taxi sur place", "Votre taxi est sur place et vous attend.", false, true, ID);
        else
            create(context, title, msg, false, true, ID);
    }

    public void tripCanceled(Context context, String title, String msg) {
        if (title == null)
            create(context, "Course annulée", "Oh.. votre course semble avoir été annulée.", false, true, ID);
        else
            create(context, title, msg, false, true, ID);
    }

    public void tripCanceledAbsent(Context context, String title, String msg) {
        if (title == null)
            create(context, "Course annulée", "Votre taxi ne vous a pas trouvé.", false, true, ID);
        else
            create(context, title, msg, false, true, ID);
    }

    /**
     * Has no default text and posts under ID_MESSAGE, so the search timer keeps running.
     */
    public void messageCompany(Context context, String title, String msg) {
        create(context, title, msg, false, true, ID_MESSAGE);
    }

    /**
     * Cancels only the status notification, and the search's pending taking-time text; company
     * messages under ID_MESSAGE remain.
     */
    public void cancelNotification() {
        if (mTakingTime != null)
            mTakingTime.removeCallbacks(mRunnableTakingTime);
        mNotificationManager.cancel(ID);
    }
}
