package com.example.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.demoqrcode.BaseCameraActivity;
import com.example.demoqrcode.CampaignActivity;
import com.example.demoqrcode.HomeActivity;
import com.example.demoqrcode.MainActivity;
import com.example.demoqrcode.MapActivity;
import com.example.demoqrcode.MenuActivity;
import com.example.demoqrcode.StampActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import calneno.qr.APICallBack;
import calneno.qr.APIUtils;

/**
 * Shared state of the app and the addresses of the shop's server, built from its host by
 * reLoadURL.
 */
public class Utils {
	public enum BeaconDistance {
		UNKNOWN, NEAR, MIDDLE, FAR
	}

	public static Context context;
	public static String mIMEI = "";
	public static String DESIGN_ID = "";
	public static String SHOP_ID = "";
	/** the shop whose pages are shown, from the last link with a shop_id */
	public static String sWebShopID = "";
	/** the shop id of the last page link, for the other tabs' pages */
	public static String Shop_ID_2 = "";
	public static String REGISTRATION_ID = "";
	public static String PACKET_NAME = "";
	public static String HOST = "";
	public static String dp = "";
	public static String lati = "";
	public static String longi = "";
	/** set while a link switches the tab, so the tab change does not load the tab's top page */
	public static boolean isManualSetTab = false;

	public static String URL_USER_INFO;
	public static String URL_APP_DOWNLOAD;
	public static String URL_API_SHOP;
	public static String URL_GET_STAMP;
	public static String URL_COUPON_CHECK;
	public static String URL_API_UPLOAD_IMAGE;
	public static String URL_API_CAMPAIGN;
	public static String URL_BAGDE;
	public static String URL_HOME;
	public static String URL_HOME_PORTAL;
	public static String URL_NEWS;
	public static String URL_MENU_SHOP_ONLY;
	public static String URL_STAM_POST;
	public static String URL_MAP;
	public static String URL_CAMPAIGN;
	public static String URL_IBEACON_AD;
	public static String URL_PHOTO_CONFIRM;

	static {
		reLoadURL("");
	}

	public static void reLoadURL(String host) {
		HOST = host;
		URL_USER_INFO = host + "/api/user_info";
		URL_APP_DOWNLOAD = host + "/api/app_download";
		URL_API_SHOP = host + "/api/shop";
		URL_GET_STAMP = host + "/api/get_stamp";
		URL_COUPON_CHECK = host + "/api/coupon_check?";
		URL_API_UPLOAD_IMAGE = host + "/api/upload_image";
		URL_API_CAMPAIGN = host + "/api/campaign?shop_id=%s&user=%s";
		URL_BAGDE = host + "/api/badge?shop_id=%s&user=%s&device_id=%s";
		URL_HOME = host + "/app/top?shop_id=%s&user=%s";
		URL_HOME_PORTAL = host + "/portal/";
		URL_NEWS = host + "/app/news?shop_id=%s&user=%s";
		URL_MENU_SHOP_ONLY = host + "/app/stamp?shop_id=%s";
		URL_STAM_POST = host + "/app/stamp?";
		URL_MAP = host + "/app/map?shop_id=%s&user=%s";
		URL_CAMPAIGN = host + "/app/campaign?shop_id=%s&user=%s";
		URL_IBEACON_AD = host + "/app/ibeacon_ad?shop_id=%s&user=%s&range=%s";
		URL_PHOTO_CONFIRM = host + "/app/photo_confirm?shop_id=%s&coupon_id=%s&user=%s&device_id=%s&photo_key=%s";
	}

	public static int getIDFromResource(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/** The portal app serves many shops and has no shop id of its own. */
	public static boolean isPortalApp() {
		return SHOP_ID.equals("");
	}

	public static boolean isHomePagePortal() {
		return isPortalApp();
	}

	/**
	 * The user id sent to the server: made once on this device and kept.
	 */
	public static String getIMEI(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
		String id = preferences.getString("user_id", "");
		if (id.equals("")) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("user_id", id).commit();
		}
		return id;
	}

	/**
	 * Posts postData (without its "url" entry) to postData["url"]; the reply text reaches the
	 * handler as msg.obj.
	 */
	public static void LoadJSON(Activity activity, final Handler handler, HashMap<String, String> postData) {
		HashMap<String, String> params = new HashMap<String, String>(postData);
		String url = params.remove("url");
		APIUtils.LoadJSON(activity, params, url, new APICallBack() {
			@Override
			public void uiStart() {
			}

			@Override
			public void uiEnd() {
			}

			@Override
			public void success(String response, int statusCode) {
				Message msg = handler.obtainMessage();
				msg.obj = response;
				handler.sendMessage(msg);
			}

			@Override
			public void fail(String message) {
				DLog.e("LoadJSON", message);
			}
		});
	}

