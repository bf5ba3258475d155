/*
 * Shows one selectable purchase option for a course offering as a row with a status icon, a logo,
 * a description, a price, an optional coupon tip and an optional extra icon. setData reads only
 * the first purchase option of the offering. It uses that option to pick a PurchaseMode, the price
 * text and the logo, and it controls whether the coupon tip is visible. A parent wires each row
 * through setOnCallBackListener, then drives its look with setSelectStatus, setLine and
 * setJianIcon. It reads the outcome back through getPurchaseMode, getOffering and isCanCoupon.
 * setSelectStatus picks its icon from the skin stored by setData, so it should be called after
 * setData.
 */
package com.syterix.liblivelecture.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.liblivelecture.R;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

public class SelectPurchaseModeItem extends LinearLayout {
    private static Logger Log = Logger
            .getLogger(SelectPurchaseModeItem.class);

    /**
     * Result of classifying the first purchase option in setData: free and limitFree come from a
     * non-positive exe_price, and the other three come from price_currency once exe_price is
     * positive.
     */
    public enum PurchaseMode {
        free, limitFree, integral, courseBooking, rmb
    }

    /**
     * Fired when the row's root layout is tapped; the row passes itself so one listener can serve
     * a whole list of rows.
     */
    public interface OnCallBackListener {
        void itemClick(SelectPurchaseModeItem selectPurchaseModeItem);
    }

    private boolean isGreenSkin = false;
    /**
     * Stays null until setData classifies an option, and is not reset when a later option matches
     * no branch.
     */
    private PurchaseMode purchaseMode = null;
    private Offering offering = null;
    private boolean isSelected = false;
    /**
     * Tag string from the caller; setLogoAndCouponTip searches it, case-insensitively, to decide
     * whether the coupon tip shows.
     */
    private String liveCourseTags = null;

    private OnCallBackListener onCallBackListener = null;

    public SelectPurchaseModeItem(Context context) {
        this(context, null);
    }

