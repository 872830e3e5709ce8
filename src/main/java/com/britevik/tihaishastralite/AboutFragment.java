/*
 * Shows an about page in a WebView taken from the hosting activity's layout, choosing between
 * bundled HTML pages and a remote link depending on whether a network is connected. onCreateView
 * inflates the layout, and onActivityCreated then finds the WebView and play button through the
 * activity, sets up JavaScript and file access, gives the button an icon font and loads a bundled
 * page. onResume runs after onActivityCreated and loads a page again, so it relies on mWebView
 * having been set there.
 */
package com.britevik.tihaishastralite;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {

    WebView mWebView;

    /**
     * Returns true only when an active network exists and is connected; with no active network the
     * info is null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){

        super.onActivityCreated(savedInstanceState);

        // Looked up through the activity rather than the fragment's own view, so the fragment's
        // layout must already be attached to the activity.
        mWebView = (WebView) getActivity().findViewById(R.id.abt_webview);

        // Enable Javascript
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // enables access to local file scheme requests
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            // File pages may read other file URLs, but content from other origins stays blocked.
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        Typeface tf = FontCache.getTypeface("fonts/fa.ttf",getActivity());
        Button btnPlay = (Button) getActivity().findViewById(R.id.abt_btn_play_tihai);
        btnPlay.setTypeface(tf);

        // Pick the bundled page depending on network availability
        if (isNetworkAvailable())
            mWebView.loadUrl("file:///android_asset/html/index.html");
        else {
            // load offline webpage
            mWebView.loadUrl("file:///android_asset/html/index2.html");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_about, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("AboutFrag", "From onResume: ");
        // This runs on every resume, including the first one right after onActivityCreated, so its
        // load replaces the bundled page loaded there; when connected it shows the about_link
        // string resource instead of index.html.
        if (isNetworkAvailable())
            mWebView.loadUrl(getString(R.string.about_link));
        else
            mWebView.loadUrl("file:///android_asset/html/index2.html");
    }

}
