/*
 * Shows one screen-switch button, with the screen's icon loaded from its URL or a default drawable
 * when no Screen is given. A tap is forwarded, with the button's index, to the MeetingDetailsPage
 * fragment of the page currently shown in TifActivity's page manager; taps while another page is
 * current do nothing.
 */
package com.syterix.libtiftvformobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libtiftvformobile.CommonLibraryTif;
import com.syterix.libtiftvformobile.MeetingDetailsPage;
import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.TifActivity;
import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.data.aqua.Screen;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;

public class MultiscreenSwitchButtonView extends RelativeLayout {
	private static Logger Log = Logger.getLogger(CommonLibraryTif.class);

	private ImageView multiscreenSwitchButton_iv = null;
	public Screen mScreen = null;
	public CourseHour mCourseHour = null;
	/**
	 * Starts at -1 and must be set to 0 or more by the owner, since taps with a negative index are
	 * ignored.
	 */
	public int index = -1;

	/**
	 * Inflates nothing, so multiscreenSwitchButton_iv stays null and no click handling is
	 * installed.
	 */
	public MultiscreenSwitchButtonView(Context context) {
		super(context);
	}

	public MultiscreenSwitchButtonView(Context context, Screen screen, CourseHour courseHour) {
		super(context, null);

		mScreen = screen;
		mCourseHour = courseHour;

		LayoutInflater.from(context).inflate(R.layout.multiscreen_switch_button_view, this, true);

		multiscreenSwitchButton_iv = (ImageView)findViewById(R.id.multiscreenSwitchButton_iv);
		if (mScreen != null) {
			ImageCache.displayImage(mScreen.getIconURL(), multiscreenSwitchButton_iv, 0);
		} else {
			multiscreenSwitchButton_iv.setImageResource(R.drawable.host_screen_mobile_icon);
		}

		multiscreenSwitchButton_iv.setClickable(true);
		multiscreenSwitchButton_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.info("multiscreenSwitchButton_iv onClick index = " + index);
				// Clickability is switched off for the dispatch and back on after it, whichever
				// path the checks below take.
				v.setClickable(false);
				if (index >= 0) {
					SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
					if (manager != null) {
						SingleActivityPage currMyPage = manager.getCurrentPageLink();
						if (currMyPage != null && currMyPage.getPageName() != null) {
							String pageName = currMyPage.getPageName();
							// The page is matched by class name and the fragment is looked up
							// under the "R.id.fragment_body_fl" key; a null at any step ends the
							// tap silently.
							if (pageName.compareTo(MeetingDetailsPage.class.getName()) == 0) {
								MeetingDetailsPage curFragment = (MeetingDetailsPage) currMyPage.getFragment(MeetingDetailsPage.class.getName(), "R.id.fragment_body_fl");
								if (curFragment != null) {
									curFragment.multiscreenSwitchButtonViewClick(index);
								}
							} 
						}
					}
				}
				v.setClickable(true);
			}
		});
	}
}
