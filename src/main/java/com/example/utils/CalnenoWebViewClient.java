/*
 * Runs a WebView's page lifecycle and decides where each tapped link goes. onPageStarted hides the
 * WebView and disables reload. On the home screen it also reads the dp and design_id query
 * parameters to toggle the footer and store the design in shared Utils statics. onPageFinished
 * shows the view again, re-enables reload, repeats the footer decision and may clear history.
 * shouldOverrideUrlLoading tests each URL against a chain of custom schemes and patterns, sends
 * matches to other activities, apps or the browser, and lets only app-host URLs load in place.
 * Both page callbacks use the reload button from setImgReload without a null check, so it has to
 * be set before the first load.
 */
package com.example.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.demoqrcode.BaseActivity;
import com.example.demoqrcode.BaseCameraActivity;
import com.example.demoqrcode.CampaignActivity;
import com.example.demoqrcode.HomeActivity;
import com.example.demoqrcode.MainActivity;
import com.example.demoqrcode.SimpleScannerActivity;
import com.example.demoqrcode.StampActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class CalnenoWebViewClient extends WebViewClient {

	private static final String CHROME_PACKAGE_NAME = "com.android.chrome";

	/**
	 * Cleared only when a page finishes while Utils.isPortalApp() is true. While it is set,
	 * onPageStarted leaves the portal header visible on non-portal URLs and onPageFinished skips
	 * the title update.
	 */
	private boolean isFirst = true;
	private BaseActivity currentActivity;
	private TextView tvHeaderTitle;
	private ImageView headerPortal;
	private ImageView btnReload;
	/**
	 * Set when a load starts while the WebView's original URL is about:blank. onPageFinished
	 * consumes it once by clearing the back/forward list.
	 */
	private boolean isClearHistory = false;

	/**
	 * The header title, portal header and reload button are supplied later through the setters.
	 */
	public CalnenoWebViewClient(BaseActivity activity, WebView view) {
		super();
		this.currentActivity = activity;
	}

	@Override
	public synchronized void onPageStarted(final WebView view, String url, Bitmap favicon) {
		DLog.e("-----onPageStarted:", url);
		if (currentActivity instanceof HomeActivity) {
			// The home portal URL hides the footer without looking at any query parameters.
			if (url.startsWith(Utils.URL_HOME_PORTAL)) {
				Log.d("hide", "----------------------hideShowFooter 1");
				MainActivity.mainActivity.hideShowFooter(false, url);
			} else {
				// The dp and design_id parameters of the shop home URL (Utils.URL_HOME formatted
				// with SHOP_ID and IMEI) are read only when the home page is not the portal. A URL
				// without design_id changes nothing here.
				if (!Utils.isHomePagePortal()) {
					if (url.startsWith(String.format(Utils.URL_HOME, Utils.SHOP_ID, Utils.mIMEI))) {
						Uri uriInHomePage = Uri.parse(url);
						if (uriInHomePage.getQueryParameter("design_id") != null) {
							if (uriInHomePage.getQueryParameter("dp") != null) {
								// Any dp value is stored in Utils.dp, but only 2 and 1 act. dp=2
								// hides the footer; dp=1 shows it, stores design_id (empty becomes
								// "1") and redraws the header and footer. For example,
								// ...?design_id=3&dp=1 leaves DESIGN_ID as "3" with the footer
								// shown.
								Utils.dp = uriInHomePage.getQueryParameter("dp");
								if ("2".equals(uriInHomePage.getQueryParameter("dp"))) {
									Log.d("hide", "----------------------hideShowFooter 2");
									MainActivity.mainActivity.hideShowFooter(false, url);
								}
							}
							if ("1".equals(uriInHomePage.getQueryParameter("dp"))) {
								Log.d("hide", "----------------------hideShowFooter 2b");
								MainActivity.mainActivity.hideShowFooter(true, url);
								Utils.DESIGN_ID = uriInHomePage.getQueryParameter("design_id");
								if (Utils.DESIGN_ID == null || Utils.DESIGN_ID.equals("")) {
									Utils.DESIGN_ID = "1";
								}
								currentActivity.updateHeaderFooter();
							}
						}
					}
				}
			}
		}

		// The portal header image shows for any URL containing HOST + "/portal". Other URLs hide
		// it only once isFirst has been cleared.
		if (headerPortal != null) {
			if (url.contains(Utils.HOST + "/portal")) {
				headerPortal.setVisibility(View.VISIBLE);
			} else if (!isFirst) {
				headerPortal.setVisibility(View.GONE);
			}
		}

		// The WebView stays hidden until onPageFinished shows it. Portal search pages are revealed
		// 200 ms after the start by a Handler on the calling thread's looper.
		view.setVisibility(View.GONE);
		DLog.e("-----onPageStartedson:", Utils.HOST + "portal/search");
		if (url.startsWith(Utils.HOST + "portal/search")) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.VISIBLE);
				}
			}, 200);
		}

		// Disabled for the whole load and re-enabled in onPageFinished.
		btnReload.setEnabled(false);
		if (view.getOriginalUrl() != null && view.getOriginalUrl().equals("about:blank")) {
			isClearHistory = true;
		}
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * Removes every persistent and session cookie. From API 22 the removal runs without a callback
	 * and flush writes the change to storage; older versions go through a CookieSyncManager sync
	 * instead.
	 */
	public static void clearCookies(Context context) {
		// Older APIs need a CookieSyncManager to clear cookies
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			Log.d("Cookie", "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			Log.d("Cookie", "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		DLog.e("Calneno", "shouldOverrideUrlLoading : " + url);
		if (url.equals("emottoapp://close")) {
			currentActivity.finish();
			System.exit(0);
		}

		// Utils.setTabByURL gets first claim on every URL; when it returns true, its tab switch
		// replaces the load.
		if (Utils.setTabByURL(currentActivity, view, url, btnReload)) {
			return true;
		}

		// Uses contains rather than startsWith, so a mailto: or tel: anywhere in the URL triggers
		// these routes.
		if (url.contains("mailto:")) {
			Utils.openComposeEmail(currentActivity, url);
			return true;
		}

		if (url.contains("tel:")) {
			Utils.openCall(currentActivity, url);
			return true;
		}

		if (url.equals("http://readqr/stamp")) {
			BaseCameraActivity.sCouponId = "";
			BaseCameraActivity.sIsCoupon = false;
			if (isCameraAvailable()) {
				launchQRScanner();
			}
			return true;
		}

		if (url.contains("http://readqr/coupon?coupon_id=")) {
			BaseCameraActivity.sCouponId = url.replace("http://readqr/coupon?coupon_id=", "");
			BaseCameraActivity.sIsCoupon = true;
			if (isCameraAvailable()) {
				launchQRScanner();
			}
			return true;
		}

		// open camera then send image to server
		if (url.contains("http://takepict/?coupon_id=")) {
			// The coupon id reaches the activity only when it is a BaseCameraActivity; the camera
			// starts either way.
			String couponId = url.replace("http://takepict/?coupon_id=", "");
			if (this.currentActivity instanceof BaseCameraActivity) {
				((BaseCameraActivity) this.currentActivity).mCouponId = couponId;
			}
			Utils.startCamera(currentActivity);
			return true;
		}

		// handle intent instagram
		if (url.startsWith("instagram://")) {
			if (Utils.checkInstallApp(currentActivity, "com.instagram.android", "Instagram")) {
				try {
					url = URLDecoder.decode(url.replaceFirst("instagram://", ""), "UTF-8");
					Utils.makeInstagramIntent(this.currentActivity, url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		if (url.contains("http://instagram.com/")) {
			if (Utils.checkInstallApp(currentActivity, "com.instagram.android", "Instagram")) {
				// Always opens the Instagram root page, whatever path the URL had. If starting it
				// in the Instagram app throws, any handler for that address is used instead.
				Uri uri = Uri.parse("http://instagram.com/");
				Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
				likeIng.setPackage("com.instagram.android");
				try {
					currentActivity.startActivity(likeIng);
				} catch (Exception ex) {
					currentActivity
							.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/")));
				}
			} else {
				new AlertDialog.Builder(currentActivity).setTitle("Instagram")
						.setMessage("Instagram アプリがインストールされていません。").setNegativeButton("OK", null).show();
			}
			return true;
		}

		// Message links open only when LINE is installed, but the URL is consumed in both cases.
		if (url.contains("http://line.me/R/msg/")) {
			if (Utils.checkInstallApp(currentActivity, "jp.naver.line.android", "LINE")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				MainActivity.mainActivity.startActivity(intent);
			}
			return true;
		}

		if (url.contains("https://line.me/R/")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			MainActivity.mainActivity.startActivity(intent);
			return true;
		}

		if (url.contains("calneno://?other=")) {
			// The text after ?other= becomes a browsable VIEW intent. Clearing the component and
			// selector leaves the choice of target to the system.
			String otherUrl = url.replace("calneno://?other=", "");
			DLog.e("url: calneno://?other= ]:", otherUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			intent.setData(Uri.parse(otherUrl));
			currentActivity.startActivity(intent);
			return true;
		}

		// Visiting the push page from the campaign screen clears the badge but does not consume
		// the URL, so the later checks still run.
		if (currentActivity instanceof CampaignActivity && url.contains("my_page/push")) {
			MainActivity.mainActivity.clearBadge();
		}

		// open the LINE account, or the store page when LINE is missing
		if (url.contains("intent://ti/p/%40exampleshop#Intent;scheme=line;action=android.intent.action.VIEW;category=android.intent.category.BROWSABLE;package=jp.naver.line.android;end"))

		{
			// Opens the LINE account when LINE is installed, otherwise its store page. If starting
			// the activity throws, the empty catch lets the URL fall through to the checks below.
			boolean isAvailable = Utils.checkInstallApp(currentActivity, "jp.naver.line.android", "LINE");
			try {
				if (!isAvailable) {
					currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=jp.naver.line.android")));
				} else {
					currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("line://ti/p/%40exampleshop")));
				}
				return true;
			} catch (Exception ex) {
			}
		}

		if (url.contains("market://details?id=jp.naver.line.android"))

		{
			boolean isAvailable = Utils.checkInstallApp(currentActivity, "jp.naver.line.android", "LINE");
			try {
				if (!isAvailable) {
					currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=jp.naver.line.android")));
				} else {
					currentActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("line://ti/p/%40exampleshop")));
				}
				return true;
			} catch (Exception ex) {
			}
		}

		// links outside the app's own domain open in an external browser
		if (!isAppHostUrl(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			if (isChromeInstalled()) {
				intent.setPackage(CHROME_PACKAGE_NAME);
			}
			intent.setData(Uri.parse(url));
			currentActivity.startActivity(intent);
			return true;
		}

		DLog.e("Calneno", "urlllllll : " + url);
		// Stores the value after the first shop_id. For ...?shop_id=12&user=5 the split yields
		// "=12&user=5", the part before & is "=12", and substring(1) drops the "=" to leave "12".
		String[] _urlSplits = url.split("shop_id");
		if (_urlSplits.length > 1) {
			String[] _splits = _urlSplits[1].split("&");
			if (_splits.length > 0) {
				Utils.Shop_ID_2 = _splits[0].substring(1);
			}
		}

		DLog.e("---ssss", "url news: " + Utils.SHOP_ID + Utils.sWebShopID + "shop_id=%sshop_idshop_id=%s&user=%s");
		// Reached only for app-host URLs; the default result lets the WebView load the page in
		// place.
		return super.shouldOverrideUrlLoading(view, url);
	}

	/**
	 * Compares the host case-insensitively against the .app-host.example suffix. The bare domain,
	 * and URLs with no host such as custom schemes, return false.
	 */
	private static boolean isAppHostUrl(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.toLowerCase(Locale.US).endsWith(".app-host.example");
	}

	/**
	 * Reports Chrome as installed when the package manager can resolve its package; a
	 * NameNotFoundException means it is absent.
	 */
	private boolean isChromeInstalled() {
		PackageManager pm = currentActivity.getPackageManager();
		boolean app_installed;
		try {
			pm.getPackageInfo(CHROME_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.setVisibility(View.VISIBLE);
		btnReload.setEnabled(true);
		DLog.e("-----title:", view.getTitle() + "");
		DLog.e("-----onPageFinished:", url);
		if (url.contains("/portal/")) {
			Log.d("hide", "----------------------hideShowFooter 8");
			MainActivity.mainActivity.hideShowFooter(false, url);
		} else if (!url.equals("about:blank")) {
			if (url.contains("dp=2")) {
				Log.d("hide", "----------------------hideShowFooter 9");
				MainActivity.mainActivity.hideShowFooter(false, url);
			} else {
				Log.d("hide", "----------------------hideShowFooter 10");
				MainActivity.mainActivity.hideShowFooter(true, url);

				try {
					Uri uri = Uri.parse(url);
					Utils.DESIGN_ID = uri.getQueryParameter("design_id");
					if (Utils.DESIGN_ID == null || Utils.DESIGN_ID.equals("")) {
						Utils.DESIGN_ID = "1";
					}
					currentActivity.updateHeaderFooter();
				} catch (Exception ex) {

				}
			}
		}
		if (isClearHistory) {
			isClearHistory = false;
			view.clearHistory();
		}
		super.onPageFinished(view, url);
		// In a portal app the first finished page only clears isFirst. Every later page, and every
		// page in other apps, copies the page title into the header; about:blank also clears
		// history and the cache, disk files included.
		if (isFirst && Utils.isPortalApp()) {
			isFirst = false;
		} else {
			// for toolbar title = web title
			if (tvHeaderTitle != null)
				tvHeaderTitle.setText(view.getTitle());

			// after loading empty content, drop history and cache
			if (url.equals("about:blank")) {
				view.clearHistory();
				view.clearCache(true);
			}
		}

	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	public void setHeaderTitle(TextView tvHeaderTitle) {
		this.tvHeaderTitle = tvHeaderTitle;
	}

	/**
	 * Finds the portal image by resource name at runtime. If it is not found, headerPortal stays
	 * null and onPageStarted skips the header toggle.
	 */
	public void setHeader(RelativeLayout header) {
		headerPortal = (ImageView) header.findViewById(Utils.getIDFromResource(currentActivity, "img_header_portal", "id"));
	}

	public void setImgReload(ImageView btnReload) {
		this.btnReload = btnReload;
	}

	/**
	 * A rear or a front camera is enough.
	 */
	public boolean isCameraAvailable() {
		PackageManager pm = this.currentActivity.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	/**
	 * Starts the scanner for a result under StampActivity.ZBAR_SCANNER_REQUEST, so the scan comes
	 * back to the current activity's result callback.
	 */
	public void launchQRScanner() {
		if (isCameraAvailable()) {
			Intent intent = new Intent(this.currentActivity, SimpleScannerActivity.class);
			this.currentActivity.startActivityForResult(intent, StampActivity.ZBAR_SCANNER_REQUEST);
		} else {
			Toast.makeText(this.currentActivity, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
		}
	}

	private void createInstagramIntent(String type, String mediaPath) {
	}

}
