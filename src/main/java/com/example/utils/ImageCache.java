package com.example.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Bitmaps by URL for ImageGetTask. A null bitmap is stored too, so a failed download is not
 * tried again.
 */
public class ImageCache {
	/**
	 * Static and shared by every task; the methods lock on the class.
	 */
	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Null both for a URL never loaded and for a stored failed download.
	 */
	public static synchronized Bitmap getImage(String url) {
		return cache.get(url);
	}

	public static synchronized void setImage(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
