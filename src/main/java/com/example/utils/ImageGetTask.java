/*
 * Loads a bitmap for an ImageView on a background thread, checking ImageCache first and
 * downloading over HTTP when the cache has none. When the download finishes, the result is applied
 * only if the view still carries the tag recorded when the task was bound. This lets a recycled
 * view ignore images that were started for an earlier item. changeViewControl rebinds a running
 * task to other views and records their tag.
 */
package com.example.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView image;
	private ProgressBar progress;
	private RelativeLayout llAttBg=null;
	/**
	 * A snapshot of the ImageView's tag as a string, compared against the view's current tag in
	 * onPostExecute.
	 */
	private String tag;


	public ImageGetTask(ImageView _image, ProgressBar _progress) {
		this.image = _image;
		this.progress = _progress;
		// The ImageView must already have a non-null tag, or toString throws here.
		tag = _image.getTag().toString();
	}

	public ImageGetTask(ImageView _image, ProgressBar _progress, RelativeLayout _llAttBg) {
		this.image = _image;
		this.progress = _progress;
		this.llAttBg=_llAttBg;
		tag = _image.getTag().toString();
	}

	/**
	 * Re-reads the tag, so the result is applied only if the new view still holds that tag when
	 * loading ends.
	 */
	public void changeViewControl(ImageView _image, ProgressBar _progress) {
		this.image = _image;
		this.progress = _progress;
		tag = _image.getTag().toString();
	}
	
	public void changeViewControl(ImageView _image, ProgressBar _progress, RelativeLayout _llAttBg) {
		this.image = _image;
		this.progress = _progress;
		this.llAttBg = _llAttBg;
		tag = _image.getTag().toString();
	}

	protected Bitmap doInBackground(String... urls) {
		// The URL is the cache key, and the downloaded result is written back under the same URL.
		Bitmap result = ImageCache.getImage(urls[0]);
		if (result == null) {
			result = downloadBitmap(urls[0]);
			ImageCache.setImage(urls[0], result);
		}
		return result;
	}
    

	protected void onPostExecute(Bitmap result) {
		// String.equals is true only when the current tag is a String with the same text, so a tag
		// changed after binding leaves this view untouched.
		if (tag.equals(image.getTag())) {
			if (result != null) {
				image.setImageBitmap(result);
			}
			if(llAttBg!=null)
				llAttBg.setVisibility(View.GONE);
			if (progress!= null) {
				progress.setVisibility(View.GONE);
			}
			image.setVisibility(View.VISIBLE);
			image.setClickable(true);
		}
	}

	public static Bitmap downloadBitmap(String url) {
		final AndroidHttpClient client = AndroidHttpClient
				.newInstance("Android");
		final HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// A non-200 response with Location headers is followed recursively using the last
			// header's value, while one without them yields null.
			if (statusCode != HttpStatus.SC_OK) {
				Header[] headers = response.getHeaders("Location");

				if (headers != null && headers.length != 0) {
					String newUrl = headers[headers.length - 1].getValue();
					return downloadBitmap(newUrl);
				} else
					return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					final Bitmap bitmap = BitmapFactory
							.decodeStream(inputStream);
					return bitmap;
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Any failure aborts the request and falls through to return null.
			getRequest.abort();
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return null;
	}
}
