/*
 * Receives push callbacks from the Getui SDK through GTIntentService. Transmitted payloads are
 * JSON objects: a loginpush message broadcasts action.re_login with a notice built from the login
 * time and OS type and posts a notification that opens AppStartActivity, while a warning message
 * broadcasts action.warn and posts a notification that opens PatrolRecordInfoActivity with the
 * warning's ids. The client id handed over by the SDK is saved to config, and command results are
 * routed by action code to the set-tag and feedback handlers.
 */
package com.brinerex.jiangtunguanjia.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;

import com.brinerex.jiangtunguanjia.AppStartActivity;
import com.brinerex.jiangtunguanjia.R;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.patrol.PatrolRecordInfoActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.util.Date;

import org.json.JSONObject;

public class GeTuiIntentServide extends GTIntentService {


    private static int cnt;


    public GeTuiIntentServide() {


    }


    @Override


    public void onReceiveServicePid(Context context, int pid) {


    }


    @Override


    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {


        String appid = msg.getAppid();


        String taskid = msg.getTaskId();


        String messageid = msg.getMessageId();


        byte[] payload = msg.getPayload();


        String pkg = msg.getPkgName();


        String cid = msg.getClientId();


        // A message without a payload is ignored.
        if (payload != null) {


            try {

                // The bytes are decoded with the platform default charset, UTF-8 on Android, and
                // must form a JSON object.
                String data = new String(payload);
                JSONObject jsonObject = new JSONObject(data);

                // Only payloads with a non-null type go on. title and text must be present for
                // every type, because getString throws and the catch below drops the message
                // before anything is sent.
                if (!jsonObject.isNull("type")) {
                    String type = jsonObject.getString("type");
                    String title = jsonObject.getString("title");
                    String text = jsonObject.getString("text");


                    // Any type other than loginpush and warning is ignored.
                    switch (type) {
                        case "loginpush":

                            // The broadcast carries the same text as the notification under the
                            // extra message; lastlogintime and ostype must be present, or nothing
                            // is broadcast or shown.
                            Intent intentData = new Intent("action.re_login");
                            String message = "您的账号于" + jsonObject.getString("lastlogintime") + "在另一台" + jsonObject.getString("ostype") + "手机登录。若非本人操作，请联系客服4000-000-000";
                            intentData.putExtra("message", message);
                            context.sendBroadcast(intentData);


                            showLoginOutNotification(title, message, context);
                            break;


                        case "warning":
                            // The broadcast goes out before ids is read, so a warning without ids
                            // still sends action.warn with visiable set to true but posts no
                            // notification.
                            Intent intent = new Intent("action.warn");
                            intent.putExtra("visiable",true);
                            context.sendBroadcast(intent);
                            showWarnNotification(jsonObject.getString("ids"), title, text, context);
                            break;
                    }
                }


            } catch (Exception e) {

            }


        }


    }


    /**
     * Its pending intent uses the app_name resource id as request code with FLAG_UPDATE_CURRENT,
     * and the notification id is always 0, so a newer re-login notice replaces the older one
     * instead of adding another.
     */
    private void showLoginOutNotification(String title, String message, Context context) {
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
        // NEW_TASK is needed because the activity is started from a service context; CLEAR_TOP
        // removes activities above an existing AppStartActivity.
        Intent backIntent = new Intent(context, AppStartActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent nIntent = PendingIntent.getActivity(context, R.string.app_name, backIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notifyBuilder.setContentTitle(title).setContentText(message).setContentIntent(nIntent).setTicker(title);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);


        // DEFAULT_ALL turns on every default: sound, vibration and lights.
        notifyBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL).setLights(0, 3000, 5000).setSmallIcon(R.drawable.icon).setLargeIcon(icon);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, notifyBuilder.build());
    }

    private void showWarnNotification(String ids, String title, String message, Context context) {
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
        Intent backIntent = new Intent(context, PatrolRecordInfoActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The target activity receives the warning's ids under the extra ids.
        backIntent.putExtra("ids", ids);


        // Each warning's ids give its own request code, so every notification keeps its own ids.
        PendingIntent nIntent = PendingIntent.getActivity(context, ids.hashCode(), backIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notifyBuilder.setContentTitle(title).setContentText(message).setContentIntent(nIntent).setTicker(title);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);


        // setLights asks for colour 0 with 3000 ms on and 5000 ms off; auto cancel removes the
        // notification once it is tapped.
        notifyBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL).setLights(0, 3000, 5000).setSmallIcon(R.drawable.icon).setLargeIcon(icon);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The current time in milliseconds is cast to int, truncating it; notices posted at
        // different milliseconds get different ids, so warnings stack instead of replacing each
        // other.
        mNotificationManager.notify((int) new Date().getTime(), notifyBuilder.build());
    }


    @Override


    public void onReceiveClientId(Context context, String clientid) {


        // The id the SDK assigns this client is kept in config under Constans.CLIENT_ID for later
        // reads.
        Util.setConfigValues(Constans.CLIENT_ID, clientid);

        sendMessage(clientid, 1);


    }


    @Override


    public void onReceiveOnlineState(Context context, boolean online) {


    }


    @Override


    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {


        int action = cmdMessage.getAction();


        // 10009: set-tag result, 10006: third-party feedback
        if (action == 10009) {


            // Each action code is handled as its own message subclass, so the cast follows the
            // code checked above.
            setTagResult((SetTagCmdMessage) cmdMessage);


        } else if (action == 10006) {


            feedbackResult((FeedbackCmdMessage) cmdMessage);


        }


    }


    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {


        String sn = setTagCmdMsg.getSn();


        String code = setTagCmdMsg.getCode();


        switch (Integer.valueOf(code)) {


            default:


                break;


        }


    }


    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {


        String appid = feedbackCmdMsg.getAppid();


        String taskid = feedbackCmdMsg.getTaskId();


        String actionid = feedbackCmdMsg.getActionId();


        String result = feedbackCmdMsg.getResult();


        long timestamp = feedbackCmdMsg.getTimeStamp();


        String cid = feedbackCmdMsg.getClientId();


    }


    private void sendMessage(String data, int what) {


    }


}
