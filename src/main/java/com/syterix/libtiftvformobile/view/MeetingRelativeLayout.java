/*
 * Inflates a meeting tile and tags its background, log text, ban icon, name and speaking-border
 * views with MySurface tag constants, letting code that searches the tile by tag reach them.
 * showSurface and setNameHide then switch those children between GONE and VISIBLE.
 */
package com.syterix.libtiftvformobile.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.confplayer.MySurface;
import com.syterix.libtiftvformobile.R;

public class MeetingRelativeLayout extends RelativeLayout {
	private Activity main = null;
	private Context mContext = null;

	private ImageView meeting_layout_defaultbg_iv;
	private TextView meeting_layout_log_tv;

	private ImageView meeting_layout_nosurface_iv;
	private TextView meeting_layout_name_tv;
	private ImageView meeting_layout_announceborder_iv;

	/**
	 * Inflates nothing and leaves every child field null, so showSurface and setNameHide need an
	 * instance made by one of the other constructors.
	 */
	public MeetingRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Passes -1 as model, so the name label is not hidden at creation.
	 */
	public MeetingRelativeLayout(Context context, Activity mainActivity) {
		this(context,mainActivity,-1);
	}
	
	public MeetingRelativeLayout(Context context, Activity mainActivity,int model) {
		super(context, null);
		mContext = context;
		main = mainActivity;
		LayoutInflater.from(mContext).inflate(R.layout.meeting_layout, this, true);
		meeting_layout_defaultbg_iv = (ImageView)findViewById(R.id.meeting_layout_defaultbg_iv);
		meeting_layout_log_tv = (TextView)findViewById(R.id.meeting_layout_log_tv);
		meeting_layout_nosurface_iv = (ImageView)findViewById(R.id.meeting_layout_nosurface_iv);
		meeting_layout_name_tv = (TextView)findViewById(R.id.meeting_layout_name_tv);
		meeting_layout_announceborder_iv = (ImageView)findViewById(R.id.meeting_layout_announceborder_iv);

		meeting_layout_defaultbg_iv.setTag(MySurface.VIEW_CONTAINER_TAG_DEFAULT_BACKGROUND);
		meeting_layout_log_tv.setTag(MySurface.VIEW_CONTAINER_TAG_LOG);
		meeting_layout_nosurface_iv.setTag(MySurface.VIEW_CONTAINER_TAG_BAN_ICON);
		meeting_layout_name_tv.setTag(MySurface.VIEW_CONTAINER_TAG_NAME);
		meeting_layout_announceborder_iv.setTag(MySurface.VIEW_CONTAINER_TAG_SPEAK);
		
		// A model of 0 hides the name label at creation; other values leave it as the layout sets
		// it.
		if(model==0){
			meeting_layout_name_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Showing the surface hides both the ban icon and the default background; hiding it shows both
	 * again, so the two always change together.
	 */
	public void showSurface(boolean isShow) {
		if (isShow) {
			meeting_layout_nosurface_iv.setVisibility(View.GONE);
			meeting_layout_defaultbg_iv.setVisibility(View.GONE);
		} else {
			meeting_layout_nosurface_iv.setVisibility(View.VISIBLE);
			meeting_layout_defaultbg_iv.setVisibility(View.VISIBLE);
		}
	}
	
	public void setNameHide(boolean ishide){
		if(ishide){
			meeting_layout_name_tv.setVisibility(View.GONE);
		}else{
			meeting_layout_name_tv.setVisibility(View.VISIBLE);
		}
	}
}
