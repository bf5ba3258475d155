/*
 * Portrait page that shows how many interactive uses are left on a ticket and lists the past
 * interactive records below that count. After the view exists, initView first calls getParameter,
 * which forces portrait mode and reads the Ticket passed in by the page manager. It then sizes the
 * views, shows the remaining count and starts an InteractiveRecordList load. The load reports back
 * through getDataHandler, which refills mList, the same list the adapter holds, and refreshes the
 * ListView.
 */
package com.syterix.libinteractivewatch.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.InteractiveRecordListAdapter;
import com.syterix.mydatatif.aquapass.InteractiveRecord;
import com.syterix.mydatatif.aquapass.InteractiveRecordList;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveRecordPage extends MyFragment {
	private Logger Log = Logger.getLogger(InteractiveRecordPage.class);

	// UI组件及变量
	private ImageView mIrBack;
	private TextView mIrTitle;
	private RelativeLayout mIrHeadBg;
	private TextView mIrCount;
	private TextView mIrCountUnit;
	private TextView mIrCountTip;
	private ListView mIrList;
	private RelativeLayout mIrTitleRoot;

	/**
	 * Loader for the ticket's records, kept as a field so getDataHandler can copy its results out.
	 */
	private InteractiveRecordList interactiveRecordList;
	/**
	 * Shared with the adapter; it is refilled in place rather than replaced, so the adapter always
	 * sees the current data.
	 */
	private ArrayList<InteractiveRecord> mList;
	private InteractiveRecordListAdapter adapter;

	private Ticket mTicket;
	/**
	 * Page manager found by getParameter; the back button uses it to leave this page.
	 */
	private SingleActivityPageManager manager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ir_page, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * getParameter has to run first, because the count and the record load below both depend on
	 * the mTicket it sets.
	 */
	private void initView() {
		getParameter();
		mIrBack = (ImageView) getView().findViewById(R.id.ir_back);
		mIrTitle = (TextView) getView().findViewById(R.id.ir_title);
		mIrHeadBg = (RelativeLayout) getView().findViewById(R.id.ir_head_bg);
		mIrCount = (TextView) getView().findViewById(R.id.ir_count);
		mIrCountUnit = (TextView) getView().findViewById(R.id.ir_count_unit);
		mIrCountTip = (TextView) getView().findViewById(R.id.ir_count_tip);
		mIrList = (ListView) getView().findViewById(R.id.ir_list);
		mIrTitleRoot = (RelativeLayout) getView().findViewById(R.id.ir_title_root);

		// The sizes below are of the portrait design (720 x 1231, with the status bar), as on the
		// other portrait pages; without this they took the scale the page or dialog before left.
		new DisplayUtil(getView().getContext(), 720, 1231);
		mIrTitle.setTextSize(DisplayUtil.px2sp(30));
		mIrCount.setTextSize(DisplayUtil.px2sp(90));
		mIrCountUnit.setTextSize(DisplayUtil.px2sp(39));
		mIrCountTip.setTextSize(DisplayUtil.px2sp(26));

		// Heights and widths are in design pixels, scaled by ViewUtils under the 720 x 1231 base
		// set above.
		ViewUtils.setViewLayoutParams(mIrTitleRoot, ViewGroup.LayoutParams.MATCH_PARENT, 85);
		ViewUtils.setViewLayoutParams(mIrBack, 89, ViewGroup.LayoutParams.MATCH_PARENT);
		ViewUtils.setViewLayoutParams(mIrHeadBg, ViewGroup.LayoutParams.MATCH_PARENT, 379);

		mIrBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				manager.back();
			}
		});
		// The remaining count is quota minus used, with a floor of 0: quota 10 and used 12 give
		// -2, so 0 is shown. With no ticket, 0 is shown.
		int countInt = 0;
		if (mTicket != null) {
			countInt = mTicket.offering_quota - mTicket.offering_used_quota;
			if (countInt < 0) {
				countInt = 0;
			}
		}
		mIrCount.setText(countInt + "");
		// The list and adapter are set up before the load starts, since getDataHandler uses both
		// when the result arrives.
		mList = new ArrayList<>();
		adapter = new InteractiveRecordListAdapter(getView().getContext(), mList);
		mIrList.setAdapter(adapter);
		// If the loader cannot be built or started, the error is only logged and the list stays
		// empty.
		try {
			interactiveRecordList = new InteractiveRecordList(mTicket);
			interactiveRecordList.update(getDataHandler);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Puts the window into portrait, non-fullscreen mode with the layout resized for the soft
	 * keyboard, then takes mTicket from the current page's parameters. If the manager, the page,
	 * the parameters or the "mTicket" entry is missing, mTicket stays null.
	 */
	private void getParameter() {
		Activity mActivity = getActivity();
		if (null != mActivity) {
			if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// 拿到发送参数
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
		if (null != manager) {
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if (null != singleActivityPage) {
				JSONObject object = singleActivityPage.getPageParameter();
				if (null != object) {
					try {
						if (object.has("mTicket") && !object.isNull("mTicket")) {
							// The parameter object holds the Ticket itself, not JSON text, so it
							// is cast directly.
							mTicket = (Ticket) object.get("mTicket");
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
	}

	/**
	 * Runs when the record load reports back; every message causes a full reload of the list.
	 */
	Handler getDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clearing first keeps records from being listed twice when the handler runs more than
			// once.
			mList.clear();
			interactiveRecordList.getList(mList);
			adapter.notifyDataSetChanged();
		}
	};
}
