/*
 * Shows a web page: it clears the WebView cache and history, then loads the URL from the "web"
 * extra with JavaScript enabled under the FAQ title.
 */
package app.velvelio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewFaq extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		WebView web= findViewById(R.id.webView);
		TextView title=findViewById(R.id.title);
		web.clearCache(true);
		web.clearHistory();
		Intent intent=getIntent();
		if(intent.hasExtra("web")) {
			web.setWebViewClient(new WebViewClient());
			web.loadUrl(intent.getStringExtra("web"));
			web.getSettings().setJavaScriptEnabled(true);
			title.setText(R.string.txt_faq);
		}
		// This check runs after "web", so a passed "titulo" replaces the FAQ title; without "web",
		// only the title is set.
		if(intent.hasExtra("titulo")) {
			title.setText(intent.getStringExtra("titulo"));
		}
	}
	/**
	 * volver and close both just finish the activity.
	 */
	public void volver(View view) {
		finish();
	}
	public void close(View view) {
		finish();
	}
}
