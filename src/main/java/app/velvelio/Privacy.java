/*
 * Shows the privacy page, whose address comes from a string resource, in a WebView with cache and
 * history cleared first; volver returns RESULT_OK and closes with a slide animation.
 */
package app.velvelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class Privacy extends BaseMenuMasItems {
	
	private int counter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		counter = 0;
		setContentView(R.layout.privacy);
		
		((TextView) findViewById(R.id.mainTitle)).setText(R.string.txt_privacy);
		
		WebView myWebView = (WebView) findViewById(R.id.webView1);
		myWebView.clearCache(true);
		myWebView.clearHistory();
		
		Intent intGiven = getIntent();
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.loadUrl(getString(R.string.url_privacidad));
		myWebView.getSettings().setJavaScriptEnabled(true);
		
	}

	public void volver(View v) {
		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_OK, returnIntent);
		overridePendingTransition(R.anim.from_left, R.anim.to_right);
		finish();
	}
}
