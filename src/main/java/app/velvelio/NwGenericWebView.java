/*
 * Hosts a WebView that loads a URL given in the launching Intent, optionally sending the stored
 * user token as a header and optionally gating the page behind GPS and location-permission checks.
 * onCreate either calls showMap directly or goes through checkGps and methodRequiresTwoPermission;
 * permission replies come back through EasyPermissions into onPermissionsGranted or
 * onPermissionsDenied, and settings screens return through onActivityResult. Links of the loadForm
 * scheme open Formulario, whose result starts AsyncFormSenderMenu while an overlay blocks the page
 * until reloadWebView lifts it. myWebView is set only in showMap, so code that touches it needs
 * showMap to have run with a connection.
 */
package app.velvelio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.velvelio.DAC.ProfileDAC;
import app.velvelio.async.AsyncFormSenderMenu;
import app.velvelio.entities.database.Profile;
import app.velvelio.wsclient.Conexion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class NwGenericWebView extends BaseMenuMasItems implements EasyPermissions.PermissionCallbacks {

    /**
     * Assigned only in showMap when a connection exists; reloadWebView, overlayWebview and
     * removeOverlayWebView dereference it.
     */
    WebView myWebView;
    /**
     * Intent extra keys read in onCreate; callers put the title, the URL and the two boolean flags
     * under these names.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String ADDHEADER = "addHeader";
    public static final String ADDLOCATIONPERMISSION = "addLocationPermission";
    private int counter;
    /**
     * Log tag used in onPermissionsDenied.
     */
    private static final String TAG = "Asignaciones";
    /**
     * Request code for asking both location permissions; the AfterPermissionGranted annotation
     * reruns methodRequiresTwoPermission once every permission asked under this code is granted.
     * Code 200 from requestFineLocationPermission is separate, so that rerun does not happen for
     * it.
     */
    private static final int RC_LOCATION = 100;


    private String url = null;
    private String title = null;
    private boolean addHeader = false;
    private boolean addLocationPermission = false;
    /**
     * Token of the last form opened through crearFormulario; reloadWebView passes it to the page's
     * removeFeatureById function.
     */
    String tokenWorkflow = null;

    /**
     * Shared wait dialog: shown after loadUrl starts and dismissed when the page finishes or a
     * load error is reported.
     */
    ProgressDialog progress;

    /**
     * Sets up the wait dialog, hides the overlay, fills the error-screen texts, reads the extras,
     * then takes the location-gated path or loads the page directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        counter = 0;

        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.please_wait_txt));

        setContentView(R.layout.generic_web_view);
        TextView errorTextText = (TextView) findViewById(R.id.permissionRequestText);
        TextView titleError = (TextView) findViewById(R.id.titleErrorPermission);
        titleError.setText(getString(R.string.text_route_permission_error_title));
        // The overlay stays hidden until a form result comes back in onActivityResult.
        findViewById(R.id.overlayWebviewGeneric).setVisibility(View.GONE);

        final Intent intGiven = getIntent();

        // Html.fromHtml with a flags argument exists only from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            errorTextText.setText(Html.fromHtml(getString(R.string.text_route_permision_error_screen_generic_webview), Html.FROM_HTML_MODE_LEGACY));
        } else {
            errorTextText.setText(Html.fromHtml(getString(R.string.text_route_permision_error_screen_generic_webview)));
        }

        url = intGiven.getStringExtra(URL);
        title = intGiven.getStringExtra(TITLE);
        // A missing title extra falls back to a fixed label.
        if (title != null) {
            ((TextView) findViewById(R.id.mainTitle)).setText(title);
        } else {
            ((TextView) findViewById(R.id.mainTitle)).setText("Sin título");
        }

        // A missing or empty URL extra falls back to a fixed default address, so loadUrl never
        // receives null.
        if (url == null || (url != null && url.isEmpty())) {
            url = "portal.example";
        }

        // Both flags default to false, so an Intent carrying only a URL loads it with no extra
        // header and no location checks.
        this.addHeader = intGiven.getBooleanExtra(ADDHEADER, false);
        this.addLocationPermission = intGiven.getBooleanExtra(ADDLOCATIONPERMISSION, false);
        if (addLocationPermission) {
            checkGps();
        } else {
            showMap();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the extra headers for loadUrl. The last stored profile is read before the flag is
     * checked; with addHeader true the map holds one entry, nw_auth_token, set to that profile's
     * user token, otherwise it is empty and no extra header is sent.
     */
    private Map<String, String> getCustomHeaders() {
        Map<String, String> mapHeader = new HashMap<>();
        Profile currentProfile = new ProfileDAC(this).getLast();
        if (addHeader) {
            mapHeader.put("nw_auth_token", currentProfile.getTokenUser());
        }
        return mapHeader;
    }

    /**
     * Clears the WebView cache, lifts the touch-blocking overlay and, when crearFormulario
     * recorded a token, runs removeFeatureById in the page with that token as a quoted string; the
     * null callback discards the script result. For a token abc the script run is
     * removeFeatureById('abc');.
     */
    public void reloadWebView() {
        myWebView.clearCache(true);
        removeOverlayWebView();
        if(tokenWorkflow != null) {
            myWebView.evaluateJavascript("removeFeatureById('"+tokenWorkflow+"');", null);
        }
    }

    /**
     * Entry to the location-gated path. With the GPS provider off, a non-cancelable dialog offers
     * two exits that both finish this activity: activate calls enableLocation on the settings
     * object and opens the system location settings, cancel just closes. With GPS on, the
     * permission check picks the page or the error screen.
     */
    public void checkGps() {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!locManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder alertDialog = standardAlertBuilder();
            alertDialog.setMessage(R.string.txt_listening_location_disabled);
            alertDialog.setNeutralButton(R.string.btn_activate,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            getSettings().enableLocation();
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            // Finishing here means this instance never loads the page after the
                            // settings screen closes; the screen has to be opened again to
                            // recheck.
                            finish();
                        }
                    });
            alertDialog.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.create().show();
        } else {
            methodRequiresTwoPermission();
        }

    }

    /**
     * Records the token for reloadWebView and opens Formulario with it under formtok; the reply
     * arrives in onActivityResult under MenuCampanas.ID_RESULTADO_FORMULARIO.
     */
    public void crearFormulario(String tokenEnviar, String fechaInicio) {
        tokenWorkflow = tokenEnviar;
        Intent myIntent = new Intent(NwGenericWebView.this, Formulario.class);
        myIntent.putExtra("formtok", tokenEnviar);
        startActivityForResult(myIntent, MenuCampanas.ID_RESULTADO_FORMULARIO);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
    }

    /**
     * Loads the page when a connection exists, otherwise shows a non-cancelable no-connection
     * alert instead. JavaScript, database and DOM storage are enabled and caching is off, so each
     * visit fetches fresh content.
     */
    public void showMap() {
        if (Conexion.hasInternetConnection(this)) {
            LinearLayout errorLayout = (LinearLayout) findViewById(R.id.errorLayoutRoute);
            errorLayout.setVisibility(View.GONE);
            myWebView = (WebView) findViewById(R.id.webView1);
            myWebView.setVisibility(View.VISIBLE);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.getSettings().setDatabaseEnabled(true);
            myWebView.getSettings().setDomStorageEnabled(true);
            myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Every cookie is removed before loading, so the page starts without cookies from an
            // earlier session; from API 22 CookieManager does this directly, older versions wrap
            // the removal in a started and synced CookieSyncManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }

            myWebView.setWebViewClient(new WebViewClient() {

                // Dismissing on error keeps the non-cancelable wait dialog from staying up when
                // the page never finishes.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                }

                // Returning true stops the WebView from navigating; false lets it load the URL
                // itself. For a loadForm link ending in X7 the prefix is stripped and
                // crearFormulario receives X7.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Links of this scheme open a form in the app instead of the page
                    if (url.startsWith("nearwayapps://loadForm=")) {
                        crearFormulario(url.replace("nearwayapps://loadForm=", ""), "");
                        return true;
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                }
            });
            // Grants geolocation to every origin that asks, without retaining the grant, so this
            // callback runs again on later requests.
            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    callback.invoke(origin, true, false);
                }
            });

            // These headers go with this initial request only, not with later navigations inside
            // the page.
            myWebView.loadUrl(url, getCustomHeaders());
            myWebView.getSettings().setJavaScriptEnabled(true);

            // isShowing avoids showing the dialog twice when showMap runs again from a permission
            // callback.
            if (progress != null) {
                if (!progress.isShowing()) {
                    progress.show();
                }
            }
        } else {
            progress.dismiss();
            AlertDialog.Builder alertDialog = createSimpleAlert(getString(R.string.error_no_internet_connection), null, true);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Swaps the WebView for the permission error layout; the view is looked up directly because
     * myWebView is still null when the page was never loaded.
     */
    public void ShowPermissionError() {
        LinearLayout errorLayout = (LinearLayout) findViewById(R.id.errorLayoutRoute);
        errorLayout.setVisibility(View.VISIBLE);
        WebView webView = (WebView) findViewById(R.id.webView1);
        webView.setVisibility(View.GONE);


    }

    /**
     * Forwards the system reply to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied and, for RC_LOCATION, reruns the annotated method once every permission
     * is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Checks without requesting: with both location permissions held the page loads, otherwise the
     * error layout appears. Both branches of the version check list the same two permissions in a
     * different order, and hasPermissions needs all of them.
     */
    @AfterPermissionGranted(RC_LOCATION)
    private void methodRequiresTwoPermission() {

        String perms[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        } else {
            perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        }

        if (EasyPermissions.hasPermissions(this, perms)) {
            showMap();
        } else {
            ShowPermissionError();
        }

    }

    /**
     * Handles two returns. From the EasyPermissions settings screen the permissions are rechecked
     * and the page or the error layout is shown. From Formulario with data, a fresh sync drawer
     * goes into menuSincroWebView, the page is covered and AsyncFormSenderMenu sends the form.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String perms[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            } else {
                perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            }
            if (!EasyPermissions.hasPermissions(this, perms)) {
                ShowPermissionError();
            } else {
                showMap();
            }

        }
        if (requestCode == MenuCampanas.ID_RESULTADO_FORMULARIO && data != null) {
            // Missing extras give 0 for id and type and null for the token.
            int idForm = data.getIntExtra("idForm", 0);
            int formType = data.getIntExtra("formType", 0);
            String formToken = data.getStringExtra("tokenForm");

            LayoutInflater inflater = LayoutInflater.from(this);
            SlidingDrawer sdSincro = (SlidingDrawer) inflater.inflate(R.layout.f_menu_sincronizacion, null, false);
            ViewGroup vgSincro = (ViewGroup) findViewById(R.id.menuSincroWebView);
            // Clearing first keeps a single drawer in the container when several forms are sent in
            // a row.
            vgSincro.removeAllViews();
            vgSincro.addView(sdSincro);
            overlayWebview();
            AsyncFormSenderMenu senderForm = new AsyncFormSenderMenu(this, sdSincro, formType, idForm, formToken);
            senderForm.execute();
        }
    }

    /**
     * A touch listener returning true consumes every touch, so the page cannot be used while the
     * overlay is up.
     */
    private void overlayWebview() {
        findViewById(R.id.overlayWebviewGeneric).setVisibility(View.VISIBLE);
        myWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Returning false hands touches back to the WebView so the page responds again.
     */
    private void removeOverlayWebView() {
        findViewById(R.id.overlayWebviewGeneric).setVisibility(View.GONE);
        myWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    /**
     * Shows the EasyPermissions settings dialog while location is still missing. Code 200 comes
     * from the fine-only request and always shows it. For other codes the first check covers a
     * permanent denial and sets denied, the second covers the rest, so exactly one dialog appears
     * when permissions are missing and none when they are held.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        String permisos[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean denied = false;


        // This switch has only a default branch, so the version check runs for every request code.
        switch (requestCode) {
            default:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permisos = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

                } else {
                    permisos = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

                }
        }
        switch (requestCode) {
            // User refused to grant permission.
        case 200:
                new AppSettingsDialog.Builder(this)
                        .setRationale(getString(R.string.msg_permission_requiered_generic_webview))
                        .setTitle(R.string.title_permission_requiered).setThemeResId(R.style.ThemeOverlay_AppCompat_Dialog_permission).build().show();
                break;
            default:
                // Check if user has denied the permission and selected
                // 'Don't ask again'
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) && !EasyPermissions.hasPermissions(this, permisos)) {

                    new AppSettingsDialog.Builder(this)
                            .setRationale(getString(R.string.msg_permission_requiered_generic_webview))
                            .setTitle(R.string.title_permission_requiered).setThemeResId(R.style.ThemeOverlay_AppCompat_Dialog_permission).build().show();
                    denied = true;
                }

                if (!EasyPermissions.hasPermissions(this, permisos) && !denied) {

                    new AppSettingsDialog.Builder(this)
                            .setRationale(getString(R.string.msg_permission_requiered_generic_webview))
                            .setTitle(R.string.title_permission_requiered).setThemeResId(R.style.ThemeOverlay_AppCompat_Dialog_permission).build().show();
                }
                break;

        }

    }

    /**
     * Any grant reruns the full check: a partial grant such as coarse only still leaves
     * hasPermissions false and the error layout showing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        String perms2[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perms2 = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        } else {
            perms2 = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        }

        if (EasyPermissions.hasPermissions(this, perms2)) {
            showMap();
        } else {
            ShowPermissionError();
        }
    }

    /**
     * Returns RESULT_OK with an empty Intent and plays the slide-out animation before closing.
     */
    public void volver(View v) {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        overridePendingTransition(R.anim.from_left, R.anim.to_right);
        finish();
    }

    /**
     * Uses request code 200, which onPermissionsDenied handles as the fine-only case.
     */
    private void requestFineLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
    }

    /**
     * Above Android 10 only fine location is requested, under code 200; on Android 10 and below
     * both permissions are requested under RC_LOCATION, so a full grant also reruns
     * methodRequiresTwoPermission.
     */
    public void requestPermissionAction(View view) {

        String perms2[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perms2 = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        } else {
            perms2 = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        }


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            requestFineLocationPermission();
        } else {
            ActivityCompat.requestPermissions(this, perms2, RC_LOCATION);
        }
    }
}
