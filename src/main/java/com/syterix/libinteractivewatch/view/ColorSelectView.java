/*
 * Presents ten colour swatches and reports the tapped swatch's colour to one registered listener,
 * then hides the palette. The constructor inflates the layout, binds each swatch to a fixed index
 * of selectColors and finally calls changeUISize to resize padding, spacer and swatches. Callers
 * position and reveal the palette with show(dockView), which places the root container
 * horizontally centred and directly above the dock view. hide and isShow act only on the root
 * container's visibility, not on this view itself.
 */
package com.syterix.libinteractivewatch.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syterix.libinteractivewatch.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class ColorSelectView extends LinearLayout{
	private static Logger Log = Logger.getLogger(ColorSelectView.class);
	
	/**
	 * Swatch n reports selectColors[n-1], so the order here fixes what each swatch returns. The
	 * ten entries must match the ten swatch views. The hex literals are ARGB values with alpha
	 * 0xFF, so every colour is opaque.
	 */
	private int[] selectColors = new int[]{Color.RED,Color.YELLOW,0xFFFF4000,0xFF808080,Color.BLACK,Color.BLUE,
			Color.GREEN,0xFFFC00FF,0xFFFFA8B7,0xFF804000};
	
	private LinearLayout root_ll = null;
	private View centerSpace_v = null;
	private ImageView maColorSelect1_iv = null;
	private ImageView maColorSelect2_iv = null;
	private ImageView maColorSelect3_iv = null;
	private ImageView maColorSelect4_iv = null;
	private ImageView maColorSelect5_iv = null;
	private ImageView maColorSelect6_iv = null;
	private ImageView maColorSelect7_iv = null;
	private ImageView maColorSelect8_iv = null;
	private ImageView maColorSelect9_iv = null;
	private ImageView maColorSelect10_iv = null;
	
	/**
	 * This is the nested OnClickListener type, not View.OnClickListener. It stays null until
	 * setOnClickListener is called.
	 */
	private OnClickListener onClickListener = null;
	
	/**
	 * Both short constructors chain down to the three-argument one, so all the setup happens
	 * there.
	 */
	public ColorSelectView(Context context) {
		this(context, null);
	}

	public ColorSelectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Inflating with this as the root attaches the layout and returns this. The findViewById
		// calls below therefore search this view's children.
		View view = LayoutInflater.from(context).inflate(R.layout.liw_cwp_more_color_select_view, this);
		
		root_ll = (LinearLayout) view.findViewById(R.id.liw_cwp_mcsv_root_ll);
		centerSpace_v = view.findViewById(R.id.liw_cwp_mcsv_centerSpace_v);
		
		maColorSelect1_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect1_iv);
		// Every swatch handler follows the same order: notify the listener if one is set, then
		// hide. A tap hides the palette even when no listener is registered.
		maColorSelect1_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.selectColorClick(selectColors[0]);
				}
				hide();
			}
		});
		maColorSelect2_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect2_iv);
		maColorSelect2_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.selectColorClick(selectColors[1]);
				}
				hide();
			}
		});
		maColorSelect3_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect3_iv);
		maColorSelect3_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.selectColorClick(selectColors[2]);
				}
				hide();
			}
		});
		maColorSelect4_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect4_iv);
		maColorSelect4_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.selectColorClick(selectColors[3]);
				}
				hide();
			}
		});
		maColorSelect5_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect5_iv);
		maColorSelect5_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.selectColorClick(selectColors[4]);
				}
				hide();
			}
		});
		maColorSelect6_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect6_iv);
		maColorSelect6_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.selectColorClick(selectColors[5]);
				}
				hide();
			}
		});
		maColorSelect7_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect7_iv);
		maColorSelect7_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.selectColorClick(selectColors[6]);
				}
				hide();
			}
		});
		maColorSelect8_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect8_iv);
		maColorSelect8_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.selectColorClick(selectColors[7]);
				}
				hide();
			}
		});
		maColorSelect9_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect9_iv);
		maColorSelect9_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.selectColorClick(selectColors[8]);
				}
				hide();
			}
		});
		maColorSelect10_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect10_iv);
		maColorSelect10_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.selectColorClick(selectColors[9]);
				}
				hide();
			}
		});
		// Runs last because it reads the LayoutParams of the root, the spacer and all ten
		// swatches, which must already be found.
		changeUISize();
	}
	
	/**
	 * Inside this class this interface shadows View.OnClickListener. That is why the anonymous
	 * swatch handlers name android.view.View.OnClickListener in full.
	 */
	public interface OnClickListener{
		public void selectColorClick(int color);
	}

	/**
	 * The parameter is the nested type, so this overloads View.setOnClickListener rather than
	 * overriding it. A click listener on the view itself is unaffected.
	 */
	public void setOnClickListener(OnClickListener l) {
		this.onClickListener = l;
	}
	
	public void changeUISize(){
		Log.info("changeUISize");
		 // Sets horizontal padding from 8 and vertical padding from 25, each passed through
		 // DisplayUtil before use.
		 root_ll.setPadding((int)DisplayUtil.widthpx2px(8), (int) DisplayUtil.heightpx2px(25), (int)DisplayUtil.widthpx2px(8), (int) DisplayUtil.heightpx2px(25));
		
		// Unqualified LayoutParams resolves to LinearLayout.LayoutParams here. Every cast in this
		// method needs the child's parent to be a LinearLayout.
		LinearLayout.LayoutParams centerSpaceParams = (LayoutParams) centerSpace_v.getLayoutParams();
		centerSpaceParams.width = (int) DisplayUtil.widthpx2px(10);
		centerSpaceParams.height = (int) DisplayUtil.heightpx2px(10);
		centerSpace_v.setLayoutParams(centerSpaceParams);
		
		// Each swatch is 52 by 52 before conversion, with a 9 margin on each inner side. Swatches
		// 1 and 6 get no top margin and swatches 5 and 10 get no bottom margin. So 1–5 and 6–10
		// each form a run with an 18 gap (9+9) between neighbours and none at the ends.
		LinearLayout.LayoutParams colorSelect1Params = (LayoutParams) maColorSelect1_iv.getLayoutParams();
		colorSelect1Params.width = (int) DisplayUtil.widthpx2px(52);
		colorSelect1Params.height = (int) DisplayUtil.heightpx2px(52);
		colorSelect1Params.bottomMargin = (int) DisplayUtil.heightpx2px(9);
		maColorSelect1_iv.setLayoutParams(colorSelect1Params);
		
		LinearLayout.LayoutParams colorSelect2Params = (LayoutParams) maColorSelect2_iv.getLayoutParams();
		colorSelect2Params.width = (int) DisplayUtil.widthpx2px(52);
		colorSelect2Params.height = (int) DisplayUtil.heightpx2px(52);
		colorSelect2Params.topMargin = (int) DisplayUtil.heightpx2px(9);
		colorSelect2Params.bottomMargin = (int) DisplayUtil.heightpx2px(9);
		maColorSelect2_iv.setLayoutParams(colorSelect2Params);
		
		LinearLayout.LayoutParams colorSelect3Params = (LayoutParams) maColorSelect3_iv.getLayoutParams();
		colorSelect3Params.width = (int) DisplayUtil.widthpx2px(52);
		colorSelect3Params.height = (int) DisplayUtil.heightpx2px(52);
		colorSelect3Params.topMargin = (int) DisplayUtil.heightpx2px(9);
		colorSelect3Params.bottomMargin = (int) DisplayUtil.heightpx2px(9);
		maColorSelect3_iv.setLayoutParams(colorSelect3Params);
		
		LinearLayout.LayoutParams colorSelect4Params = (LayoutParams) maColorSelect4_iv.getLayoutParams();
		colorSelect4Params.width = (int) DisplayUtil.widthpx2px(52);
		colorSelect4Params.height = (int) DisplayUtil.heightpx2px(52);
		colorSelect4Params.topMargin = (int) DisplayUtil.heightpx2px(9);
		colorSelect4Params.bottomMargin = (int) DisplayUtil.heightpx2px(9);
		maColorSelect4_iv.setLayoutParams(colorSelect4Params);
		
		LinearLayout.LayoutParams colorSelect5Params = (LayoutParams) maColorSelect5_iv.getLayoutParams();
		colorSelect5Params.width = (int) DisplayUtil.widthpx2px(52);
		colorSelect5Params.height = (int) DisplayUtil.heightpx2px(52);
		colorSelect5Params.topMargin = (int) DisplayUtil.heightpx2px(9);
		maColorSelect5_iv.setLayoutParams(colorSelect5Params);
		
		LinearLayout.LayoutParams colorSelect6Params = (LayoutParams) maColorSelect6_iv.getLayoutParams();
		colorSelect6Params.width = (int) DisplayUtil.widthpx2px(52);
		colorSelect6Params.height = (int) DisplayUtil.heightpx2px(52);
		colorSelect6Params.bottomMargin = (int) DisplayUtil.heightpx2px(9);
		maColorSelect6_iv.setLayoutParams(colorSelect6Params);
		
		LinearLayout.LayoutParams colorSelect7Params = (LayoutParams) maColorSelect7_iv.getLayoutParams();
		colorSelect7Params.width = (int) DisplayUtil.widthpx2px(52);
		colorSelect7Params.height = (int) DisplayUtil.heightpx2px(52);
		colorSelect7Params.topMargin = (int) DisplayUtil.heightpx2px(9);
		colorSelect7Params.bottomMargin = (int) DisplayUtil.heightpx2px(9);
		maColorSelect7_iv.setLayoutParams(colorSelect7Params);
		
		LinearLayout.LayoutParams colorSelect8Params = (LayoutParams) maColorSelect8_iv.getLayoutParams();
		colorSelect8Params.width = (int) DisplayUtil.widthpx2px(52);
		colorSelect8Params.height = (int) DisplayUtil.heightpx2px(52);
		colorSelect8Params.topMargin = (int) DisplayUtil.heightpx2px(9);
		colorSelect8Params.bottomMargin = (int) DisplayUtil.heightpx2px(9);
		maColorSelect8_iv.setLayoutParams(colorSelect8Params);
		
		LinearLayout.LayoutParams colorSelect9Params = (LayoutParams) maColorSelect9_iv.getLayoutParams();
		colorSelect9Params.width = (int) DisplayUtil.widthpx2px(52);
		colorSelect9Params.height = (int) DisplayUtil.heightpx2px(52);
		colorSelect9Params.topMargin = (int) DisplayUtil.heightpx2px(9);
		colorSelect9Params.bottomMargin = (int) DisplayUtil.heightpx2px(9);
		maColorSelect9_iv.setLayoutParams(colorSelect9Params);
		
		LinearLayout.LayoutParams colorSelect10Params = (LayoutParams) maColorSelect10_iv.getLayoutParams();
		colorSelect10Params.width = (int) DisplayUtil.widthpx2px(52);
		colorSelect10Params.height = (int) DisplayUtil.heightpx2px(52);
		colorSelect10Params.topMargin = (int) DisplayUtil.heightpx2px(9);
		maColorSelect10_iv.setLayoutParams(colorSelect10Params);
		
	}
	
	/**
	 * With a null dock view the method does nothing and the palette keeps its current visibility.
	 */
	public void show(View _dockView){
		Log.info("show");
		if(_dockView != null){
			int[] location = new int[2]; 
			_dockView.getLocationInWindow(location); 
			int view_x = location[0]; 
			int view_y = location[1]; 
			// These sizes are zero until the root container has been laid out once. hide uses
			// INVISIBLE rather than GONE, so a laid-out root keeps its size for later calls.
			int rootWidth = root_ll.getWidth();
			int rootHeight = root_ll.getHeight();
			int _dockViewWidth = _dockView.getWidth();
			
			Log.info("view_x=" + view_x + "; view_y=" + view_y + "; rootWidth=" + rootWidth + "; rootHeight=" + rootHeight + "; _dockViewWidth=" + _dockViewWidth);
			
			// The dock position comes in window coordinates but is applied as margins inside the
			// root's parent. The placement lines up only when that parent's origin sits at the
			// window origin.
			LayoutParams rootParams = (LayoutParams) root_ll.getLayoutParams();
			// Centres the root over the dock view. For a dock at x=100 that is 60 wide and a root
			// 200 wide: 100 - (200-60)/2 = 100 - 70 = 30. An odd width difference truncates by
			// integer division.
			rootParams.leftMargin = view_x-(rootWidth-_dockViewWidth)/2;
			// Puts the root's bottom edge at the dock's top edge. For example, view_y=400 and
			// rootHeight=150 give a top margin of 250. The margin turns negative when the dock
			// sits closer to the top than the root's height.
			rootParams.topMargin = view_y-rootHeight;
			
			
			root_ll.setLayoutParams(rootParams);
			root_ll.setVisibility(View.VISIBLE);
		}
	}
	
	public void hide(){
		Log.info("hide");
		// INVISIBLE keeps the root measured and in layout, which lets the next show read its width
		// and height.
		root_ll.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Returns true only for VISIBLE. INVISIBLE and GONE both report false, and the initial true is
	 * always overwritten.
	 */
	public boolean isShow(){
		boolean ret = true;
		if(root_ll.getVisibility() == View.VISIBLE){
			ret = true;
		}else{
			ret = false;
		}
		Log.info("isShow ret=" + ret);
		return ret;
	}
}
