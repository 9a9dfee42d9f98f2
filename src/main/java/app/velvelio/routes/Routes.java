/*
 * Activity that shows a routes web page in a WebView, but only while the location permissions for
 * the device's SDK level are held; otherwise it shows an error panel with a button to request
 * them. onCreate builds the shared progress dialog and the error texts, then calls
 * methodRequiresTwoPermission. That method, onPermissionsGranted and onActivityResult all repeat
 * the same check: background, fine and coarse location on Q and later, or only coarse and fine
 * below Q. They then call either showMap or ShowPermissionError. showMap also needs an internet
 * connection and sends an auth token header taken from the latest stored profile.
 */
package app.velvelio.routes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.velvelio.BaseMenuMasItems;
import app.velvelio.CheckMockSettings;
import app.velvelio.DAC.ProfileDAC;
import app.velvelio.R;
import app.velvelio.wsclient.Conexion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class Routes extends BaseMenuMasItems implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "ROUTES";
    private static final int RC_LOCATION = 100;
    /**
     * Shared between showMap and its WebViewClient, which dismisses it when the page finishes or
     * fails. It is made non-cancelable, so the user cannot close it while the page loads.
     */
    ProgressDialog progress;
    private int counter;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        counter = 0;
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.please_wait_txt));

        setContentView(R.layout.routes);
        TextView tvTitle = (TextView)findViewById(R.id.mainTitle);
        tvTitle.setText(R.string.text_route);

        //textview de solicitud de permiso en caso de que no hayan sido otorgados
        TextView txtRequestPermission = (TextView)findViewById(R.id.permissionRequestText);
        TextView txtRequestTitle= (TextView)findViewById(R.id.titleErrorPermission);
        txtRequestTitle.setText(getString(R.string.text_route_permission_error_title));

        // Html.fromHtml with a flags argument only exists from N; older devices use the
        // single-argument overload.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            txtRequestPermission.setText(Html.fromHtml(getString(R.string.text_route_permision_error_screen), Html.FROM_HTML_MODE_LEGACY));
        else
            txtRequestPermission.setText(Html.fromHtml(getString(R.string.text_route_permision_error_screen) ));

        // Must run after setContentView, because both of its outcomes look up the error layout and
        // the WebView.
        methodRequiresTwoPermission();
        	
	}//FIN DE METODO ONCREATE


    @Override
    protected void onResume() {
        super.onResume();

        CheckMockSettings checkMockSettings = new CheckMockSettings(getBaseContext());
        // Runs on every resume, so the developer-options check repeats each time the user returns
        // to this screen, including after the settings screen.
        checkMockSettings.checkDeveloperOptionsIsEnableCall(settings,this, getBaseContext());
    }

    private Map<String, String> getCustomHeaders(){
        Map<String,String> customHeaders = new HashMap<>();

        ProfileDAC profileDac = new ProfileDAC(this);

        // The token is sent as the nw_auth_token header. loadUrl attaches these headers only to
        // the initial page request, not to later requests the page makes.
        customHeaders.put("nw_auth_token", profileDac.getLast().getTokenUser());

        return customHeaders;

    }

    //muestra el mapa
	public void showMap(){
        // Without a connection, the WebView is not touched. The progress dialog is dismissed and a
        // non-cancelable alert is shown instead.
        if(Conexion.hasInternetConnection(this)) {
            LinearLayout errorLayout = (LinearLayout)findViewById(R.id.errorLayoutRoute);
            errorLayout.setVisibility(View.GONE);

            WebView webview = (WebView) findViewById(R.id.webView1);
            webview.setVisibility(View.VISIBLE);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDatabaseEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);
            // No cache here, and all cookies are cleared below, so each visit starts from a fresh
            // page. The session relies only on the token header.
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // From LOLLIPOP_MR1 the cookies are removed and flushed through CookieManager. Older
            // devices go through CookieSyncManager, whose sync() writes the removal to storage.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
                cookieSyncManager.stopSync();
                cookieSyncManager.sync();
            }

            // Both callbacks dismiss the dialog, so a failed load does not leave a blocking
            // progress dialog on screen.
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    progress.dismiss();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                }


                @Override
                public void onPageFinished(WebView view, String url) {


                    progress.dismiss();
                }
            });

            webview.loadUrl("https://portal.example/movil/app/routes", getCustomHeaders());

            webview.getSettings().setJavaScriptEnabled(true);
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // showMap can run twice for one grant, once from onPermissionsGranted and once from
            // the @AfterPermissionGranted method. The isShowing check avoids showing the dialog a
            // second time.
            if(progress!=null && !progress.isShowing())
                progress.show();
        }
        else{
            // Dismissing a dialog that is not showing has no effect, so this is harmless on the
            // first call.
            progress.dismiss();
            AlertDialog.Builder alert = createSimpleAlert(getString(R.string.error_no_internet_connection),null,true);
            alert.setCancelable(false);
            alert.show();
        }


	}

    //muestra la pantalla de permisos
    public void ShowPermissionError(){
        // Exact opposite of the visibility set in showMap: the error panel is shown and the
        // WebView hidden.
        LinearLayout errorLayout = (LinearLayout)findViewById(R.id.errorLayoutRoute);
        errorLayout.setVisibility(View.VISIBLE);

        WebView webView = (WebView) findViewById(R.id.webView1);
        webView.setVisibility(View.GONE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, when all were granted, the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }

    @AfterPermissionGranted(RC_LOCATION)
    private void methodRequiresTwoPermission() {

        String[] locationPermissionList =  new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                                        Manifest.permission.ACCESS_COARSE_LOCATION};
        String[] perms = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

        // Background location exists as a separate permission only from Q, so older devices check
        // only coarse and fine.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            locationPermissionList = perms;

        if (EasyPermissions.hasPermissions(this, locationPermissionList)) {
            showMap();

        } else {
            ShowPermissionError();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This code belongs to the app settings screen opened by AppSettingsDialog. Permissions
        // are checked again on return, because the user may have changed them there.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String[] locationPermissionList =  new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};

            String[] perms = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                locationPermissionList = perms;

            if(!EasyPermissions.hasPermissions(this,locationPermissionList)){
                ShowPermissionError();
            }
            else{
                showMap();
            }

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        boolean settingsShowed = false;
        String[] locationPermissionList =  new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        // 200: codigo de la solicitud separada de fine location
        if(requestCode != 200) {
            // Requests made with code 200, from requestFineLocationPermission, are ignored in this
            // method. No settings dialog opens for them.
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                locationPermissionList = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

            // settingsShowed keeps the check at 397 from opening a second dialog. If a permission
            // is permanently denied and the list is still missing, a dialog opens here. If the
            // denial is not permanent but permissions are still missing, the dialog opens at 397.
            // Either way it opens only once.
            boolean permanently = EasyPermissions.somePermissionPermanentlyDenied(this, perms);
            if (permanently) {
                if (!EasyPermissions.hasPermissions(this, locationPermissionList)) {
                    new AppSettingsDialog.Builder(this)
                            .setRationale(getString(R.string.msg_permission_requiered))
                            .setTitle(R.string.title_permission_requiered)
                            .setThemeResId(R.style.ThemeOverlay_AppCompat_Dialog_permission)
                            .build()
                            .show();

                    settingsShowed = true;
                }
            }
            if (!EasyPermissions.hasPermissions(this, locationPermissionList) && !settingsShowed) {
                new AppSettingsDialog.Builder(this)
                        .setRationale(getString(R.string.msg_permission_requiered))
                        .setTitle(R.string.title_permission_requiered)
                        .setThemeResId(R.style.ThemeOverlay_AppCompat_Dialog_permission)
                        .build()
                        .show();
            }
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        String[] locationPermissionList =  new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        String[] perms1 = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            locationPermissionList = perms1;

        // A grant of only part of the list, for example coarse and fine without background on R,
        // still lands in ShowPermissionError.
        if (EasyPermissions.hasPermissions(this, locationPermissionList)) {
            showMap();
        } else {
            ShowPermissionError();
        }

    }

    /**
     * Metodo para volver a la actividad anterior
     */
    public void volver(View v)
    {
        // Returns RESULT_OK with an empty intent to the caller, and plays the slide-out animation
        // before finishing.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        overridePendingTransition(R.anim.from_left, R.anim.to_right);
        finish();

    }

    private void requestFineLocationPermission() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Uses request code 200 directly through ActivityCompat. Its result still reaches
        // onRequestPermissionsResult, but onPermissionsDenied skips code 200.
        ActivityCompat.requestPermissions(Routes.this, perms, 200);
    }

    /*
    Metodo para realizar la request de permisos en el caso de que el usuario decida otorgarlos
     */
    public void requestPermissionAction(View view) {

        //solicitamos los permisos de acuerdo con la version del sdk la cual actualmente soporta la app
        String[] perms = {Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION  };

        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        //si la version del sdk lo requiere se solicitan primero los permisos de primer plano y luego el de segundo plano, por separado
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            perms = EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                    : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        // The rationale dialog shows first, with custom button texts. Results come back under
        // RC_LOCATION through onRequestPermissionsResult.
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, RC_LOCATION,perms)
                .setRationale(getString(R.string.update_config_location_msg))
                .setPositiveButtonText(getString(R.string.btn_update_config_location))
                .setNegativeButtonText(getString(R.string.btn_update_config_location_denied))
                .setTheme(R.style.ThemeOverlay_AppCompat_Dialog_permission)
                .build());
    }




}//FIN DE LA CLASE
