/*
 * Holds the notice module's configuration in static fields that the other notice classes read: the
 * user, the groups, the activity name and the layout ids. The constructor fills every field and
 * then registers two fragment factories with ActivityPageManager, one for the list page and one
 * for the detail page. Each factory is tied to its own layout id and container name. Constructing
 * again overwrites all the fields and calls registerMyFragment again.
 */
package com.syterix.noticelibrary;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;

import java.util.ArrayList;

public class InitNotices
{
	public static final String NOTICE_PERMISSION_NAME = "com.syterix.noticelibrary.permission";
	/**
	 * Bit flags tested with & against the user's module right; openNoticesListPage checks
	 * READ_LIST.
	 */
	public static final int NOTICE_PERMISSION_READ_LIST = 1;
	public static final int NOTICE_PERMISSION_READ_NOTICE_DETAIL = 2;

	public static MyActivity mainInterface = null;
	/**
	 * Stays -1 until the constructor runs. The factories read it on every call, so a later change
	 * affects later lookups.
	 */
	public static int drawLayoutId = -1;
	public static int drawLayoutId2 = -1;
	public static aqua mAqua = null;
	public static AppUser mAppUser = null;
	public static ArrayList<String> mUserGroupObjectIds = null;
	public static String mUserOrgnizationObjectID = null;

	/**
	 * A comma-separated list of tags, replaced wholesale by setNoticeTags.
	 */
	public static String noticeTags = "政策动向,调查问卷,方法指导";

	public static String activityName = null;

	public InitNotices(aqua _aqua, AppUser _appUser, ArrayList<String> userGroupObjectIds, String userOrgnizationObjectID, MyActivity _mainInterface, int _drawLayoutId, int _drawLayoutId2, String _activityName)
	{
		mAqua = _aqua;
		mainInterface = _mainInterface;
		drawLayoutId = _drawLayoutId;
		drawLayoutId2 = _drawLayoutId2;
		mAppUser = _appUser;
		mUserGroupObjectIds = userGroupObjectIds;
		mUserOrgnizationObjectID = userOrgnizationObjectID;
		activityName = _activityName;
		// Runs after the fields are assigned. The factories read drawLayoutId, drawLayoutId2 and
		// activityName only when they are called, not when they are registered.
		registerFragment();
	}

	public static void setNoticeTags(String _noticeTags)
	{
		noticeTags = _noticeTags;
	}

	private void registerFragment()
	{
		// List page factory: each call builds a new NoticeListPage in container mainFrameLayout
		// under the shared activity name.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public int getDrawLayoutId()
			{
				return InitNotices.drawLayoutId;
			}

			@Override
			public MyFragment getFragment()
			{
				return new NoticeListPage();
			}

			@Override
			public String getFragmentClassName()
			{
				return NoticeListPage.class.getName();
			}

			@Override
			public String getActivityClassName()
			{
				return InitNotices.activityName;
			}

			@Override
			public String getDrawLayoutName()
			{
				return "R.id.mainFrameLayout";
			}
		});
		// Detail page factory: each call builds a new NoticeDetailPage, using drawLayoutId2 and
		// container mainFrameLayout2.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public int getDrawLayoutId()
			{
				return InitNotices.drawLayoutId2;
			}

			@Override
			public MyFragment getFragment()
			{
				return new NoticeDetailPage();
			}

			@Override
			public String getFragmentClassName()
			{
				return NoticeDetailPage.class.getName();
			}

			@Override
			public String getActivityClassName()
			{
				return InitNotices.activityName;
			}

			@Override
			public String getDrawLayoutName()
			{
				return "R.id.mainFrameLayout2";
			}
		});
	}

}
