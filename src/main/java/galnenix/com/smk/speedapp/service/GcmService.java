/*
 * Handles GCM messages the same way FCMService handles Firebase ones. The text comes from the
 * "message" JSON body, and a claim_speed_alert in "custom" is saved to t_claim_speed and becomes a
 * CLAIM_SPEED action. sendPushNotification posts the result. The deleted, sent and send-error
 * callbacks post plain status text through the same method. That text carries no action, so
 * tapping it opens LoginActivity.
 */
package galnenix.com.smk.speedapp.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.LoginActivity;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import org.json.JSONObject;

/**
 * GCM message handling service.
 */
public class GcmService extends GcmListenerService {
    /**
     * Notification id.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Notification manager.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(String from, Bundle bundle)
    {
        // make sure the database manager is initialised
        SqlManager.getInstance(getApplicationContext());

        // These remain null when the bundle lacks the matching entry; a null text means no
        // notification is posted.
        String strMessage = null; // String Container to Save and Show
        String notifyData = null;
        String customPayload = null;

        ClaimSpeedModel speedModel;

        // Setting Msg in String Container
        if (bundle.containsKey("message")) {
            strMessage = Utilities.nullToStr(bundle.getString("message"));
            try
            {
                // A non-JSON message keeps its raw text. A JSON message without body yields "",
                // which also suppresses the notification.
                JSONObject json = new JSONObject(strMessage);
                strMessage = json.optString("body");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (bundle.containsKey("custom")) {
            try {
                String customData = bundle.getString("custom");
                JSONObject json = new JSONObject(customData);

                // The alert is saved before the action is set. If saving throws, the text is still
                // shown, but the notification opens LoginActivity.
                if (json.has("claim_speed_alert")) {
                    JSONObject claimSpeedJSON = json.getJSONObject("claim_speed_alert");
                    speedModel = new ClaimSpeedModel(claimSpeedJSON);

                    // save data to database
                    SqlManager.getInstance().saveWithTable("t_claim_speed", speedModel.convertToDataDict());

                    notifyData = Integer.toString(speedModel.speedId);
                    customPayload = "CLAIM_SPEED";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sendPushNotification(strMessage, customPayload, notifyData);
    }

    @Override
    public void onDeletedMessages() {
        // A fixed status text with no action, so a tap opens LoginActivity.
        sendPushNotification("Deleted messages on server", null, null);
    }

    @Override
    public void onMessageSent(String msgId) {
        // The message id is appended to the text; for example, id 5 gives "Upstream message sent.
        // Id = 5".
        sendPushNotification("Upstream message sent. Id = " + msgId, null, null);
    }

    @Override
    public void onSendError(String msgId, String error) {
        sendPushNotification("Upstream message send error. Id = " + msgId + ", error : " + error, null, null);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     * @param customPayload GCM custom data action
     * @param notifyData value passed along with the action
     */
    private void sendPushNotification(String message, String customPayload, String notifyData) {
        // Null or empty text is dropped before any system service is touched.
        if (message == null || "".equals(message)) {
            return;
        }

        try {
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            PendingIntent contentIntent = null;
            if (customPayload != null && !"".equals(customPayload)) {
                // push notification handler
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("notificationAction", Utilities.nullToStr(customPayload));
                intent.putExtra("notificationValue", Utilities.nullToStr(notifyData));
                // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of a pending tap
                // intent, so a tap always carries the latest alert id.
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            }

            // From Android O a notification needs a channel: the same one as FCMService. The
            // shared NOTIFICATION_ID makes each notification replace the last.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel(Config.NOTIFICATION_CHANNEL_ID,
                        getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // One builder serves all versions; NotificationCompat ignores the channel id below O.
            // Unlike FCMService, the channel created above gets no description.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, Config.NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message))
                            .setAutoCancel(true)
                            .setContentText(message)
                            .setDefaults(19);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } catch (Exception e) {
            // Failures are only printed, and no notification appears.
            e.printStackTrace();
        }
    }
}
