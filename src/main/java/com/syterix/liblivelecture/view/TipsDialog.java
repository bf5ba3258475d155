/*
 * Builds a full-window, non-cancelable tip dialog with a message, two text buttons and a close
 * icon, all sized in code by scaling fixed reference pixel values through DisplayUtil. The
 * constructor does all the work. It stores the callbacks, inflates lll_tips_dialog and wires each
 * clickable view to run its optional callback and then dismiss. It then picks a fullscreen flag
 * and a DisplayUtil reference size from the close-icon location and status-bar choice, and resizes
 * every view before setContentView. show, hide and dismiss log their call, and hide also
 * dismisses.
 */
package com.syterix.liblivelecture.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.liblivelecture.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class TipsDialog extends Dialog{
	private static Logger Log = Logger.getLogger(TipsDialog.class);
	/**
	 * Accepted values of closeIconLocation, compared by string content. Any other value skips both
	 * the DisplayUtil setup and the close-icon placement below.
	 */
	public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";
	public static final String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";
	private Context mContext = null;
	private boolean haveStatusBar = true;
	private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;
	private String tip = null;
    /**
     * Optional callbacks. Each may be null, in which case the matching view only dismisses the
     * dialog.
     */
    private onClickListener button1Click = null;
    private onClickListener button2Click = null;
    private onClickListener closeIconClick = null;
    
    /**
     * closeIconLocation must not be null, since it is compared with compareTo further down.
     */
    public TipsDialog(Context activity, boolean haveStatusBar, String closeIconLocation, String tipTxt, String button1Txt, onClickListener button1Click, String button2Txt, onClickListener button2Click, onClickListener closeIconClick) {
        super(activity, R.style.lllDialogNormalStyle);
        mContext = activity;
        this.closeIconLocation = closeIconLocation;
        this.haveStatusBar = haveStatusBar;
        tip = tipTxt;
        this.button1Click = button1Click;
        this.button2Click = button2Click;
        this.closeIconClick = closeIconClick;
        // Zero decor padding plus MATCH_PARENT width and height let the inflated layout fill the
        // whole window, so the body and close icon are placed inside it by the layout rules set
        // below.
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // The back key and outside touches do not close the dialog; only the close icon and the
        // two buttons do.
        setCancelable(false);
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.lll_tips_dialog, null);
		ImageView closeIcon_iv = (ImageView)view.findViewById(R.id.lec_tipsDlgCloseIcon_iv);
		// The callback runs first and dismiss second, so the callback sees the dialog still
		// showing.
		closeIcon_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TipsDialog.this.closeIconClick != null){
					TipsDialog.this.closeIconClick.onClick();
				}
				dismiss();
			}
		});
		LinearLayout dlgBody_ll = (LinearLayout)view.findViewById(R.id.lec_tipsDlgBody_ll);
		RelativeLayout dlgTitleRoot_rl = (RelativeLayout)view.findViewById(R.id.lec_tipsDlgBodyTitleRoot_rl);
		ImageView dlgBodyTitleIcon_iv = (ImageView)view.findViewById(R.id.lec_tipsDlgBodyTitleIcon_iv);
		TextView dlgBodyTitle_tv = (TextView)view.findViewById(R.id.lec_tipsDlgBodyTitleTXT_tv);
		LinearLayout dlgBodyContentRoot_ll = (LinearLayout)view.findViewById(R.id.lec_tipsDlgBodyContentRoot_ll);
		LinearLayout dlgBodyContent_ll = (LinearLayout)view.findViewById(R.id.lec_tipsDlgBodyContent_ll);
		ImageView dlgBodyContentIcon_iv = (ImageView)view.findViewById(R.id.lec_tipsDlgBodyContent_iv);
		TextView dlgBodyContent_tv = (TextView)view.findViewById(R.id.lec_tipsDlgBodyContent_tv);
		dlgBodyContent_tv.setText(tip);
		LinearLayout dlgBodyBtnRoot_ll = (LinearLayout)view.findViewById(R.id.lec_tipsDlgBodyContentBtns_ll);
		TextView dlgButton1_tv = (TextView)view.findViewById(R.id.lec_tipsDlgBodyContentBtn1_tv);
		dlgButton1_tv.setText(button1Txt);
		dlgButton1_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TipsDialog.this.button1Click != null){
					TipsDialog.this.button1Click.onClick();
				}
				dismiss();
			}
		});
		TextView dlgButton2_tv = (TextView)view.findViewById(R.id.lec_tipsDlgBodyContentBtn2_tv);
		dlgButton2_tv.setText(button2Txt);
		dlgButton2_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TipsDialog.this.button2Click != null){
					TipsDialog.this.button2Click.onClick();
				}
				dismiss();
			}
		});
		
		// Chooses the DisplayUtil reference size. The top-icon layout uses a taller-than-wide
		// reference and the right-icon layout a wider-than-tall one, each with a shorter variant
		// when a status bar is kept. With no status bar the window is set fullscreen; otherwise
		// the flag is cleared.
		if(this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0){
			if(this.haveStatusBar){
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// The new instance is discarded, so only its effect on the later static
				// DisplayUtil conversions matters, and it has to run before them.
				new DisplayUtil(mContext, 720, 1231);//720×1231
			}else{
				dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 720, 1280);//720×1280
			}
		}else if(this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0){
			if(this.haveStatusBar){
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 1280, 671);//1280×671
			}else{
				dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 1280, 720);//1280×720
			}
		}
		
		// From here every size is a reference pixel value, converted with widthpx2px for
		// horizontal and heightpx2px for vertical amounts. The body is 695 by 613: a 118 title row
		// plus a 495 content area, which in turn holds a 386 content row and a 109 button row.
		RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams)dlgBody_ll.getLayoutParams();
		rll.width = (int)DisplayUtil.widthpx2px(695);
		rll.height = (int)DisplayUtil.heightpx2px(613);
		dlgBody_ll.setLayoutParams(rll);
		
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)dlgTitleRoot_rl.getLayoutParams();
		ll.height = (int)DisplayUtil.heightpx2px(118);
		dlgTitleRoot_rl.setLayoutParams(ll);
		
		RelativeLayout.LayoutParams rl_ = (RelativeLayout.LayoutParams)dlgBodyTitleIcon_iv.getLayoutParams();
		rl_.width = (int)DisplayUtil.widthpx2px(20);
		rl_.height = (int)DisplayUtil.heightpx2px(54);
		rl_.rightMargin = (int)DisplayUtil.widthpx2px(14);
		dlgBodyTitleIcon_iv.setLayoutParams(rl_);
		
		dlgBodyTitle_tv.setTextSize(DisplayUtil.px2sp(36));
		
		ll = (LinearLayout.LayoutParams)dlgBodyContentRoot_ll.getLayoutParams();
		ll.height = (int)DisplayUtil.heightpx2px(495);
		dlgBodyContentRoot_ll.setLayoutParams(ll);
		
		ll = (LinearLayout.LayoutParams)dlgBodyContent_ll.getLayoutParams();
		ll.height = (int)DisplayUtil.heightpx2px(386);
		dlgBodyContent_ll.setLayoutParams(ll);
		
		// The content row splits its width into a 347 icon and a 348 text column, together the
		// body's 695.
		ll = (LinearLayout.LayoutParams)dlgBodyContentIcon_iv.getLayoutParams();
		ll.width = (int)DisplayUtil.widthpx2px(347);
		ll.height = (int)DisplayUtil.heightpx2px(386);
		dlgBodyContentIcon_iv.setLayoutParams(ll);
		
		ll = (LinearLayout.LayoutParams)dlgBodyContent_tv.getLayoutParams();
		ll.width = (int)DisplayUtil.widthpx2px(348);
		ll.height = (int)DisplayUtil.heightpx2px(386);
		dlgBodyContent_tv.setLayoutParams(ll);
		dlgBodyContent_tv.setPadding(0, 0, (int)DisplayUtil.widthpx2px(10), 0);
		dlgBodyContent_tv.setTextSize(DisplayUtil.px2sp(34));
		
		ll = (LinearLayout.LayoutParams)dlgBodyBtnRoot_ll.getLayoutParams();
		ll.height = (int)DisplayUtil.heightpx2px(109);
		dlgBodyBtnRoot_ll.setLayoutParams(ll);
		dlgBodyBtnRoot_ll.setPadding((int)DisplayUtil.widthpx2px(16), 0, (int)DisplayUtil.widthpx2px(16), 0);
		
		// Each button is 321 wide with a 5 margin on both sides. Two buttons plus the row's 16
		// padding on each side come to 642 + 20 + 32 = 694 of the 695 body width.
		ll = (LinearLayout.LayoutParams)dlgButton1_tv.getLayoutParams();
		ll.width = (int)DisplayUtil.widthpx2px(321);
		ll.height = (int)DisplayUtil.heightpx2px(79);
		ll.leftMargin = (int)DisplayUtil.widthpx2px(5);
		ll.rightMargin = (int)DisplayUtil.widthpx2px(5);
		dlgButton1_tv.setLayoutParams(ll);
		dlgButton1_tv.setTextSize(DisplayUtil.px2sp(28));
		
		ll = (LinearLayout.LayoutParams)dlgButton2_tv.getLayoutParams();
		ll.width = (int)DisplayUtil.widthpx2px(321);
		ll.height = (int)DisplayUtil.heightpx2px(79);
		ll.leftMargin = (int)DisplayUtil.widthpx2px(5);
		ll.rightMargin = (int)DisplayUtil.widthpx2px(5);
		dlgButton2_tv.setLayoutParams(ll);
		dlgButton2_tv.setTextSize(DisplayUtil.px2sp(28));
		
		// The close icon is a 68-square image placed by RelativeLayout rules relative to the body.
		// For the top location it sits above the body, right-aligned, with a 10 bottom gap. For
		// the right location it sits right of the body, top-aligned, with a 10 left gap. Any other
		// location leaves the icon as inflated.
		if(this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0){
			rl_ = (RelativeLayout.LayoutParams)closeIcon_iv.getLayoutParams();
			rl_.width = (int)DisplayUtil.widthpx2px(68);
			rl_.height = (int)DisplayUtil.heightpx2px(68);
			rl_.bottomMargin = (int)DisplayUtil.heightpx2px(10);
			rl_.addRule(RelativeLayout.ABOVE, R.id.lec_tipsDlgBody_ll);
			rl_.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lec_tipsDlgBody_ll);
			closeIcon_iv.setLayoutParams(rl_);
			closeIcon_iv.setImageResource(R.drawable.lll_dlg_colse_icon);
		}else if(this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0){
			rl_ = (RelativeLayout.LayoutParams)closeIcon_iv.getLayoutParams();
			rl_.width = (int)DisplayUtil.widthpx2px(68);
			rl_.height = (int)DisplayUtil.heightpx2px(68);
			rl_.leftMargin = (int)DisplayUtil.widthpx2px(10);
			rl_.addRule(RelativeLayout.RIGHT_OF, R.id.lec_tipsDlgBody_ll);
			rl_.addRule(RelativeLayout.ALIGN_TOP, R.id.lec_tipsDlgBody_ll);
			closeIcon_iv.setLayoutParams(rl_);
			closeIcon_iv.setImageResource(R.drawable.lll_dlg_colse_icon);
		}
		
        setContentView(view);
    }
    
    @Override
    public void show() {
        Log.info(
                "show"
                );
        super.show();
    }

    /**
     * hide() also dismisses the dialog, so callers go through the dismiss logging and teardown
     * rather than a plain hide.
     */
    @Override
    public void hide() {
        Log.info(
                "hide"
                );
        super.hide();
        dismiss();
    }
    
    @Override
    public void dismiss() {
        Log.info(
                "dismiss"
                );
        super.dismiss();
    }
    
    /**
     * Click callback with no arguments. The dialog dismisses itself after calling it, so
     * implementations need not.
     */
    public interface onClickListener{
    	public void onClick();
    }
    
}
