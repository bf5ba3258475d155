/*
 * Shows a tip message in a full-screen, non-cancelable dialog whose body is sized from fixed
 * design pixels through DisplayUtil. The constructor inflates the layout and stretches the window
 * to fill the screen. It then wires a tap on the root view to the caller's listener and sets the
 * text. Last, it picks full-screen or status-bar mode before sizing the body and font. hide routes
 * to dismiss, so hiding also ends the dialog.
 */
package com.syterix.classphotoalbum.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.classphotoalbum.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class TipsToast extends Dialog
{
    private static Logger Log = Logger.getLogger(TipsToast.class);

    private Context mContext = null;
    private boolean haveStatusBar = true;

    private String tip = null;
    private OnClickListener onClickListener = null;

    private TextView tipToastBodyContent_tv = null;

    public TipsToast(Context context, boolean haveStatusBar,
            String contentTip,
            OnClickListener onClickListener)
    {
        super(context, R.style.liwDialogNormalStyle);

        mContext = context;
        this.haveStatusBar = haveStatusBar;

        this.onClickListener = onClickListener;

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lcpa_tips_toast, null);

        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // The back key and outside touches do not close it; closing goes through the root tap
        // handler below.
        setCancelable(false);

        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.lcpa_tipToastRoot_rl);
        LinearLayout body = (LinearLayout) view.findViewById(R.id.lcpa_tipToastBody_ll);
        tipToastBodyContent_tv = (TextView) view.findViewById(R.id.lcpa_tipToastBodyContent_tv);
        root.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog closes on a tap only when a listener was supplied; closeClick runs
                // first, then dismiss.
                if(onClickListener != null)
                {
                    onClickListener.closeClick();
                    TipsToast.this.dismiss();
                }
            }
        });

        // Must come after the lookup of tipToastBodyContent_tv above, since setTip writes into
        // that view.
        setTip(contentTip);

        // A DisplayUtil instance is created and discarded before the static conversions below are
        // used. The design height passed differs by mode: 1231 with the status bar and 1280
        // without.
        if(haveStatusBar)
        {
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            new DisplayUtil(mContext, 720, 1231);
        }
        else
        {
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            new DisplayUtil(mContext, 720, 1280);
        }

        RelativeLayout.LayoutParams lpx = (RelativeLayout.LayoutParams) body.getLayoutParams();
        lpx.width = (int)DisplayUtil.widthpx2px(695);
        lpx.height = (int)DisplayUtil.heightpx2px(495);
        body.setLayoutParams(lpx);

        tipToastBodyContent_tv.setTextSize(DisplayUtil.px2sp(36));

        setContentView(view);
    }

    public static interface OnClickListener
    {
        void closeClick();
    }

    public void setTip(String newTip)
    {
        // Stores the text for getTip and shows it at once, so the message can be changed after
        // construction.
        tip = newTip;
        tipToastBodyContent_tv.setText(tip);
    }

    public String getTip()
    {
        return tip;
    }

    @Override
    public void show()
    {
        Log.info("show");
        super.show();
    }

    @Override
    public void hide()
    {
        Log.info("hide");
        // dismiss follows hide, so a hidden toast is fully closed rather than kept for a later
        // show.
        super.hide();
        this.dismiss();
    }

    @Override
    public void dismiss()
    {
        Log.info("dismiss");

        super.dismiss();
    }
}
