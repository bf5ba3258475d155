package com.syterix.commentmoreoptionview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link of a WebDialog inside its WebView, so the dialog's back steps through them.
 */
public class WebDialogClient extends WebViewClient
{
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }
}
