/*
 * Downloads one URL to a file on a background thread, resuming from a partial copy kept beside it
 * under the temp marker suffix. Each run first deletes any finished file, measures the temp file,
 * and compares that size with the server's Content-Length. A match just renames the temp file;
 * otherwise a Range request appends the rest. Success is then judged only by whether the final
 * file exists, which picks the callback and reshows the control view.
 */
package calneno.asynctask;

import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<String,Integer,String> {

	/**
	 * Only one of these two methods is called per run, from onPostExecute on the main thread, and
	 * only when a callback was given.
	 */
	public interface DownloadCallback {
		public void downloadFinished();
		public void downloadFailed();
	}

	public static final int BUFFER_SIZE = 8192;

	private long mFileLength = 0;
	/**
	 * Byte size of the temp file at start, used both as the resume offset and to detect a complete
	 * earlier download.
	 */
	private long preExistCapacity = 0;
	
	private String mUrl = "";
	private String mFilePath = "";
	private DownloadCallback mCallBack = null;
	/**
	 * Must be non-null: it is hidden before the download and shown again afterwards.
	 */
	private View mControlView = null;
	
	/** 一時ファイルの拡張子に付ける文字列 */
	public final static String TEMP_EXTENSION_MARKER=".temp";
	
	public DownloadAsyncTask(String url,String filePath,DownloadCallback callBack,View controlView) {
		mUrl = url;
		mFilePath = filePath;
		mCallBack = callBack;
		mControlView = controlView;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mControlView.setVisibility(View.GONE);
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		FileOutputStream fileoutput = null;
		BufferedInputStream bufferedInputStream = null;
		HttpURLConnection urlConnection = null;
		try{
		    // Removing the finished file first keeps onPostExecute's existence check tied to this
		    // run's rename.
		    if ( (new File(mFilePath)).exists() ) {
		    	(new File(mFilePath)).delete();
		    }
            
		    URL url = new URL(mUrl);
		    preExistCapacity = getCurrentCapacity(mFilePath + TEMP_EXTENSION_MARKER);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			
			mFileLength = urlConnection.getContentLength();
			// getContentLength returns -1 when the length is unknown (or over the int range), so this
			// branch needs a known length.
			if (mFileLength == preExistCapacity) {// フルファイルが存在する場合
				double progress = getCurrentCapacity(mFilePath) * 1.0;
				int percent = (int) progress;
				publishProgress(percent);
				// tempファイルを正式なファイル名にリネームする
				renameFile();
				return "";
			}
			urlConnection.disconnect();
			
			/** 既存のサイズ以降を取得する */
			urlConnection = (HttpURLConnection) url.openConnection();
			// For example, a 1000-byte temp file sends bytes=1000-, asking only for the rest.
			urlConnection.setRequestProperty("Range", "bytes="+preExistCapacity+"-");
			urlConnection.connect();
			urlConnection.getInputStream();
			bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream(),BUFFER_SIZE);

			File file = new File(mFilePath);
			
			if (!file.exists()) {
				File dir = file.getParentFile();
				if ( !dir.exists() ) {
					dir.mkdirs();
				}
			}
			// Appends only when the server sent the range asked for (206); a full reply (200) replaces
			// the temp file.
			fileoutput = new FileOutputStream(mFilePath + TEMP_EXTENSION_MARKER, urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
	
			byte[] buffer = new byte[BUFFER_SIZE];
			int bufferLength = 0;

			double progress = preExistCapacity * 1.0;
			int percent = (int) progress;
			publishProgress(percent);
			
			// Each read copies at most BUFFER_SIZE bytes straight into the temp file.
			while ( (bufferLength = bufferedInputStream.read(buffer)) != -1) {
				fileoutput.write(buffer, 0, bufferLength);
				publishProgress(bufferLength);
			}
			fileoutput.flush();
			fileoutput.close();
            bufferedInputStream.close();
            
            
            file = new File(mFilePath + TEMP_EXTENSION_MARKER);
            // The temp file is renamed when its size equals the Content-Length, or when the length
            // is unknown and the stream ended; otherwise it stays and onPostExecute reports failure.
            if (mFileLength == -1 || file.length() == mFileLength) {
            	renameFile();
            }
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fileoutput != null) fileoutput.close();
				if (bufferedInputStream != null) bufferedInputStream.close();
			} catch (Exception e) {
			}
			if (urlConnection != null) urlConnection.disconnect();
		}
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Success means the final name exists, whatever doInBackground returned.
		File file = new File(mFilePath);
		if ( mCallBack != null ) {
			if ( file.exists() ) {
				mCallBack.downloadFinished();
			} else {
				mCallBack.downloadFailed();
			}
		}
		mControlView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A missing file counts as 0 bytes, so a first download requests from byte 0.
	 */
	private long getCurrentCapacity(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return file.length();
		} else {
			return 0;
		}
	}
	
	private void renameFile() {
		File file = new File(mFilePath + TEMP_EXTENSION_MARKER);
		if (file.exists()) {
			file.renameTo(new File(mFilePath));
		}
	}
}
