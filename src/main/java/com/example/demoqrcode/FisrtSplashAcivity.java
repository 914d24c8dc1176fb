/*
 * Entry screen that asks for runtime permissions and, once all are granted, starts SplashActivity
 * and finishes itself. The checks are delegated to FisrtSplashAcivityPermissionsDispatcher, which
 * calls back into the package-private methods below. On API 33 and later, it requests a set that
 * drops storage write and adds notification posting.
 */
package com.example.demoqrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.example.utils.Utils;

import permissions.dispatcher.PermissionRequest;

public class FisrtSplashAcivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getIDFromResource(this, "activity_empty", "layout"));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            FisrtSplashAcivityPermissionsDispatcher.showCameraWithoutWriteStorageWithPermissionCheck(this);
        } else {
            FisrtSplashAcivityPermissionsDispatcher.showCameraWithPermissionCheck(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher run the granted, denied or never-ask callback.
        FisrtSplashAcivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void showCamera() {
        startActivity(new Intent(this,SplashActivity.class));
        finish();
    }

    void showRationaleForCamera(PermissionRequest request) {
        // No explanation is shown; the request is re-issued at once.
        request.proceed();
    }

    void showCameraWithoutWriteStorage() {
        startActivity(new Intent(this,SplashActivity.class));
        finish();
    }

    void showRationaleForCameraWithoutWriteStorage(PermissionRequest request) {
        request.proceed();
    }

    void showDeniedForCamera() {
        // On denial, the activity stays on the empty layout and shows only a toast.
        Toast.makeText(this, "showDeniedForCamera", Toast.LENGTH_SHORT).show();
    }

    void showNeverAskForCamera() {
        Toast.makeText(this, "showNeverAskForCamera", Toast.LENGTH_SHORT).show();
    }
}
