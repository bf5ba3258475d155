/*
 * Shows the user's points total and a list of point actions, and opens the scoring rules in a
 * full-screen popup web view. onCreateView inflates the layout, initParam reads the shared data
 * from the current page's parameters, and initView, which needs that data, builds the views and
 * starts two requests. The list request fills mList through mHandler, and the points request
 * refreshes the total through getPointsHandler. showHelpPage loads a help URL into MyWebView; once
 * the first load completes, a script sends the page's HTML back, and an empty page closes the
 * popup.
 */
package com.syterix.campusdirectmy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.campusdirectmy.R;
import com.syterix.campusdirectmy.adapter.MyIntegralAdapter;
import com.syterix.campusdirectmy.view.MyWebView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.userscore.ScoreAction;
import com.syterix.mylibaquapaas.userscore.ScoreActionList;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.aquapass.Points;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntegralPage extends MyFragment {

	private static Logger Log = Logger.getLogger(MyPage.class);

	private Context mContext = null;
	private ImageView myIntegralHelp; // 积分规则
	private ImageView myIntegralBack; // 返回
	private RelativeLayout topRoot;
	private TextView myIntegralNumber; // 积分数字
	private PullToRefreshListView myIntegtalListView; // 积分列表
	private Points points; // 当前积分
	private MyIntegralAdapter adapter;
	private ArrayList<ScoreAction> mList;
	private ScoreActionList scoreActionList; // 积分列表数据
	private SingleActivityPageManager manager = null;
	private UnionGlobalData unionGlobalData = null;

	public MyIntegralPage() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.my_integral_page, container,
				false);

		// initParam must run before initView, because initView reads unionGlobalData without a
		// null check.
		initParam();
		initView(rootView);

		return rootView;
	}

	public void initParam() {
		Activity mActivity = getActivity();
		if (null != mActivity) {
			if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 竖屏
				mActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// The hosting activity serves as the context for the adapter, the list header and the
		// inflated help page.
		mContext = mActivity;
		manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitMy.activityName);
		if (null != manager) {
			SingleActivityPage nowPage = manager.getCurrentPageLink();
			if (null != nowPage) {
				try {
					JSONObject info = nowPage.getPageParameter();
					if (info != null) {
						// Unlike MyCouponPage, the data is read under the key "unionGlobalData",
						// and only a value that is present and not JSON null is cast.
						if (info.has("unionGlobalData")
								&& !info.isNull("unionGlobalData")) {
							unionGlobalData = (UnionGlobalData) info
									.get("unionGlobalData");
							if (null == unionGlobalData) {
								manager.back();
							}
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}

	private void initView(View rootView) {
		myIntegralHelp = (ImageView) rootView.findViewById(R.id.my_integral_help);
		myIntegralBack = (ImageView) rootView.findViewById(R.id.my_integral_back);
		myIntegralNumber = (TextView) rootView.findViewById(R.id.my_integral_number);
		myIntegtalListView = (PullToRefreshListView) rootView.findViewById(R.id.myIntegtalListView);
		topRoot = (RelativeLayout) rootView.findViewById(R.id.myIntegtal_top_root);
		ViewUtils.setViewLayoutParams(topRoot, -1, 469);
		ViewUtils.setViewLayoutParams(myIntegralHelp,  370, 100);
		myIntegralNumber.setTextSize(DisplayUtil.px2sp(112));

		// 返回
		myIntegralBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != manager) {
					manager.back();
				}
			}
		});

		// 积分规则
		myIntegralHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHelpPage();
			}
		});

		// 初始化数据
		mList = new ArrayList<ScoreAction>();
		adapter = new MyIntegralAdapter(mList, mContext);
		myIntegtalListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// The white header spacer uses the same 469 design height that topRoot is given above.
		View view = new View(mContext);
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil
						.heightpx2px(469)));
		view.setBackgroundColor(Color.WHITE);
		myIntegtalListView.getRefreshableView().addHeaderView(view);
		myIntegtalListView.getRefreshableView().setDividerHeight(0);

		myIntegtalListView.setAdapter(adapter);
		// The list is requested with the type string "points"; mHandler copies the result into
		// mList when what is 0.
		scoreActionList = new ScoreActionList(unionGlobalData.getPasSUser(),
				"points");
		scoreActionList.update(mHandler);
		// The cached total is shown at once, and points.get then refreshes it; with no points
		// object the label keeps its layout text.
		points = unionGlobalData.getUserPoints();
		if (null != points) {
			myIntegralNumber.setText("" + points.points);
			points.get(getPointsHandler);
		}
	}

	Handler getPointsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A non-zero what leaves the shown total unchanged.
			if (null != msg && msg.what == 0) {
				myIntegralNumber.setText("" + points.points);
			}
		};
	};

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (null != msg && msg.what == 0) {
				// mList is the list the adapter was built with, so it is filled in place and the
				// adapter is notified; a failed update changes nothing.
				scoreActionList.getList(mList);
				adapter.notifyDataSetChanged();
			}
		};
	};

	MyWebView mWebView;
	PopupWindow popupWindow;

	public void showHelpPage() {
		String url = unionGlobalData.getTifHelpHTMLUrl("score.html");
		Log.info(">>>>>>>>>>>>>>>>>url=" + url);
		// With no help URL, no popup is opened and no loader is shown.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		InitMy.mainInterface.showRotatingLoadingLayout();
		// Reset on each opening so openCompleted acts on the first load of this popup.
		isOpenCompleted = false;
		View myintegralView = LayoutInflater.from(mContext).inflate(
				R.layout.my_integral_help_page, null);
		popupWindow = new PopupWindow(myintegralView, -1,
				-1, true);
		// PopupWindow needs a background drawable to react to back presses and outside touches on
		// older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(myIntegralHelp, Gravity.CENTER, 0, 0);
		// Every way of closing runs this: the back button, a failed load and an empty page all
		// clear popupWindow, stop the web view and hide the loader.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Log.info(">>>>>setOnDismissListener");
				popupWindow = null;
				mWebView.stopWebView();
				InitMy.mainInterface.hiddenRotatingLoadingLayout();
			}
		});
		ImageView myIntegralHelpBack = (ImageView) myintegralView
				.findViewById(R.id.my_integral_help_back);
		myIntegralHelpBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		mWebView = (MyWebView) myintegralView
				.findViewById(R.id.my_integral_help_webview);
		// Exposed to page scripts as "local_obj"; openCompleted calls its showSource with the
		// page's HTML, and empty HTML closes the popup.
		mWebView.getWebView().addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void showSource(String html) {
				Log.info("showSource html=" + html);
				if (TextUtils.isEmpty(html)) {
					// JavaScript calls arrive on the WebView's own thread; the popup closes on the UI thread.
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							if (null != popupWindow && popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
					});
				}
			}
		}, "local_obj");
		mWebView.setCallbackListenner(new MyWebView.ICallbackLinstenner() {
			@Override
			public void webPageInfo(int total, int current) {
			}

			@Override
			public void openFailed(Message msg) {
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}

			@Override
			public void openCompleted(Message msg) {
				// The flag makes the first completion hide the loader and inject the script
				// exactly once; later completions for the same popup are ignored.
				if (!isOpenCompleted) {
					isOpenCompleted = true;
					InitMy.mainInterface.hiddenRotatingLoadingLayout();
					mWebView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
				}
			}
		});
		mWebView.loadUrl(url);
	}

	/**
	 * Shared between showHelpPage and its web view callback; false until the first load of the
	 * current popup completes.
	 */
	boolean isOpenCompleted = false;
}
