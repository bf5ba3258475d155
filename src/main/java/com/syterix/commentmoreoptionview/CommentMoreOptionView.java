/*
 * Offers a revoke action for a comment, in a dialog that exists only while the comment is recent.
 * The comment time is checked three times. The constructor skips all view setup when the time is
 * outside a two-minute window. show refuses to appear unless the views exist and the window still
 * holds, and the revoke tap re-checks before calling the listener. A commentTime of -1 skips every
 * time check. Any touch the root view receives hides, and so dismisses, the dialog.
 */
package com.syterix.commentmoreoptionview;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class CommentMoreOptionView extends Dialog
{
    private static Logger Log = Logger.getLogger(CommentMoreOptionView.class);
    private Context mContext = null;
    private OnClickListener onClickListener = null;
    /**
     * Comment time in milliseconds, compared against TimeUtil.aquaCurrentTimeMillis; -1 disables
     * the window check.
     */
    private long commetTime = 0;
    /**
     * Revoke window of 120000 ms, that is two minutes.
     */
    private static long canRevokeCommentMaxTime = 2 * 60 * 1000;

    private LinearLayout revokeBtn_ll = null;
    private LinearLayout progressRoot_ll = null;
    private TextView progressTip_tv = null;

    private TextView tip_tv = null;

    public CommentMoreOptionView(Context context, long commentTime, OnClickListener onClickListener)
    {
        super(context, R.style.commentMoreOptionViewTheme);
        mContext = context;
        this.commetTime = commentTime;
        this.onClickListener = onClickListener;

        long currentTime = TimeUtil.aquaCurrentTimeMillis();
        // Returns before any view is inflated when the comment is not revocable: a time of zero or
        // less, a time not yet past, or an age of at least the window. Example: a comment made
        // 90000 ms ago passes, since 90000 < 120000. One made 120000 ms ago returns here, leaving
        // revokeBtn_ll null, so show does nothing.
        if(this.commetTime != -1 &&
                (this.commetTime <= 0 ||
                        currentTime <= this.commetTime ||
                        currentTime - this.commetTime >= canRevokeCommentMaxTime))
        {
            return;
        }

        new DisplayUtil(mContext, 720, 1231);

        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        setCancelable(true);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.comment_more_option_dialog, null);

        FrameLayout root = (FrameLayout) view.findViewById(R.id.cmodlg_root_fl);
        root.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // hide also dismisses, and returning true consumes the touch.
                CommentMoreOptionView.this.hide();
                return true;
            }
        });

        revokeBtn_ll = (LinearLayout) view.findViewById(R.id.cmodlg_ob_revokeBtn_ll);
        revokeBtn_ll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long currentTime = TimeUtil.aquaCurrentTimeMillis();
                // Re-checked at tap time because the window may close while the dialog is open.
                // The button is then replaced by a tip such as 仅能撤销2分钟内的评论, and the listener is
                // not called.
                if(commetTime != -1 &&
                        currentTime - commetTime >= canRevokeCommentMaxTime)
                {
                    revokeBtn_ll.setVisibility(View.GONE);
                    tip_tv.setText("仅能撤销" + formatSecondsTime(canRevokeCommentMaxTime) + "内的评论");
                    tip_tv.setVisibility(View.VISIBLE);
                    return;
                }
                // Swaps the button for the progress row before notifying the listener, so the
                // progress row is already showing when revokeBtnClick is called.
                revokeBtn_ll.setVisibility(View.GONE);
                progressRoot_ll.setVisibility(View.VISIBLE);
                progressTip_tv.setText("撤销评论中...");
                if(onClickListener != null)
                {
                    onClickListener.revokeBtnClick();
                }
            }
        });
        FrameLayout.LayoutParams root_lp = (FrameLayout.LayoutParams) revokeBtn_ll.getLayoutParams();
        // Integer division comes first: a 1080-pixel screen gives 1080 / 4 * 3 = 810, and a
        // 1081-pixel screen also gives 810.
        root_lp.width = screenW / 4 * 3;
        revokeBtn_ll.setLayoutParams(root_lp);
        revokeBtn_ll.setPadding(
                (int) DisplayUtil.widthpx2px(40),
                (int) DisplayUtil.heightpx2px(20),
                (int) DisplayUtil.widthpx2px(40),
                (int) DisplayUtil.heightpx2px(20));

        TextView revokeBtn_tv = (TextView) view.findViewById(R.id.cmodlg_ob_revokeBtn_tv);
        revokeBtn_tv.setTextSize((int) DisplayUtil.px2sp(36));

        progressRoot_ll = (LinearLayout) view.findViewById(R.id.cmodlg_pb_progressRoot_ll);
        FrameLayout.LayoutParams progress_lp = (FrameLayout.LayoutParams) progressRoot_ll.getLayoutParams();
        progress_lp.width = screenW / 4 * 3;
        progressRoot_ll.setLayoutParams(progress_lp);
        progressRoot_ll.setPadding(
                (int) DisplayUtil.widthpx2px(35),
                (int) DisplayUtil.heightpx2px(20),
                (int) DisplayUtil.widthpx2px(35),
                (int) DisplayUtil.heightpx2px(20));

        progressTip_tv = (TextView) view.findViewById(R.id.cmodlg_pb_progressTip_tv);
        progressTip_tv.setTextSize((int) DisplayUtil.px2sp(36));

        tip_tv = (TextView) view.findViewById(R.id.cmodlg_tip_tv);
        tip_tv.setTextSize((int) DisplayUtil.px2sp(36));
        FrameLayout.LayoutParams title_lp = (FrameLayout.LayoutParams) tip_tv.getLayoutParams();
        title_lp.width = screenW / 4 * 3;
        tip_tv.setLayoutParams(title_lp);
        tip_tv.setPadding(
                (int) DisplayUtil.widthpx2px(10),
                (int) DisplayUtil.heightpx2px(20),
                (int) DisplayUtil.widthpx2px(10),
                (int) DisplayUtil.heightpx2px(20));

        setContentView(view);
    }

    public interface OnClickListener
    {
        void revokeBtnClick();
    }

    private String formatSecondsTime(long seconds)
    {
        // The argument is in milliseconds and is reduced to whole seconds, and leftover seconds
        // below a minute are dropped. So 120000 gives 0 hours and 2 minutes, returning 2分钟, and
        // anything under 60000 gives an empty string.
        seconds = seconds / 1000;
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds - hours * 3600) / 60);
        String retTime = "";
        if(hours > 0)
        {
            retTime = retTime + hours + "小时";
        }
        if(minutes > 0)
        {
            retTime = retTime + minutes + "分钟";
        }
        return retTime;
    }

    @Override
    public void show()
    {
        Log.info("show commetTime=" + commetTime);
        long currentTime = TimeUtil.aquaCurrentTimeMillis();
        // The inverse of the constructor's test, evaluated at show time, and only once the views were set up.
        if(revokeBtn_ll != null && (commetTime == -1 ||
                (commetTime > 0 &&
                        currentTime > commetTime &&
                        currentTime - commetTime < canRevokeCommentMaxTime)))
        {
            super.show();
            // Made visible on each show because a tap on the button sets it GONE.
            revokeBtn_ll.setVisibility(View.VISIBLE);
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
    }
}
