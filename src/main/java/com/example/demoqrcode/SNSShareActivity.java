package com.example.demoqrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.example.utils.DLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Builds a share intent on launch and hands it to the first installed activity whose class name
 * contains the KEYWORD extra, else to the system chooser.
 */
public class SNSShareActivity extends Activity {

    private static final String APPLICATION_NAME = "PATOM";
    private static final Uri IMAGE_URI =
            Media.EXTERNAL_CONTENT_URI;
    private static final String TAG = "ImageManager";

    private static final String PATH =
            Environment.getExternalStorageDirectory().toString() + "/" + APPLICATION_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bitmap is always null here, so no image is written and the share carries only the
        // text.
        sendShareTwit(null, "temp message", getIntent().getStringExtra("KEYWORD"));
    }

    private void sendShareTwit(Bitmap bitmap, String message, String keyword) {
        try {
            //Create a new Intent to send messages
            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            // The MediaStore row is inserted before the intent is built; without an image (or when
            // the file step fails) the uri is null and no EXTRA_STREAM goes out.
            Uri uri = SNSShareActivity.addImageAsApplication(getContentResolver(), bitmap);

            //Add attributes to the intent
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            if (uri != null) sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("image/jpeg");

            //Create our package manager to be able to check existing packages
            PackageManager pm = getPackageManager();

            //Create a list of package manager to iterate on, find the one whose activity name contains the keyword
            List<ResolveInfo> matchingApps = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

            boolean isApp = false;

            for (ResolveInfo resolveInfo : matchingApps) {

                // Matching is a plain substring test on the activity class name, and the first
                // match in resolver order wins.
                if (resolveInfo.activityInfo.name.contains(keyword)) {

                    sendIntent.setClassName(resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name);
                    isApp = true;
                    break;
                }

            }

            // With no match the chooser lets the user pick, so startActivity only throws when
            // nothing at all handles image/jpeg.
            if (!isApp) {
                sendIntent = Intent.createChooser(sendIntent, "Choose one");
            }

            startActivity(sendIntent);

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "You don't seem to have twitter installed on this device",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static Uri addImageAsApplication(ContentResolver cr, Bitmap bitmap) {
        long dateTaken = System.currentTimeMillis();
        // The name comes from the current time at second precision, e.g. 2000-01-01_13.05.09.jpg,
        // so two calls in the same second share one file name.
        String name = createName(dateTaken) + ".jpg";
        return addImageAsApplication(cr, name, dateTaken, PATH, name, bitmap, null);
    }

    private static String createName(long dateTaken) {
        return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
    }

    /**
     * Writes the image under directory/filename and registers it in the external images table;
     * returns null if there is no image or the write fails.
     */
    public static Uri addImageAsApplication(ContentResolver cr, String title, long dateTaken, String directory,
                                            String filename, Bitmap bitmap, byte[] jpegData) {
        if (bitmap == null && jpegData == null) return null;
        String filePath = directory + "/" + filename;
        FileOutputStream out = null;
        try {
            File dir = new File(directory);
            // ディレクトリが存在しなかったら作成する
            if (!dir.exists()) {
                dir.mkdirs();
                DLog.d(TAG, dir.toString() + " create");
            }
            File file = new File(directory, filename);
            // An already existing file is registered as it is
            if (file.createNewFile()) {
                out = new FileOutputStream(file);
                // A non-null bitmap takes precedence over jpegData; it is compressed as JPEG at
                // quality 75.
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                } else {
                    out.write(jpegData);
                }
            }
        } catch (FileNotFoundException ex) {
            DLog.w(TAG, ex.getMessage());
            return null;
        } catch (IOException ex) {
            DLog.w(TAG, ex.getMessage());
            return null;
        } catch (NullPointerException ex) {
            DLog.w(TAG, ex.getMessage());
            return null;
        } finally {
            // Close errors are swallowed, so a file whose close failed is still registered below.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable throwable) {
            }
        }
        ContentValues values = new ContentValues(7);
        values.put(Media.TITLE, title);
        values.put(Media.DISPLAY_NAME, filename);
        values.put(Media.DATE_TAKEN, dateTaken);
        values.put(Media.MIME_TYPE, "image/jpeg");
        // The raw _data column points the media row at the file just written.
        values.put("_data", filePath);
        return cr.insert(IMAGE_URI, values);
    }
}
