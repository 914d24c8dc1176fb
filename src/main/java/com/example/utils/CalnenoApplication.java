/*
 * Sets up process-wide state once, when the application process starts. It turns on crash
 * reporting, then stores the debug flag, package name, shop id and the manifest "URL" host in
 * static fields of DLog and Utils, where other code reads them. On newer platform levels it also
 * creates a beacon power saver.
 */
package com.example.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

import net.beltevo.BuildConfig;

@ReportsCrashes(
		formKey = "",
		mailTo = "crash-reports@mail.example"
)
public class CalnenoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);

		// The FLAG_DEBUGGABLE bit is set only for debuggable builds, so DLog learns the build type
		// here instead of from a constant.
		DLog.isDebuggable = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		Utils.PACKET_NAME = getApplicationContext().getPackageName();
		
		try {
			Utils.SHOP_ID = BuildConfig.ID_SHOP;
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		//get URL from manifest meta-data
		try {
			// The package name stored just above is used to look up this app's own manifest
			// meta-data.
			Bundle bunde = getPackageManager().getApplicationInfo(Utils.PACKET_NAME, PackageManager.GET_META_DATA).metaData; 
			String host = "";
			// When the meta-data has no "URL" key, host stays an empty string and is still passed
			// to reLoadURL.
			if (bunde.containsKey("URL")) {
				host = bunde.getString("URL");
			}
			DLog.e("CalnenoApplication", "HOST: " + host);
			Utils.reLoadURL(host);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// BackgroundPowerSaver is only built on API 18 (JELLY_BEAN_MR2) and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(this);
		}
	}
}
