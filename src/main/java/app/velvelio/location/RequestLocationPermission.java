/*
 * Activity that checks location permissions and then either returns to its caller with RESULT_OK
 * or shows an error panel with a request button. The permission set depends on API level: below
 * Android Q it is coarse and fine, and from Q on background location is added. onCreate checks at
 * once. The request button asks through EasyPermissions, whose callbacks re-check the full set and
 * then finish or show the error. When permissions stay denied, a dialog sends the user to the app
 * settings, and onActivityResult checks again when they come back.
 */
package app.velvelio.location;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import app.velvelio.BaseMenuMasItems;
import app.velvelio.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class RequestLocationPermission extends BaseMenuMasItems implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the EasyPermissions request. It also links the annotated method below to a
     * full grant under this code.
     */
    private static final int RC_LOCATION = 100;
    private static final String TAG = "ROUTES";
    private int counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        counter = 0;

        setContentView(R.layout.routes);

            TextView title = ((TextView) findViewById(R.id.mainTitle));
            title.setText(R.string.text_route);

            TextView permission = ((TextView) findViewById(R.id.permissionRequestText));
            TextView permissionTitle = ((TextView) findViewById(R.id.titleErrorPermission));
            permissionTitle.setText(getString(R.string.text_route_permission_error_title));

            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N); older
            // versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                permission.setText(Html.fromHtml(getString(R.string.text_route_permision_error_screen), Html.FROM_HTML_MODE_LEGACY));
            } else {
                permission.setText(Html.fromHtml(getString(R.string.text_route_permision_error_screen)));
            }

        // Checking immediately means a user who has already granted everything leaves without
        // seeing this screen.
        methodRequiresTwoPermission();
    }

    /**
     * Returns to the caller with RESULT_OK and an empty intent, so the caller learns of success
     * from the result code alone.
     */
    public void showMap() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        overridePendingTransition(R.anim.from_left, R.anim.to_right);
        finish();
    }

    /**
     * Shows the permission error panel and hides the web view in its place.
     */
    public void ShowPermissionError()
    {
        (findViewById(R.id.errorLayoutRoute)).setVisibility(View.VISIBLE);
        (findViewById(R.id.webView1)).setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied. On a full grant of RC_LOCATION it also calls the method annotated
        // with that code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions also invokes this after every RC_LOCATION permission is granted.
     */
    @AfterPermissionGranted(RC_LOCATION)
    private void methodRequiresTwoPermission() {

        String[] perms = {Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Below Q, background location is not a separate permission, so coarse and fine are
        // enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        if (EasyPermissions.hasPermissions(this, perms)) {
            this.showMap();
        } else {
            this.ShowPermissionError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the return from the settings screen is handled here. No permission callback comes
        // from that screen, so the set is checked again directly.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // User returned from the app settings screen
            String[] perms = {Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

            if (!EasyPermissions.hasPermissions(this, perms)) {
                this.ShowPermissionError();
            } else {
                this.showMap();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Called when EasyPermissions reports a denial; perms holds only the denied permissions.
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        boolean dialogShown = false;


        String[] perms2 = {Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Denials from the fine-location-only request (FINE_LOCATION_REQUEST_CODE) are ignored. Only other codes can
        // open the settings dialog.
        if(requestCode == FINE_LOCATION_REQUEST_CODE) {
        }
        else
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                perms2 = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};


            // This tests the denied list from the callback, while the grant test uses the full set
            // for this API level. dialogShown keeps the settings dialog to one showing per call.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                if (!EasyPermissions.hasPermissions(this, perms2)) {
                    // The dialog's positive button opens the app settings, and the return comes
                    // into onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
                    new AppSettingsDialog.Builder(this)
                            .setRationale(getString(R.string.msg_permission_requiered))
                            .setTitle(R.string.title_permission_requiered)
                            .setThemeResId(R.style.ThemeOverlay_AppCompat_Dialog_permission)
                            .build().show();
                    dialogShown = true;
                }
            }
            // When the set is still missing but nothing was permanently denied, the same dialog is
            // shown, so a plain denial also sends the user to settings.
            if (!EasyPermissions.hasPermissions(this, perms2)) {
                if (!dialogShown) {
                    new AppSettingsDialog.Builder(this)
                            .setRationale(getString(R.string.msg_permission_requiered))
                            .setTitle(R.string.title_permission_requiered)
                            .setThemeResId(R.style.ThemeOverlay_AppCompat_Dialog_permission)
                            .build().show();
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // This callback fires on a partial grant too, so the full set is checked rather than
        // perms. For example, fine granted but background refused on Q or later still leads to the
        // error panel.
        String[] perms2 = {Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            perms2 = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        if (EasyPermissions.hasPermissions(this, perms2)) {
            this.showMap();
        } else {
            this.ShowPermissionError();
        }
    }


    /**
     * Button handler that leaves with RESULT_OK without checking permissions, with the same
     * animation as showMap.
     */
    public void volver(View v)
    {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        overridePendingTransition(R.anim.from_left, R.anim.to_right);
        finish();

    }

    /**
     * Tags the fine-location request; onPermissionsDenied ignores denials carrying it.
     */
    private static final int FINE_LOCATION_REQUEST_CODE = 200;
    /**
     * Asks for fine location alone through the platform API. Its result still passes through
     * onRequestPermissionsResult to EasyPermissions, tagged with code 200.
     */
    private void requestFineLocationPermission() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};

        ActivityCompat.requestPermissions(this,
                perms, FINE_LOCATION_REQUEST_CODE);
    }

    public void requestPermissionAction(View v)
    {
        String[] perms = {Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        // Above Q (API 30 and later), a separate fine-location request goes out first, before the
        // combined request below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            requestFineLocationPermission();

        // Shows the rationale dialog with these button texts when EasyPermissions judges a
        // rationale is due, then asks for the set under RC_LOCATION. Results come back through
        // onRequestPermissionsResult.
        EasyPermissions.requestPermissions(
                new PermissionRequest.Builder(this, RC_LOCATION, perms)
                        .setRationale(getString(R.string.update_config_location_msg))
                        .setPositiveButtonText(getString(R.string.btn_update_config_location))
                        .setNegativeButtonText(getString(R.string.btn_update_config_location_denied))
                        .setTheme(R.style.ThemeOverlay_AppCompat_Dialog_permission)
                        .build());
    }

}
