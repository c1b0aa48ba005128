/*
 * Created through newInstance, which stores the page address and the JavaScript choice in the
 * fragment's arguments, so they are kept when the fragment is recreated. onCreateView reads both
 * back and loads the page into the inflated WebView.
 */
package com.dalnovia.comicnews.view.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnovia.comicnews.R;

/** Shows one story's page; links followed in it stay in the view. */
public class WebviewFragment extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_ENABLE_JAVASCRIPT = "enableJavascript";

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public static WebviewFragment newInstance(String url, boolean enableJavascript) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_ENABLE_JAVASCRIPT, enableJavascript);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_webview, container, false);
        // Requires the arguments that newInstance sets; JavaScript is on only when that flag was
        // true.
        webView.getSettings().setJavaScriptEnabled(getArguments().getBoolean(ARG_ENABLE_JAVASCRIPT));
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }
}
