/*
 * Handles the back key for the notice pages and opens the notice list after checking the user's
 * permission bits. onBackPressed reads the current page name from the page manager. For the list
 * or detail page it fetches that fragment from its named container, calls back() and returns true.
 * openNoticesListPage reads the user and activity name from InitNotices' static fields, so an
 * InitNotices instance must be built first.
 */
package com.syterix.noticelibrary;
import android.widget.Toast;

import com.syterix.mylibbase.MyToast;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonNotices
{
	private static Logger Log = Logger.getLogger(CommonNotices.class);

	/**
	 * 返回键处理
	 */
	public static boolean onBackPressed(SingleActivityPageManager activityPageManager)
	{
		// Stays false when there is no manager, no current page, or the page is not a notice page,
		// so the caller handles the press itself.
		boolean ret = false;
		if (null != activityPageManager)
		{
			SingleActivityPage _currMyPage = activityPageManager.getCurrentPageLink();
			if (null != _currMyPage && null != _currMyPage.getPageName())
			{
				String pageName = _currMyPage.getPageName();
				if (null != pageName && 0 < pageName.length())
				{
					// 通知列表页
					if (pageName.compareTo(NoticeListPage.class.getName()) == 0)
					{
						// The container names must match those registered in InitNotices: the list
						// page uses mainFrameLayout and the detail page uses mainFrameLayout2.
						NoticeListPage curFragment = (NoticeListPage) _currMyPage.getFragment(NoticeListPage.class.getName(), "R.id.mainFrameLayout");
						curFragment.back();
						ret = true;
					}
					// 通知详情页
					else if (pageName.compareTo(NoticeDetailPage.class.getName()) == 0)
					{
						NoticeDetailPage curFragment = (NoticeDetailPage) _currMyPage.getFragment(NoticeDetailPage.class.getName(), "R.id.mainFrameLayout2");
						curFragment.back();
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 打开通知列表页面
	 */
	public static void openNoticesListPage(String _pageTitle)
	{
		// The user must exist, the right must be positive and the read-list bit must be set. A
		// right of 3 (binary 11) passes, because 3 & 1 is 1. A right of 2 fails, because 2 & 1 is
		// 0.
		if (null != InitNotices.mAppUser && InitNotices.mAppUser.getModuleRight(InitNotices.NOTICE_PERMISSION_NAME) > 0 && (InitNotices.mAppUser.getModuleRight(InitNotices.NOTICE_PERMISSION_NAME) & InitNotices.NOTICE_PERMISSION_READ_LIST) == InitNotices.NOTICE_PERMISSION_READ_LIST)
		{
			JSONObject ret = new JSONObject();
			try
			{
				// The title reaches the list page as the page parameter param_page_title. A JSON
				// error is only logged, and the page still opens without the title.
				ret.put("param_page_title", _pageTitle);
			}
			catch (JSONException e)
			{
				ConfigureLog4J.printStackTrace(e, Log);
			}
			SingleActivityPage myPage = new SingleActivityPage(InitNotices.activityName, NoticeListPage.class.getName());
			myPage.setFragment(NoticeListPage.class.getName(), "R.id.mainFrameLayout");
			myPage.setIsBack(true);
			myPage.setIsHomePage(false);
			myPage.setPageParameter(ret);
			myPage.open();
		}
		else
		{
			MyToast.show("权限限制", Toast.LENGTH_LONG);
		}
	}
}
