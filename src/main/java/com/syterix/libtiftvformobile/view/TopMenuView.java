/*
 * Inflates the top menu bar and turns its button presses into page changes through the
 * SingleActivityPageManager registered for TifActivity. The widgets and the context are kept in
 * static fields, so the static helpers can be called from other classes without an instance; the
 * two-argument constructor must have run first. Most navigation presses first ask
 * isKejianAndMarking whether the CourseWarePage handwriting view is in edit mode, and if so
 * showDialog asks for confirmation and replays the action by mode number. getCommentsList loads
 * the selected course hour's comments asynchronously; its handler fills mComments, marks the
 * discussion button and builds the popup, and clearCommentsList resets the list and the popup.
 */
package com.syterix.libtiftvformobile.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libtiftvformobile.CommonLibraryTif;
import com.syterix.libtiftvformobile.CourseWarePage;
import com.syterix.libtiftvformobile.DiscussionPage;
import com.syterix.libtiftvformobile.InitLibraryTif;
import com.syterix.libtiftvformobile.MeetingContentPage;
import com.syterix.libtiftvformobile.MeetingDetailsPage;
import com.syterix.libtiftvformobile.MeetingSchedulePage;
import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.TalkiesPage;
import com.syterix.libtiftvformobile.TifActivity;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.data.aqua.AquaData;
import com.syterix.libtiftvformobile.data.aqua.Comments;
import com.syterix.libtiftvformobile.data.aqua.CommentsList;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "InflateParams" })
public class TopMenuView extends RelativeLayout {
	private static Logger Log = Logger.getLogger(CommonLibraryTif.class);

	// Set by init from the most recently inflated view, so the static methods act on that view's
	// widgets and need init to have run before they touch them.
	public static RelativeLayout topMenuRoot_rl = null;
	public static Button topMenuBackButton = null;
	public static Button topMenuSettingsButton = null;
	
	public static LinearLayout topMenuMeetingScheduleLayout = null;
	public static Button topMenuMeetingScheduleButton = null;
	
	public static LinearLayout topMenuTwoMenuLinearLayout = null;
	public static Button topMenuLiveMeetingButton = null;
	public static Button topMenuMeetingContentButton = null;
	public static Button topMenuTaoLunQuButton = null;
	public static Button topMenuKeJianButton = null;

	// Context of the last constructed view; showDialog, initPopupWindow and the comments handler
	// use it to inflate layouts and read resources.
	private static Context mContext = null;

	// Only records the context: it neither inflates top_menu nor calls init, so the static widget
	// fields are not set by this path.
	public TopMenuView(Context context) {
		super(context);
		mContext = context;
	}

