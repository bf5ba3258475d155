/*
 * Builds a full-screen tip dialog from the tip_dialog layout with up to two messages and up to two
 * buttons. Each button shows only when its label is non-empty. Tapping a button dismisses the
 * dialog and then calls the matching method of the optional listener. The spacer between the
 * buttons appears only when both buttons are shown.
 */
package com.syterix.libmyhomework.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syterix.libmyhomework.R;
import com.syterix.mylibbase.fontsize.ViewUtils;

public class TxtTipDialog extends FullScreenDialog {

    /**
     * May be null; both click handlers check it before calling back.
     */
    private OnCallbackListener onCallbackListener = null;

    private TextView mMsg1;
    private TextView mMsg2;

    public TxtTipDialog(final Context context, String msg1, String msg2, String btn1, String btn2, final OnCallbackListener callbackListener) {
        super(context);
        onCallbackListener = callbackListener;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.tip_dialog, null);
        mMsg1 = (TextView) view.findViewById(R.id.msg1);
        mMsg2 = (TextView) view.findViewById(R.id.msg2);
        TextView bt1 = (TextView) view.findViewById(R.id.modm_mh_tdlg_btn1_tv);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, and is dismissed even when no
                // listener was given.
                dismiss();
                if (onCallbackListener != null) {
                    onCallbackListener.btn1Callback();
                }
            }
        });
        TextView bt2 = (TextView) view.findViewById(R.id.modm_mh_tdlg_btn2_tv);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCallbackListener != null) {
                    onCallbackListener.btn2Callback();
                }
            }
        });
        View btnSpace = view.findViewById(R.id.modm_mh_tdlg_btnSpace_v);
        // autoFit is applied to the whole inflated tree before it becomes the content view.
        ViewUtils.autoFit(view);
        setContentView(view);

        if (!TextUtils.isEmpty(btn1)) {
            bt1.setText(btn1);
            bt1.setVisibility(View.VISIBLE);
        } else {
            bt1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(btn2)) {
            bt2.setText(btn2);
            bt2.setVisibility(View.VISIBLE);
        } else {
            bt2.setVisibility(View.GONE);
        }

        // The spacer needs both labels: for example, labels "OK" and "" show only the first button
        // and hide the spacer.
        if (!TextUtils.isEmpty(btn1) && !TextUtils.isEmpty(btn2)) {
            btnSpace.setVisibility(View.VISIBLE);
        } else {
            btnSpace.setVisibility(View.GONE);
        }

        setMsg(msg1, msg2);
    }

    /**
     * An empty or null msg1 hides the first line entirely. msg2 is always set as given and its
     * visibility is never changed, so the second line keeps the visibility the layout gives it.
     */
    private void setMsg(String msg1, String msg2) {
        if (!TextUtils.isEmpty(msg1)) {
            mMsg1.setText(msg1);
            mMsg1.setVisibility(View.VISIBLE);
        } else {
            mMsg1.setVisibility(View.GONE);
        }

        mMsg2.setText(msg2);
    }

    public interface OnCallbackListener {
        void btn1Callback();

        void btn2Callback();
    }

}
