/*
 * Turns each incoming push message into a GcmModel, then either broadcasts it or posts a
 * notification. onMessageReceived reads the noticeType, roomInfo, message and boxInfo string
 * extras, parses the roomInfo JSON with Gson, and passes the model to handleNotice. Notice type 3
 * goes out as a broadcast carrying boxInfo; every other type reaches showNotification. There, type
 * 0 opens PlayActivityNew for the parsed room and uses the room uid as its key, while type 1 and
 * all remaining types reopen the app through its launcher intent under a time-based notification
 * id.
 */
package com.ralvavio.ulala.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.PlayActivityNew;
import com.ralvavio.ulala.model.GcmModel;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Stays null if parsing throws before the model is created, so a failed payload never
        // reaches handleNotice.
        GcmModel gcm = null;
        try {
            if (from != null) {
                if (from.startsWith("/topics/")) {
                    // message received from some topic.
                }
            }
            // A null bundle ends the method before any model exists, so nothing is broadcast or
            // shown.
            if (data == null) return;
            // Each key is read as a String; a key missing from the payload yields null, not an
            // exception.
            String noticeType = data.getString("noticeType");
            String roomInfoJson = data.getString("roomInfo");
            String message = data.getString("message");
            String boxInfo = data.getString("boxInfo");

            Log.e(TAG, "onMessageReceived:noticeType = " + noticeType);
            Log.e(TAG, "onMessageReceived:roomInfo = " + roomInfoJson);
            Log.e(TAG, "onMessageReceived:message = " + message);


            gcm = new GcmModel();
            gcm.setMessage(message);
            // This number decides routing later: 3 broadcasts, 0 and 1 get their own notification
            // branches, and any other value falls through to the generic notification.
            gcm.setNoticeType(AppUtils.parseIntSafe(noticeType));
            if (roomInfoJson != null) {
                Gson gson = new Gson();
                // If the JSON is malformed, Gson throws and the catch below swallows it. Because
                // gcm is already built by then, handleNotice still runs with roomInfo and boxInfo
                // unset, and a type 0 notice then posts nothing.
                RoomInfo roomInfo = gson.fromJson(roomInfoJson, RoomInfo.class);
                gcm.setRoomInfo(roomInfo);
            }
            if (boxInfo != null) {
                gcm.setBoxInfo(boxInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // handleNotice is called outside the try, so an exception thrown while building or posting
        // the notification is not caught here.
        if (gcm != null)
            handleNotice(gcm);
    }
    /**
     * Routes on noticeType alone; boxInfo reaches only the type 3 broadcast, where it is sent as
     * the "detail" extra even when it is null.
     */
    private void handleNotice(GcmModel model){
        if(model.getNoticeType() == 3){
            // This is Context.sendBroadcast, not LocalBroadcastManager, so any receiver registered
            // for this action string can receive it.
            Intent intent = new Intent("com.ralvavio.ulala.mission_done");
            intent.putExtra("detail",model.getBoxInfo());
            sendBroadcast(intent);
        }else{
            showNotification(model);
        }
    }
    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param model GCM message .
     */
    private void showNotification(GcmModel model) {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Built before the type is checked, but only the type 1 branch and the fallback branch use
        // it.
        Intent launch = getPackageManager().getLaunchIntentForPackage("com.ralvavio.ulala");
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Shared by types 1 and other, request code 0 with FLAG_UPDATE_CURRENT.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(this, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (model != null) {
            if (model.getNoticeType() == 0) {  //主播开播
                // A live notice without parsed room info is dropped silently.
                if (model.getRoomInfo() != null) {
                    // Sets the room's status to 1 before it goes into the extra, so
                    // PlayActivityNew receives this status instead of the value from the payload.
                    model.getRoomInfo().setStatus(1);
                    AppUtils.getIntPref(UApp.getInstance(), "pullSdk");
                    Intent intent = new Intent(this, PlayActivityNew.class);
                    intent.putExtra("roomInfo", model.getRoomInfo());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    //每条通知的ID 需保持唯一
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) model.getRoomInfo().getUid(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)  //设置通知图标
                            .setContentTitle(getString(R.string.app_name))  //设置通知栏标题
                            .setContentText(model.getMessage()) //消息内容
                            .setAutoCancel(true) //设置可以清除
                            .setSound(defaultSoundUri) //设置提示音
                            .setWhen(System.currentTimeMillis()) //通知时间
                            .setContentIntent(pendingIntent); //设置点击后的Intent
                    Log.e(TAG, "sendNotification:  pendingIntent = " + pendingIntent.toString());

                    // The room uid, cast to int, serves as both the PendingIntent request code and
                    // the notification id. A later live notice for the same room therefore
                    // replaces the earlier one, and FLAG_UPDATE_CURRENT refreshes its extras. The
                    // cast keeps only the low 32 bits, so uid 42 and uid 4294967338 both map to 42
                    // and collide.
                    notificationManager.notify((int) model.getRoomInfo().getUid(), notificationBuilder.build());
                }
            } else if (model.getNoticeType() == 1) {  //关注用户发文字
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)  //设置通知图标
                        .setContentTitle(getString(R.string.app_name))  //设置通知栏标题
                        .setContentText(model.getMessage()) //消息内容
                        .setAutoCancel(true) //设置可以清除
                        .setSound(defaultSoundUri) //设置提示音
                        .setContentIntent(launchPendingIntent);//启动应用
                // The current time in milliseconds, cast to int, gives each notice its own id so
                // notices stack. The value may be negative, and two notices posted in the same
                // millisecond share an id, with the later one replacing the earlier.
                notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
            } else {
                // Covers type 2 and every value other than 0, 1 and 3, with the same content and
                // tap target as type 1.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)  //设置通知图标
                        .setContentTitle(getString(R.string.app_name))  //设置通知栏标题
                        .setContentText(model.getMessage()) //消息内容
                        .setAutoCancel(true) //设置可以清除
                        .setSound(defaultSoundUri) //设置提示音
                        .setContentIntent(launchPendingIntent);//启动应用
                notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
            }
        }

    }
}
