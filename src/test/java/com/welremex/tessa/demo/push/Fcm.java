package com.welremex.tessa.demo.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.welremex.tessa.demo.Host;
import com.welremex.tessa.demo.fcm.ListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backend.BookingServer;

import static org.robolectric.Shadows.shadowOf;

/** Firebase's part: the server's pushes are handed to the app's ListenerService as the host would. */
public final class Fcm {
    public static final int TRIP = 437649, MESSAGE = 437650;

    private Fcm() {
    }

    /** Delivers every push the server produced since the last call; returns their data. */
    public static List<BookingServer.Push> deliverServerPushes() {
        List<BookingServer.Push> pushes = Host.SERVER.takePushes();
        for (BookingServer.Push p : pushes) deliver(p.data);
        Host.settle(200);
        return pushes;
    }

    static void deliver(Map<String, String> data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("taxi-app@fcm.googleapis.com");
        data.forEach(message::addData);
        Robolectric.buildService(ListenerService.class).create().get().onMessageReceived(message.build());
    }

    /** The notification shown under this id, or null. */
    public static Notification shown(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    public static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
