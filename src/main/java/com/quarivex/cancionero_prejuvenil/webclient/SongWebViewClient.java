/*
 * Bridges WebView callbacks to the rest of the app: each finished page load posts a
 * render-finished event on the default EventBus, and each resource error is logged through Timber
 * after the default handling runs.
 */
package com.quarivex.cancionero_prejuvenil.webclient;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarivex.cancionero_prejuvenil.webclient.events.SongWebViewRenderFinishedEvent;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SongWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        // The event carries no URL or view, so subscribers cannot tell which page finished.
        EventBus.getDefault().post(new SongWebViewRenderFinishedEvent());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        Timber.e(error.toString());
    }
}
