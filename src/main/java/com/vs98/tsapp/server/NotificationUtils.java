package com.vs98.tsapp.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.vs98.tsapp.MainActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.others.MyAppLication;

/**
 * Shows a stored push message as a notification that opens the main screen with it, and tells the
 * screen that registered itself.
 */
public class NotificationUtils {
    private static NotificationUtils instance;
    private PushMsgCB pushMsgCB;

    public interface PushMsgCB {
        void pushMsg(custom_content content);
    }

    public static synchronized NotificationUtils getInstence() {
        if (instance == null) {
            instance = new NotificationUtils();
        }
        return instance;
    }

    public void setPushMsgCB(PushMsgCB pushMsgCB) {
        this.pushMsgCB = pushMsgCB;
    }

    /**
     * layoutRes is the notification's view; its tsclient_title shows the camera's name. With the
     * settings tab's Alarm switch off no notification is posted; the screen is still told, and
     * MainActivity then shows no alert. The Alarm sound switch picks a sounding or a silent channel.
     */
    public void notify(Context context, String devName, custom_content content, int layoutRes, int notifId) {
        if (pushMsgCB != null) {
            pushMsgCB.pushMsg(content);
        }
        if (!MyAppLication.alarmEnabled) {
            return;
        }
        // MainActivity opens the live view of a custom_content extra.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("custom_content", content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = context.getString(R.string.msg_center_happen);
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutRes);
        views.setTextViewText(R.id.tsclient_title, devName + ": " + text);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        boolean sound = MyAppLication.alarmSoundEnabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = sound ? "push" : "push_silent";
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.msg),
                    NotificationManager.IMPORTANCE_HIGH);
            if (!sound) {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
            if (sound) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }
        builder.setSmallIcon(R.drawable.icon).setContentTitle(devName).setContentText(text)
                .setContent(views).setAutoCancel(true).setContentIntent(pendingIntent);
        manager.notify(notifId, builder.build());
    }
}
