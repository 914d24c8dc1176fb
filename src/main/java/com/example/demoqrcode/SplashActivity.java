/*
 * Shows a full-screen splash image while it registers the device for push messages, reports a
 * first install and asks the server for user information, then opens MainActivity. setUp runs
 * after the layout is set: it records the device id, runs firstRunApp, takes a registration id
 * from GCMRegistrar or, when that is empty, from a Firebase token, and then calls getUserInforAPI.
 * That request is passed the handler field, which parses a JSON reply. On result "1" the handler
 * starts MainActivity after a delay or leaves that to onResume. Other results that carry a message
 * show a dialog whose OK restarts this activity.
 */
package com.example.demoqrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.utils.DLog;
import com.example.utils.MultipleScreen;
import com.example.utils.SharePreferenceUltils;
import com.example.utils.Utils;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

import org.json.JSONObject;

import calneno.qr.APICallBack;
import calneno.qr.APIUtils;

public class SplashActivity extends Activity {
    private ImageView imageView;
    private SparseIntArray mErrorString;
    Context context;

    private RelativeLayout rltRoot;
    public static SplashActivity splashActivity;
    /**
     * Set once MainActivity has been started, by either the handler path or onResume.
     */
    public boolean isStartMainActivity = false;
    /**
     * Guards getUserInforAPI so one instance sends the user-info request at most once, even if
     * both registration paths reach it.
     */
    boolean runFirst = true;
    /**
     * When true, a successful reply only sets isLoadFinished and onResume starts MainActivity;
     * both flags are cleared there so the start happens once.
     */
    boolean isRunningFirstTimes = false;
    boolean isLoadFinished = false;
    boolean isActive = true;
    /**
     * Copied from the reply's stamp_flag with a default of 1; only 0 is forwarded to MainActivity
     * as an extra.
     */
    int stamp_flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view tree is built in code: a white root filling the screen, with the splash image
        // centred and cropped to fill it.
        rltRoot = new RelativeLayout(SplashActivity.this);
        RelativeLayout.LayoutParams paramsRoot = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rltRoot.setLayoutParams(paramsRoot);
        rltRoot.setBackgroundColor(Color.WHITE);

        imageView = new ImageView(SplashActivity.this);
        RelativeLayout.LayoutParams paramsIMG = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rltRoot.addView(imageView);
        paramsIMG.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageView.setLayoutParams(paramsIMG);

