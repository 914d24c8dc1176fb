/*
 * Hosts a five-tab screen (home, menu, stamp, map, campaign) where each tab is a child activity
 * showing a static WebView, and decides when each tab's page is reloaded: on first visit, after
 * ten minutes without a tab switch, or when a push refresh flag is set. It also fetches a shop
 * list and ranges iBeacon regions for the current shop, or for every shop's far beacon when no
 * shop is chosen. A matching reading shows an in-app dialog, or starts DialogActivity when the app
 * is in the background, and per-beacon hold-back times are kept in SharedPreferences. The shop
 * request and the beacon service bind both start in creatTabContent and complete asynchronously.
 * updateRangingBeacon needs both beaconReady (set on service connect) and mShopModelResult (set by
 * the API callback), so whichever arrives second starts the ranging. A badge count for the
 * campaign tab is fetched on every resume.
 */
package com.example.demoqrcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.utils.ColorUtils;
import com.example.utils.DLog;
import com.example.utils.GCMIntentService;
import com.example.utils.MultipleScreen;
import com.example.utils.SharePreferenceUltils;
import com.example.utils.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import calneno.model.BadgeModelResult;
import calneno.model.BeaconModel;
import calneno.model.ShopModel;
import calneno.model.ShopModelResult;
import calneno.qr.APICallBack;
import calneno.qr.APIUtils;

/**
 * 
 * @todo Main setting here
 * 
 */
public class MainActivity extends TabActivity implements BeaconConsumer{

	/**
	 * constant
	 */
	private static final int NO_WAIT = 0;
	private static final int HOUR_WAIT = 0;

	/**
	 * current beacon scan period
	 */
	private int mCurrentPeriod = NO_WAIT;
	/**
	 * menu Activty
	 */
	public MenuActivity menuActivity;

	/**
	 * Home
	 */
	public HomeActivity homeActivity;

	/**
	 * stamp
	 */
	public StampActivity stampActivity;
	/**
	 * campaign
	 */
	public CampaignActivity campaignActivity;

	/**
	 * MAP
	 */
	public MapActivity mapActivity;

	/**
	 * singleton MainActivity
	 */
	public static MainActivity mainActivity;

	/** check have stamp function ,default:1 **/
	public int stampFlag = 1;

	/**
	 * list webview
	 */
	public static ArrayList<WebView> listWebview = new ArrayList<WebView>();

	/**
	 * Tab host
	 */
	public static TabHost mMyTabHost;

	/**
	 * Tab Specs host
	 */
	public TabHost.TabSpec spec;

	/**
	 * whether the app was sent to background
	 */
	public static boolean isBackGround = false;

	public MainActivity() {
		// The static reference is what getMainActivity returns to the tab activities and
		// callbacks; the most recently constructed instance replaces any earlier one.
		mainActivity = this;

		/* reserve one webview slot per tab */
		listWebview.add(null);
		// Slot indices follow the tab order added in creatTabContent: 0 home, 1 menu, 2 stamp, 3
		// map, 4 campaign.
		listWebview.add(null);
		listWebview.add(null);
		listWebview.add(null);
		listWebview.add(null);
	}

	/**
	 * Set to true after the first shop request and never reset in this class, so callAPIShop sends
	 * at most one request per instance.
	 */
	private boolean isCallAPI = false;
	private ShopModelResult mShopModelResult = null;
	private ShopModel mCurrentShop = null;
	/**
	 * Becomes true in onBeaconServiceConnect; updateRangingBeacon does nothing until then, because
	 * ranging calls need a bound service.
	 */
	private boolean beaconReady = false;
	/**
	 * Last beacon reading acted on by showBeaconMessage; the range notifier drops a reading equal
	 * to it, and a skipped or held-back reading resets it to null so the next one is processed.
	 */
	private BeaconModel mCurrentBeaconModel = null;
	private AlertDialog mBeaconDialog = null;
	/**
	 * True while a beacon message is being handled or a dialog is open; showBeaconMessage returns
	 * at once while it is set, so only one message is shown at a time.
	 */
	public boolean isShow = false;
	public boolean beaconSave = false;
	/**
	 * Keys are "uuid_major_minor" built from the ranged Region identifiers; showBeaconMessage
	 * rebuilds the same key from a reading to find its shop. It is rebuilt on each
	 * updateRangingBeacon.
	 */
	private HashMap<String,ShopModel> mTrackingModel = new HashMap<>();

	/**
	 * @return get singleton MainActivity
	 */
	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * @todo overide onCreate
	 * @param savedInstanceState
	 *            : save state when minimmize app
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBackGround = false;
		// A stamp_flag of 0 makes setTabChangeColor grey out and disable the stamp tab whenever it
		// is not selected; a missing extra defaults to 1.
		stampFlag = getIntent().getIntExtra("stamp_flag", 1);
		// The layout id is looked up by resource name through Utils.getIDFromResource rather than
		// through R.
		setContentView(Utils.getIDFromResource(this, "activity_main", "layout"));

		new MultipleScreen(this);
		Log.d("url","main creart");
		// load all tab
		creatTabContent();
		// creatTabContent has already added the tabs and selected tab 0, so the home child
		// activity exists and can be fetched by its tag.
		homeActivity= (HomeActivity) getLocalActivityManager().getActivity("home");
		homeActivity.imgHeaderReload.setOnClickListener(headerClick);

		// Seeds the tab-switch timestamp so that a switch within ten minutes of start-up is not
		// treated as a timeout in onTabChanged.
		SharePreferenceUltils.saveTimeTabChanged(this, Calendar.getInstance().getTimeInMillis());

		// The listener is attached only after creatTabContent has called setCurrentTab(0), so that
		// initial selection triggers no loadTOPWebview.
		mMyTabHost.setOnTabChangedListener(onTabChangeListener);

		if (this.getIntent().hasExtra("url")) {
			// At this point tab 0 is current, so a launch URL goes into the home WebView.
			getCurrentWebviewInTab().loadUrl(this.getIntent().getStringExtra("url"));
		}


		try {
			View view = this.getWindow().getDecorView().findViewById(android.R.id.content);
			if ((ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) != (PackageManager.PERMISSION_GRANTED)) {
				// requestPermissions returns immediately; getLocation runs next without waiting
				// for the user's answer.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101); }
			getLocation(view);
		}catch (Exception w){
			// Any failure in the permission or location step is only printed, so onCreate still
			// completes.
			w.printStackTrace();
		}

	}


	/**
	 * Stores the tracker's coordinates as strings in Utils.lati and Utils.longi for other code to
	 * read; when no location can be obtained it shows the tracker's settings prompt instead.
	 */
	public void getLocation(View v) {

		gpsTracker = new GpsTracker(this);
		if (gpsTracker.canGetLocation()) {

			double latitude = gpsTracker.getLatitude();
			double longitude = gpsTracker.getLongitude();
			Utils.longi=String.valueOf(longitude);
			Utils.lati=String.valueOf(latitude);
			Log.e("latitude", "latitude"+String.valueOf(latitude));
			Log.e("latitude", "longitude"+String.valueOf(longitude));



		} else {
			gpsTracker.showSettingsAlert();
		}
	}


	private GpsTracker gpsTracker;
	/**
	 * Filled from the tab content's bottom margin after resizing; hideShowFooter zeroes that
	 * margin when the footer is hidden.
	 */
	private int mFooterHeight = 0;

