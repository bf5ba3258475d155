/*
 * Shows a temporary authorization code as a QR image and as eight single-character boxes, with a
 * bar that shrinks once a second until the code runs out. onCreateView requests the code through
 * UserTempID, and getTempIDHandler fills the views and starts timeHandler. timeHandler shrinks the
 * bar and, at zero, requests a new code through the same handler, so the page keeps refreshing
 * itself. The fields validTime, reduceWith and progressLength are shared between the two handlers.
 */
package com.syterix.campusstraightcn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.campusstraightcn.data.AquaData;
import com.syterix.mylibaquapaas.UserTempID;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibqrcode.QRCode;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置二维码Fragment
 *
 */
@SuppressLint("HandlerLeak")
public class SettingCodePage extends MyFragment {

	private static Logger Log = Logger.getLogger(SettingCodePage.class);
	private Context mContext = null;
	private MainActivity mainActivity = null;

	private ImageButton back_imb = null;				// 返回
	private ImageButton done_imb = null;				// 完成
	private TextView title_tv = null;					// 标题
	private ImageView code_img = null;					// 授权二维码
	/**
	 * Filled in layout order, so box i shows character i of the code.
	 */
	private ArrayList<TextView> codeList = new ArrayList<>();					// 授权码
	private TextView remain_progress_tv = null;	// 剩余时间指示器
	private TextView text_tv_tip = null;				// 授权码有效时间提示语

	private int validTime = 0;								// 剩余时间
	/**
	 * Computed as progressLength / validTime with integer division, so a bar that does not divide
	 * evenly still has pixels left on the last tick.
	 */
	private int reduceWith = 0;							// 每秒减少的进度条宽度
	/**
	 * Measured once on the first reply and reused for every later code.
	 */
	private int progressLength = 0;								// 时间进度条的总长度
	private boolean destroyed = false;						// 页面是否已销毁

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity main = getActivity();
		mainActivity = (MainActivity) getActivity();
		if (main != null && main.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mContext = main;
		View mView = inflater.inflate(R.layout.setting_code_page, container, false);
		initView(mView);
		return mView;
	}

	private void initView(View mView) {
		// 返回
		back_imb = (ImageButton) mView.findViewById(R.id.pageTitleViewLeft_ib);
		back_imb.setOnClickListener(onClickListener);

		// 完成
		done_imb = (ImageButton) mView.findViewById(R.id.pageTitleViewRight_ib);
		done_imb.setVisibility(View.INVISIBLE);

		// 授权二维码
		code_img = (ImageView) mView.findViewById(R.id.code_img);

		// 标题
		title_tv = (TextView) mView.findViewById(R.id.pageTitleViewTitle_tv);
		title_tv.setText("授权码");

		// 授权码
		TextView text1 = (TextView) mView.findViewById(R.id.code_number_one);
		codeList.add(text1);

		TextView text2 = (TextView) mView.findViewById(R.id.code_number_two);
		codeList.add(text2);

		TextView text3 = (TextView) mView.findViewById(R.id.code_number_three);
		codeList.add(text3);
		TextView text4 = (TextView) mView.findViewById(R.id.code_number_four);
		codeList.add(text4);
		TextView text5 = (TextView) mView.findViewById(R.id.code_number_five);
		codeList.add(text5);
		TextView text6 = (TextView) mView.findViewById(R.id.code_number_six);
		codeList.add(text6);
		TextView text7 = (TextView) mView.findViewById(R.id.code_number_seven);
		codeList.add(text7);
		TextView text8 = (TextView) mView.findViewById(R.id.code_number_eight);
		codeList.add(text8);

		// 剩余时间指示器
		remain_progress_tv = (TextView) mView.findViewById(R.id.remain_progress_tv);

		// 授权码有效时间提示语
		text_tv_tip = (TextView) mView.findViewById(R.id.text_tv_tip);

		// 获取授权码信息
		mainActivity.showRotatingLoadingLayout();
		// The reply arrives in getTempIDHandler, which also hides the spinner shown just above.
		new UserTempID(AquaData.passUser).get(getTempIDHandler);
	}

