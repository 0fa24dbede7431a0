package com.welrevo.multipleimageselect.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welrevo.multipleimageselect.R;

/**
 * Provides ability to check whether storage permission is granted by user or denied
 */

public class PermissionActivity extends AppCompatActivity {

    /**
     * Base class for screens that need WRITE_EXTERNAL_STORAGE. Subclasses override the two
     * callbacks and call setRootView before any rationale can be shown.
     */
    private final int retryLimit = 4;

    /**
     * view on which the permission snackbars are shown
     */
    protected View rootView;


    private final String[] permissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Allows activity to add root view
     * to inflate  snackbar
     * @param rootView sets rootview
     */
    protected void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Called when storage Permission is granted by user
     * subclasses override this method
     */

    protected void onPermissionGranted() {}

    /**
     * Called when storage Permission is denied by user
     * subclasses override this method
     */

    protected void onPermissionDenied() {


    }

    /**
     * Checks whether storage Permission is granted by user and requests it if not
     */

    protected void requestPermissionIfNeeded() {

        // If the permission is already granted, the callback runs at once. Otherwise the answer
        // arrives in onRequestPermissionsResult under request code 1000.
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        }
        else
            ActivityCompat.requestPermissions(this, permissions, 1000);

    }
    private void checkStoragePermission(){

        // This returns false after "don't ask again", when a new request would not show a dialog,
        // so the user is sent to the settings screen instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            showPermissionRationale();

        } else {
            showSettingsRationale();
        }
    }

    /**
     * Shows rationale for storage Permission
     */

    private void showPermissionRationale() {

        // rootView must already be set, since the snackbar is attached to it.
        Snackbar.make(rootView,getString(R.string.permission_info),
                Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.permission_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(PermissionActivity.this, permissions, 1000);
            }
        }).show();
    }


    private void showSettingsRationale(){

        Snackbar.make(rootView, getString(R.string.permission_force),
                Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.permission_settings), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URI is built from the permission_package resource and this app's package
                // name, for the app details settings screen.
                Uri uri = Uri.fromParts(getString(R.string.permission_package),
                        getPackageName(), null);
                Intent intent1 = new Intent();
                intent1.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // With NO_HISTORY, the settings screen is not kept in the back stack once the user
                // leaves it.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent1.setData(uri);
                startActivityForResult(intent1, 1000);
            }
        }).show();
    }




    private void retryPermissionCheck(){

        // Subclasses are told about every refusal before the rationale or settings prompt is
        // shown.
        onPermissionDenied();
        checkStoragePermission();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1000) {

            retryPermissionCheck();

        } else {

            // An empty result array, which comes from an interrupted request, is treated as a
            // denial.
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {

                retryPermissionCheck();
            }
            else {

                // Permission was granted
                onPermissionGranted();

            }
        }
    }

}