	/**
	 * @todo create tab host with differnet tab
	 * @return void
	 */
	@SuppressLint("InflateParams") private void creatTabContent() {

		// The tab tags "home", "menu", "stamp", "map" and "campaign" are the keys loadTOPWebview
		// passes to getLocalActivityManager().getActivity, and the order added fixes the indices 0
		// to 4 used in every switch here.
		mMyTabHost = getTabHost();

		// create tab home
		Intent iHome = new Intent().setClass(this, HomeActivity.class);
		// attachToRoot is false because addTab attaches the indicator view to the tab widget
		// itself.
		View tab1 = LayoutInflater.from(this).inflate(
				Utils.getIDFromResource(this, "tab_indicator", "layout"), mMyTabHost.getTabWidget(), false);

		TabHost.TabSpec spec = mMyTabHost.newTabSpec("home").setIndicator(tab1).setContent(iHome);
		mMyTabHost.addTab(spec);

		// create tab menu
		View tab2 = LayoutInflater.from(this).inflate(
				Utils.getIDFromResource(this, "tab_indicator", "layout"), mMyTabHost.getTabWidget(), false);
		Intent iMenu = new Intent().setClass(this, MenuActivity.class);
		spec = mMyTabHost.newTabSpec("menu").setIndicator(tab2).setContent(iMenu);
		mMyTabHost.addTab(spec);

		// create tab stamp
		View tab3 = LayoutInflater.from(this).inflate(
				Utils.getIDFromResource(this, "tab_indicator", "layout"), mMyTabHost.getTabWidget(), false);
		Intent iStamp = new Intent().setClass(this, StampActivity.class);
		spec = mMyTabHost.newTabSpec("stamp").setIndicator(tab3).setContent(iStamp);
		mMyTabHost.addTab(spec);

		// create tab maps
		View tab4 = LayoutInflater.from(this).inflate(Utils.getIDFromResource(this, "tab_indicator", "layout"), mMyTabHost.getTabWidget(), false);
		Intent iMap = new Intent().setClass(this, MapActivity.class);
		spec = mMyTabHost.newTabSpec("map").setIndicator(tab4).setContent(iMap);
		mMyTabHost.addTab(spec);

		// create tab campagin
		View tab5 = LayoutInflater.from(this).inflate(Utils.getIDFromResource(this, "tab_indicator", "layout"),mMyTabHost.getTabWidget(), false);
		Intent iCampaign = new Intent().setClass(this, CampaignActivity.class);
		spec = mMyTabHost.newTabSpec("campaign").setIndicator(tab5).setContent(iCampaign);
		mMyTabHost.addTab(spec);

		// The badge TextView lives only in the campaign tab's indicator; setBadge writes to it.
		mTxtBadge = (TextView) tab5.findViewById(Utils.getIDFromResource(this, "tv_bag", "id"));

		// set backgound footer id
		int idFootebackgroundId = Utils.getIDFromResource(this,"img_tabs_bg", "id");

		// set resize tab content
		View tabContent = findViewById(android.R.id.tabcontent);
		// tab_background must be assigned before the hideFooter call below, which hides it along
		// with the tab strip.
		tab_background=(ImageView)findViewById(idFootebackgroundId);
		MultipleScreen.reSizeViewPx(tabContent);
		// The same LayoutParams object is kept in params; hideShowFooter changes its margins
		// directly.
		params = (RelativeLayout.LayoutParams) tabContent.getLayoutParams();
		mFooterHeight = params.bottomMargin;

		// set resize id footer to deviec
		View hostTabs = findViewById(android.R.id.tabs);
		MultipleScreen.reSizeViewPx(hostTabs);

		// resize font and size id and icon
		resizeTabHost();

		if (Utils.isPortalApp()) {
			// The footer starts hidden; it appears only when hideShowFooter is called with isShow
			// true.
			hideFooter();
		} else {
			hideFooter();
		}

		// set tab change
		mMyTabHost.setCurrentTab(0);
		setTabChangeColor(0);

		MultipleScreen.reSizeViewPx(findViewById(idFootebackgroundId));

		// set color for tab and resize
		if (!Utils.DESIGN_ID.equals("")) {
			// An empty DESIGN_ID keeps the default footer colours; otherwise it is parsed as an
			// integer design number.
			ColorUtils.changeBaseColorFooter(MainActivity.this, Integer.parseInt(Utils.DESIGN_ID));
		}

		// Starts the asynchronous shop request; its callback feeds updateRangingBeacon.
		callAPIShop();

		beaconManager = BeaconManager.getInstanceForApplication(this);
		// the manager is the application's: a MainActivity created again must not add the layout twice
		BeaconParser iBeacon = new BeaconParser().setBeaconLayout(IBEACON_LAYOUT);
		if (!beaconManager.getBeaconParsers().contains(iBeacon)) {
			beaconManager.getBeaconParsers().add(iBeacon);
		}
		// bind leads to onBeaconServiceConnect once the service is up.
		beaconManager.bind(this);
	}

	/**
	 * @todo resize id and icon of tab and set color
	 * @return void
	 */
	private void resizeTabHost() {

		// Runs once per tab indicator, scaling its title, icon, separator, badge and content views
		// to the screen through MultipleScreen and clearing its background.
		for (int i = 0; i < mMyTabHost.getTabWidget().getChildCount(); i++) {
			View tv = mMyTabHost.getTabWidget().getChildAt(i);

			// change background tab transparent
			int intTransparentComponent = Utils.getIDFromResource(this, "transparent", "color");
			tv.setBackgroundColor(getResources().getColor(intTransparentComponent));

			final int idTitle = Utils.getIDFromResource(this, "title", "id");
			final int idIcon = Utils.getIDFromResource(this, "icon", "id");
			final int idSepator = Utils.getIDFromResource(this, "img_tab_separator", "id");
			final int idBadge = Utils.getIDFromResource(this, "tv_bag", "id");
			final int idTabContent = Utils.getIDFromResource(this, "rl_tab_content", "id");

			// resize ID
			View viewId = tv.findViewById(idTitle);
			MultipleScreen.resizeViewAndFont(viewId, 15);

			// resize icon
			View viewIcon = tv.findViewById(idIcon);
			MultipleScreen.reSizeViewPx(viewIcon);

			
			// resize separator
			View viewSepator = tv.findViewById(idSepator);
			MultipleScreen.reSizeViewPx(viewSepator);

			View viewBBadge = tv.findViewById(idBadge);
			MultipleScreen.resizeViewAndFont(viewBBadge, 24);

			// resize child level
			View viewChild = tv.findViewById(idTabContent);
			MultipleScreen.reSizeViewPx(viewChild);
		}

	}

