package com.example.demoqrcode;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.example.utils.ColorUtils;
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
		if (Utils.DESIGN_ID == null || Utils.DESIGN_ID.equals("")) return;
		int designId = Integer.parseInt(Utils.DESIGN_ID);
		if (rlHeaderContent != null) {
			ColorUtils.changeBaseColorHeader(this, designId, rlHeaderContent);
		}
		if (MainActivity.mainActivity != null) {
			ColorUtils.changeBaseColorFooter(MainActivity.mainActivity, designId);
		}
	}
}
