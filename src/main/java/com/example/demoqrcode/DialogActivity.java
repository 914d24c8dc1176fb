package com.example.demoqrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.example.utils.DLog;
import com.example.utils.Utils;

/**
 * Shows a beacon message seen while the app was in the background (started by
 * MainActivity.showBeaconMessage with the extras message, shop_id and range). OK does what the
 * foreground dialog in MainActivity does, then the activity closes.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getIDFromResource(this, "activity_empty", "layout"));

        final String message = getIntent().getStringExtra("message");
        final String shopId = getIntent().getStringExtra("shop_id");
        final String range = getIntent().getStringExtra("range");
        DLog.e("DialogActivity", "beacon shop_id: " + shopId + ", range: " + range);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Not cancelable: Back and outside taps do nothing, so only OK closes the dialog.
        builder.setCancelable(false);
        // Both branches use MainActivity.mainActivity, so it must be set when OK is tapped.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null or missing range fails this test and takes the far branch.
                if ("near".equals(range)) {
                    // near beacon: post the stamp
                    Utils.callAPIStamp(shopId, MainActivity.mainActivity);
                } else {
                    // far beacon: show the shop's beacon page in the current tab
                    MainActivity.mainActivity.isShow = false;
                    // Arguments in order: shopId, Utils.mIMEI, range.
                    String adURL = String.format(Utils.URL_IBEACON_AD, shopId, Utils.mIMEI, range);
                    MainActivity.mainActivity.getCurrentWebviewInTab().loadUrl(adURL);
                }
                // Closes after either branch, so the activity never stays on screen empty.
                finish();
            }
        });
        builder.create().show();
    }
}