	// 返回
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.pageTitleViewLeft_ib) {
				SingleActivityPageManager manager = ActivityPageManager
						.getSingleActivityPageManagerByName(MainActivity.class.getName());
				if (manager != null) manager.back();
			}
		}
	};

	// 获取授权码处理
	private Handler getTempIDHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The spinner is hidden first, for every reply, including failures.
			mainActivity.hiddenRotatingLoadingLayout();

			// A null message or payload counts as a fetch failure. A non-zero code with a payload
			// shows the user-not-found message.
			if(msg != null && msg.obj != null) {
				if (msg.what == 0) {
					UserTempID userTempID = (UserTempID) msg.obj;
					// The fields are copied into a JSON object so that has/isNull can skip an id
					// or lifetime that is absent or null.
					HashMap<String, Object> fields = new HashMap<>();
					fields.put(UserTempID.ATTR_ID, userTempID.id);
					fields.put(UserTempID.ATTR_LIFE_TIME_IN_SECOND, userTempID.life_time_in_second);
					JSONObject tempJSONObject = new JSONObject(fields);
					String tempID;

					if (tempJSONObject != null) {

						// 拼装授权码
						if (tempJSONObject.has("id") && !tempJSONObject.isNull("id")) {
							try {
								tempID = tempJSONObject.getString("id");
								// 创建二维码
								Bitmap bitmap = QRCode.createQRImage(tempID, (int)DisplayUtil.widthpx2px(379), (int)DisplayUtil.heightpx2px(381));
								if (bitmap != null) code_img.setImageBitmap(bitmap);

								// 拼装
								for (int i = 0; i < tempID.length(); i++) {
									if (i < codeList.size()) {
										codeList.get(i).setText(tempID.substring(i, i+1));
									}
								}

							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}

						// 获取剩余时间
						if (tempJSONObject.has("life_time_in_second") && !tempJSONObject.isNull("life_time_in_second")) {
							try {
								validTime = tempJSONObject.getInt("life_time_in_second");
								text_tv_tip.setText("该授权码" + validTime + "秒内有效");

								// The bar is reset to full width for each new code before it is
								// measured.
								RelativeLayout.LayoutParams timeTip_params = (RelativeLayout.LayoutParams) remain_progress_tv.getLayoutParams();
								timeTip_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
								remain_progress_tv.setLayoutParams(timeTip_params);

								if (progressLength == 0) {
									progressLength = remain_progress_tv.getWidth();
								}

								// 每一秒减去
								reduceWith = progressLength / validTime;
								// destroyed is checked only here, when a countdown starts after a
								// fetch.
								if (!destroyed) timeHandler.sendEmptyMessageDelayed(0, 1000);

							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
					}
				} else {
					MyToast.show("用户不存在", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.show("获取授权码失败", Toast.LENGTH_SHORT);
			}
			return false;
		}
	});

	// 时间处理
	private MyRunLastHandler timeHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The handler's cancel is called before the next tick is scheduled.
			timeHandler.cancel();

			RelativeLayout.LayoutParams timeTip_params = (RelativeLayout.LayoutParams) remain_progress_tv.getLayoutParams();
			// Each tick shrinks the bar from its current drawn width and then decrements. From 60,
			// that gives 60 shrinking ticks before the zero branch runs.
			if (validTime > 0) {
				timeTip_params.width = remain_progress_tv.getWidth() - reduceWith;
				remain_progress_tv.setLayoutParams(timeTip_params);
				timeHandler.sendEmptyMessageDelayed(0, 1000);
				validTime--;
			} else {
				timeTip_params.width = 0;
				remain_progress_tv.setLayoutParams(timeTip_params);

				// 重新获取验证码
				mainActivity.showRotatingLoadingLayout();
				// Requesting a new code from here restarts the cycle through getTempIDHandler.
				new UserTempID(AquaData.passUser).get(getTempIDHandler);
			}
			return false;
		}
	});

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Sets the flag and cancels the timer so no new countdown starts after teardown, and
		// releases the code views.
		destroyed = true;
		timeHandler.cancel();
		codeList.clear();
		super.onDestroy();
	}
}
