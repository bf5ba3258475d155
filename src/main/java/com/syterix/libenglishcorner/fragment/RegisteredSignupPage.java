/*
 * Shows a course sign-up detail page: the course title, an intro loaded into a WebView from the
 * course's mobile detail URL, and a sign-up button. Its inputs, the global data and a LiveCourse,
 * come from the current page's JSON parameters in the live lecture activity's page manager;
 * without both it calls back(). The sign-up button checks whether ordering is allowed. It then
 * either runs the ownership check through checkIsOwnHandler or shows a refusal dialog. The loading
 * overlay shown while waiting is hidden by the handler or by onPause.
 */
package com.syterix.libenglishcorner.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibbase.webview.MyWebChromeClient;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * 报名详情页
 */
public class RegisteredSignupPage extends MyFragment
{
	private static Logger Log = Logger.getLogger(RegisteredSignupPage.class);

	/**
	 * Keys looked up in the page's JSON parameters; the trailing comment on each gives the type
	 * stored under it.
	 */
	public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";// UnionGlobalData
	public static final String PARAM_LIVE_COURSE = "param_live_course";// LiveCourse

	UnionGlobalData unionGlobalData = null;
	/**
	 * Taken from the global data once both inputs are present; used only for the grade shown in
	 * the refusal message, and may be null.
	 */
	ClassUser pasSUser = null;
	LiveCourse liveCourse = null;

	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	private WebView jianShao_wb = null;
	/**
	 * Reply to the ownership check. The loading overlay is hidden for every message. what 0 means
	 * the course is already bought, so it shows a toast and returns; what 1 opens the purchase
	 * page; any other value only hides the overlay.
	 */
	@SuppressLint("HandlerLeak")
	private MyRunLastHandler checkIsOwnHandler = new MyRunLastHandler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			Log.info("checkIsOwnHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0)
			{
				MyToast.show("您已购买", Toast.LENGTH_LONG);
				back();
			}
			else if (msg.what == 1)
			{
				CommonLibLiveLecture.openPurchasePayPage(unionGlobalData, liveCourse, null, null);
			}
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		// Constructed with a 720 by 1231 design size before any sizing call below; the instance is
		// not kept, so only its constructor's effects matter.
		new DisplayUtil(mContext, 720, 1231);
		if (InitLibLiveLecture.mainInterface != null)
		{
			if (InitLibLiveLecture.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				InitLibLiveLecture.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		/** 页面参数 */
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
		if (manager != null)
		{
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if (singleActivityPage != null)
			{
				JSONObject createPageParams = singleActivityPage.getPageParameter();
				if (createPageParams != null)
				{
					try
					{
						// Both has and isNull are checked, so a JSON null leaves the field null
						// and the page then backs out.
						if (createPageParams.has(PARAM_UNION_GLOBAL_DATA) && !createPageParams.isNull(PARAM_UNION_GLOBAL_DATA))
						{
							unionGlobalData = (UnionGlobalData) createPageParams.get(PARAM_UNION_GLOBAL_DATA);
						}
						if (createPageParams.has(PARAM_LIVE_COURSE) && !createPageParams.isNull(PARAM_LIVE_COURSE))
						{
							liveCourse = (LiveCourse) createPageParams.get(PARAM_LIVE_COURSE);
						}
					}
					catch (Exception e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View view = inflater.inflate(R.layout.mec_registered_signup_page, container, false);
		// init must run first because it assigns jianShao_wb, which loadUrl then uses.
		if (unionGlobalData != null && liveCourse != null)
		{
			pasSUser = unionGlobalData.getPasSUser();
			init(view);
			/** 加载简介 */
			jianShao_wb.loadUrl(liveCourse.getDetailMobileHTMLURL());
		}
		else
		{
			back();
		}
		return view;
	}

	private void init(View view)
	{
		RelativeLayout titleRoot_rl = (RelativeLayout) view.findViewById(R.id.mec_rsp_titleRoot_rl);
		ViewUtils.setViewLayoutParams(titleRoot_rl, LayoutParams.MATCH_PARENT, 70);
		/** 返回按钮 */
		ImageView back_iv = (ImageView) view.findViewById(R.id.mec_rsp_back_iv);
		ViewUtils.setViewLayoutParams(back_iv, 89, 70);
		back_iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
		/** 占位 */
		ImageView space_iv = (ImageView) view.findViewById(R.id.mec_rsp_space_iv);
		ViewUtils.setViewLayoutParams(space_iv, 89, 70);
		/** 标题 */
		TextView title_tv = (TextView) view.findViewById(R.id.mec_rsp_title_tv);
		// A design size of 30 is converted to sp through DisplayUtil.
		title_tv.setTextSize(DisplayUtil.px2sp(30));
		/** 设置标题 */
		if (liveCourse != null)
		{
			title_tv.setText(liveCourse.coursename);
		}
		/** 立即报名按钮 */
		TextView registeredBt_tv = (TextView) view.findViewById(R.id.mec_rsp_registeredBt_tv);
		registeredBt_tv.setTextSize(DisplayUtil.px2sp(31));
		ViewUtils.setViewLayoutParams(registeredBt_tv, 661, 86, new float[] { 0, 0, 0, 19 });
		registeredBt_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean isShowDialog = false;
				String message = null;
				// Only a course that allows ordering reaches the ownership check; a null course
				// goes to the refusal path.
				if (liveCourse != null && liveCourse.checkIsAllowOrder())
				{
					// A true result is handled at once. Otherwise the overlay is shown until
					// checkIsOwnHandler or onPause hides it.
					if (liveCourse.checkIsOwn(checkIsOwnHandler))
					{
						MyToast.show("您已购买", Toast.LENGTH_LONG);
						back();
					}
					else
					{
						InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
					}
				}
				else
				{
					// The refusal dialog flag is true only when the course has a non-empty
					// category array. The message names the user's grade when classUserGrade is
					// non-empty and uses a generic wording otherwise.
					isShowDialog = false;
					message = "对不起, 本课程不开放给你所在年级学生报名";
					if (liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0)
					{
						isShowDialog = true;
					}
					if (pasSUser != null && !TextUtils.isEmpty(pasSUser.classUserGrade))
					{
						message = "对不起, 本课程不开放给" + pasSUser.classUserGrade + "学生报名";
					}
					new TipsDialog(mContext, true, "close_icon_location_top", message, null, "确 定", isShowDialog, null, true).show();
				}
			}
		});
		/** 简介 */
		jianShao_wb = (WebView) view.findViewById(R.id.mec_rsp_jianShao_wb);
		ProgressBar jianShao_pb = (ProgressBar) view.findViewById(R.id.mec_rsp_jianShao_pb);
		// No cache, so the intro is fetched again on each load. The view is transparent and not
		// focusable, so it shows the page background and does not take focus.
		jianShao_wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		jianShao_wb.setBackgroundColor(0);
		jianShao_wb.getBackground().setAlpha(0);
		jianShao_wb.setFocusable(false);
		jianShao_wb.setFocusableInTouchMode(false);
		jianShao_wb.clearFocus();
		MyWebChromeClient chrome = new MyWebChromeClient(InitLibLiveLecture.mActivity, jianShao_pb);
		chrome.setCallBackListener(new MyWebChromeClient.CallBackListener()
		{
			@Override
			public void progressBarHide()
			{
				// The transparent background is applied again once the progress bar hides.
				jianShao_wb.setBackgroundColor(0);
				jianShao_wb.getBackground().setAlpha(0);
			}
		});
		jianShao_wb.setWebChromeClient(chrome);
	}

	/**
	 * Returns through the page manager; does nothing if no manager was found.
	 */
	public void back()
	{
		Log.info("back");
		if (manager != null)
		{
			manager.back();
		}
	}

	@Override
	public void onResume()
	{
		Log.info("onResume");
		super.onResume();
	}

	@Override
	public void onPause()
	{
		Log.info("onPause");
		// Hides the overlay in case the ownership reply has not arrived before the page leaves.
		InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onStop()
	{
		Log.info("onStop");
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		Log.info("onDestroy");
		super.onDestroy();
	}
}
