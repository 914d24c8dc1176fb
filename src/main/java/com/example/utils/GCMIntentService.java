/*
 * Receives Google Cloud Messaging callbacks for registration and incoming pushes. A new
 * registration id is stored in Utils.REGISTRATION_ID and, if the splash screen is alive, triggers
 * its user-info request. Each push message becomes a system notification, and when the main screen
 * exists the message also sets five public static refresh flags, reloads the current tab on the UI
 * thread and, in the foreground, requests the badge count. The notification opens the splash
 * screen when no task of this package is running, or the main screen otherwise, and it wakes the
 * screen if it is off.
 */
package com.example.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.example.demoqrcode.MainActivity;
import com.example.demoqrcode.SplashActivity;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "com.example.utils.GCMIntentService";
	String message = "";
	/**
	 * These five flags are only ever set to true here, in onMessage, and only when a MainActivity
	 * instance exists.
	 */
	public static boolean isHomeRefesh = false;
	public static boolean isMenuRefesh = false;
	public static boolean isStampRefesh = false;
	public static boolean isMapRefesh = false;
public static boolean isCampaignRefesh = false;
	public GCMIntentService() {
		super("test");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		DLog.e("---registrationId", registrationId);
		Utils.REGISTRATION_ID = registrationId; //save token
		DLog.e("--------", "call API from onRegistered");
		SplashActivity splashActivity = SplashActivity.getSplashActivity();
		if (splashActivity != null) {
			splashActivity.getUserInforAPI();
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		DLog.i("-----------PUSH", "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		DLog.i("-----------onMessage", "onMessage");
		// Each default stays in use only when the intent lacks that extra; extraUrl is logged but
		// not passed on.
		String title = "Calneno",  body ="PUSH notification" ,  extraUrl = "http://google.com";
		if(intent.hasExtra("title"))
			title = intent.getStringExtra("title");
		if(intent.hasExtra("body"))
			body = intent.getStringExtra("body");
		if(intent.hasExtra("url"))
			extraUrl = 	intent.getStringExtra("url");
		DLog.e("onMessage", "title: "+title + ",body:"+ body + ",url:" + extraUrl);
		createNotification(context, intent, title, body);
		// Without a live MainActivity, only the notification is shown and no refresh flags change.
		final MainActivity mainActivity = MainActivity.getMainActivity();
      if(mainActivity != null){
			isHomeRefesh = true;
			isMenuRefesh = true;
			isStampRefesh = true;
			isMapRefesh = true;
			isCampaignRefesh = true;
			// onMessage runs off the main thread, so the tab reload is posted with runOnUiThread
			// because views may only be touched on the UI thread.
			mainActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mainActivity.reloadCurrentTab();
				}
			});
			// The badge request is skipped while MainActivity.isBackGround is true.
			if(!MainActivity.isBackGround){
				mainActivity.callAPIgetBadge();
			}
			DLog.e(TAG, "onMessage: reloadCurrentTab");
		}
	}

	@SuppressWarnings("deprecation")
	private void createNotification(Context context, Intent intent, String title, String body){
		long when = System.currentTimeMillis();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Utils.context = context;
		int ic_launcherId = Utils.getIDFromResource(context, "ic_launcher", "drawable");
		Bitmap icon = ((BitmapDrawable) context.getResources().getDrawable(ic_launcherId)).getBitmap();
		int smallIconId = Utils.getIDFromResource(context, "icon_notification", "drawable");
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(smallIconId)
				 .setContentTitle(title)
				 .setContentText(body)
				 .setTicker(body)
				 .setLargeIcon(icon)
				 .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			PendingIntent pending = null;

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(intent);
		
		//Check app is running or not ?
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running tasks as the platform will return.
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        String packageName = "com.example.demoqrcode";
        // If the package lookup throws, the hard-coded name above is used for the comparison.
        try {
            packageName = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0).packageName;
        } catch (Exception e) {
            // does nothing
        }
        boolean found = false;
        for(int index = 0; index < taskInfo.size(); index++)
        {

            // Matches when any task's base activity belongs to this package, compared ignoring
            // case.
            if (taskInfo.get(index).baseActivity.getPackageName().equalsIgnoreCase(packageName)) {
                found = true;
                break;
            }
        }
		// For example, if no task has this package, tapping the notification starts
		// SplashActivity.
		if(found == false)
		{
			Intent notIntent = new Intent(context, SplashActivity.class);
			pending = PendingIntent.getActivity(context, 0,
					notIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else
		{
			Intent notIntent = new Intent(context, MainActivity.class);
			pending = PendingIntent.getActivity(context, 0,
					notIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		notificationBuilder.setContentIntent(pending);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentIntent(pending);
		
		// The id is the current time in milliseconds cut to its low 32 bits, so notifications
		// posted in different milliseconds get different ids and do not replace each other.
		nm.notify((int) when, notificationBuilder.build());
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Both wake locks are acquired with a 10000 ms timeout, so the platform releases them
		// after 10 seconds without an explicit release call.
		if(!pm.isScreenOn())
		{
			pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock").acquire(10000);
			pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock").acquire(10000);
		}			
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		DLog.e(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		DLog.e(TAG, "GCM Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		DLog.e(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}
}
