/*
 * Runs the permission checks for FisrtSplashAcivity and routes each outcome to one of its methods.
 * Each entry point proceeds at once when every listed permission is held. Otherwise it either
 * hands the activity a PermissionRequest for a rationale or asks the system directly, tagging the
 * request with its own request code. onRequestPermissionsResult uses that code to pick the
 * matching permission set and callback. The two variants differ only in their permission arrays.
 */
package com.example.demoqrcode;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class FisrtSplashAcivityPermissionsDispatcher {

  /**
   * These request codes tell the two permission sets apart when the result comes back, so they
   * must stay distinct.
   */
  private static final int REQUEST_SHOWCAMERA = 0;

  private static final int REQUEST_SHOWCAMERAWITHOUTWRITESTORAGE = 1;


  /**
   * Set used below API 33, including storage write.
   */
  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.CALL_PHONE","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.ACCESS_FINE_LOCATION"};

  /**
   * Set used from API 33 onward: it adds notification posting and drops storage write.
   */
  private static final String[] PERMISSION_SHOWCAMERAWITHOUTWRITESTORAGE = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.CALL_PHONE","android.permission.ACCESS_FINE_LOCATION","android.permission.POST_NOTIFICATIONS"};

  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private FisrtSplashAcivityPermissionsDispatcher() {
  }

  static void showCameraWithPermissionCheck(FisrtSplashAcivity target) {
    // hasSelfPermissions requires every listed permission, so a single missing one sends the whole
    // set to the request path.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
      target.showCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
        target.showRationaleForCamera(new FisrtSplashAcivityShowCameraPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
      }
    }
  }

  static void showCameraWithoutWriteStorageWithPermissionCheck(FisrtSplashAcivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERAWITHOUTWRITESTORAGE)) {
      target.showCameraWithoutWriteStorage();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERAWITHOUTWRITESTORAGE)) {
        target.showRationaleForCameraWithoutWriteStorage(new FisrtSplashAcivityShowCameraWithoutWriteStoragePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERAWITHOUTWRITESTORAGE, REQUEST_SHOWCAMERAWITHOUTWRITESTORAGE);
      }
    }
  }

  static void onRequestPermissionsResult(FisrtSplashAcivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCAMERA:
        // verifyPermissions is true only when every grant result is granted. Otherwise, a
        // rationale no longer being offered is treated as never-ask-again, and anything else as a
        // plain denial.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showCamera();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
          target.showNeverAskForCamera();
        } else {
          target.showDeniedForCamera();
        }
        break;
      // Uses the same outcome mapping with the storage-less set; both sets share the denied and
      // never-ask callbacks.
      case REQUEST_SHOWCAMERAWITHOUTWRITESTORAGE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showCameraWithoutWriteStorage();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERAWITHOUTWRITESTORAGE)) {
          target.showNeverAskForCamera();
        } else {
          target.showDeniedForCamera();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly so a pending rationale does not keep a destroyed activity alive;
   * proceed does nothing once the activity has been collected.
   */
  private static final class FisrtSplashAcivityShowCameraPermissionRequest implements PermissionRequest {
    private final WeakReference<FisrtSplashAcivity> weakTarget;

    private FisrtSplashAcivityShowCameraPermissionRequest(FisrtSplashAcivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      FisrtSplashAcivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }

    @Override
    public void cancel() {
    }
  }

  /**
   * Same as the request class above, for the storage-less permission set.
   */
  private static final class FisrtSplashAcivityShowCameraWithoutWriteStoragePermissionRequest implements PermissionRequest {
    private final WeakReference<FisrtSplashAcivity> weakTarget;

    private FisrtSplashAcivityShowCameraWithoutWriteStoragePermissionRequest(FisrtSplashAcivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      FisrtSplashAcivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERAWITHOUTWRITESTORAGE, REQUEST_SHOWCAMERAWITHOUTWRITESTORAGE);
    }

    @Override
    public void cancel() {
    }
  }
}
