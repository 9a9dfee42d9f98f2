/*
 * Loads a map viewer page in a WebView for the KML address in the "urlKML" extra, appended in
 * encoded form to VIEWER_URL. A progress dialog stays up until a page finishes loading. Load
 * errors show a toast plus an alert with the error text. Links followed inside the page open in
 * the same WebView.
 */
package app.velvelio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class KmlWebView extends BaseActivity {
	private final String VIEWER_URL = "https://viewer.example/mapa?K=";
	public static final String URL_KML = "urlKML";
	public static final String TAG = "Velvelio";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kml_webview);

		Intent intent = getIntent();
		String urlKML = intent.getStringExtra(URL_KML);

		// Appended with its own query and fragment separators encoded; a missing extra becomes the text "null".
		urlKML = VIEWER_URL + Uri.encode(urlKML, ":/");

		WebView webView = (WebView) findViewById(R.id.kmlWebView);

		// JavaScript is switched on for the viewer page loaded into this WebView.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		final ProgressDialog progressBar = ProgressDialog.show(KmlWebView.this, getString(R.string.please_wait_txt), getString(R.string.txt_loading));

		// One dialog is built up front and reused, and each error overwrites its title, message
		// and button.
		final AlertDialog alertDialog = standardAlertBuilder().create();
		webView.setWebViewClient(new WebViewClient() {            
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire for every page loaded, so the check makes sure the
				// dialog is dismissed only while it is still showing.
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(KmlWebView.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();

				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.show();
			}
		});
		webView.loadUrl(urlKML);
	}

	public void close(View v){
		finish();
	}
}
