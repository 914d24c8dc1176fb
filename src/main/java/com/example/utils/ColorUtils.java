package com.example.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.RelativeLayout;

import com.example.demoqrcode.MainActivity;

/**
 * The shop's page designs: design N paints header and footer in colour design_base_N, the tab
 * labels in design_text_N and the selected tab's label in design_active_N. An unknown design
 * falls back to design 1.
 */
public class ColorUtils {

	private static int designColor(Context ctx, String prefix, int designId) {
		int id = Utils.getIDFromResource(ctx, prefix + designId, "color");
		// 0 means no such colour; e.g. design 7 without design_base_7 uses design_base_1. Design 1
		// must exist, or getColor throws.
		return id != 0 ? id : Utils.getIDFromResource(ctx, prefix + 1, "color");
	}

	public static void changeBaseColorFooter(MainActivity mainActivity, int designId) {
		// getColor turns the resource id into the colour value.
		int color = mainActivity.getResources().getColor(designColor(mainActivity, "design_base_", designId));
		mainActivity.changeBackgroundColorTabHost(new ColorDrawable(color));
		mainActivity.changeBackgroundColorTabContainer(new ColorDrawable(color));
	}

	public static void changeBaseColorHeader(Context ctx, int designId, RelativeLayout header) {
		header.setBackgroundColor(ctx.getResources().getColor(designColor(ctx, "design_base_", designId)));
	}

	/**
	 * @return the colour resource id of a tab label: normal, or selected when normal is false
	 */
	public static int getTextColor(Context ctx, int designId, boolean normal) {
		// Returns a resource id, not a colour value; the caller resolves it.
		return designColor(ctx, normal ? "design_text_" : "design_active_", designId);
	}
}
