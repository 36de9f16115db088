/*
 * Handles an incoming GCM broadcast after the GcmReceiver base handling. Any claim_speed_alert in
 * the "custom" extra is turned into a ClaimSpeedModel and saved to t_claim_speed. The received
 * intent is then reused to start an activity directly: MainActivity with notificationAction and
 * notificationValue extras when an alert was handled, or LoginActivity otherwise. Finally it
 * reports RESULT_OK.
 */
package galnenix.com.smk.speedapp.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmReceiver;

import galnenix.com.smk.speedapp.LoginActivity;
import galnenix.com.smk.speedapp.MainActivity;
import galnenix.com.smk.speedapp.model.claim.ClaimSpeedModel;
import galnenix.com.smk.util.SqlManager;
import galnenix.com.smk.util.Utilities;

import org.json.JSONObject;

public class GcmBroadcastReceiver extends GcmReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        Bundle message = intent.getExtras();
        // make sure the database manager is initialised
        SqlManager.getInstance(context);

        String notifyData = null;
        String customPayload = null;
        ClaimSpeedModel speedModel;

        // With no extras or no "custom" entry, the action stays null and control goes straight to
        // the LoginActivity branch.
        if (message != null && message.containsKey("custom")) {
            try {
                String strCustom = Utilities.nullToStr(message.getString("custom"));
                JSONObject gcmJson = new JSONObject(strCustom);

                if (gcmJson.has("claim_speed_alert")) {
                    JSONObject claimSpeedJSON = gcmJson.getJSONObject("claim_speed_alert");
                    speedModel = new ClaimSpeedModel(claimSpeedJSON);

                    // save data to database
                    SqlManager.getInstance().saveWithTable("t_claim_speed", speedModel.convertToDataDict());

                    // The alert id becomes the value passed to MainActivity; for example, speedId
                    // 7 becomes "7".
                    notifyData = Integer.toString(speedModel.speedId);
                    customPayload = "CLAIM_SPEED";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String className = null;
        // Without a recognised alert, the intent gets no extras and targets LoginActivity. With
        // one, it targets MainActivity.
        if (customPayload == null || "".equals(customPayload)) {
            className = LoginActivity.class.getName();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("notificationAction", Utilities.nullToStr(customPayload));
            intent.putExtra("notificationValue", Utilities.nullToStr(notifyData));
            className = MainActivity.class.getName();
        }

        // The received intent keeps its original extras and is retargeted to an activity in this
        // app's package. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
        // activity.
        ComponentName comp = new ComponentName(context.getPackageName(), className);
        context.startActivity(intent.setComponent(comp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        setResultCode(Activity.RESULT_OK);
    }
}