	/**
	 * A link to another tab's page switches to that tab and loads it there.
	 *
	 * @return true when the link was handled here
	 */
	public static boolean setTabByURL(Activity activity, WebView webview, String url, ImageView btnReload) {
		Uri uri = Uri.parse(url);
		if (uri.isHierarchical() && uri.getQueryParameter("shop_id") != null) {
			sWebShopID = uri.getQueryParameter("shop_id");
		}
		String[] tabPages = {URL_HOME, URL_NEWS, URL_MENU_SHOP_ONLY, URL_MAP, URL_CAMPAIGN};
		String page = url.split("\\?")[0];
		int tab = -1;
		for (int i = 0; i < tabPages.length; i++) {
			if (page.equals(tabPages[i].split("\\?")[0])) tab = i;
		}
		if (tab < 0 || MainActivity.mMyTabHost == null || tab == MainActivity.mMyTabHost.getCurrentTab()) {
			return false;
		}
		isManualSetTab = true;
		MainActivity.mMyTabHost.setCurrentTab(tab);
		WebView[] tabViews = {HomeActivity.wvHome, MenuActivity.wvMenu, StampActivity.wvStamp, MapActivity.wvMap,
				CampaignActivity.wvCampaign};
		if (tabViews[tab] != null) {
			tabViews[tab].loadUrl(url);
		}
		return true;
	}

	/**
	 * @return whether the app is installed; appName only names it in the log
	 */
	public static boolean checkInstallApp(Activity activity, String packageName, String appName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			DLog.e("checkInstallApp", appName + " is not installed");
			return false;
		}
	}

	public static void openComposeEmail(Activity activity, String url) {
		start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse(url.substring(url.indexOf("mailto:")))));
	}

	public static void openCall(Activity activity, String url) {
		start(activity, new Intent(Intent.ACTION_CALL, Uri.parse(url.substring(url.indexOf("tel:")))));
	}

	public static void makeInstagramIntent(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage("com.instagram.android");
		start(activity, intent);
	}

	private static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DLog.e("Utils", "no activity for " + intent);
		}
	}

	/**
	 * Opens the camera for a coupon photo, saved to a file whose Uri is kept in
	 * BaseCameraActivity.mUri; the result comes back with request code 2818.
	 */
	public static void startCamera(Activity activity) {
		File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"coupon_" + System.currentTimeMillis() + ".jpg");
		Uri uri = Uri.fromFile(photo);
		if (activity instanceof BaseCameraActivity) {
			((BaseCameraActivity) activity).mUri = uri;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		try {
			activity.startActivityForResult(intent, 2818);
		} catch (ActivityNotFoundException e) {
			DLog.e("Utils", "no camera app");
		}
	}

	/**
	 * The stamp of a near beacon: no QR key. Shows the server's message; the next beacon can show
	 * once it is closed.
	 */
	public static void callAPIStamp(String shopId, final MainActivity mainActivity) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shop_id", shopId);
		params.put("user", mIMEI);
		params.put("device_id", REGISTRATION_ID);
		params.put("lat", lati);
		params.put("lon", longi);
		APIUtils.LoadJSON(mainActivity, params, URL_GET_STAMP, new APICallBack() {
			@Override
			public void uiStart() {
			}

			@Override
			public void uiEnd() {
			}

			@Override
			public void success(String response, int statusCode) {
				String message = "";
				try {
					message = new JSONObject(response).optString("message");
				} catch (Exception e) {
					DLog.e("callAPIStamp", "error JSON");
				}
				if (message.length() == 0) {
					mainActivity.isShow = false;
					return;
				}
				new AlertDialog.Builder(mainActivity).setMessage(message).setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mainActivity.isShow = false;
							}
						}).show();
			}

			@Override
			public void fail(String message) {
				mainActivity.isShow = false;
			}
		});
	}

	/**
	 * @return true when another app's activity is on top
	 */
	public static boolean isApplicationSentToBackground(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			return topActivity != null && !topActivity.getPackageName().equals(ctx.getPackageName());
		}
		return false;
	}

	public static boolean isApplicationBroughtToBackground(Activity activity) {
		return isApplicationSentToBackground(activity);
	}
}
