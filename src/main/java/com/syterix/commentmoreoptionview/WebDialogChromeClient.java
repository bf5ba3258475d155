/*
 * Mirrors a WebView's load progress onto a progress bar, hiding the bar at 100 and showing it for
 * any other value. A null bar is ignored, and the base class handler still runs.
 */
package com.syterix.commentmoreoptionview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class WebDialogChromeClient extends WebChromeClient
{
    private ProgressBar mProgressBar = null;

    WebDialogChromeClient(ProgressBar p)
    {
        mProgressBar = p;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        if(mProgressBar != null)
        {
            mProgressBar.setProgress(newProgress);
            if(newProgress == 100)
            {
                mProgressBar.setVisibility(View.GONE);
            }
            else
            {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        super.onProgressChanged(view, newProgress);
    }
}
