package app.velvelio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.velvelio.R;

/**
 * Side-menu twin of the Privacy screen: the privacy page (R.string.url_privacidad) in a web view.
 */
public class Privacy extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_privacy, container, false);
        WebView webView = (WebView) vista.findViewById(R.id.webView1);
        webView.clearCache(true);
        webView.clearHistory();
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.url_privacidad));
        return vista;
    }
}
