/*
 * Opens the address from the "url" extra in a WebView with JavaScript enabled and shows the
 * "titulo" extra as title; without a "url" extra the screen stays empty. Both button handlers just
 * finish the activity.
 */
package app.velvelio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewGenerico extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);

        WebView mWebView = (WebView) this.findViewById(R.id.webView);
        TextView titleText = (TextView) this.findViewById(R.id.title);

        Intent intent = getIntent();
        if(intent.hasExtra("url")) {
            // A plain WebViewClient keeps followed links inside this view instead of handing them
            // to a browser.
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(intent.getStringExtra("url"));
            titleText.setText(intent.getStringExtra("titulo"));
        }
    }

    public void volver(View view) {
        finish();
    }

    public void close(View view){
        finish();
    }
}
