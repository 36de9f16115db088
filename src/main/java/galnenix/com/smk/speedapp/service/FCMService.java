/*
 * Receives Firebase Cloud Messaging pushes, stores claim speed alerts in the local database and
 * shows a system notification. onMessageReceived takes the display text from the data entry
 * "message", which holds JSON with a body field. From the "custom" entry it takes a
 * claim_speed_alert object, turns it into a ClaimSpeedModel and saves it to t_claim_speed. It then
 * passes the text, an action name and the alert id to sendPushNotification. That method opens
 * MainActivity with notificationAction and notificationValue extras when there is an action, or
 * LoginActivity otherwise.
 */
package galnenix.com.smk.speedapp.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import galnenix.com.smk.shared.Config;
import galnenix.com.smk.speedapp.LoginActivity;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.R;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import java.util.Map;

import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    /**
     * Notification id.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Notification manager.
     */
    private NotificationManager mNotificationManager;


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("NEW_TOKEN", s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String,String> bundle = message.getData();
        // make sure the database manager is initialised
        SqlManager.getInstance(getApplicationContext());

        Log.e(TAG, bundle.toString()); // Showing Log Message that Message is Received

        // These stay null when their part of the payload is absent. With no text, no notification
        // is shown, but an alert may still have been saved.
        String strMessage = null; // String Container to Save and Show
        String customPayload = null;
        String notifyData = null;

        ClaimSpeedModel speedModel;

        // Setting Msg in String Container
        if (bundle.containsKey("message")) {
            strMessage = Utilities.nullToStr(bundle.get("message"));
            try
            {
                // For a message of {"body":"Speed alert"} the text becomes Speed alert. If the
                // value is not JSON, the raw string stays as the text. optString gives "" for a
                // missing body, which later suppresses the notification.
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
                String customData = bundle.get("custom");
                JSONObject json = new JSONObject(customData);

                // Only a claim_speed_alert object is handled; any other custom content leaves the
                // action null. The save runs before the action is set, so if the save throws, the
                // notification has no action and opens LoginActivity.
                if (json.has("claim_speed_alert")) {
                    JSONObject claimSpeedJSON = json.getJSONObject("claim_speed_alert");
                    speedModel = new ClaimSpeedModel(claimSpeedJSON);

                    // save data to database
                    SqlManager.getInstance().saveWithTable("t_claim_speed", speedModel.convertToDataDict());

                    // The alert's speedId becomes the notification value; for example, 42 becomes
                    // "42", paired with the action CLAIM_SPEED.
                    notifyData = Integer.toString(speedModel.speedId);
                    customPayload = "CLAIM_SPEED";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sendPushNotification(strMessage, customPayload, notifyData);
    }

    /**
     * Create and show a simple notification containing the received message.
     *
     * @param message message received.
     * @param customPayload custom data action
     * @param notifyData value passed along with the action
     */
    private void sendPushNotification(String message, String customPayload, String notifyData) {
        // A null or empty text ends here, so nothing is posted for pushes that carry only custom
        // data.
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
                // Request code 0 is reused for every alert. FLAG_UPDATE_CURRENT replaces the
                // extras of an existing PendingIntent, so a tap opens the latest alert rather than
                // an older one.
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            }

            // From Android O a notification needs a channel. Creating the channel on each call
            // keeps the existing one with the same id, which GcmService also uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.channel_name);
                String description = getString(R.string.channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel(Config.NOTIFICATION_CHANNEL_ID, name, importance);
                channel.setDescription(description);

                mNotificationManager.createNotificationChannel(channel);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext(), Config.NOTIFICATION_CHANNEL_ID)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(message))
                                .setAutoCancel(true)
                                .setContentText(message)
                                .setDefaults(19);

                mBuilder.setContentIntent(contentIntent);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            } else {
                // Before O there are no channels, so the builder is made without a channel id.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext())
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(message))
                                .setAutoCancel(true)
                                .setContentText(message)
                                .setDefaults(19);

                mBuilder.setContentIntent(contentIntent);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        } catch (Exception e) {
            // Any failure while building or posting is logged, and no notification appears.
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }
}
