/*
 * Builds the home screen: two ad players, seven tiles that open other feature pages, and the
 * signed-in user's avatar and name. All of it is wired up in onCreateView, which reads the shared
 * objects in AppGlobalData to decide what each tile opens and how the seventh tile is labelled.
 * All seven tiles share one click gate, isButtonClick, which a tap closes and a delayed handler
 * message reopens, so a tap on a different tile inside that window is dropped too. An ad tap
 * either opens a web link or hands a custom-scheme Uri to MainActivity, and onDestroy stops both
 * players.
 */
package com.syterix.campusstraightcn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.adplayer.AdItem;
import com.syterix.adplayer.AdPlayer;
import com.syterix.adplayer.AdStrategy;
import com.syterix.adplayer.IAdStrategyResponseListener;
import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.campusdirectmy.CommonMy;
import com.syterix.campusstraightcn.CommonCampusStraight;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.campusstraightcn.R;
import com.syterix.classphotoalbum.CommonLibClassPhoto;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libcalendar.CommonLibCalendar;
import com.syterix.libenglishcorner.CommonLibEnglishCorner;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.libmicrocourse.CommonMicroCourse;
import com.syterix.libmyhomework.CommonLibMyHomework;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomePage extends MyFragment {
	private static Logger Log = Logger.getLogger(HomePage.class);
	
	/**
	 * Taken from the container in onCreateView and used later to launch ad links and load string
	 * resources.
	 */
	private Context mContext = null;
	/**
	 * MainActivity's page manager, looked up by class name in onCreateView; back() delegates to
	 * it.
	 */
	private SingleActivityPageManager manager = null;
	/**
	 * Kept as fields so the click listeners, the strategy callbacks and onDestroy can all reach
	 * the players.
	 */
	private AdPlayer adPlayer = null;
	private AdPlayer adPlayer2 = null;
	
	/**
	 * Shared by all seven tiles: true means a tap may act; a tap sets it false and
	 * buttonClickHandler sets it back.
	 */
	private boolean isButtonClick = true;
	/**
	 * Gate window in milliseconds; with 200, a second tap 150 ms after the first is ignored and
	 * one at 250 ms goes through.
	 */
	private long buttonClickDelayMillis = 200;
	// Re-enables button clicks after the delay, so rapid repeated taps are ignored
	private MyRunLastHandler buttonClickHandler = new MyRunLastHandler(new Handler.Callback() {  
		@Override  
		public boolean handleMessage(Message msg) {
			isButtonClick = true;
			return false;  
		}  
    }); 
	
	public HomePage() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		Activity mActivity = getActivity();
		if (mActivity != null) {
			// Portrait is only requested when the activity asks for something else, so an activity
			// already in portrait is left alone.
			if(mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		mContext = container.getContext();
		manager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
		View mRootView = inflater.inflate(R.layout.home, container, false);
		
		adPlayer = (AdPlayer)mRootView.findViewById(R.id.homePageADPlayer_adp);
		adPlayer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String adLink = adPlayer.getCurrentAdLink();
				Log.info("onClick adLink=" + adLink);
				if (TextUtils.isEmpty(adLink) == false) {
					Uri uri = Uri.parse(adLink);
					if (uri != null) {
						String scheme = uri.getScheme() != null ? uri.getScheme().trim().toLowerCase() : null;
						Log.info("onClick scheme=" + scheme);
						if (TextUtils.isEmpty(scheme) == false) {
							// Only the exact scheme http opens in an external viewer through
							// ACTION_VIEW; for the custom scheme the Uri is stored on MainActivity
							// before openPageByUri is called; any other scheme is ignored.
							if (scheme.compareTo("http") == 0) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								intent.setData(uri);
								mContext.startActivity(intent);
							} else if (scheme.compareToIgnoreCase("xyzd") == 0) {
								((MainActivity) getActivity()).openPageUri = uri;
								((MainActivity) getActivity()).openPageByUri();
							}
						}
					}
				}
			}
		});
		adPlayer.setDefaultAd(R.drawable.home_up_log_bg, AdPlayer.TYPE_IMAGE);
		// Asks for ads in slot XYZD_MOB_001 and sends an empty JSON object as the extra
		// parameters.
		AdStrategy as = new AdStrategy(mContext, "XYZD_MOB_001", new JSONObject());
		as.setOnResponseListener(new IAdStrategyResponseListener() {
			@Override
			public void onResponse(AdStrategy as, ArrayList<AdItem> aiList) {
				// Only the first returned item is played; a null or empty list and an error both
				// end in play(null).
				if (aiList != null && aiList.size() > 0) {
					adPlayer.play(aiList.get(0).Id);
				} else {
					adPlayer.play(null);
				}
			}

			@Override
			public void onError(AdStrategy as, int errorCode, String errorMessage) {
				adPlayer.play(null);
			}

		});
		// The listener and the strategy are attached before request(), so a reply has somewhere to
		// go.
		adPlayer.setAdStrategy(as);
		as.request();
		
		//精品微课
		RelativeLayout mHomeButton1RelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.homeOptionButton1_rl);
		mHomeButton1RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tile and the next close the gate only when their global data exists, so a
				// tap with no data leaves later taps free; tiles three to seven close the gate
				// before any check.
				if (isButtonClick) {
					UnionGlobalData mUGD = AppGlobalData.mOtherGlobalData;
					if (mUGD != null) {
						isButtonClick = false;
						buttonClickHandler.sendEmptyMessageDelayed(0, buttonClickDelayMillis);
						CommonMicroCourse.openMicroCourseGridPage(mUGD);
					}
				}
			}
		});

		//个人中心
		RelativeLayout mHomeButton2RelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.homeOptionButton2_rl);
		mHomeButton2RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isButtonClick) {
					UnionGlobalData mUGD = AppGlobalData.mLocalGlobalData;
					if (mUGD != null) {
						isButtonClick = false;
						buttonClickHandler.sendEmptyMessageDelayed(0, buttonClickDelayMillis);
						CommonMy.openMyPage(mUGD, "skin_orange");
					}
				}
			}
		});

		//精品直播课
		RelativeLayout mHomeButton3RelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.homeOptionButton3_rl);
		mHomeButton3RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isButtonClick) {
					isButtonClick = false;
					buttonClickHandler.sendEmptyMessageDelayed(0, buttonClickDelayMillis);
					UnionGlobalData mUGD = AppGlobalData.mOtherGlobalData;
					if (mUGD != null) {
						CommonLibLiveLecture.openLiveCourseListPage(mUGD, false);
					}
				}
			}
		});
		
		//讲坛论坛
		RelativeLayout mHomeButton4RelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.homeOptionButton4_rl);
		mHomeButton4RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isButtonClick) {
					isButtonClick = false;
					buttonClickHandler.sendEmptyMessageDelayed(0, buttonClickDelayMillis);
					// Needs no global data, so it opens whenever the gate is open.
					CommonCampusStraight.openLectrueForumPage();
				}
			}
		});
		
		//英语角
		RelativeLayout mHomeButton5RelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.homeOptionButton5_rl);
		mHomeButton5RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isButtonClick) {
					isButtonClick = false;
					buttonClickHandler.sendEmptyMessageDelayed(0, buttonClickDelayMillis);
					UnionGlobalData mUGD = AppGlobalData.mEnglishCornerGlobalData;
					if (mUGD != null) {
						CommonLibEnglishCorner.openFirstPage(mUGD, -1,0,false,false);
					}
				}
			}
		});
		
		//日历
		RelativeLayout mHomeButton6RelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.homeOptionButton6_rl);
		mHomeButton6RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isButtonClick) {
					isButtonClick = false;
					buttonClickHandler.sendEmptyMessageDelayed(0, buttonClickDelayMillis);
					UnionGlobalData mUGD = AppGlobalData.mLocalGlobalData;
					if (mUGD != null) {
						CommonLibCalendar.openMeetingSchedulePage(mUGD);
					}
				}
			}
		});
		
		//班级 或者 我的作业
		RelativeLayout mHomeButton7RelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.homeOptionButton7_rl);
		ImageView mHomeButton7ImageView = (ImageView) mRootView.findViewById(R.id.homeOptionButton7_iv);
		TextView mHomeButton7TextView = (TextView) mRootView.findViewById(R.id.homeOptionButton7_tv);
		// Icon size comes from the value 80 run through DisplayUtil's height and width
		// conversions, one per axis.
		mHomeButton7ImageView.getLayoutParams().height = (int) DisplayUtil.heightpx2px(80);
		mHomeButton7ImageView.getLayoutParams().width = (int) DisplayUtil.widthpx2px(80);

		// The label is chosen once, at view creation; if mLocalGlobalData is null, the layout's
		// own icon and text stay as they are.
		if(AppGlobalData.mLocalGlobalData != null){
		    AppOrganization organization = AppGlobalData.mLocalGlobalData.getIecsUserOrganization();
		    // company_homework_type 1 shows the icon with the homework label; any other value, or
		    // no organization, hides the icon and uses the class album string.
		    if(organization != null && organization.company_homework_type == 1){
		        //这里需要显示为“我的作业”
		        mHomeButton7ImageView.setVisibility(View.VISIBLE);
		        mHomeButton7TextView.setText("我的作业");
            }else{
                //这里需要显示为“班集相册”
                mHomeButton7ImageView.setVisibility(View.GONE);
                mHomeButton7TextView.setText(mContext.getResources().getString(R.string.ban_ji_xiang_ce));       
            }
		}		
		mHomeButton7RelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isButtonClick) {
				    isButtonClick = false;
				    buttonClickHandler.sendEmptyMessageDelayed(0, buttonClickDelayMillis);
				    
				    UnionGlobalData mUGD = AppGlobalData.mLocalGlobalData;
                    if (mUGD != null) {
                        // The organization is read again at tap time, so the target follows its
                        // current homework type rather than the one used for the label.
                        AppOrganization organization = mUGD.getIecsUserOrganization();
                        if(organization != null && organization.company_homework_type == 1){
                            //这里需要跳转到作业的界面
                            CommonLibMyHomework.openFirstPage(mUGD);
                        }else{
                            UnionLogin mUnionLogin = mUGD.getUnionLogin();
                            AppUser mAppUser = mUGD.getIecsAquaUser();
                            aqua mAqua = mUGD.getIecsAqua();
                            AppUserGroup mUserGroup = mUGD.getClassGroupObject();
                            // The class album needs the user, the aqua object, the login and an
                            // organization with a non-empty company_name, and after that a class
                            // group with a non-empty objectID; without the group a toast is shown
                            // instead.
                            if (mAppUser != null && mAqua != null && mUnionLogin != null
                                    && organization != null && !TextUtils.isEmpty(organization.company_name)) {
                                if (mUserGroup != null && !TextUtils.isEmpty(mUserGroup.objectID)) {
                                    CommonLibClassPhoto.openClassPhotoHomePage(mUnionLogin);
                                } else {
                                    MyToast.show("当前用户没有班级信息", Toast.LENGTH_LONG);
                                }
                            } else if (organization == null || TextUtils.isEmpty(organization.company_name)) {
                                MyToast.show("当前用户没有组织", Toast.LENGTH_LONG);
                            }
                        }
                    }
				}
			}
		});
		
		// Set up like the first player, with its own default image and slot XYZD_MOB_006.
		adPlayer2 = (AdPlayer)mRootView.findViewById(R.id.homePageADPlayer2_adp);
		adPlayer2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String adLink = adPlayer2.getCurrentAdLink();
				Log.info("onClick adLink=" + adLink);
				if (TextUtils.isEmpty(adLink) == false) {
					Uri uri = Uri.parse(adLink);
					if (uri != null) {
						String scheme = uri.getScheme() != null ? uri.getScheme().trim().toLowerCase() : null;
						Log.info("onClick scheme=" + scheme);
						if (TextUtils.isEmpty(scheme) == false) {
							if (scheme.compareTo("http") == 0) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								intent.setData(uri);
								mContext.startActivity(intent);
							} else if (scheme.compareToIgnoreCase("xyzd") == 0) {
								((MainActivity) HomePage.this.getActivity()).openPageUri = uri;
								((MainActivity) HomePage.this.getActivity()).openPageByUri();
							}
						}
					}
				}
			}
		});
		adPlayer2.setDefaultAd(R.drawable.home_page_ad2bg_default, AdPlayer.TYPE_IMAGE);
		AdStrategy as2 = new AdStrategy(mContext, "XYZD_MOB_006", new JSONObject());
		as2.setOnResponseListener(new IAdStrategyResponseListener() {
			@Override
			public void onResponse(AdStrategy as, ArrayList<AdItem> aiList) {
				if (aiList != null && aiList.size() > 0) {
					adPlayer2.play(aiList.get(0).Id);
				} else {
					adPlayer2.play(null);
				}
			}

			@Override
			public void onError(AdStrategy as, int errorCode, String errorMessage) {
				adPlayer2.play(null);
			}

		});
		adPlayer2.setAdStrategy(as2);
		as2.request();
		
		
		ImageView mUserAvatarImageView = (ImageView) mRootView.findViewById(R.id.userAvatar_iv);
		TextView mUserNameTextView = (TextView) mRootView.findViewById(R.id.userName_tv);
		String userAvatarURL = null;
		// Avatar and name are filled only when mLocalGlobalData and its user exist; an empty URL
		// or name keeps the layout default for that view.
		UnionGlobalData mUGD = AppGlobalData.mLocalGlobalData;
		if(mUGD != null){
		    AppUser user = mUGD.getIecsAquaUser();
		    if(user != null){
		        userAvatarURL = user.getAvatarURL();
		        if (TextUtils.isEmpty(userAvatarURL) == false) {
		            // The default avatar drawable is passed along with the URL to
		            // ImageCache.displayImage.
		            ImageCache.displayImage(userAvatarURL, mUserAvatarImageView, R.drawable.settting_page_default_avatar, null, false, 0);
                }
		        if (TextUtils.isEmpty(user.name) == false) {
		            mUserNameTextView.setText(user.name);
                }
		    }
		}
		
		
		return mRootView;
	}
	

	/**
	 * Uses the manager assigned in onCreateView, so it is meant to run only after that method.
	 */
	public void back() {
		Log.info("back");
		
		manager.back();
	}
	
	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Stops the two players set up in onCreateView before the fragment is destroyed.
		adPlayer.stop();
		adPlayer2.stop();
		super.onDestroy();
	}
	

}
