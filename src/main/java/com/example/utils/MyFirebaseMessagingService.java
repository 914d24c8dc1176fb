/*
 * Handles Firebase Cloud Messaging callbacks. A new token is stored in Utils.REGISTRATION_ID and,
 * if the splash screen is alive, triggers its user-info request. Each received message takes its
 * title and body from the notification payload or the data map, and is posted as a high-priority
 * notification on API 24 and above or a low-priority one below. Tapping it opens SplashActivity
 * when no task of this package is running, otherwise MainActivity, and the screen is woken if it
 * is off.
 */
package com.example.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.example.demoqrcode.MainActivity;
import com.example.demoqrcode.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
   @Override
   public void onNewToken(String token) {
       super.onNewToken(token);
      Log.d("token: ", token);
       Utils.REGISTRATION_ID = token;
       SplashActivity splashActivity = SplashActivity.getSplashActivity();
       if (splashActivity != null) {
           splashActivity.getUserInforAPI();
       }

   }

   @Override
   public void onMessageReceived(RemoteMessage remoteMessage) {
       super.onMessageReceived(remoteMessage);
       RemoteMessage.Notification notification = remoteMessage.getNotification();
       // Both fields start empty, so a message without a notification part always falls through to
       // the data map.
       String title ="",body = "";
       if(notification != null){
           title =  remoteMessage.getNotification().getTitle();
           body = remoteMessage.getNotification().getBody();
       }

       // fall back to the data payload when the notification part has no text
       Map<String,String> mapData = remoteMessage.getData();
       if(title == null || title.isEmpty()){
           title = mapData.get("title");
       }

       if(body == null || body.isEmpty()){
         body = mapData.get("body");
       }
       // The application context is used for the system services, and toIntent turns the message
       // into the intent that receives the activity flags.
       showNotification(getApplicationContext(),title,body,remoteMessage.toIntent());
   }

   private void showNotification(Context context,String title, String body,Intent intent){
       long when = System.currentTimeMillis();
       NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
               Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
       Utils.context = context;
       int ic_launcherId = Utils.getIDFromResource(context, "ic_launcher", "drawable");
       Bitmap icon = ((BitmapDrawable) context.getResources().getDrawable(ic_launcherId)).getBitmap();
       // This small icon comes from this service's own context, while the large icon above comes
       // from the passed context.
       int smallIconId = Utils.getIDFromResource(this, "ic_push", "drawable");
       // The channel importance, high on API 24 and above, low below; the builder gets the
       // matching priority.
       int importance;
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           importance = NotificationManager.IMPORTANCE_HIGH;
       } else {
           importance = NotificationManager.IMPORTANCE_LOW;
       }

       NotificationManager notificationManager
               = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
       // Channels exist only from API 26 (O). Creating the same id again on every message does not
       // change an existing channel's importance.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           String channelId = "Channel_id";
           String channelName = "Notification Channel";
           NotificationChannel channel = new NotificationChannel(channelId, channelName,
                   importance);
           channel.setShowBadge(true);
           notificationManager.createNotificationChannel(channel);
       }
       Log.d("have","push");
       NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
               .setSmallIcon(smallIconId)
               .setContentTitle(title)
               .setContentText(body)
               .setTicker(body)
               .setChannelId("Channel_id")
               .setLargeIcon(icon)
               .setPriority(importance == NotificationManager.IMPORTANCE_HIGH ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_LOW)
               .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
       PendingIntent pending = null;

       TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
       stackBuilder.addNextIntent(intent);

       //Check app is running or not ?
       ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
       List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
       // This hard-coded name is used only if the package lookup below throws.
       String packageName = "com.example.demoqrcode";
       try {
           packageName = context.getPackageManager().getPackageInfo(context
                   .getPackageName(), 0).packageName;
       } catch (Exception e) {
           // does nothing
       }
       boolean found = false;
       for(int index = 0; index < taskInfo.size(); index++)
       {

           // The app counts as running when any task's base activity belongs to this package,
           // compared ignoring case.
           if (taskInfo.get(index).baseActivity.getPackageName().equalsIgnoreCase(packageName)) {
               found = true;
               break;
           }
       }
       Intent notIntent;
       if(found == false)
       {
           notIntent = new Intent(context, SplashActivity.class);
       }
       else
       {
           notIntent = new Intent(context, MainActivity.class);
       }
       // From API 31 (S) a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
       // there, while older levels get FLAG_UPDATE_CURRENT alone.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
           pending = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
       }else{
           pending = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
       }
       notificationBuilder.setContentIntent(pending);
       notificationBuilder.setAutoCancel(true);
       notificationBuilder.setContentIntent(pending);

       // The notification id is the millisecond time cut to an int, so later messages add
       // notifications instead of replacing earlier ones.
       nm.notify((int) when, notificationBuilder.build());
       PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
       // Both locks time out after 10000 ms, so they release themselves about ten seconds after a
       // push arrives while the screen is off.
       if(!pm.isScreenOn())
       {
           pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK
                   | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock").acquire(10000);
           pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock").acquire(10000);
       }
   }

}