	/**
	 * @todo change background color tab host
	 * @param drawable
	 * @return void
	 */
	public void changeBackgroundColorTabHost(Drawable drawable) {
		for (int i = 0; i < mMyTabHost.getTabWidget().getChildCount(); i++) {

			// A fresh Drawable per tab from the shared constant state, so no two views share one
			// Drawable instance and its bounds and callback.
			Drawable tmpDraw = drawable.getConstantState().newDrawable();
			View tv = mMyTabHost.getTabWidget().getChildAt(i);
			int idTabContent = Utils.getIDFromResource(this, "rl_tab_content", "id");
			// setBackground exists from API 16; older versions use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				tv.findViewById(idTabContent).setBackground(tmpDraw);
			} else {
				tv.findViewById(idTabContent).setBackgroundDrawable(tmpDraw);
			}

			// Forces the indicator to redraw and re-measure with its new background.
			tv.invalidate();
			tv.postInvalidate();
			tv.requestLayout();

		}
	}

	/**
	 * @todo change background color tab container
	 * @param drawable
	 * @return void
	 */
	public void changeBackgroundColorTabContainer(Drawable drawable) {

		// Copies the drawable from its constant state so the caller's instance is not attached to
		// this view.
		Drawable tmpDraw = drawable.getConstantState().newDrawable();

		View tab = findViewById(Utils.getIDFromResource(this, "img_tabs_bg", "id"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			tab.setBackground(tmpDraw);
		} else {
			tab.setBackgroundDrawable(tmpDraw);
		}
	}

	/**
	 * @todo change color tab
	 * @param tabIndex
	 * @return void
	 */
	public synchronized void setTabChangeColor(int tabIndex) {
		// Repaints every indicator: title text, default title colour and normal icon, then the
		// active colour and active icon for the tab at tabIndex. It runs on each tab change and
		// after the footer is shown.
		for (int i = 0; i < mMyTabHost.getTabWidget().getChildCount(); i++) {
			View tv = mMyTabHost.getTabWidget().getChildAt(i);

			// background tab transparent
			int intTransparentComponent = Utils.getIDFromResource(this, "transparent", "color");
			tv.setBackgroundColor(getResources().getColor(intTransparentComponent));

			final int idTitle = Utils.getIDFromResource(this, "title", "id");
			final int idIcon = Utils.getIDFromResource(this, "icon", "id");

			TextView tvLoad = (TextView) tv.findViewById(idTitle);
			int componentBackColor = Utils.getIDFromResource(this, "white", "color");
			int componentTextColorTab = Utils.getIDFromResource(this, "orange", "color");
			ImageView imgIcon = (ImageView) tv.findViewById(idIcon);

			// Any exception here, such as a non-numeric DESIGN_ID, is swallowed, leaving the white
			// and orange defaults for whichever colours were not yet replaced.
			try {
				if (!Utils.DESIGN_ID.equals(""))
					componentBackColor = ColorUtils.getTextColor(this, Integer.parseInt(Utils.DESIGN_ID), true);
				tvLoad.setTextColor(getResources().getColor(componentBackColor));

				if (!Utils.DESIGN_ID.equals(""))
					componentTextColorTab = ColorUtils.getTextColor(this, Integer.parseInt(Utils.DESIGN_ID),
							false);
			} catch (Exception e) {
			}

			final int idTabHome = Utils.getIDFromResource(this, "tab_host_home", "string");
			final int idTabMenu = Utils.getIDFromResource(this, "tab_host_menu", "string");
			final int idTabStamp = Utils.getIDFromResource(this, "tab_host_stamp", "string");
			final int idTabReservation = Utils.getIDFromResource(this, "tab_host_map", "string");
			final int idTabMember = Utils.getIDFromResource(this, "tab_host_campaign", "string");

			final int idIconHomeAc = Utils.getIDFromResource(this, "icon_home_active", "drawable");
			final int idIconHome = Utils.getIDFromResource(this, "icon_home", "drawable");

			final int idIconMenuAc = Utils.getIDFromResource(this, "icon_menu_active", "drawable");
			final int idIconMenu = Utils.getIDFromResource(this, "icon_menu", "drawable");

			final int idIconStampAc = Utils.getIDFromResource(this, "icon_stamp_active", "drawable");
			final int idIconStamp = Utils.getIDFromResource(this, "icon_stamp", "drawable");

			final int idIconReservationAc = Utils.getIDFromResource(this, "icon_map_active", "drawable");
			final int idIconReservation = Utils.getIDFromResource(this, "icon_map", "drawable");

			final int idIconMemberAc = Utils.getIDFromResource(this, "icon_campaign_active", "drawable");
			final int idIconMember = Utils.getIDFromResource(this, "icon_campaign", "drawable");

			Log.d("url","setTabChangeColor: ");
			// Position i fixes which label and icon pair belongs to the indicator, matching the
			// order the tabs were added.
			switch (i) {
			case 0:
				tvLoad.setText(getString(idTabHome));
				if (tabIndex == 0) {
					tvLoad.setTextColor(getResources().getColor(componentTextColorTab));
					imgIcon.setImageResource(idIconHomeAc);
				} else
					imgIcon.setImageResource(idIconHome);
				break;
			case 1:
				tvLoad.setText(getString(idTabMenu));
				if (tabIndex == 1) {
					tvLoad.setTextColor(getResources().getColor(componentTextColorTab));
					imgIcon.setImageResource(idIconMenuAc);
				} else
					imgIcon.setImageResource(idIconMenu);
				break;
			case 2:
				tvLoad.setText(getString(idTabStamp));
				if (tabIndex == 2) {
					tvLoad.setTextColor(getResources().getColor(componentTextColorTab));
					imgIcon.setImageResource(idIconStampAc);
				} else {
					// Only when stampFlag is 0 and the stamp tab is not selected is it greyed out
					// and disabled; nothing in this class enables it again.
					if (stampFlag == 0) {
						imgIcon.setImageResource(Utils.getIDFromResource(this, "icon_stamp_disable", "drawable"));
						tvLoad.setTextColor(getResources().getColor(Utils.getIDFromResource(MainActivity.this, "gray_disable", "color")));
						mMyTabHost.getTabWidget().getChildAt(2).setEnabled(false);
					} else {
						imgIcon.setImageResource(idIconStamp);
					}

				}

				break;
			case 3:
				tvLoad.setText(getString(idTabReservation));
				if (tabIndex == 3) {
					tvLoad.setTextColor(getResources().getColor(componentTextColorTab));
					imgIcon.setImageResource(idIconReservationAc);
				} else
					imgIcon.setImageResource(idIconReservation);
				break;
			case 4:
				tvLoad.setText(getString(idTabMember));

				if (tabIndex == 4) {
					tvLoad.setTextColor(getResources().getColor(componentTextColorTab));
					imgIcon.setImageResource(idIconMemberAc);
				} else
					imgIcon.setImageResource(idIconMember);
				break;
			default:
				break;
			}

		}
	}


	/**
	 * Drops any text before the first '{'. For example, "cb({\"a\":1}" becomes "{\"a\":1}". Input
	 * with no '{' makes indexOf return -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	public String tempGetJSON(String data)
	{
		return data.substring(data.indexOf("{"), data.length());
	}


	@Override
	protected void onResume() {
		super.onResume();
		DLog.e("------isBackGround:", isBackGround+"");
		if (beaconManager != null){
			// Keeps the beacon library's background mode in step with whether the app is currently
			// in the background.
			beaconManager.setBackgroundMode(Utils.isApplicationSentToBackground(mainActivity));
		}
		// Refreshes the campaign badge on every resume.
		callAPIgetBadge();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Records whether stopping this activity put the whole app into the background.
		isBackGround = Utils.isApplicationBroughtToBackground(this);
	}

	/**
	 * @todoget current current Webviewin tab host
	 * @return WebView
	 */
	public WebView getCurrentWebviewInTab() {

		if (mMyTabHost != null) {
			// Cases 0 to 2 return the static WebView whatever the activity field holds; those
			// field checks only log.
			int index = mMyTabHost.getCurrentTab();
			switch (index) {
			case 0:
				if (homeActivity != null) {
					DLog.e("Home Camera...", " ");
				}
				return HomeActivity.wvHome;
			case 1:
				if (menuActivity != null) {
					DLog.PrintLog("Menu screen");
				}
				return MenuActivity.wvMenu;
			case 2:
				if (stampActivity != null) {
					DLog.PrintLog("stamp screen");
				}

				return StampActivity.wvStamp;

			case 3:
				if (mapActivity != null) {
					// The map WebView is returned only after mapActivity has been fetched in
					// loadTOPWebview; otherwise the break leads to the null below.
					return MapActivity.wvMap;
				}
				break;
			case 4:
				// When campaignActivity is still null this case falls through to default and
				// returns null.
				if (campaignActivity != null) {
					return CampaignActivity.wvCampaign;
				}
			default:
				return null;
			}
		}
		return null;
	}

	/**
	 * @todo stop loading all Webview with the exception
	 * @param tabIndex
	 * @return void
	 */
	public void stopLoadingAllWebviewWithException(int tabIndex) {

		for (int i = 0; i < listWebview.size(); i++) {
			if (i != tabIndex) {
				WebView wb = listWebview.get(i);
			}

		}
	}

	/**
	 * Attached to each child activity's header reload image, for home in onCreate and for the
	 * others on first lookup in loadTOPWebview. It clears the cache of the current tab's WebView
	 * before reloading it, so cached resources are fetched again.
	 */
	public View.OnClickListener headerClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int index = mMyTabHost.getCurrentTab();
			switch (index) {
			case 0:
				HomeActivity.wvHome.clearCache(true);
				HomeActivity.wvHome.reload();
				break;				
			case 1:
				MenuActivity.wvMenu.clearCache(true);
				MenuActivity.wvMenu.reload();
				break;
			case 2:
				StampActivity.wvStamp.clearCache(true);
				StampActivity.wvStamp.reload();
				break;
			case 3:
				MapActivity.wvMap.clearCache(true);
				MapActivity.wvMap.reload();
				break;
			case 4:
				CampaignActivity.wvCampaign.clearCache(true);
				CampaignActivity.wvCampaign.reload();
				break;
			default:
				break;
			}
					
		}
	};
	
	TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public synchronized void onTabChanged(String tabId) {

			// find tab change
			int curTab = mMyTabHost.getCurrentTab();
			// The colours are updated before the manual-switch check, so programmatic switches
			// still repaint the tab bar.
			setTabChangeColor(curTab);
			stopLoadingAllWebviewWithException(curTab);

			DLog.e("onTabChanged", "isManualSetTab:" + Utils.isManualSetTab);

			// The flag is set outside this class for programmatic tab changes; it is consumed here
			// once, skipping both the timestamp update and any reload.
			if (Utils.isManualSetTab) {
				Utils.isManualSetTab = false;
				return;
			}

			boolean appTimeOut = false;
			long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
			long oldTimeMillis = SharePreferenceUltils.getTimeTabChanged(mainActivity);

			long diff = currentTimeMillis - oldTimeMillis;
			// 10 * 60 * 1000 = 600000 ms, ten minutes. For example, a previous switch saved at t
			// and a new one at t + 700000 gives a diff of 700000, so the tab is force-reloaded.
			if (diff > 10 * 60 * 1000) {
				appTimeOut = true;
			}

			DLog.e("MainActivity", "onTabChanged: currentTime - oldTime " + diff + ", appTimeOut: " + appTimeOut);

			// When the clock reads equal to or earlier than the saved time, 0 is stored instead.
			// The next diff is then the full current epoch time, far above ten minutes, so the
			// next switch reloads.
			if (currentTimeMillis > oldTimeMillis)
				SharePreferenceUltils.saveTimeTabChanged(mainActivity, currentTimeMillis);
			else {
				SharePreferenceUltils.saveTimeTabChanged(mainActivity, 0);
				DLog.e("MainActivity", "onTabChanged: current time is error");
			}

			loadTOPWebview(curTab, appTimeOut);
		}
	};

	/**
	 * @todo setheader background and header logo
	 * @return void
	 */
	@SuppressLint("NewApi") public void setHeaderColor(RelativeLayout header) {

		// Header recolouring failures, such as a bad DESIGN_ID, are ignored so the logo setup
		// below still runs.
		try {
			if (!Utils.DESIGN_ID.equals("")) {
				ColorUtils.changeBaseColorHeader(MainActivity.this, Integer.parseInt(Utils.DESIGN_ID), header);
			}
		} catch (Exception e) {
		}

		// check app portal change logo
		final int idHeaderLogo = Utils.getIDFromResource(MainActivity.this, "img_header_portal","id");
		ImageView imgLogo = (ImageView) header.findViewById(idHeaderLogo);

		// set logo header
		MultipleScreen.reSizeViewPx(imgLogo);

		// The logo is always shown and the header's URL area hidden, whatever the colour step did.
		imgLogo.setVisibility(View.VISIBLE);

		int idRl = Utils.getIDFromResource(MainActivity.this, "rl_header_content", "id");
		View rlHeaderUrl = header.findViewById(idRl);
		rlHeaderUrl.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		
		DLog.e("MainActivity", "onDestroy");

		// These static refresh flags outlive the activity, so they are cleared to stop a later
		// instance from reloading tabs because of an old push.
		GCMIntentService.isHomeRefesh = false;
		GCMIntentService.isMenuRefesh = false;
		GCMIntentService.isStampRefesh = false;
		GCMIntentService.isMapRefesh = false;
		GCMIntentService.isCampaignRefesh = false;



		if (beaconManager != null) {
			// Releases this consumer's binding on the application-wide BeaconManager.
			beaconManager.unbind(this);
		}
	}

	/**
	 * Stays null until creatTabContent finds the badge view; setBadge returns early while it is
	 * null.
	 */
	TextView mTxtBadge = null;

	/**
	 * Reload current tab using force reload
	 */
	public void reloadCurrentTab() {
		// Passing true forces the current tab to reload even without a timeout or push flag.
		loadTOPWebview(mMyTabHost.getCurrentTab(), true);
	}

	/**
	 * Non-empty only while the footer is shown in shop mode: set by hideShowFooter on show and
	 * cleared to "" on hide.
	 */
	public String mShopUrl = "";

	/**
	 * @param tabIndex
	 * @param isTimeOut
	 */
	public void loadTOPWebview(final int tabIndex, boolean isTimeOut) {
		Log.e("url","timeout"+isTimeOut);

		// In shop mode the home WebView is moved back through its history to the shop page, unless
		// its original or current URL already is that page or the page with "&stamp_flag=1".
		if(!mShopUrl.equals("")) {
			// go back in the home history to the shop page


				if(!HomeActivity.wvHome.getOriginalUrl().equals(mShopUrl)) {
					if(!HomeActivity.wvHome.getUrl().equals(mShopUrl))
						if(!HomeActivity.wvHome.getUrl().equals(mShopUrl+"&stamp_flag=1")) {

						WebBackForwardList mWebBackForwardList = HomeActivity.wvHome.copyBackForwardList();
						int sizeLimit = mWebBackForwardList.getSize() - 1;
						int size = 0;

						// Walks history from the newest entry back, counting steps in size.
						// Example: 5 entries (sizeLimit 4) with an original-URL match at index 1
						// gives size 1, 2, 3, 4, then 3 after the decrement, so
						// goBackOrForward(-3) lands on index 1. A match found only by getUrl
						// decrements twice, giving 2 in the same case.
						for (int i = sizeLimit; i >= 0; i--) {
							size++;
							WebHistoryItem history = mWebBackForwardList.getItemAtIndex(i);

							String originURL = history.getOriginalUrl();
							if(!originURL.equals(mShopUrl))
							{
								String URL = history.getUrl();
								if(URL.equals(mShopUrl) || URL.equals(mShopUrl+"&stamp_flag=1"))
								{
									size--;
								} else {
									continue;
								}
							}
							size--;
							break;
						}

						// A count of 0, which includes an empty history, falls back to a single
						// goBack().
						if (size == 0) {
							HomeActivity.wvHome.goBack();
						} else {
							HomeActivity.wvHome.goBackOrForward(-size);
							HomeActivity.wvHome.setVisibility(View.VISIBLE);
						}
					}
				}


		}
		// For tabs 1 to 4 the first lookup of the child activity forces a load by setting
		// isTimeOut. Home only wires its reload button here, because onCreate already fetched it.
		switch (tabIndex) {
		case 0:
			if (homeActivity == null) {
				homeActivity = (HomeActivity) getLocalActivityManager().getActivity("home");
				homeActivity.imgHeaderReload.setOnClickListener(headerClick);
			}

			// Reloads home on timeout or a pending home push flag; the page is cleared and hidden,
			// then loaded on the child's UI thread.
			if (isTimeOut || GCMIntentService.isHomeRefesh) {
				homeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String url;
						// For the portal home page the shop id slot in URL_HOME is filled with "",
						// otherwise with Utils.SHOP_ID; the second argument is the device id.
						if (Utils.isHomePagePortal()) {
							url = String.format(Utils.URL_HOME, "", Utils.mIMEI);
						} else {
							url = String.format(Utils.URL_HOME, Utils.SHOP_ID, Utils.mIMEI);
						}
						DLog.e("---", "url Home: " + url);
						HomeActivity.wvHome.clearHistory();
						HomeActivity.wvHome.clearCache(true);
						HomeActivity.wvHome.setVisibility(View.GONE);
						HomeActivity.wvHome.loadUrl(url);
					}
				});
			}
			break;
		case 1:
			if (menuActivity == null) {
				menuActivity = (MenuActivity) getLocalActivityManager().getActivity("menu");
				menuActivity.imgHeaderReload.setOnClickListener(headerClick);
				isTimeOut = true;
			}

			if (isTimeOut || GCMIntentService.isMenuRefesh) {
				menuActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String shopID;
						if (!Utils.isPortalApp())
							shopID = Utils.SHOP_ID;
						else {
							shopID = Utils.sWebShopID;
						}
						// The menu URL is formatted from Utils.Shop_ID_2 and the device id.
						String url = String.format(Utils.URL_NEWS, Utils.Shop_ID_2, Utils.mIMEI);
						MenuActivity.wvMenu.clearHistory();
						MenuActivity.wvMenu.clearCache(true);
						MenuActivity.wvMenu.setVisibility(View.GONE);
						MenuActivity.wvMenu.loadUrl(url);
					}
				});

			}
			break;
		case 2:
			if (stampActivity == null) {
				stampActivity = (StampActivity) getLocalActivityManager().getActivity("stamp");
				stampActivity.imgHeaderReload.setOnClickListener(headerClick);
				isTimeOut = true;
			}

			if (isTimeOut || GCMIntentService.isStampRefesh) {
				stampActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String shopID;
						if (!Utils.isPortalApp())
							shopID = Utils.SHOP_ID;
						else {
							shopID = Utils.sWebShopID;
						}
						// The stamp tab's URL takes only Utils.Shop_ID_2.
						String url = String.format(Utils.URL_MENU_SHOP_ONLY, Utils.Shop_ID_2);
						DLog.e("---", "url Stamp: " + url);
						StampActivity.wvStamp.clearHistory();
						StampActivity.wvStamp.clearCache(true);
						StampActivity.wvStamp.setVisibility(View.GONE);
						StampActivity.wvStamp.loadUrl(url);
					}
				});


			}
			break;
		case 3:
			if (mapActivity == null) {
				mapActivity = (MapActivity) getLocalActivityManager().getActivity("map");
				mapActivity.imgHeaderReload.setOnClickListener(headerClick);
				isTimeOut = true;
			}

			if (isTimeOut || GCMIntentService.isMapRefesh) {
				mapActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String shopID;
						if (!Utils.isPortalApp())
							shopID = Utils.SHOP_ID;
						else {
							shopID = Utils.sWebShopID;
						}
						// The map URL is formatted from Utils.Shop_ID_2 and the device id.
						String url = String.format(Utils.URL_MAP,Utils.Shop_ID_2, Utils.mIMEI);
						DLog.e("---", "url MAP: " + url);
						MapActivity.wvMap.clearHistory();
						MapActivity.wvMap.clearCache(true);
						MapActivity.wvMap.setVisibility(View.GONE);
						MapActivity.wvMap.loadUrl(url);
					}
				});
			}
			break;
		case 4:
			if (campaignActivity == null) {
				campaignActivity = (CampaignActivity) getLocalActivityManager()
						.getActivity("campaign");
				campaignActivity.imgHeaderReload.setOnClickListener(headerClick);
				isTimeOut = true;
			}

			if (isTimeOut || GCMIntentService.isCampaignRefesh) {
				campaignActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String shopID;
						if (!Utils.isPortalApp())
							shopID = Utils.SHOP_ID;
						else {
							shopID = Utils.sWebShopID;
						}
						// The campaign URL is formatted from Utils.Shop_ID_2 and the device id.
						String url = String.format(Utils.URL_CAMPAIGN, Utils.Shop_ID_2, Utils.mIMEI);
						DLog.e("---", "url CAMP: " + url);

						CampaignActivity.wvCampaign.clearHistory();
						CampaignActivity.wvCampaign.clearCache(true);
						CampaignActivity.wvCampaign.setVisibility(View.GONE);

						CampaignActivity.wvCampaign.loadUrl(url);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Application-wide instance obtained in creatTabContent; it stays null until then, hence the
	 * null checks in onResume, onPause and onDestroy.
	 */
	public BeaconManager beaconManager;
	/**
	 * Layout string given to BeaconParser in creatTabContent; the range notifier reads the parsed
	 * beacons' first three identifiers.
	 */
	private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

	public synchronized void callAPIShop() {
		// synchronized together with isCallAPI means concurrent or repeated calls send only one
		// request.
		if (isCallAPI) return;

		DLog.e("callAPI", "url: ");
		String url = Utils.URL_API_SHOP;
		APIUtils.LoadJSON(this, null, url, apiCallBack);
		isCallAPI = true;
		DLog.e("callAPI", "url: " + url);
	}

	@Override
	public void onBeaconServiceConnect() {
		// The shop list may already have arrived, so ranging is attempted right away; otherwise
		// the API callback starts it.
		beaconReady = true;
		updateRangingBeacon();


		beaconManager.setRangeNotifier(new RangeNotifier() {
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
				// Only the first beacon of each ranging callback is examined; the others in the
				// collection are ignored.
				if (collection.size() > 0) {
					Beacon beacon = collection.iterator().next();
					double distance = beacon.getDistance();

					Utils.BeaconDistance current = Utils.BeaconDistance.UNKNOWN;
					// A distance of -1.0 is UNKNOWN; below 0.5 is NEAR, below 3.0 is MIDDLE,
					// anything else FAR. For example, 2.1 becomes MIDDLE and 4.0 becomes FAR.
					if (distance == -1.0) {
						current = Utils.BeaconDistance.UNKNOWN;
					}else if (distance < 0.5) {
						current = Utils.BeaconDistance.NEAR;
					} else if (distance < 3.0) {
						current = Utils.BeaconDistance.MIDDLE;
					} else {
						current = Utils.BeaconDistance.FAR;
					}

					BeaconModel model = new BeaconModel();
					model.uuid = beacon.getId1().toString();
					model.majorID = beacon.getId2().toString();
					model.minorID = beacon.getId3().toString();
					model.distance = current;

					DLog.e("Calneno", "Beacon id :"+model.uuid);
					DLog.e("Calneno", "Beacon major :"+model.majorID);
					DLog.e("Calneno", "Beacon minor :"+model.minorID);
					DLog.e("Calneno", "Beacon distance :"+current);

					// Repeated readings with the same values as the last one acted on are dropped,
					// so a stationary beacon does not re-trigger the message.
					if (model.equals(mCurrentBeaconModel)) return;

					DLog.e("Calneno", "New Beacon Value");
					// The background state picks the delivery path: true sends the message through
					// DialogActivity, false shows the in-app dialog.
					if (Utils.isApplicationSentToBackground(mainActivity)) {
						DLog.e("Calneno", "Application background");
						showBeaconMessage(model, true);
					} else {
						DLog.e("Calneno", "Application foreground");
						showBeaconMessage(model, false);
					}
				}
			}
		});



	}

	public void updateRangingBeacon() {
		if (!beaconReady) return;
		if (mShopModelResult == null) return;
		// Needs a bound service and a non-empty shop list; the first caller to find both ready
		// does the work.
		if (mShopModelResult.shop == null || mShopModelResult.shop.length == 0) return;

		String shopID;
		if (!Utils.isPortalApp())
			shopID = Utils.SHOP_ID;
		else {
			shopID = Utils.sWebShopID;
		}

		//find current shop
		if (!shopID.equals("") && (mCurrentShop == null || !mCurrentShop.shop_id.equals(shopID))) {
			for (int i = 0; i < mShopModelResult.shop.length; i++) {
				if (mShopModelResult.shop[i].shop_id.equals(shopID)) {
					mCurrentShop = mShopModelResult.shop[i];
					break;
				}
			}
		}


		//stop previous scan
		for (int i = 0; i < mShopModelResult.shop.length; i++) {
			// Every shop's regions are scheduled to stop 6000 ms later. By then mTrackingModel has
			// been rebuilt below, so the check inside the runnable spares the shops ranged again
			// in this call.
			ShopModel model = mShopModelResult.shop[i];
			//wait for scanning finished
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// a shop ranged again by this update keeps its ranging
					if (mTrackingModel.containsValue(model)) return;
					// Stop failures, for example for a region that was never ranged, are ignored
					// so the near region is still attempted.
					try {
						if (model.far_beacon != null)
							beaconManager.stopRangingBeaconsInRegion(model.far_beacon);
					} catch (Exception e) {

					}
					try {
						if (model.near_beacon != null)
							beaconManager.stopRangingBeaconsInRegion(model.near_beacon);
					} catch (Exception e) {

					}
				}
			},6000);

		}

		//track beacon for UUID, Major and minor
		mTrackingModel.clear();


		// With no current shop and an empty shop id, every shop's far region is ranged. With no
		// current shop but a non-empty id that matched nothing, nothing is ranged. Otherwise only
		// the current shop's far and near regions are ranged.
		if (mCurrentShop == null) {
			if (shopID.equals("")) {

				for (int i = 0; i < mShopModelResult.shop.length; i++) {
					ShopModel model = mShopModelResult.shop[i];
					if (model.far_beacon == null) continue;

					try {
						beaconManager.startRangingBeaconsInRegion(model.far_beacon);
						// Builds the "uuid_major_minor" key from the region identifiers, in the
						// same form showBeaconMessage builds from a reading.
						String stringfarbeacon =  model.far_beacon.getId1().toString() + "_" + model.far_beacon.getId2().toString() + "_" + model.far_beacon.getId3().toString();
						mTrackingModel.put(stringfarbeacon, model);
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
			}
		}  else {
			try {
				if(mCurrentShop.far_beacon != null ) {
					beaconManager.startRangingBeaconsInRegion(mCurrentShop.far_beacon);
					String stringfarbeacon = mCurrentShop.far_beacon.getId1().toString() + "_" + mCurrentShop.far_beacon.getId2().toString() + "_" + mCurrentShop.far_beacon.getId3().toString();
					mTrackingModel.put(stringfarbeacon, mCurrentShop);
				}
				if(mCurrentShop.near_beacon != null ) {
					beaconManager.startRangingBeaconsInRegion(mCurrentShop.near_beacon);
					String stringnearbeacon = mCurrentShop.near_beacon.getId1().toString() + "_" + mCurrentShop.near_beacon.getId2().toString() + "_" + mCurrentShop.near_beacon.getId3().toString();
					mTrackingModel.put(stringnearbeacon, mCurrentShop);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}



	private void showBeaconMessage(final BeaconModel beacon, final boolean isBackground) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// One dialog is created lazily and reused for every later message; only its text
				// and button are replaced.
				if (mBeaconDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
					mBeaconDialog = builder.create();
				}

				if (isShow) return;

				// Claims the slot before any check, so readings arriving meanwhile are dropped by
				// the isShow guard.
				mCurrentBeaconModel = beacon;
				isShow = true;

				String messageString;
				String key = beacon.uuid+"_"+beacon.majorID+"_"+beacon.minorID;
				DLog.e("iwane", "mTrackingModel " + mTrackingModel.toString());
				ShopModel trackingShop = mTrackingModel.get(key);
				// a region that this ranging update no longer tracks, still reporting until its stop
				if (trackingShop == null) {
					mCurrentBeaconModel = null;
					isShow = false;
					return;
				}

				final String shop_id = trackingShop.shop_id;


				// The near key comes from the first identifier set and the far key from the set
				// ending in 2, matching how the API callback built near_beacon and far_beacon; the
				// keys are compared ignoring case.
				String nearKey = trackingShop.proximity_uuid+"_"+trackingShop.major_uuid+"_"+trackingShop.minor_uuid;
				String farKey = trackingShop.proximity_uuid2+"_"+trackingShop.major_uuid2+"_"+trackingShop.minor_uuid2;

				String range = "";
				final boolean getStamp;

				boolean isSkip = false;

				// A near-beacon reading goes on only at NEAR distance, since isSkip is set
				// otherwise. A far-beacon reading shows middle_msg at every distance. A key
				// matching neither is skipped.
				if(key.equalsIgnoreCase(nearKey)) {
					getStamp = true;
					range = "near";
					if (beacon.distance == Utils.BeaconDistance.NEAR) {
						messageString = trackingShop.near_msg;
					} else {
						isSkip = true;
						messageString = trackingShop.near_msg;
					}
				} else if(key.equalsIgnoreCase(farKey)) {
					getStamp = false;
					DLog.e("iwane", "this is far beacon " + beacon.distance );
					range = "far";
					if (beacon.distance == Utils.BeaconDistance.FAR) {
						messageString = trackingShop.middle_msg;
					} else {
						messageString = trackingShop.middle_msg;
					}
				} else {
					//Not found
					isSkip = true;
					getStamp = false;
					messageString = "";
				}

				// Sets the gap between scan cycles to 0 in both foreground and background modes.
				beaconManager.setBackgroundBetweenScanPeriod(0);
				beaconManager.setForegroundBetweenScanPeriod(0);

				if(mCurrentPeriod != NO_WAIT) {
					mCurrentPeriod = NO_WAIT;
					beaconManager.unbind(MainActivity.getMainActivity());
					beaconManager.bind(MainActivity.getMainActivity());
				}
				// A skipped reading clears the state so the next differing reading can be shown.
				if (isSkip) {
					mCurrentBeaconModel = null;
					isShow = false;
					return;
				}

				if (!isBackground) {

					mBeaconDialog.setMessage(messageString);
					mBeaconDialog.setCancelable(false);

					final String finalRange = range;
					// OK on a near message calls the stamp API for the shop. OK on a far message
					// clears isShow and opens the ad URL, formatted from shop id, device id and
					// "far", in the current tab.
					mBeaconDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							mBeaconDialog.cancel();
							mBeaconDialog.dismiss();

							if (getStamp) {
								Utils.callAPIStamp(shop_id, MainActivity.this);
							} else {
								isShow = false;
								String adURL = String.format(Utils.URL_IBEACON_AD, shop_id, Utils.mIMEI, finalRange);
								MainActivity.this.getCurrentWebviewInTab().loadUrl(adURL);

							}
						}
					});
					// The preference key is majorID followed by minorID, and its value is the time
					// in ms before which this beacon's message is held back; a missing key shows
					// at once.
					SharedPreferences sp = getSharedPreferences("beacondata", Context.MODE_PRIVATE);
					// only a message shown now starts a new hold-back
					beaconSave = false;
					if (!sp.contains(mCurrentBeaconModel.majorID + mCurrentBeaconModel.minorID)) {
						DLog.e("iwane", "get mBeaconDialog " + beacon.distance);
						mBeaconDialog.show();
						beaconSave = true;
					} else {

						Date d2 = new Date(sp.getLong(mCurrentBeaconModel.majorID + mCurrentBeaconModel.minorID, 0));
						Date d1 = new Date(System.currentTimeMillis()); // now date
						// These formatted dates are used only for logging.
						String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(d1);
						String dateString1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(d2);
						DLog.e("iwane", "now d1: " + dateString);
						DLog.e("iwane", "SP  d2: " + dateString1);
						// The dialog shows only when now is strictly after the stored hold-back
						// time; otherwise isShow is released with no dialog.
						if (d1.compareTo(d2) > 0) {
							mBeaconDialog.show();
							beaconSave = true;
						} else {
							// held back: no dialog is open, so the next beacon may show
							isShow = false;
						}
					}

					// After a shown message, the next allowed time is saved as now plus
					// near_interval or far_interval hours. For example, a near message shown at
					// 10:00 with near_interval 2 holds back that beacon until 12:00.
					if (beaconSave) {
						SharedPreferences spdata = getSharedPreferences("beacondata", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = spdata.edit();
						Date latestDate = new Date(System.currentTimeMillis()); // now date
						Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
						String ds = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(latestDate);
						DLog.e("iwane", "now:  " + ds);

						if (key.equalsIgnoreCase(nearKey)) {
							c.setTime(latestDate);
							c.add(Calendar.HOUR, trackingShop.near_interval);
							Date interval_date = c.getTime();
							editor.putLong(mCurrentBeaconModel.majorID + mCurrentBeaconModel.minorID, interval_date.getTime());
							editor.apply();
							DLog.e("iwane", "i save time for near " + trackingShop.near_interval.toString());
						} else if(key.equalsIgnoreCase(farKey)) {
							c.setTime(latestDate);
							c.add(Calendar.HOUR, trackingShop.far_interval);
							Date interval_date = c.getTime();
							editor.putLong(mCurrentBeaconModel.majorID + mCurrentBeaconModel.minorID, interval_date.getTime());
							editor.apply();
							ds = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(interval_date);
							DLog.e("iwane", "i save time for far val " + trackingShop.far_interval.toString());
							DLog.e("iwane", "i save time for far " + ds);
						}
					}
				} else {
					// In the background no hold-back check is made; the message, shop id and range
					// go to DialogActivity as extras with action "beacon".
					Intent intent = new Intent(MainActivity.mainActivity, DialogActivity.class);
					intent.putExtra("message", messageString);
					intent.putExtra("shop_id", shop_id);
					intent.putExtra("range", range);
					intent.setAction("beacon");
					MainActivity.mainActivity.startActivity(intent);
				}
			}
		});

	}


	@Override
	protected void onPause() {
		super.onPause();
		
		if (beaconManager != null){
			// Same background-mode update as onResume, so ranging switches to background mode when
			// the user leaves.
			beaconManager.setBackgroundMode(Utils.isApplicationSentToBackground(mainActivity));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A URL delivered to the running activity opens in whichever tab is current.
		if (intent.hasExtra("url")) {
			String url = intent.getStringExtra("url");		
			getCurrentWebviewInTab().loadUrl(url);
			
			isBackGround = false;
		}
	}

	public RelativeLayout.LayoutParams params;

	public ImageView tab_background;
	@SuppressLint("NewApi")
	private void hideFooter() {
		Log.d("hide", "----------------------hide footer");
		View tabhost = findViewById(android.R.id.tabs);
		tabhost.setVisibility(View.GONE);
		// hideFooter and showFooter both toggle the tab strip together with its background image.
		tab_background.setVisibility(View.GONE);
	}

	private void showFooter() {
		Log.d("hide", "----------------------show footer");
		View tabhost = findViewById(android.R.id.tabs);
		tabhost.setVisibility(View.VISIBLE);
		tab_background.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches between shop mode (footer shown) and plain mode (footer hidden) on the UI thread;
	 * url is the shop page remembered for the history rewind in loadTOPWebview.
	 */
	public void hideShowFooter(final boolean isShow, final String url) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("hide", "----------------------hideShowFooter " + isShow);
				Log.d("hide", "----------------------hideShowFooter " + url);
				boolean isClear =false;
				View tabcontent = findViewById(android.R.id.tabcontent);
				View tabhost = findViewById(android.R.id.tabs);
				try {
					// Only a hidden-to-shown change records the shop URL and sets the four
					// non-home refresh flags, so each of those tabs reloads on its next visit.
					if(tabhost.getVisibility() == View.GONE && isShow){
						if (!Utils.DESIGN_ID.equals("")) {
							ColorUtils.changeBaseColorFooter(MainActivity.getMainActivity(),Integer.parseInt(Utils.DESIGN_ID));
						}
						mShopUrl = url;
						GCMIntentService.isMenuRefesh = true;
						GCMIntentService.isStampRefesh = true;
						GCMIntentService.isMapRefesh = true;
						GCMIntentService.isCampaignRefesh = true;
					}
				} catch (Exception e) {
				}
				// Only a shown-to-hidden change blanks and hides the four non-home WebViews and
				// leaves shop mode by clearing mShopUrl.
				if (tabhost.getVisibility() == View.VISIBLE && !isShow) {
					isClear =true;
					if(MenuActivity.wvMenu != null) {
						MenuActivity.wvMenu.setVisibility(View.GONE);
						MenuActivity.wvMenu.loadUrl("about:blank");
					}
					if(StampActivity.wvStamp != null)
					{
						StampActivity.wvStamp.setVisibility(View.GONE);
						StampActivity.wvStamp.loadUrl("about:blank");
					}

					if(MapActivity.wvMap != null)
					{
						MapActivity.wvMap.setVisibility(View.GONE);
						MapActivity.wvMap.loadUrl("about:blank");
					}

					if(CampaignActivity.wvCampaign != null)
					{
						CampaignActivity.wvCampaign.setVisibility(View.GONE);
						CampaignActivity.wvCampaign.loadUrl("about:blank");
					}

					mShopUrl = "";
				}

				if (!isShow) {
					// Removes the bottom margin of the tab content, which makes room for the
					// footer, while the footer is hidden.
					params.setMargins(0, 0, 0, 0);
				} else {
					
					boolean chkShow = tabhost.getVisibility() == View.GONE;
					if (chkShow) {
						// When the footer becomes visible, the tab colours are repainted one
						// second later.
						tabhost.postDelayed(new Runnable() {

							@Override
							public void run() {
								setTabChangeColor(mMyTabHost.getCurrentTab());
							}
						}, 1000);
					}
				}
				try {
					if (isClear&&(!Utils.DESIGN_ID.equals(""))) {
						ColorUtils.changeBaseColorFooter(MainActivity.getMainActivity(),Integer.parseInt(Utils.DESIGN_ID));
					}
				} catch (Exception e) {
				}

				// A repaint is also scheduled one second later in every case.
				tabhost.postDelayed(new Runnable() {

					@Override
					public void run() {
						setTabChangeColor(mMyTabHost.getCurrentTab());
					}
				}, 1000);

				if(isShow)
					showFooter();
				else
					hideFooter();
			}
		});

	}

	/**
	 * API get badget
	 */

	private APICallBack apiCallBackBadge = new APICallBack() {

		@Override
		public void uiStart() {

		}

		@Override
		public void uiEnd() {

		}

		@Override
		public void success(final String successString, int statusCode) {
			Log.e("successString","successString"+successString);
			handleBadgeResult(successString);
		}

		@Override
		public void fail(String failString) {

		}
	};
	public void callAPIgetBadge() {

		// Without a push registration id no badge request is made.
		if (Utils.REGISTRATION_ID.length() == 0) {
			return;
		}

		APIUtils.LoadJSON(this, null, String.format(Utils.URL_BAGDE, Utils.SHOP_ID, Utils.mIMEI, Utils.REGISTRATION_ID), apiCallBackBadge);
	}

	private void handleBadgeResult(String successString) {
		int mBadge = 0;

		try {

			// A body shorter than three characters returns before setBadge, leaving the badge as
			// it was; a parse failure instead falls through with 0, which hides it.
			if (successString.length() < 3) {
				return;
			}
			Gson gson = new Gson();

			BadgeModelResult result = gson.fromJson(successString, BadgeModelResult.class);
			mBadge = result.badget;
		} catch (Exception e) {
			e.printStackTrace();
		}

		final int finalBadge = mBadge;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setBadge(finalBadge);

			}
		});

	}

	private void setBadge(final int badgeCount) {
		if (mTxtBadge == null) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (badgeCount == 0) {
					mTxtBadge.setText("" + badgeCount);
					mTxtBadge.setVisibility(View.GONE);
					return;
				}

				// Counts above 99 are capped, so 150 shows "99"; a count of 0 hides the badge.
				int temp = badgeCount > 99 ? 99 : badgeCount;
				mTxtBadge.setText("" + temp);
				mTxtBadge.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * clear badge
	 */
	public void clearBadge() {
		setBadge(0);
	}
	
	@Override
	public void onBackPressed() {
		// Back always acts on the home WebView's history, whatever tab is current; with no history
		// left, System.exit(0) ends the whole process.
		if (HomeActivity.wvHome.canGoBack()) {
			HomeActivity.wvHome.goBack();
		} else {
			System.exit(0);
		}
	}

	private APICallBack apiCallBack = new APICallBack() {

		@Override
		public void uiStart() {
		}

		@Override
		public void uiEnd() {

		}

		@Override
		public void success(final String successString, int statusCode) {
			try {
				Gson gson = new Gson();
				// Parses the shop list and, for each shop, builds the near region from the first
				// identifier set and the far region from the set ending in 2. A missing value or
				// the text "null" leaves that region unset.
				mShopModelResult = gson.fromJson(successString, ShopModelResult.class);
				if (mShopModelResult.shop != null && mShopModelResult.shop.length != 0) {
					for (int i = 0; i < mShopModelResult.shop.length; i++) {
						ShopModel model = mShopModelResult.shop[i];
						DLog.e("Calneno", "Start beacon register");
						DLog.e("Calneno", "Shop ID :"+model.shop_id);
						// The try is per shop, so an identifier that fails to parse drops only
						// that shop's remaining region and the loop continues.
						try {
							if (model.proximity_uuid != null && !model.proximity_uuid.equals("null")) {
								model.near_beacon = new Region(model.shop_id+"_near",Identifier.parse(model.proximity_uuid), Identifier.parse(model.major_uuid), Identifier.parse(model.minor_uuid));
								DLog.e("Calneno", "Beacon id :"+model.proximity_uuid);
								DLog.e("Calneno", "Beacon major :"+model.major_uuid);
								DLog.e("Calneno", "Beacon minor :"+model.minor_uuid);
							}
							if (model.proximity_uuid2 != null && !model.proximity_uuid2.equals("null")) {
								model.far_beacon = new Region(model.shop_id+"_far",Identifier.parse(model.proximity_uuid2), Identifier.parse(model.major_uuid2), Identifier.parse(model.minor_uuid2));
								DLog.e("Calneno", "Beacon id 2:"+model.proximity_uuid2);
								DLog.e("Calneno", "Beacon major 2:"+model.major_uuid2);
								DLog.e("Calneno", "Beacon minor 2:"+model.minor_uuid2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Starts ranging if the service is already bound; the unbind and bind that follow
				// restart the beacon service connection when it is ready.
				updateRangingBeacon();
				if (beaconReady && beaconManager != null) {
					beaconManager.unbind(getMainActivity());
					beaconManager.bind(getMainActivity());
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void fail(String failString) {

		}
	};
}
