/*
 * Shows a web form in a WebView using the address in the "web" intent extra, optionally sending
 * the "token" extra as a request header and showing the "titulo" extra as the title. The value
 * "/error" instead shows a blocking alert that closes the activity. The WebView clients route PDF
 * links and downloads to outside apps, ask the user before sharing location, and start file
 * pickers whose results come back through onActivityResult. Two upload callbacks are kept, one per
 * request code, and each is cleared after it has been answered.
 */
package app.velvelio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.HashMap;

public class WebViewForm extends BaseActivity {

    /**
     * Request code for the single-Uri pickers started by the openFileChooser overloads; their
     * callback is kept in mUploadMessage.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-Uri callback from onShowFileChooser, answered in onActivityResult under
     * REQUEST_SELECT_FILE.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;


    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);

        WebView mWebView = (WebView) this.findViewById(R.id.webView);
        TextView titleText = (TextView) this.findViewById(R.id.title);

        // Cache and history are cleared on every start so the form is always fetched again rather
        // than shown from an earlier load.
        mWebView.clearCache(true);
        mWebView.clearHistory();

        Intent intent = getIntent();
        // Without a "web" extra nothing is loaded and only the optional title is applied.
        if(intent.hasExtra("web")) {
            if(intent.getStringExtra("web").equals("/error")){
                // The only button closes the activity and the dialog cannot be cancelled, so the
                // user cannot stay on an empty form.
                AlertDialog.Builder builder = createSimpleAlert("Este formulario no se ha configurado correctamente", null, true);
                builder.setCancelable(false);
                builder.setNegativeButton(getString(R.string.txt_si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder.create().show();
            }else{
                mWebView.setWebViewClient(new WebViewClient() {
                    // Returning true means the WebView does not navigate by itself; ordinary links
                    // are loaded again in this same view, so they never leave the app.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // PDF links go to an installed viewer app; when none can handle the type,
                        // the PDF is opened through an online document viewer page inside the
                        // WebView.
                        if (url.endsWith(".pdf")) {
                            Intent in = new Intent(Intent.ACTION_VIEW);
                            in.setDataAndType(Uri.parse(url), "application/pdf");
                            if (in.resolveActivity(getPackageManager()) != null) {
                                startActivity(in);
                            } else {
                                view.loadUrl("https://docs.google.com/viewer?url=" + url);
                            }
                        } else {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                });
                // The token is sent as a header only on this first request; pages reached later
                // through loadUrl at 623 get no extra headers.
                if(intent.hasExtra("token")) {
                    java.util.Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("nw_auth_token", intent.getStringExtra("token"));
                    mWebView.loadUrl(intent.getStringExtra("web"),extraHeaders);
                }else{
                    mWebView.loadUrl(intent.getStringExtra("web"));
                }
                // Downloads are handed to any app that can view the address; if none exists the
                // download is silently dropped.
                mWebView.setDownloadListener(new DownloadListener() {
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // no app can open this download
                        }
                    }
                });

                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.getSettings().setGeolocationEnabled(true);
                mWebView.getSettings().setDatabaseEnabled(true);
                mWebView.getSettings().setDomStorageEnabled(true);

                // Default title, replaced at the end of onCreate whenever a "titulo" extra is
                // present.
                titleText.setText(R.string.txt_faq);

                mWebView.setWebChromeClient(new WebChromeClient() {
                    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                        new AlertDialog.Builder(WebViewForm.this)
                                .setMessage("¿Permitir acceso a la ubicación a " + origin + "?")
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.txt_si), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The third argument false means the choice is not
                                        // retained, so the site asks again on later requests.
                                        callback.invoke(origin, true, false);
                                    }
                                })
                                .setNegativeButton(getString(R.string.txt_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        callback.invoke(origin, false, false);
                                    }
                                })
                                .show();
                    }

                    // The openFileChooser overloads share mUploadMessage and
                    // FILECHOOSER_RESULTCODE and restrict the picker to images; onActivityResult
                    // answers them with a single Uri.
                    protected void openFileChooser(ValueCallback uploadMsg, String acceptType)
                    {
                        mUploadMessage = uploadMsg;
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                    }

                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                        // A callback still pending is answered with null first, because the
                        // WebView expects every callback to be answered before it shows another
                        // chooser.
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }

                        uploadMessage = filePathCallback;

                        Intent intent = fileChooserParams.createIntent();
                        try {
                            startActivityForResult(intent, REQUEST_SELECT_FILE);
                        } catch (ActivityNotFoundException e) {
                            // Returning false after clearing the field tells the WebView the
                            // chooser was not shown, so this callback must not be answered later.
                            uploadMessage = null;
                            return false;
                        }
                        return true;
                    }

                    //Old Devices
                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String mediaSource, String capture)
                    {
                        mUploadMessage = uploadMsg;
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
                    }

                    protected void openFileChooser(ValueCallback<Uri> uploadMsg)
                    {
                        mUploadMessage = uploadMsg;
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
                    }
                });
            }
        }

        if(intent.hasExtra("titulo")) titleText.setText(intent.getStringExtra("titulo"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or empty picker results reach the page as null, which ends the upload without
        // a file.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null) return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
            return;
        }
        // Any other request code is ignored, leaving both callbacks untouched.
        if (requestCode != REQUEST_SELECT_FILE) return;

        if (uploadMessage == null) return;

        // parseResult turns the result code and intent into the Uri array, null when the pick was
        // not successful.
        uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        uploadMessage = null;
    }

    /**
     * The "yes" label sits on the negative button and closes the activity; the "no" label only
     * dismisses the dialog.
     */
    public void volver(View view) {
        AlertDialog.Builder builder = createSimpleAlert(getString(R.string.alert_form_closing_webview), null, true);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.txt_si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.txt_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Closes without the confirmation that volver and the back key show.
     */
    public void close(View view){
        finish();
    }

    @Override
    public void onBackPressed(){
        AlertDialog.Builder builder = createSimpleAlert(getString(R.string.alert_form_closing_webview), null, true);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.txt_si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.txt_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