	// Inflates top_menu with this layout as root, then lets init bind the static fields.
	public TopMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.top_menu, this);
		mContext = context;
		init(context);
	}

	// Listeners read the static fields, not locals, so each one acts on whatever view those fields
	// currently hold.
	private void init(Context context) {
		topMenuRoot_rl = (RelativeLayout) findViewById(R.id.topMenuRoot_rl);

		topMenuSettingsButton = (Button) findViewById(R.id.topMenuSettingsButton);
		// Starts disabled, and its listener does nothing.
		topMenuSettingsButton.setEnabled(false);
		topMenuSettingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		topMenuBackButton = (Button) findViewById(R.id.topMenuBackButton);
		topMenuBackButton.setEnabled(true);
		topMenuBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled or selected back button ignores presses; setTopMenuButtonStatus
				// decides selection.
				if (topMenuBackButton.isEnabled()
						&& !topMenuBackButton.isSelected()) {
					// With no course hour joined, back moves between pages; once one is joined,
					// back only offers to quit the conference.
					if(GlobalData.currentCourseHour == null)
					{
						// In handwriting edit mode, dialog mode 1 asks first and then calls
						// TifActivity.back().
						if(isKejianAndMarking())
						{
							showDialog(1, null);
						}else
						{
							SingleActivityPageManager manager = ActivityPageManager
									.getSingleActivityPageManagerByName(TifActivity.class.getName());
							if (manager != null) {
								SingleActivityPage currMyPage = manager.getCurrentPageLink();
								if (currMyPage != null && currMyPage.getPageName() != null) {
									String pageName = currMyPage.getPageName();
									// Leaving the schedule page also drops the selected date;
									// leaving any page drops the selected course hour and the
									// comment popup, so the next page starts without them.
									if (pageName.compareTo(MeetingSchedulePage.class.getName()) == 0) {
										InitLibraryTif.selectDate = null;
									}
									InitLibraryTif.selectCourseHour = null;
									clearCommentsList();
									manager.back();
								}
							}
						}
					}
					else
					{
						CommonLibraryTif.showQuitMeetingPromptDialog(getResources().getString(R.string.you_sure_you_want_to_exit_the_conference));
					}
				}
			}
		});
		
		topMenuMeetingScheduleLayout = (LinearLayout) findViewById(R.id.topMenuMeetingScheduleLayout);
		topMenuMeetingScheduleButton = (Button) findViewById(R.id.topMenuMeetingScheduleButton);
		
		topMenuTwoMenuLinearLayout = (LinearLayout) findViewById(R.id.topMenuTwoMenuLinearLayout);
		topMenuLiveMeetingButton = (Button) findViewById(R.id.topMenuLiveMeetingButton);
		// WTMode picks this label here, and in the press handler it picks TalkiesPage over
		// MeetingDetailsPage.
		if (TifDefaultValue.WTMode) {
			topMenuLiveMeetingButton.setText(R.string.live_meeting_1);
		} else {
			topMenuLiveMeetingButton.setText(R.string.live_meeting_2);
		}
		topMenuLiveMeetingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topMenuLiveMeetingButton.isEnabled()
						&& !topMenuLiveMeetingButton.isSelected()) {
					
					// The loading overlay is shown before navigating; this class hides it in the
					// comments handler, or below when the press opens nothing.
					if(isKejianAndMarking())
					{
						// Dialog mode 2 repeats the branch below once the user confirms.
						showDialog(2, null);
					}
					else
					{
						boolean opened = false;
						if (InitLibraryTif.mainInterface != null) {
							InitLibraryTif.mainInterface.showRotatingLoadingLayout();
						}
						SingleActivityPageManager manager = ActivityPageManager
								.getSingleActivityPageManagerByName(TifActivity.class.getName());
						if (manager != null) {
							SingleActivityPage currMyPage = manager.getCurrentPageLink();
							if (currMyPage != null && currMyPage.getPageName() != null) {
								String pageName = currMyPage.getPageName();
								// Acts only from the content, discussion or courseware pages. With
								// no course hour joined, the selected one becomes current and
								// joinClass reports to joinClassHandler; otherwise a page opens
								// only when the teacher ID and user ID are both non-empty and
								// differ, e.g. teacher "t1" and user "u2" open the page, while
								// equal IDs open nothing.
								if (pageName.compareTo(MeetingContentPage.class.getName()) == 0 || pageName.compareTo(DiscussionPage.class.getName()) == 0 || pageName.compareTo(CourseWarePage.class.getName()) == 0) {
									if (GlobalData.currentCourseHour == null) {
										// InitLibraryTif.selectCourseHour must be set here,
										// because joinClass is called on it directly.
										GlobalData.currentCourseHour = InitLibraryTif.selectCourseHour;
										GlobalData.currentCourseHour.joinClass(CommonLibraryTif.joinClassHandler);
										opened = true;
									} else if (InitLibraryTif.selectCourseHour.teacherID != null && InitLibraryTif.selectCourseHour.teacherID.length() > 0
											&&  UserLoginLogout.userId != null && UserLoginLogout.userId.length() > 0) {
										if (InitLibraryTif.selectCourseHour.teacherID.compareTo(UserLoginLogout.userId) != 0) {
											if (TifDefaultValue.WTMode) {
												// The current page name becomes the back target for
												// the opened page.
												openTalkiesPage(pageName);
											}else
											{
												openLiveMeetingPage(pageName);
											}
											opened = true;
										}
									}
								}
							}
						}
						// opened stays false on every path that started nothing, so the overlay
						// shown above is hidden here.
						if (!opened && InitLibraryTif.mainInterface != null) {
							InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
						}
					}
				}
			}
		});
		topMenuMeetingContentButton = (Button) findViewById(R.id.topMenuMeetingContentButton);
		topMenuMeetingContentButton.setEnabled(true);
		topMenuMeetingContentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks only isEnabled, not isSelected, so pressing it on the content page opens
				// that page again.
				if (topMenuMeetingContentButton.isEnabled()) {
					if(isKejianAndMarking())
					{
						showDialog(4, null);
					}else
					{
						openMeetingContentPage(null);
					}
				}
			}
		});
		topMenuTaoLunQuButton = (Button) findViewById(R.id.topMenuTaoLunQuButton);
		topMenuTaoLunQuButton.setEnabled(true);
		topMenuTaoLunQuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once comments are loaded, the button toggles the popup instead of navigating.
				// The negative y offset of one button height lays the popup over the button, where
				// initPopupWindow puts a transparent row of that height. This relies on the
				// comments handler having built popupWindow when it filled mComments.
				if(mComments.size() > 0)
				{
					if(popupWindow != null && popupWindow.isShowing())
					{
						popupWindow.dismiss();
					}else
					{
						popupWindow.showAsDropDown(v, 0, -topMenuTaoLunQuButton.getHeight());
					}
				}else
				{
					if (topMenuTaoLunQuButton.isEnabled()
							&& !topMenuTaoLunQuButton.isSelected()) {
						SingleActivityPageManager manager = ActivityPageManager
								.getSingleActivityPageManagerByName(TifActivity.class.getName());
						if (manager != null) 
						{
							// Opens the whole discussion container "comments/" with the current
							// page as back target and no title; unlike the popup rows, this path
							// does not check marking mode.
							openTaoLunQuPage("comments/", manager.getCurrentPageLink().getPageName(), null);
						}
					}
				}
			}
		});
		topMenuKeJianButton = (Button) findViewById(R.id.topMenuKeJianButton);
		topMenuKeJianButton.setEnabled(true);
		topMenuKeJianButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topMenuKeJianButton.isEnabled()
						&& !topMenuKeJianButton.isSelected()) {
					// No marking check is made before opening CourseWarePage.
					openKeJianPage();
				}
			}
		});
	}

	// Mode 1 shows only the schedule layout, mode 2 shows the four-button layout; any other value
	// changes nothing.
	public static void setTopMenuOneOrTwoMenuDisplay(int _mode)
	{
		if(_mode == 1)
		{
			topMenuTwoMenuLinearLayout.setVisibility(View.GONE);
			topMenuMeetingScheduleLayout.setVisibility(View.VISIBLE);
		}else if(_mode == 2)
		{
			topMenuMeetingScheduleLayout.setVisibility(View.GONE);
			topMenuTwoMenuLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	// Selects one button and deselects the others; the back, live meeting, discussion and
	// courseware listeners ignore a selected button. Only 0, 1, 3, 4, 8 and 9 are handled. Case 1
	// clears the back label, while the in-meeting cases set it to exit_conference.
	public static void setTopMenuButtonStatus(int _mode) {
		switch (_mode) {
		case 0: // settings
			topMenuSettingsButton.setSelected(true);
			// For settings, the buttons that are deselected depend on which menu layout is
			// visible.
			if(topMenuTwoMenuLinearLayout.getVisibility() == View.VISIBLE)
			{
				topMenuLiveMeetingButton.setSelected(false);
				topMenuMeetingContentButton.setSelected(false);
			}else
			{
				topMenuMeetingScheduleButton.setSelected(false);
				topMenuBackButton.setSelected(false);
			}
			break;
		case 1: // MeetingScheduleButton
			topMenuBackButton.setText(null);
			topMenuSettingsButton.setSelected(false);
			topMenuMeetingScheduleButton.setSelected(true);
			topMenuBackButton.setSelected(false);
			break;
		case 3: // LiveMeetingButton
			topMenuBackButton.setText(R.string.exit_conference);
			topMenuSettingsButton.setSelected(false);
			topMenuLiveMeetingButton.setSelected(true);
			topMenuMeetingContentButton.setSelected(false);
			topMenuTaoLunQuButton.setSelected(false);
			topMenuKeJianButton.setSelected(false);
			break;
		case 4: // MeetingContentButton
			topMenuBackButton.setText(R.string.exit_conference);
			topMenuSettingsButton.setSelected(false);
			topMenuLiveMeetingButton.setSelected(false);
			topMenuMeetingContentButton.setSelected(true);
			topMenuTaoLunQuButton.setSelected(false);
			topMenuKeJianButton.setSelected(false);
			break;
		case 8: // TaoLunQuButton
			topMenuBackButton.setText(R.string.exit_conference);
			topMenuSettingsButton.setSelected(false);
			topMenuLiveMeetingButton.setSelected(false);
			topMenuMeetingContentButton.setSelected(false);
			topMenuTaoLunQuButton.setSelected(true);
			topMenuKeJianButton.setSelected(false);
			break;
		case 9: // KeJianButton
			topMenuBackButton.setText(R.string.exit_conference);
			topMenuSettingsButton.setSelected(false);
			topMenuLiveMeetingButton.setSelected(false);
			topMenuMeetingContentButton.setSelected(false);
			topMenuTaoLunQuButton.setSelected(false);
			topMenuKeJianButton.setSelected(true);
			break;
		default:
			break;
		}
	}

	// Clears the comments first, so the schedule page starts without the popup. Unlike the other
	// open methods it sets isBack to true. Any exception is logged, and the page is then not
	// opened.
	public static void openMeetingSchedulePage() {
		Log.info("openMeetingSchedulePage");
		clearCommentsList();
		try {
			SingleActivityPage myPage = new SingleActivityPage(TifActivity.class.getName(), MeetingSchedulePage.class.getName());
			myPage.setFragment(MeetingSchedulePage.class.getName(), "R.id.fragment_body_fl");
			myPage.setIsBack(true);
			myPage.setPageParameter(null);
			myPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	// Passes the back target under param_back_page_name; any exception is logged and no page
	// opens.
	public static void openTalkiesPage(String backPageName) {
		try {
			SingleActivityPage myPage = new SingleActivityPage(TifActivity.class.getName(), TalkiesPage.class.getName());
			myPage.setFragment(TalkiesPage.class.getName(), "R.id.fragment_body_fl");
			myPage.setIsBack(false);
			JSONObject jo = new JSONObject();
			jo.put("param_back_page_name", backPageName);
			myPage.setPageParameter(jo);
			myPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	// Same parameters as openTalkiesPage, but opens MeetingDetailsPage.
	public static void openLiveMeetingPage(String backPageName) {
		try {
			SingleActivityPage myPage = new SingleActivityPage(TifActivity.class.getName(), MeetingDetailsPage.class.getName());
			myPage.setFragment(MeetingDetailsPage.class.getName(), "R.id.fragment_body_fl");
			myPage.setIsBack(false);
			JSONObject jo = new JSONObject();
			jo.put("param_back_page_name", backPageName);
			myPage.setPageParameter(jo);
			myPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	// The course hour ID is passed only when non-empty; null or "" gives a null page parameter.
	public static void openMeetingContentPage(String _courseHourID) {
		try {
			SingleActivityPage myPage = new SingleActivityPage(TifActivity.class.getName(), MeetingContentPage.class.getName());
			myPage.setFragment(MeetingContentPage.class.getName(), "R.id.fragment_body_fl");
			myPage.setIsBack(false);
			if (_courseHourID != null && _courseHourID.length() > 0) {
				JSONObject jo = new JSONObject();
				jo.put(MeetingContentPage.PARAM_COURSEHOURID, _courseHourID);
				myPage.setPageParameter(jo);
			} else {
				myPage.setPageParameter(null);
			}
			myPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	// Parameter errors are caught in the inner try, so the page still opens with whatever was set.
	// The container key is left out when null, and org.json's put drops the key for a null back
	// name or title, so a null title sends no param_page_title.
	public static void openTaoLunQuPage(String commentsContainer, String backPageName, String pageTitle) {
		Log.info("openTaoLunQuPage commentsContainer = " + commentsContainer + "; backPageName=" + backPageName + "; pageTitle=" + pageTitle); 
		try {
			SingleActivityPage myPage = new SingleActivityPage(TifActivity.class.getName(), DiscussionPage.class.getName());
			myPage.setFragment(DiscussionPage.class.getName(), "R.id.fragment_body_fl");
			myPage.setIsBack(false);
			try {
				JSONObject jsonParam = new JSONObject();

				if (commentsContainer != null) {
					jsonParam.put("param_key_comments_container", commentsContainer);
				}
				jsonParam.put("param_back_page_name", backPageName);
				jsonParam.put("param_page_title", pageTitle);
				myPage.setPageParameter(jsonParam);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}

			myPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}

	}

	// Opens CourseWarePage with no parameter; any exception is logged.
	public static void openKeJianPage() {
		try {
			SingleActivityPage myPage = new SingleActivityPage(TifActivity.class.getName(), CourseWarePage.class.getName());
			myPage.setFragment(CourseWarePage.class.getName(), "R.id.fragment_body_fl");
			myPage.setIsBack(false);
			myPage.setPageParameter(null);
			myPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	// True only when the manager exists, its current page is CourseWarePage, that fragment is
	// found in fragment_body_fl and screenPoorHandwriting_view reports isEdit; if any link is
	// missing the answer is false.
	public static boolean isKejianAndMarking()
	{
		boolean ret = false;
		SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
		if (manager != null) {
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if (currMyPage != null && currMyPage.getPageName() != null) {
				String pageName = currMyPage.getPageName();
				if (pageName.compareTo(CourseWarePage.class.getName()) == 0) {
					CourseWarePage curFragment = (CourseWarePage) currMyPage.getFragment(CourseWarePage.class.getName(), "R.id.fragment_body_fl");
					if(curFragment != null)
					{
						ret = curFragment.screenPoorHandwriting_view.isEdit();
					}
				}
			}
		}
		return ret;
	}
	
	// Shows a confirm dialog on the static mContext. Cancel only dismisses. OK runs the action for
	// the mode (1 back, 2 live meeting, 4 content, 5 discussion in commentsContainer) and then
	// dismisses; any other mode, or mode 5 with a null container, only dismisses.
	public static void showDialog(int mode, final String commentsContainer)
	{
		final Dialog dialog = new Dialog(mContext, R.style.mydimfalsedialog);
		// A final copy, because the OK listener below reads the mode later.
		final int thismode = mode;
		View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.topview_change_dailog, null);
		dialog.setContentView(viewDialog);
		dialog.show();
		Button cancle_btn = (Button) viewDialog.findViewById(R.id.topview_dialog_cancle);
		cancle_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button ok_btn = (Button) viewDialog.findViewById(R.id.topview_dialog_ok);
		ok_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(thismode == 1)//back
				{
					TifActivity.back();
				}else if(thismode == 2)// live_meeting
				{
					// The same live-meeting branch as the button press, without the opened flag.
					if (InitLibraryTif.mainInterface != null) {
						InitLibraryTif.mainInterface.showRotatingLoadingLayout();
					}
					SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
					if (manager != null) {
						SingleActivityPage currMyPage = manager.getCurrentPageLink();
						if (currMyPage != null && currMyPage.getPageName() != null) {
							String pageName = currMyPage.getPageName();
							if (pageName.compareTo(MeetingContentPage.class.getName()) == 0 || pageName.compareTo(DiscussionPage.class.getName()) == 0 || pageName.compareTo(CourseWarePage.class.getName()) == 0) {
								if (GlobalData.currentCourseHour == null) {
									GlobalData.currentCourseHour = InitLibraryTif.selectCourseHour;
									GlobalData.currentCourseHour.joinClass(CommonLibraryTif.joinClassHandler);
								} else if (InitLibraryTif.selectCourseHour.teacherID != null && InitLibraryTif.selectCourseHour.teacherID.length() > 0
										&& UserLoginLogout.userId != null && UserLoginLogout.userId.length() > 0) {
									if (InitLibraryTif.selectCourseHour.teacherID.compareTo(UserLoginLogout.userId) != 0) {
										if (TifDefaultValue.WTMode) {
											openTalkiesPage(pageName);
										}else
										{
											openLiveMeetingPage(pageName);
										}
									}
								}
							}
						}
					}
				}else if(thismode == 4)//MeetingContent
				{
					openMeetingContentPage(null);
				}else if(thismode == 5 && commentsContainer != null)//discussion
				{
					SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
					if (manager != null) 
					{
						SingleActivityPage currMyPage = manager.getCurrentPageLink();
						// The current page name becomes the back target and no title is passed,
						// even when the container came from a popup row.
						openTaoLunQuPage(commentsContainer, currMyPage.getPageName(), null);
					}
				}
				dialog.dismiss();
			}
		});
	}
	
	// Receives the CommentsList result. It hides the loading overlay, replaces mComments with the
	// ArrayList<Comments> in msg.obj, and then either adds the arrow and rebuilds the popup or
	// removes the button's drawables when nothing came back.
	private static MyRunLastHandler getCommentsListHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			getCommentsListHandler.cancel();
			// Cleared before copying, so each result replaces the list instead of adding to it; a
			// null message or obj leaves it empty.
			mComments.clear();
			if(msg != null)
			{
				if(msg.obj != null)
				{
					ArrayList<Comments> comments = (ArrayList<Comments>) msg.obj;
					if(comments != null)
					{
						if(comments.size() > 0)
						{
							mComments.addAll(comments);
						}
					}
				}
			}
			if(mComments.size() > 0 && topMenuTaoLunQuButton != null && mContext != null)
			{
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.top_menu_discussion_arrow);
				if(drawable != null)
				{
					// setCompoundDrawables uses the drawable's own bounds, so without setBounds
					// the arrow would draw at zero size.
					drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					topMenuTaoLunQuButton.setCompoundDrawables(null,null, drawable,null);
				}
				initPopupWindow();
			}else
			{
				topMenuTaoLunQuButton.setCompoundDrawables(null,null, null,null);
			}
			return false;
		}
	});
	
	// Shared comment list; a non-empty list makes the discussion button toggle the popup instead
	// of opening the page.
	public static ArrayList<Comments> mComments = new ArrayList<Comments>();
	
	// Fetches only when the list is empty and a course hour with an ID is selected. Otherwise,
	// even when nothing is selected, it only re-attaches the arrow drawable.
	public static void getCommentsList()
	{
		if(mComments.size() == 0 && InitLibraryTif.selectCourseHour != null && InitLibraryTif.selectCourseHour.courseHourID != null)
		{
			InitLibraryTif.mainInterface.showRotatingLoadingLayout();
			// The result arrives at getCommentsListHandler, which hides the loading overlay shown
			// just above.
			final CommentsList mCommentsList = new CommentsList(AquaData.mAqua,InitLibraryTif.selectCourseHour.courseHourID);
			mCommentsList.update(getCommentsListHandler);
		}else
		{
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.top_menu_discussion_arrow);
			if(drawable != null)
			{
				drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				topMenuTaoLunQuButton.setCompoundDrawables(null,null, drawable,null);
			}
		}
	}
	
	// Empties the list and drops the popup, so the discussion button navigates directly again.
	public static void clearCommentsList()
	{
		mComments.clear();
		if(popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		popupWindow = null;
	}
	
	// Rebuilt by initPopupWindow after each non-empty load and set to null by clearCommentsList.
	public static PopupWindow popupWindow = null;
	@SuppressLint("ResourceAsColor")
	public static void initPopupWindow()
	{
		// Builds the popup from discussion_more_view: a transparent row the height of the button,
		// then one row per comment that has a title.
		View winView =LayoutInflater.from(mContext).inflate(R.layout.discussion_more_view,null);
		LinearLayout discussionMoreRoot_ll = (LinearLayout)winView.findViewById(R.id.discussionMoreRoot_ll);
		if(mComments.size() > 0)
		{
			// transparent area over the discussion button, opens the whole discussion
			LinearLayout space_ll = new LinearLayout(mContext);
			// Uses the button's laid-out height at build time.
			LinearLayout.LayoutParams space_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					topMenuTaoLunQuButton.getHeight());
			space_ll.setLayoutParams(space_lp);
			space_ll.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			space_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if(isKejianAndMarking())
					{
						showDialog(5, "comments/");
					}else
					{
						SingleActivityPageManager manager = ActivityPageManager
								.getSingleActivityPageManagerByName(TifActivity.class.getName());
						if (manager != null) 
						{
							openTaoLunQuPage("comments/", manager.getCurrentPageLink().getPageName(), null);
						}
					}
				}
			});
			discussionMoreRoot_ll.addView(space_ll);
			
			// Comments that are null or have a null or empty title get no row; e.g. three comments
			// with one blank title give the spacer plus two rows.
			for(int i = 0;i<mComments.size();i++)
			{
				Comments comment = mComments.get(i);
				if(comment != null && comment.title != null && comment.title.length() > 0)
				{
					LinearLayout ll = new LinearLayout(mContext);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					ll.setLayoutParams(lp);
					ll.setBackgroundResource(R.drawable.top_menu_more_discussion_bg);
					// The comment is stored in the row's tag so the shared listener can find which
					// row was pressed.
					ll.setTag(comment);
					ll.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							popupWindow.dismiss();
							Comments comment = (Comments)v.getTag();
							if(isKejianAndMarking())
							{
								// In marking mode the confirm dialog gets objectName as the
								// container, but mode 5 then passes no title.
								showDialog(5, comment.objectName);
							}else
							{
								if(comment != null && comment.objectName != null)
								{
									SingleActivityPageManager manager = ActivityPageManager
											.getSingleActivityPageManagerByName(TifActivity.class.getName());
									if (manager != null) 
									{
										SingleActivityPage currMyPage = manager.getCurrentPageLink();
										// objectName serves as both container and page title.
										openTaoLunQuPage(comment.objectName, currMyPage.getPageName(), comment.objectName);
									}
								}
							}
						}
					});
					TextView tv = new TextView(mContext);
					tv.setTextColor(mContext.getResources().getColor(R.color.black)); 
					tv.setTextSize(18f);
					tv.setText(comment.title);
					LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvlp.gravity = Gravity.CENTER;
					// Margins are in pixels; setTextSize(float) takes scaled pixels.
					tvlp.setMargins(15, 10, 15, 10);
					tv.setLayoutParams(tvlp);
					ll.addView(tv);
					discussionMoreRoot_ll.addView(ll);
				}
			}
		}
		// The transparent background drawable lets touches outside the window dismiss it, together
		// with setOutsideTouchable; the true in the constructor is overridden by
		// setFocusable(false).
		popupWindow = new PopupWindow(winView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
