/*
 * Shows a web page in a full-screen, non-cancelable dialog with its own back button and a progress
 * bar driven by WebDialogChromeClient. JavaScript and DOM storage are enabled. show(url) loads the
 * page and opens the dialog only for text that contains an http or https scheme. The back button
 * and back key both step back through the page history before closing. Every close path, hide
 * included, ends in dismiss, which also clears and destroys the WebView.
 */
package com.syterix.commentmoreoptionview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

public class WebDialog extends Dialog
{
    private static Logger Log = Logger.getLogger(WebDialog.class);

    public WebDialog(Context context)
    {
        super(context, R.style.commentMoreOptionViewTheme);
        new DisplayUtil(context, 720, 1231);

        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.utctm_cmov_web_dialog, null);

        ImageView mImageViewBack = (ImageView) view.findViewById(R.id.utctm_comov_backBt_iv);
        ViewUtils.setViewLayoutParams(mImageViewBack, 96, 96);
        mImageViewBack.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                back();
            }
        });

        web_wb = (WebView) view.findViewById(R.id.utctm_comov_web_wb);
        ProgressBar mProgressBar = (ProgressBar) view.findViewById(R.id.utctm_comov_progressBar_pb);

        web_wb.setBackgroundColor(0);// 设置背景色

        WebSettings settings = web_wb.getSettings();
        //设置webview的LOAD_NO_CACHE模式不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // js支持
        settings.setJavaScriptEnabled(true);
        //启用DOM存储
        settings.setDomStorageEnabled(true);
        //可以读取本地文件
        settings.setAllowFileAccessFromFileURLs(true);
        //设置支持utf-8
        settings.setDefaultTextEncodingName("utf-8");

        web_wb.setWebViewClient(new WebDialogClient());
        web_wb.setWebChromeClient(new WebDialogChromeClient(mProgressBar));

        setContentView(view);
    }

    /**
     * Declared after the constructor, yet its null initializer runs right after super(), before
     * the constructor body assigns the view.
     */
    private WebView web_wb = null;

    public void show(String url)
    {
        Log.info("show url=" + url);
        if(!TextUtils.isEmpty(url) &&
                (url.toLowerCase().contains("http://") ||
                        url.toLowerCase().contains("https://")))
        {
            if(!url.toLowerCase().startsWith("http://") &&
                    !url.toLowerCase().startsWith("https://"))
            {
                int lastIndex = 0;
                if(url.toLowerCase().contains("http://"))
                {
                    lastIndex = url.toLowerCase().indexOf("http://");
                }
                else if(url.toLowerCase().contains("https://"))
                {
                    lastIndex = url.toLowerCase().indexOf("https://");
                }
                url = url.substring(lastIndex);
            }
            web_wb.loadUrl(url);
            web_wb.setFocusable(true); //支持获取焦点
            web_wb.requestFocus();
            // The page is loaded and focused before the dialog is shown.
            super.show();
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.info("onBackPressed");
        // Walks back through page history first; only when no history is left does the key close
        // the dialog.
        if(web_wb != null &&
                web_wb.canGoBack())
        {
            web_wb.goBack();
        }
        else
        {
            this.dismiss();
        }
    }

    private void back()
    {
        Log.info("back");
        // Same rule as onBackPressed, applied to the on-screen back image.
        if(web_wb != null &&
                web_wb.canGoBack())
        {
            web_wb.goBack();
        }
        else
        {
            this.dismiss();
        }
    }

    @Override
    public void hide()
    {
        Log.info("hide");
        super.hide();
        this.dismiss();
    }

    @Override
    public void dismiss()
    {
        Log.info("dismiss");
        super.dismiss();
        // Cache and history are cleared and the WebView destroyed only after the window itself is
        // dismissed.
        web_wb.clearCache(true);
        web_wb.clearHistory();
        web_wb.destroy();
    }
}
