/*
 * EditText that can stop the soft keyboard from appearing on focus while staying focusable and
 * editable, and that reports each finished text change to one optional listener. The keyboard
 * setting comes from the disableShowSoftInput XML attribute in the constructor and can be changed
 * later with setDisableShowSoftInput. It also has helpers to set the cursor drawable and to
 * measure text width.
 */
package com.syterix.mycontrol.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.syterix.mycontrol.R;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 封装了EditText
 */

public class MyEditView extends EditText {
    private static Logger Log = Logger.getLogger(MyEditView.class);
    private boolean disableShowSoftInput = false; // 是否禁止弹出键盘
    CallBackListener callBackListener = null;

    public interface CallBackListener {
        void afterTextChanged(MyEditView myEditView);
    }

    public MyEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // The attributes are read with the caller's defStyleAttr, so the editTextStyle default
        // passed by the two-argument constructor still applies. The array is recycled before its
        // value is used.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.mctrl_MyEditView, defStyleAttr, 0);
        if (null != ta) {
            boolean tmpDisableShowSoftInput = ta.getBoolean(R.styleable.mctrl_MyEditView_disableShowSoftInput, false);
            ta.recycle();
            setDisableShowSoftInput(tmpDisableShowSoftInput);
        }
        // This fires after every edit, including programmatic setText, and passes this view to the
        // listener rather than the Editable.
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callBackListener != null) {
                    callBackListener.afterTextChanged(MyEditView.this);
                }
            }
        });
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public MyEditView(Context context) {
        this(context, null);
    }

    public MyEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * 设置是否禁止弹出键盘
     */
    public void setDisableShowSoftInput(boolean disable) {
        disableShowSoftInput = disable;
        // The argument is inverted: disabling the keyboard passes false on to
        // setShowSoftInputOnFocus, and enabling it passes true.
        if (disableShowSoftInput) {
            disableShowSoftInput(false);
        } else {
            disableShowSoftInput(true);
        }
    }

    public boolean getDisableShowSoftInput() {
        return disableShowSoftInput;
    }

    /**
     * 设置Edittext获取焦点时是否弹出软键盘，光标依然可见
     */
    private void disableShowSoftInput(boolean isShowCursor) {
        // At API 10 and below the input type is set to TYPE_NULL only when the keyboard is disabled.
        if (Build.VERSION.SDK_INT <= 10) {
            // On API 10 and below, the keyboard is blocked by setting the input type to TYPE_NULL.
            // Passing true does nothing on those versions, so the input type is not restored.
            if (!isShowCursor) {
                setInputType(InputType.TYPE_NULL);
            }
        } else {
            try {
                // setShowSoftInputOnFocus is reached by reflection. Any failure is only logged,
                // and the keyboard behaviour stays as it was.
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(MyEditView.this, isShowCursor);
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    /**
     * 设置光标样式
     * @param color 光标的drawable资源id，通过反射写入mCursorDrawableRes
     */
    public void setCursorDrawableColor(int color){
        try {
            Field field;
            // mCursorDrawableRes is a private TextView field, so it is written by reflection. Any
            // failure is ignored without logging, and the cursor keeps its previous drawable.
            field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(this, color);
        }catch(Exception e){

        }
    }

    /**
     * 获取当前字体在屏幕上的宽度，不含padding的宽度
     *
     * @param text 被测量的文字
     * @return 各字符宽度向上取整后的总和
     */
    public int getTextWidth(final String text) {
        Paint tp = this.getPaint();
        int width = 0;


        // Null or empty text returns 0. Each character width is rounded up before it is added;
        // widths of 10.2 and 7.5 give 11 + 8 = 19.
        if (text != null && text.length() > 0) {
            int tmpLen = text.length();
            float[] widths = new float[tmpLen];
            tp.getTextWidths(text, widths);
            for (int i = 0; i < tmpLen; i++) {
                width += Math.ceil(widths[i]);
            }
        }
        return width;
    }
}