    public SelectPurchaseModeItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectPurchaseModeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the row layout directly into this LinearLayout, so every child lookup below
        // goes through the inflated view.
        View view = inflater.inflate(R.layout.mll_ppp_select_mode_item, this);
        LinearLayout rootLl = (LinearLayout) view.findViewById(R.id.mll_ppp_smi_root_ll);
        // The click is taken on the inner root layout, not on this view, so taps on any of its
        // children reach the callback.
        rootLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCallBackListener != null) {
                    onCallBackListener.itemClick(SelectPurchaseModeItem.this);
                }
            }
        });
        RelativeLayout contentRoot_rl = (RelativeLayout) view.findViewById(R.id.mll_ppp_smi_contentRoot_rl);
        ViewUtils.setViewLayoutParams(contentRoot_rl, LayoutParams.MATCH_PARENT, 78);
        selectStatus_iv = (ImageView) view.findViewById(R.id.mll_ppp_smi_selectStatus_iv);
        ViewUtils.setViewLayoutParams(selectStatus_iv, 34, 35, new float[]{0, 0, 26});
        price_tv = (TextView) view.findViewById(R.id.mll_ppp_smi_price_tv);
        ViewUtils.setViewLayoutParams(price_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{0, 0, 20});
        price_tv.setTextSize(DisplayUtil.px2sp(30));
        logoIcon_iv = (ImageView) view.findViewById(R.id.mll_ppp_smi_logoIcon_iv);
        ViewUtils.setViewLayoutParams(logoIcon_iv, 36, 36, new float[]{18});
        description_tv = (TextView) view.findViewById(R.id.mll_ppp_smi_description_tv);
        ViewUtils.setViewLayoutParams(description_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{10, 0, 10});
        description_tv.setTextSize(DisplayUtil.px2sp(28));
        couponTip_tv = (TextView) view.findViewById(R.id.mll_ppp_smi_couponTip_tv);
        ViewUtils.setViewLayoutParams(couponTip_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        couponTip_tv.setTextSize(DisplayUtil.px2sp(24));
        jianIcon_iv = (ImageView) view.findViewById(R.id.mll_ppp_smi_jianIcon_iv);
        ViewUtils.setViewLayoutParams(jianIcon_iv, 31, 31, new float[]{10, 8});
        listItemLine = view.findViewById(R.id.mll_ppp_smi_listItemLine);
        ViewUtils.setViewLayoutParams(listItemLine, LayoutParams.MATCH_PARENT, 2, new float[]{7, 0, 7});
        listBottomLine = view.findViewById(R.id.mll_ppp_smi_listBottomLine);
        ViewUtils.setViewLayoutParams(listBottomLine, LayoutParams.MATCH_PARENT, 1);
    }

    public void setOnCallBackListener(OnCallBackListener onCallBackListener) {
        this.onCallBackListener = onCallBackListener;
    }

    /**
     * Does nothing when _offering is null, so the row keeps its earlier data, colours and mode.
     */
    public void setData(boolean _isGreenSkin, Offering _offering, String _liveCourseTags) {
        Log.info("setData _isGreenSkin=" + _isGreenSkin + "; _offering=" + _offering + "; _liveCourseTags=" + _liveCourseTags);
        if (_offering != null) {
            isGreenSkin = _isGreenSkin;
            offering = _offering;
            // The fields must be stored before setLogoAndCouponTip runs, because that method reads
            // offering and liveCourseTags rather than parameters.
            liveCourseTags = _liveCourseTags;
            if (isGreenSkin) {
                price_tv.setTextColor(0xff11d19b);
            } else {
                price_tv.setTextColor(0xffe77046);
            }
            // Runs before the classification below, so the integral branch can replace the logo
            // that this call chose.
            setLogoAndCouponTip();
            if (offering != null && offering.purchase_options != null && offering.purchase_options.length > 0) {
                Offering.PurchaseOption purchaseOption = offering.purchase_options[0];
                if (purchaseOption != null) {
                    // Example: price 50 with exe_price 0 is limitFree and shows ¥0, while price 0
                    // with exe_price 0 falls through to free. A negative price takes the same free
                    // branch.
                    if (purchaseOption.price > 0 && purchaseOption.exe_price <= 0) {
                        purchaseMode = PurchaseMode.limitFree;
                        description_tv.setText(offering.description);
                        price_tv.setText("¥" + 0);
                    } else if (purchaseOption.exe_price <= 0) {
                        purchaseMode = PurchaseMode.free;
                        description_tv.setText(offering.description);
                        price_tv.setText("¥" + 0);
                    } else if (purchaseOption.exe_price > 0) {
                        // compareTo(...) == 0 is an exact, case-sensitive match, so a currency
                        // written as "rmb" matches nothing.
                        if (!TextUtils.isEmpty(purchaseOption.price_currency) && (purchaseOption.price_currency.compareTo("credit") == 0)) {
                            purchaseMode = PurchaseMode.integral;
                            logoIcon_iv.setImageResource(R.drawable.mll_ppp_spmv_integral_icon);
                            description_tv.setText(offering.description);
                            // Credits are shown as the bare number followed by a text suffix, with
                            // no ¥ sign. For example, exe_price 30 shows 30 and then the suffix.
                            price_tv.setText(purchaseOption.exe_price + "积分");
                        } else if (!TextUtils.isEmpty(purchaseOption.price_currency) && (purchaseOption.price_currency.compareTo("RMB") == 0)) {
                            purchaseMode = PurchaseMode.rmb;
                            description_tv.setText(offering.description);
                            price_tv.setText("¥" + purchaseOption.exe_price);
                        } else if (!TextUtils.isEmpty(purchaseOption.price_currency) && (purchaseOption.price_currency.compareTo("ticket_time") == 0)) {
                            purchaseMode = PurchaseMode.courseBooking;
                            description_tv.setText(offering.description);
                            price_tv.setText(purchaseOption.exe_price + "练习包次数");
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the logo and hides the coupon tip first, so an item that is given new data never
     * keeps the icon or tip from its old data.
     */
    private void setLogoAndCouponTip() {
        Log.info("setLogoAndCouponTip offering=" + offering);
        logoIcon_iv.setImageResource(0);
        couponTip_tv.setVisibility(View.GONE);
        if (offering != null && offering.purchase_options != null && offering.purchase_options.length > 0) {
            Offering.PurchaseOption purchaseOption = offering.purchase_options[0];
            Log.info("setLogoAndCouponTip purchaseOption=" + purchaseOption);
            // Both free cases get the same free icon; the check is kept as two branches only so it
            // mirrors setData.
            if (purchaseOption.price > 0 && purchaseOption.exe_price <= 0) {
                logoIcon_iv.setImageResource(R.drawable.mll_ppp_spmv_free_icon);
            } else if (purchaseOption.exe_price <= 0) {
                logoIcon_iv.setImageResource(R.drawable.mll_ppp_spmv_free_icon);
            } else if (purchaseOption.exe_price > 0) {
                // The coupon tip needs three things: price_type equal to discount, discount
                // exactly 100, and tags containing GET_BY_COUPON. The tip's visibility is what
                // isCanCoupon reports later.
                if (!TextUtils.isEmpty(purchaseOption.price_type) && (purchaseOption.price_type.compareTo("discount") == 0) && purchaseOption.discount == 100) {
                    logoIcon_iv.setImageResource(R.drawable.mll_ppp_spmv_org_icon);
                    if (!TextUtils.isEmpty(liveCourseTags) && (liveCourseTags.toUpperCase().contains("GET_BY_COUPON"))) {
                        couponTip_tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For any other paid option, the extra logo appears only when the offering's
                    // rule_user has non-empty tags. Otherwise the logo stays cleared.
                    if (offering.rule_user != null && !TextUtils.isEmpty(offering.rule_user.tags)) {
                        logoIcon_iv.setImageResource(R.drawable.mll_ppp_spmv_zuan_icon);
                    }
                }
            }
        }
    }

    /**
     * Reads the tip's visibility instead of a stored flag, so the answer always matches what
     * setLogoAndCouponTip last showed.
     */
    public boolean isCanCoupon() {
        boolean ret = (couponTip_tv.getVisibility() == View.VISIBLE);
        Log.info("isCanCoupon ret=" + ret);
        return ret;
    }

    public void setSelectStatus(boolean isSelect) {
        Log.info("setSelectStatus isSelect=" + isSelect);
        isSelected = isSelect;
        if (isSelect) {
            if (isGreenSkin) {
                selectStatus_iv.setImageResource(R.drawable.mll_ppp_smi_select_status_s_gre);
            } else {
                selectStatus_iv.setImageResource(R.drawable.mll_ppp_smi_select_status_s_org);
            }
        } else {
            selectStatus_iv.setImageResource(R.drawable.mll_ppp_smi_select_status_n);
        }
    }

    /**
     * Exactly one of the two lines is visible after each call: true shows listBottomLine, and
     * false shows listItemLine.
     */
    public void setLine(boolean _isShowBottomLine) {
        Log.info("setLine _isShowBottomLine=" + _isShowBottomLine);

        if (_isShowBottomLine) {
            listBottomLine.setVisibility(View.VISIBLE);
            listItemLine.setVisibility(View.GONE);
        } else {
            listBottomLine.setVisibility(View.GONE);
            listItemLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The icon is placed after the description text only when the description has no size yet. If
     * the row is already laid out, the icon is just made visible and keeps its current margins.
     */
    public void setJianIcon(boolean _isShow) {
        Log.info("setJianIcon _isShow=" + _isShow);
        if (_isShow) {
            if (description_tv.getWidth() <= 0 || description_tv.getHeight() <= 0) {
                description_tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Space left for the description is the parent's width minus the logo
                        // width and three scaled gaps of 18, 10 and 10.
                        description_tvWidth = (int) (((ViewGroup) description_tv.getParent()).getWidth() - (logoIcon_iv.getWidth() + DisplayUtil.widthpx2px(18) + DisplayUtil.widthpx2px(10) + DisplayUtil.widthpx2px(10)));
                        // The listener stays registered until a positive width is seen, so passes
                        // made before the parent is measured are skipped.
                        if (description_tvWidth > 0) {
                            if (Build.VERSION.SDK_INT >= 16) {
                                description_tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                description_tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            int couponWidth = 0;
                            if (couponTip_tv.getVisibility() == View.VISIBLE) {
                                couponWidth = couponTip_tv.getWidth();
                            }
                            int descriptionWidth = getTextWidth(description_tv.getText().toString());
                            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) jianIcon_iv.getLayoutParams();
                            // Example, with a scale of 1: parent 600 and logo 36 give 600 - 74 =
                            // 526. A text width of 300 and no coupon leaves 226, which is more
                            // than 31 + 10 = 41, so leftMargin = 36 + 28 + 300 = 364. A text width
                            // of 500 leaves 26, so the icon is pinned at 600 - 41 = 559.
                            if (description_tvWidth - (descriptionWidth + couponWidth) > (jianIcon_iv.getWidth() + DisplayUtil.widthpx2px(10))) {
                                layoutParam.leftMargin = (int) (logoIcon_iv.getWidth() + DisplayUtil.widthpx2px(18) + DisplayUtil.widthpx2px(10) + descriptionWidth + couponWidth);
                            } else {
                                layoutParam.leftMargin = (int) (((ViewGroup) description_tv.getParent()).getWidth() - (jianIcon_iv.getWidth() + DisplayUtil.widthpx2px(10)));
                            }
                            jianIcon_iv.setLayoutParams(layoutParam);
                        }
                    }
                });
            }
            jianIcon_iv.setVisibility(View.VISIBLE);
        } else {
            jianIcon_iv.setVisibility(View.GONE);
        }
    }

    public PurchaseMode getPurchaseMode() {
        return purchaseMode;
    }

    public Offering getOffering() {
        return offering;
    }

    public boolean getIsGreenSkin() {
        return isGreenSkin;
    }

    private ImageView selectStatus_iv = null;
    private TextView price_tv = null;
    private ImageView logoIcon_iv = null;
    private TextView description_tv = null;
    private TextView couponTip_tv = null;

    private ImageView jianIcon_iv = null;
    private View listItemLine = null;
    private View listBottomLine = null;

    private int description_tvWidth = 0;

    /**
     * Adds each character's width rounded up separately, so the total can be a few pixels over the
     * true run width. A null or empty string gives 0.
     */
    private int getTextWidth(String str) {
        int iRet = 0;
        Paint paint = description_tv.getPaint();
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }
}
