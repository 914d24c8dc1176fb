/*
 * Shows a campaign web page inside the main tabbed screen. onCreate looks up every layout and view
 * by resource name through Utils.getIDFromResource and registers the web view in
 * MainActivity.listWebview. It then loads URL_CAMPAIGN for the current shop and user and sizes the
 * header with MultipleScreen. Back presses step through the page history first and only then leave
 * the page.
 */
package com.example.demoqrcode;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.DLog;
import com.example.utils.MultipleScreen;
import com.example.utils.CalnenoWebViewClient;
import com.example.utils.Utils;

public class CampaignActivity extends BaseActivity {

	/**
	 * Static, so other screens can reach it; each onCreate replaces it.
	 */
	public static WebView wvCampaign;

	private TextView tvHeaderTitle;

	public ImageView imgHeaderReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.context = this;

		int idLayout = Utils.getIDFromResource(this, "activity_campaign", "layout");
		this.setContentView(idLayout);

		int idWvCampaign = Utils.getIDFromResource(this, "webview_campaign", "id");
		int rlHeaderContentId = Utils.getIDFromResource(this, "rl_header_content", "id");
		int tvHeaderTitleId = Utils.getIDFromResource(this, "tv_header_title", "id");
		int imgHeaderOpenId = Utils.getIDFromResource(this, "imgview_header_open", "id");
		int idImgReload = Utils.getIDFromResource(this, "img_header_reload", "id");

		// Init Views
		wvCampaign = (WebView) findViewById(idWvCampaign);
		// add to listWebview
		MainActivity.listWebview.add(4, wvCampaign);

		this.rlHeaderContent = (RelativeLayout) findViewById(rlHeaderContentId);
		MainActivity.getMainActivity().setHeaderColor(rlHeaderContent);

		this.tvHeaderTitle = (TextView) findViewById(tvHeaderTitleId);
		this.tvHeaderTitle.setText("");

		// Hide button open menu
		findViewById(imgHeaderOpenId).setVisibility(View.GONE);

		this.imgHeaderReload = (ImageView) findViewById(idImgReload);

		// enable JS
		wvCampaign.getSettings().setJavaScriptEnabled(true);
		wvCampaign.getSettings().setBuiltInZoomControls(true);
		// This plain client is replaced after the load call, so CalnenoWebViewClient is the one
		// that handles the page.
		wvCampaign.setWebViewClient(new WebViewClient());

		// Load URL
		String shopId = Utils.isPortalApp() ? Utils.sWebShopID : Utils.SHOP_ID;
		final String url = String.format(Utils.URL_CAMPAIGN, shopId, Utils.mIMEI);
		DLog.e("---", "url Campaign: " + url);
		wvCampaign.loadUrl(url);

		// set webview client
		CalnenoWebViewClient calnenoWebViewClient = new CalnenoWebViewClient(this, wvCampaign);
		calnenoWebViewClient.setHeaderTitle(this.tvHeaderTitle);
		calnenoWebViewClient.setImgReload(this.imgHeaderReload);
		wvCampaign.setWebViewClient(calnenoWebViewClient);

		// Process resizing
		MultipleScreen multipleScreen = new MultipleScreen(this);
		multipleScreen.reSizeViewPx(rlHeaderContent);
		multipleScreen.reSizeViewPx(this.imgHeaderReload);
		// The header title gets both its size and its font scaled, from the base value 27.
		multipleScreen.resizeViewAndFont(this.tvHeaderTitle, 27);
		multipleScreen.reSizeViewPx(findViewById(Utils.getIDFromResource(this, "pb_loading", "id")));
	}

	@Override
	public void onBackPressed() {
		// Back order: web history first, then in the portal app a switch to the first tab, and
		// only otherwise the default finish.
		if (wvCampaign.canGoBack()) {
			wvCampaign.goBack();
		} else if (Utils.isPortalApp()) {
			MainActivity.mMyTabHost.setCurrentTab(0);
		} else {
			super.onBackPressed();
		}
	}

}
