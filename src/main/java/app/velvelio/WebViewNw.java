/*
 * Looks up a Dashboard by the "dashboardId" extra and loads its URL inside a WebView, adding the
 * settings token as the last path segment. A missing dashboard only shows a "not found" title; a
 * missing extra leaves the screen empty.
 */
package app.velvelio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.velvelio.DAC.DashboardDAC;
import app.velvelio.entities.database.Dashboard;

public class WebViewNw extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);

        WebView mWebView = (WebView) this.findViewById(R.id.webView);
        TextView titleText = (TextView) this.findViewById(R.id.title);

        Intent intent = getIntent();
        if(intent.hasExtra("dashboardId")) {
            DashboardDAC dashboardDAC = new DashboardDAC(getBaseContext());
            // Without the extra the lookup uses id 0.
            Dashboard dashboard = dashboardDAC.findById(intent.getIntExtra("dashboardId",0));

            mWebView.setWebViewClient(new WebViewClient());
            if(dashboard != null) {
                // The token becomes one more path segment: a dashboard URL ending in "/d1" with
                // token "T" loads ".../d1/T".
                mWebView.loadUrl(dashboard.getUrl() + "/" + getSettings().getToken());
                if (dashboard.getTitle() != null) titleText.setText(dashboard.getTitle());
                else titleText.setText("Sin título");
            }else{
                titleText.setText("Dashboard no encontrado");
            }
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
    }

    public void volver(View view) {
        finish();
    }
}