        MultipleScreen multipleScreen=new MultipleScreen(this);
        multipleScreen.reSizeViewPx(imageView);
        Utils.context = this;
        // The drawable is looked up by name at run time.
        int resSplash = Utils.getIDFromResource(SplashActivity.this,"img_splash", "drawable");
        imageView.setImageResource(resSplash);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(rltRoot);
        setUp();
    }



    private void setUp() {
        // context must be set before firstRunApp, which reads preferences through it and casts it
        // to Activity for the download report.
        context = this;
        Utils.mIMEI = Utils.getIMEI(this);
        firstRunApp();
        // Static handle lets other screens reach this activity; onDestroy clears it.
        splashActivity = this;
        // If any GCM check throws, the exception is only logged and REGISTRATION_ID keeps whatever
        // value it already had.
        try {
            GCMRegistrar.checkDevice(SplashActivity.this);
            GCMRegistrar.checkManifest(SplashActivity.this);
            Utils.REGISTRATION_ID = GCMRegistrar.getRegistrationId(SplashActivity.this);
        } catch (Exception ex) {
            Log.e("Exception GCM", " " + ex.getMessage());
            ex.printStackTrace();
        }
        // An empty id sends the request only from the Firebase token's success listener, so
        // getUserInforAPI never runs if that token task doesn't succeed.
        if (Utils.REGISTRATION_ID.equalsIgnoreCase("")) {
            Log.e("register", "register GCM YOUR_SENDER_ID");
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String s) {
                    Utils.REGISTRATION_ID = s;
                    getUserInforAPI();
                }
            });

        } else {
            DLog.e("--------", "call API from SplashActivity");
            getUserInforAPI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ddddd", "onDestroy: ");
        // Cleared only if the static still points at this instance, so a newer splash that has
        // already replaced it keeps its handle.
        if (splashActivity == this) splashActivity = null;
    }

    @Override
    protected void onStop() {
        Log.d("dddddd", "onStop: ");
        super.onStop();
        isActive = false;
    }

    Handler handler = new Handler() {
        // Expects msg.obj to be the reply's JSON text; any parse error is logged and the message
        // is otherwise ignored, leaving the splash on screen.
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                DLog.e("--*-*-", "has load here");
                DLog.e("--*-*-", Utils.mIMEI);
                String json = msg.obj.toString();
                JSONObject object = new JSONObject(json);
                DLog.e("--", object.toString(5));
                if (object.has("result")) {
                    // Reset to 1 on each reply so a missing or non-integer stamp_flag never
                    // carries over an earlier value.
                    stamp_flag = 1;
                    if (object.has("stamp_flag")) {
                        try {
                            stamp_flag = object.getInt("stamp_flag");
                        } catch (Exception e) {
                        }
                    }
                    if (object.getString("result").equalsIgnoreCase("1")) {
                        Handler handle = new Handler();
                        // The new Handler posts to the looper of the thread handling this message;
                        // the runnable waits 1000 ms and then sleeps 2000 ms more on that thread,
                        // so MainActivity opens about 3 s after the reply.
                        handle.postDelayed(new Runnable() {
                            @Override
                            public synchronized void run() {
                                SystemClock.sleep(2000);
                                if (isRunningFirstTimes) {
                                    // MainActivity is started from onResume instead
                                    isLoadFinished = true;
                                } else {
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    if(stamp_flag==0){
                                        intent.putExtra("stamp_flag", 0);
                                    }
                                    startActivity(intent);
                                    isStartMainActivity = true;
                                    finish();
                                }
                            }
                        }, 1000);
                    } else if (object.has("message")) {
                        String mess = object.getString("message");
                        if (mess != null && mess.length() > 0)
                            showDialogErrorAndRestartApp(mess);
                    }
                }


            } catch (Exception e) {
                DLog.e("-----", "error JSON");
            }
        }
    };

    public void getUserInforAPI() {

        if (runFirst) {
            PackageInfo info = null;
            PackageManager pm = getPackageManager();
            try {
                info = pm.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            String version = info.versionName;
            DLog.e("---------", "version: " + version);
            // get user information
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("url", Utils.URL_USER_INFO);
            postData.put("shop_id", Utils.SHOP_ID);
            postData.put("user", Utils.mIMEI);
            postData.put("device_id", Utils.REGISTRATION_ID);
            postData.put("ver", version);
            postData.put("platform", "2");

            // SHOP_ID must parse as a decimal integer; for example "650" sends fpid "emotto" and
            // "651" sends "emotto2".
            if (Integer.parseInt(Utils.SHOP_ID) < 651)
                postData.put("fpid", "emotto");
            else
                postData.put("fpid", "emotto2");

            Utils.LoadJSON(SplashActivity.this, handler, postData);
            runFirst = false;
        }


    }

    public static SplashActivity getSplashActivity() {
        return splashActivity;
    }

    /**
     * OK starts a fresh SplashActivity and finishes this one, so the new instance repeats the
     * whole setUp sequence with runFirst true again.
     */
    public void showDialogErrorAndRestartApp(String info) {
        AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);

        alert.setMessage(info);
        alert.setTitle("Warning");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(SplashActivity.this, SplashActivity.class);
                startActivity(i);
                finish();

            }
        });

        AlertDialog dlg = alert.create();
        dlg.show();
    }

    /**
     * Left empty so the back key does nothing while the splash is up.
     */
    @Override
    public void onBackPressed() {

    }


    public void firstRunApp() {
        try {
            // On the very first launch the first-run flag is cleared and the stored download
            // result reset to 0, which triggers the report below.
            if (SharePreferenceUltils.getFirstRun(context)) {
                SharePreferenceUltils.saveFisrtRun(SplashActivity.this, false);
                SharePreferenceUltils.saveDownloadResult(context, 0);
            }
            int default_result = SharePreferenceUltils.getDownloadResult(context);
            // Stored 0 means the install hasn't been reported and a report is sent; 1 sends
            // nothing; any other value, such as -1 after a failure, is only logged, so later
            // launches send no report either.
            switch (default_result) {
                case 0: {
                    // send request log to server
                    HashMap<String, String> params = new HashMap<>();
                    params.put("shop_id", Utils.SHOP_ID);
                    params.put("platform", "2");

                    APICallBack callBack = new APICallBack() {

                        @Override
                        public void uiStart() {

                        }

                        @Override
                        public void uiEnd() {

                        }

                        @Override
                        public void success(String response, int statusCode) {
                            // -1 is stored when the reply has no result key or isn't JSON; for
                            // example {"result":1} stores 1 and later launches skip the report.
                            int result = -1;
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.has("result")) {
                                    result = object.getInt("result");
                                }
                            } catch (Exception e) {
                            }
                            SharePreferenceUltils.saveDownloadResult(context, result);
                        }

                        @Override
                        public void fail(String message) {
                            SharePreferenceUltils.saveDownloadResult(context, -1);
                        }
                    };
                    APIUtils.LoadJSON((Activity) this.context, params, Utils.URL_APP_DOWNLOAD, callBack);
                }
                break;

                case 1: {

                }
                break;

                default:
                    DLog.e("firstRunApp", "default value for:" + default_result);
                    break;

            }

        } catch (Exception ex) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when the reply arrived while isRunningFirstTimes was set; unlike the handler
        // path, this start does not finish the splash.
        if (isRunningFirstTimes && isLoadFinished) {
            isRunningFirstTimes = false;
            isLoadFinished = false;
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            if(stamp_flag==0){
                intent.putExtra("stamp_flag", 0);
            }
            startActivity(intent);
            isStartMainActivity = true;
        }
    }
}
