package com.example.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales views laid out in pixels for a 640 px wide design to the width of this screen.
 */
public class MultipleScreen {
	private static final float DESIGN_WIDTH = 640f;
	private static float ratio = 1f;

	public MultipleScreen(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ratio = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
	}

	private static int scale(int px) {
		return px > 0 ? Math.round(px * ratio) : px;
	}

	/**
	 * Scales the view's fixed width, height and margins; match_parent and wrap_content stay.
	 */
	public static void reSizeViewPx(View view) {
		if (view == null) return;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) return;
		params.width = scale(params.width);
		params.height = scale(params.height);
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
			margins.setMargins(scale(margins.leftMargin), scale(margins.topMargin),
					scale(margins.rightMargin), scale(margins.bottomMargin));
		}
		view.setLayoutParams(params);
	}

	/**
	 * Scales the view and gives a text view the design's font size in pixels, scaled.
	 */
	public static void resizeViewAndFont(View view, int fontSize) {
		reSizeViewPx(view);
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * ratio);
		}
	}

	/**
	 * Scales every view of the activity's content once.
	 */
	public static void resizeAllView(Activity activity) {
		resizeTree(activity.findViewById(android.R.id.content));
	}

	private static void resizeTree(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				reSizeViewPx(child);
				resizeTree(child);
			}
		}
	}
}
