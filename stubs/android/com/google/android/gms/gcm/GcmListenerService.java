// Stand-in for Google Cloud Messaging's GcmListenerService (play-services-gcm): each Intent
// started on the service is one GCM event; extra "message_type" tells which callback gets it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unlike the library, which runs these callbacks on a background thread, this stub runs
        // them on the main thread inside onStartCommand, then stops the service.
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String type = data.getString("message_type", "gcm");
            if ("deleted_messages".equals(type)) {
                onDeletedMessages();
            } else if ("send_event".equals(type)) {
                onMessageSent(data.getString("google.message_id"));
            } else if ("send_error".equals(type)) {
                onSendError(data.getString("google.message_id"), data.getString("error"));
            } else {
                onMessageReceived(data.getString("from"), data);
            }
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }
}
