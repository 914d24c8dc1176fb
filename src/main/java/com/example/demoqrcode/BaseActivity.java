package com.example.demoqrcode;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.CalnenoWebViewClient;
import com.example.utils.ColorUtils;
import com.example.utils.MultipleScreen;
import com.example.utils.Utils;

/**
 * Base of the tab screens: holds the header and repaints header and footer in the current design.
 */
public class BaseActivity extends Activity {
	public RelativeLayout rlHeaderContent;

	/**
	 * Called after Utils.DESIGN_ID changes.
	 */
	public void updateHeaderFooter() {
		// Without a design the colours stay as they are; an id that is not a number makes parseInt
		// throw.
		if (Utils.DESIGN_ID == null || Utils.DESIGN_ID.equals("")) return;
		int designId = Integer.parseInt(Utils.DESIGN_ID);
		if (rlHeaderContent != null) {
			ColorUtils.changeBaseColorHeader(this, designId, rlHeaderContent);
		}
		// The footer belongs to MainActivity and is only repainted once it exists.
		if (MainActivity.mainActivity != null) {
			ColorUtils.changeBaseColorFooter(MainActivity.mainActivity, designId);
		}
	}

	/**
	 * Builds a web tab as StampActivity does: the layout with the header, and its WebView in slot
	 * tabIndex of MainActivity.listWebview, driven by a CalnenoWebViewClient.
	 */
	protected WebView setUpWebTab(String layout, String webViewId, int tabIndex) {
		setContentView(Utils.getIDFromResource(this, layout, "layout"));
		WebView webView = (WebView) findViewById(Utils.getIDFromResource(this, webViewId, "id"));
		// tabIndex is this tab's position; HomeActivity uses 0, MenuActivity 1, MapActivity 3.
		MainActivity.listWebview.add(tabIndex, webView);
		rlHeaderContent = (RelativeLayout) findViewById(Utils.getIDFromResource(this, "rl_header_content", "id"));
		MainActivity.getMainActivity().setHeaderColor(rlHeaderContent);
		TextView tvTitle = (TextView) findViewById(Utils.getIDFromResource(this, "tv_header_title", "id"));
		// The title starts empty and is handed to the web view client below.
		tvTitle.setText("");
		// Web tabs never show the open button.
		findViewById(Utils.getIDFromResource(this, "imgview_header_open", "id")).setVisibility(View.GONE);
		ImageView imgHeaderReload = (ImageView) findViewById(Utils.getIDFromResource(this, "img_header_reload", "id"));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);

		CalnenoWebViewClient calnenoWebViewClient = new CalnenoWebViewClient(this, webView);
		calnenoWebViewClient.setHeaderTitle(tvTitle);
		calnenoWebViewClient.setImgReload(imgHeaderReload);
		webView.setWebViewClient(calnenoWebViewClient);
		// Built for this activity before any of the resize calls below.
		new MultipleScreen(this);
		MultipleScreen.reSizeViewPx(rlHeaderContent);
		MultipleScreen.reSizeViewPx(imgHeaderReload);
		MultipleScreen.resizeViewAndFont(tvTitle, 27);
		MultipleScreen.reSizeViewPx(findViewById(Utils.getIDFromResource(this, "pb_loading", "id")));
		return webView;
	}

	/**
	 * Back in a web tab, as in StampActivity: the page history first; at the first page the portal
	 * app returns to the first tab, the single-shop app does nothing.
	 */
	protected void backInWebTab(WebView webView) {
		// Page history is used up before leaving the tab.
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (Utils.isPortalApp()) {
			// Tab 0 is the home tab.
			MainActivity.mMyTabHost.setCurrentTab(0);
		}
	}
}
