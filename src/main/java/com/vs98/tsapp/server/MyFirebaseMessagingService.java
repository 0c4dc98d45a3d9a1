/*
 * Receives push data messages, turns each payload into a custom_content record and stores it when
 * it belongs to a known device. onMessageReceived parses the payload and looks up the device by
 * the message uid. It drops the message if the device is missing or was added after the event.
 * Otherwise it saves the message, trims the table to the newest 100 rows and posts a notification
 * with the device name. sendNotification builds a plain notification that opens MainActivity, and
 * scheduleJob queues MyJobService.
 */
package com.vs98.tsapp.server;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.blankj.utilcode.utils.TimeUtils;
import com.firebase.jobdispatcher.Driver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.vs98.tsapp.MainActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    private  custom_content getMsgBean(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        //Check if message contains a data payload.
        custom_content curMsg = new custom_content();
        if (remoteMessage.getData().size() > 0) {
            for (Map.Entry<String, String> entry: remoteMessage.getData().entrySet()) {
                Log.d(TAG, "onMessageReceived: key= " + entry.getKey()
                        + " and value= " + entry.getValue());

                // Uid in custom_content corresponds to devId in devItems.
                switch (entry.getKey()) {
                    case "os":
                        curMsg.setOs(entry.getValue());
                        break;
                    case "ip":
                        curMsg.setIp(entry.getValue());
                        break;
                    case "uid":
                        curMsg.setUid(entry.getValue());
                        break;
                    case "alert":
                        curMsg.setAlert(entry.getValue());
                        break;
                    case "sound":
                        curMsg.setSound(entry.getValue());
                        break;
                    case "event_time":
                        // event_time is parsed as a decimal int of seconds; a non-numeric value
                        // throws NumberFormatException out of this method.
                        curMsg.setEvent_time(Integer.parseInt(entry.getValue()));
                        break;
                    case "event_type":
                        curMsg.setEvent_type(entry.getValue());
                        break;
                    // received_at and any unlisted key are ignored.
                    case "received_at":
                        break;
                }
            }
        }

        return curMsg;
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    private void scheduleJob() {
        Driver driver = new GooglePlayDriver(this);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        // The job carries only its service and a tag, with no constraints or triggers set here.
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        custom_content msgInfo = getMsgBean(remoteMessage);

        DbUtils dbUtils = DBHelper.getInstance(getApplicationContext());
        DevItem dev = null;

        // Drop the message if its device has been removed,
        // or if it is older than the time the device was added.
        try {
            dev = dbUtils.findFirst(Selector.from(DevItem.class).where("devID", "=", msgInfo.getUid()));
            // An unknown uid returns without saving or notifying.
            if (dev == null || dev.getDevID().isEmpty()) return;

            Log.i(TAG, "onMessage: MsgTime = [" + TimeUtils.millis2String(msgInfo.getEvent_time() * 1000L, "yyyy-MM-dd hh:mm:ss")
                    + "]  addDevTime = [ " + TimeUtils.millis2String(dev.getTime(), "yyyy-MM-dd hh:mm:ss"));

            // The device time is in milliseconds, so it is divided to seconds first: a device
            // added at 1,700,000,000,000 ms rejects an event at 1,699,999,999 s.
            if (msgInfo.getEvent_time() < dev.getTime() / 1000) return;

            dbUtils.save(msgInfo);
            // Keeps the 100 rows with the highest ids and deletes the rest, so after the 101st
            // save the lowest id goes.
            dbUtils.execNonQuery("DELETE FROM com_vs98_tsapp_bean_custom_content WHERE id NOT IN(SELECT id FROM com_vs98_tsapp_bean_custom_content ORDER BY id desc LIMIT 100)");

        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dev == null) return; // the lookup failed: the device is unknown

        // If save or the trim throws, dev is already set, so the notification is still posted. Its
        // id is the current time cast to int, so later messages usually get new ids and do not
        // replace earlier ones.
        NotificationUtils.getInstence().notify(getApplicationContext(),
            dev.getDevName(), msgInfo, R.layout.tsclient_title, (int) System.currentTimeMillis());
    }
}
