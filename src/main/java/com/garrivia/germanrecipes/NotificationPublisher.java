/*
 * Posts the ready-made Notification carried in the broadcast intent through the system
 * notification manager, under the id from the notification-id extra.
 */
package com.garrivia.germanrecipes;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// A broadcast receiver for notifications
public class NotificationPublisher extends BroadcastReceiver {

    public NotificationPublisher() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra("notification");
        // A missing id defaults to 0, so notifications sent without ids replace one another.
        int id = intent.getIntExtra("notification-id", 0);
        notificationManager.notify(id, notification);
    }
}
