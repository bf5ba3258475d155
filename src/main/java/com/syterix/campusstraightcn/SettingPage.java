/*
 * Settings screen shown as a fragment inside MainActivity, shaped by a "flag" page parameter that
 * onCreateView reads from the current page link before initView builds the view. With "homepage"
 * it fills the profile rows from AquaData.appUser and hides the server address and domain rows;
 * with "loginpage" it hides every user-specific row and the back button. Taps on rows and buttons
 * go to one shared click listener that switches on view id, opening edit pages with JSON
 * parameters, toggling the log upload panel, checking the old password or quitting. The avatar
 * change runs through an operations panel, MyUseCamera capture or album pick, a crop step, an
 * upload, and uploadAvatarHandle, which refreshes the image.
 */
package com.syterix.campusstraightcn;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.campusstraightcn.data.AquaData;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPage extends MyFragment
{
	/**
	 * Used to print JSONException stack traces through ConfigureLog4J and to log the chosen log
	 * count before an upload.
	 */
	private static Logger Log =  Logger.getLogger(SettingPage.class);
	/**
	 * Set to the hosting activity in onCreateView; used for resources, animations, package info
	 * and the log upload.
	 */
	private Context mContext = null;
	
	private ImageButton back_imb = null;
	private ImageButton done_imb = null;

	private TextView title_tv = null;
	private TextView exit_tv = null;
	private TextView upload_tv = null;

	private RelativeLayout avatar_rl = null;
	private RelativeLayout username_rl = null;
	private RelativeLayout psd_rl = null;
	private RelativeLayout server_ip_rl = null;
	private RelativeLayout domian_rl = null;
	private RelativeLayout exit_rl = null;
	private RelativeLayout log_rl = null;
	
	private RelativeLayout rl_setting_sex = null;
	private RelativeLayout rl_setting_email = null;
	private RelativeLayout rl_setting_phone = null;
	private RelativeLayout rl_setting_code = null;

	private RadioGroup log_rg = null;
	private RadioButton lognew_rb = null;
	private RadioButton logall_rb = null;

	private ImageView avatar_imv = null;
	private TextView username_tv = null;
	private TextView logcancle_tv = null;
	private TextView logok_tv = null;
	private EditText password_et = null;

	/**
	 * Replaced by a new Dialog on each showInputDialog call; closed by the dialog's cancel or OK
	 * button.
	 */
	private Dialog dialog = null;
	
	private MainActivity main = null;
	/**
	 * Stays null when the page parameter has no usable "flag"; then neither branch in initView
	 * runs, every row stays visible, and exit quits without logging out.
	 */
	private String flag = null;
	/**
	 * Log count passed to CommonCampusStraight.upLoadLogToAqua: 2 when the "new" radio button is
	 * checked, 0 for "all". It starts at 2 to match the default selection made in initView.
	 */
	private int logcount = 2;
	
	private View view_psd_line = null;
	private View ip_line = null;
	private View domain_line = null;
	private View sex_line =null;
	private View email_line =null;
	private View phone_line =null;
	private View view_line = null;

	private TextView sex_tv = null;
	private TextView email_tv = null;
	private TextView phone_tv = null;

	
    /**
     * Overlay holding the take-photo, pick-photo and cancel buttons; a tap on the overlay itself,
     * outside those buttons, hides it.
     */
    private RelativeLayout uploadAvatarOperationsRoot_rl = null;
    private TextView takePictures_bt = null;
    private TextView selectPictures_bt = null;
    private TextView cancelUploadAvatar_bt = null;
    private Animation showUploadAvatarOperationViewAnim = null;
    private Animation hideUploadAvatarOperationViewAnim = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{	
		// Portrait is requested only when the activity is not already portrait, so no orientation
		// change is triggered needlessly.
		main = (MainActivity)getActivity();
		if (main != null && main.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = main;
		// The flag is taken from whatever page the manager currently links to, which is this page
		// while it is opening; a missing key or a JSON null leaves flag null.
		SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName( MainActivity.class.getName() );
		if( null != manager )
		{
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if( null != currMyPage )
			{
				JSONObject currJsonParam =currMyPage.getPageParameter();
				if( null != currJsonParam && currJsonParam.has( "flag" ) && !currJsonParam.isNull( "flag" ) )
				{
					try 
					{
						this.flag = currJsonParam.getString( "flag" );
					}
					catch (JSONException e) 
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View mView = inflater.inflate(R.layout.setting_page, container, false);
		// initView must run first: setOnClickListener uses the fields it fills, and initView's
		// branches need flag already read above.
		initView(mView);
		setOnClickListener();
		return mView;
	}

	private void initView(View mView)
	{
		TextView tv_home_versioncode = (TextView)mView.findViewById(R.id.tv_home_versioncode);
		setVersionName(tv_home_versioncode);
		back_imb = (ImageButton)mView.findViewById(R.id.pageTitleViewLeft_ib);
		done_imb = (ImageButton)mView.findViewById(R.id.pageTitleViewRight_ib);
		title_tv = (TextView)mView.findViewById(R.id.pageTitleViewTitle_tv);
		// The right title button is never shown here, so its handler in onClickListener runs only
		// if something else makes it visible.
		done_imb.setVisibility(View.INVISIBLE);
		title_tv.setText(mContext.getResources().getString(R.string.she_zhi));
		view_line = mView.findViewById(R.id.view_line);
		view_psd_line = mView.findViewById(R.id.view_psd_line);

		avatar_rl = (RelativeLayout)mView.findViewById(R.id.rl_sp_avatar);
		username_rl = (RelativeLayout)mView.findViewById(R.id.rl_sp_username);
		psd_rl = (RelativeLayout)mView.findViewById(
				R.id.rl_setting_password);
		server_ip_rl = (RelativeLayout)mView.findViewById(
				R.id.rl_setting_ip);
		domian_rl = (RelativeLayout)mView.findViewById(
				R.id.rl_setting_domain);
		exit_rl = (RelativeLayout)mView.findViewById(
				R.id.rl_setting_exit);
		log_rl = (RelativeLayout)mView.findViewById(R.id.log_set);
		rl_setting_sex = (RelativeLayout)mView.findViewById(
				R.id.rl_setting_sex);
		rl_setting_email = (RelativeLayout)mView.findViewById(
				R.id.rl_setting_email);
		rl_setting_phone = (RelativeLayout)mView.findViewById(
				R.id.rl_setting_phone);
		rl_setting_code = (RelativeLayout)mView.findViewById(
				R.id.rl_setting_code);
		
		ip_line = mView.findViewById(R.id.ip_line);
		domain_line  = mView.findViewById(R.id.domain_line);
		sex_line = mView.findViewById(R.id.sex_line);
		email_line = mView.findViewById(R.id.email_line);
		phone_line = mView.findViewById(R.id.phone_line);
		sex_tv = (TextView)mView.findViewById(R.id.sex_tv);
		email_tv = (TextView)mView.findViewById(R.id.email_tv);
		phone_tv = (TextView)mView.findViewById(R.id.phone_tv);
		
		log_rg = (RadioGroup)mView.findViewById(R.id.rg_setting);
		lognew_rb = (RadioButton)mView.findViewById(R.id.rb_set_lognew);
		logall_rb = (RadioButton)mView.findViewById(R.id.rb_set_logall);
		// Default selection "new", matching the initial logcount of 2.
		lognew_rb.setChecked(true);
		logall_rb.setChecked(false);

		logcancle_tv = (TextView)mView.findViewById(R.id.tv_set_logcancle);
		logok_tv = (TextView)mView.findViewById(R.id.tv_set_logok);

		exit_tv = (TextView)mView.findViewById(R.id.tv_setting_exit);
		upload_tv = (TextView)mView.findViewById(R.id.tv_upload_log);

		avatar_imv = (ImageView)mView.findViewById(R.id.imv_sp_avtar);
		username_tv = (TextView)mView.findViewById(R.id.tv_sp_username);

		// The log panel starts hidden and is shown only by a tap on upload_tv.
		log_rl.setVisibility(View.GONE);
		
		if(flag!=null&&flag.equals("homepage"))
		{
			server_ip_rl.setVisibility(View.GONE);
			domian_rl.setVisibility(View.GONE);
			ip_line.setVisibility(View.GONE);
			domain_line.setVisibility(View.GONE);
			done_imb.setVisibility(View.INVISIBLE);
			// With no app user, the sex, email, phone and avatar views keep their layout defaults.
			if(AquaData.appUser!=null)
			{
				sex_tv.setText(AquaData.appUser.gender);
				email_tv.setText(AquaData.appUser.mail);
				phone_tv.setText(AquaData.appUser.phone);

				// Loads the avatar from the user's URL, with the default avatar drawable as
				// placeholder.
				ImageCache.displayImage(AquaData.appUser.getAvatarURL(),avatar_imv, R.drawable.settting_page_default_avatar, null, false, 0);
			}
			// The user name is written only when it is non-empty, so an empty name leaves the
			// layout text in place.
			if(AquaData.appUser!=null&&AquaData.appUser.name!=null&&AquaData.appUser.name.length()>0)
			{
				username_tv.setText(AquaData.appUser.name);
			}
			exit_tv.setText(mContext.getResources().getString(R.string.tu_ch_deng_lu));
		}
		else if(flag!=null&&flag.equals("loginpage"))
		{
			// From the login page nobody is signed in, so the back button, avatar, name, password,
			// log upload and profile rows with their divider lines are hidden.
			back_imb.setVisibility(View.INVISIBLE);
			avatar_rl.setVisibility(View.GONE);
			username_rl.setVisibility(View.GONE);
			psd_rl.setVisibility(View.GONE);
			upload_tv.setVisibility(View.GONE);
			rl_setting_sex.setVisibility(View.GONE);
			rl_setting_email.setVisibility(View.GONE);
			rl_setting_phone.setVisibility(View.GONE);
			rl_setting_code.setVisibility(View.GONE);
			sex_line.setVisibility(View.GONE);
			email_line.setVisibility(View.GONE);
			phone_line.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
			view_psd_line.setVisibility(View.GONE);
			exit_tv.setText(mContext.getResources().getString(R.string.tui_chu));
		}
		
		
        this.uploadAvatarOperationsRoot_rl = (RelativeLayout) mView.findViewById(R.id.uploadAvatarOperationsRoot_rl);
        this.uploadAvatarOperationsRoot_rl.setClickable(true);
        this.uploadAvatarOperationsRoot_rl.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v)
            {
            	hideUploadAvatarOperationView();
            }
        });
        // Both animations are loaded once here; the show and hide code checks them for null before
        // starting them.
        this.showUploadAvatarOperationViewAnim = AnimationUtils.loadAnimation(this.mContext,R.anim.show_setting_upload_avatar_operations_view_anim);
        this.hideUploadAvatarOperationViewAnim = AnimationUtils.loadAnimation(this.mContext,R.anim.hide_setting_upload_avatar_operations_view_anim);
        
        this.takePictures_bt = (TextView) mView.findViewById(R.id.takePictures_bt);
        this.takePictures_bt.setClickable(true);
        this.takePictures_bt.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v)
            {
            	hideUploadAvatarOperationView();
            	// The overlay is hidden before the camera starts; the photo path comes back later
            	// through the listener registered below.
            	MyUseCamera.useCamera( MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, getActivity() );
            }
        });
        
        this.selectPictures_bt = (TextView) mView.findViewById(R.id.selectPictures_bt);
        this.selectPictures_bt.setClickable(true);
        this.selectPictures_bt.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v)
            {
            	hideUploadAvatarOperationView();
    			MyUseCamera.useCamera( MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity() );
            }
        });
        
        this.cancelUploadAvatar_bt = (TextView) mView.findViewById(R.id.cancelUploadAvatar_bt);
        this.cancelUploadAvatar_bt.setClickable(true);
        this.cancelUploadAvatar_bt.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v)
            {
            	hideUploadAvatarOperationView();
            }
        });
        
        // mode 1: photo taken, crop it next; mode 3: crop done, upload it
        MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {
			
			@Override
			public void myUseCameraResultPath(String _myUseCameraResultPath, int _mode)
			{
				// A null or empty result path is ignored, so a cancelled capture or crop changes
				// nothing.
				if(null!=_myUseCameraResultPath&&_myUseCameraResultPath.length()>0)
				{
					File mFile = new File(_myUseCameraResultPath);
					if(null!=mFile&&null!=mFile.getName())
					{
						if(_mode==MyUseCamera.TYPE_PHOTO)
						{
							// The file goes through turnBitmapNewFile first, and then a crop is
							// requested on its file Uri; the cropped result comes back to this
							// same listener.
							MyUseCamera.turnBitmapNewFile(mFile);
							MyUseCamera.useCameraCapture(Uri.fromFile(mFile));
						}
						else if(_mode==MyUseCamera.MODE_CROP)
						{
							// Upload needs a user object; the loading layout shown here is hidden
							// again by uploadAvatarHandle when the result message arrives.
							if(null!=AquaData.appUser)
							{
								InitCampusStraight.mainInterface.showRotatingLoadingLayout();
								AquaData.appUser.uploadAvatar(mFile, null, uploadAvatarHandle);
							}
						}
					}
					
				}
			}
		});
	}

	/**********************************************************************************************************************************
	 * 函数介绍：显示当前apkversion
	 ***********************************************************************************************************************************/
	private void setVersionName(TextView _textview)
	{
    	// Reads versionName of this app's own package and shows it with a "v" prefix, e.g. "2.3"
    	// becomes "v2.3"; a null or empty name leaves the text unchanged.
    	try
    	{
    		if(null!=mContext&&null!=mContext.getPackageManager())
    		{
				String versionName=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				if(null!=versionName&&versionName.length()>0)
				{
					_textview.setText("v"+versionName);
				}

    		}
		}
    	catch (PackageManager.NameNotFoundException e)
    	{
			e.printStackTrace();
		}
	}
	
	/**********************************************************************************************
     * 函数介绍：如果UploadAvatarOperationView正在显示，那么隐藏它
     **********************************************************************************************/
	private void hideUploadAvatarOperationView()
    {
		// The visibility check stops the hide animation replaying on an already hidden overlay,
		// since the overlay and all three of its buttons call this.
		if(this.uploadAvatarOperationsRoot_rl.getVisibility() == View.VISIBLE&&null!=this.hideUploadAvatarOperationViewAnim)
    	{
			this.uploadAvatarOperationsRoot_rl.startAnimation(this.hideUploadAvatarOperationViewAnim);
    		this.uploadAvatarOperationsRoot_rl.setVisibility(View.GONE);
    	}
    }
	
	private void setOnClickListener()
	{
		// One listener serves every control; the password dialog's two buttons are registered with
		// it in showInputDialog.
		avatar_rl.setOnClickListener(onClickListener);
		psd_rl.setOnClickListener(onClickListener);
		server_ip_rl.setOnClickListener(onClickListener);
		domian_rl.setOnClickListener(onClickListener);
		exit_rl.setOnClickListener(onClickListener);
		back_imb.setOnClickListener(onClickListener);
		upload_tv.setOnClickListener(onClickListener);
		logcancle_tv.setOnClickListener(onClickListener);
		logok_tv.setOnClickListener(onClickListener);
		rl_setting_sex.setOnClickListener(onClickListener);
		rl_setting_email.setOnClickListener(onClickListener);
		rl_setting_phone.setOnClickListener(onClickListener);
		rl_setting_code.setOnClickListener(onClickListener);
		

		// Radio changes keep logcount in step with the selection.
		log_rg.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	
	private void showInputDialog()
	{  
		// A fresh dialog is built on each call, so its views and password field are new each time.
		dialog = new Dialog(main, R.style.mydimfalsedialog);
		View viewDialog = LayoutInflater.from(main)
				.inflate(R.layout.setting_password_input_dialog, null);
		dialog.setContentView(viewDialog);
		dialog.show();
		TextView Cancle = (TextView)viewDialog.findViewById(R.id.tv_spi_cancle);
		TextView OK = (TextView)viewDialog.findViewById(R.id.tv_spi_ok);
		Cancle.setOnClickListener(onClickListener);
		OK.setOnClickListener(onClickListener);
		
		// Kept in a field so the OK branch of onClickListener can read the text of the dialog now
		// showing.
		password_et = (EditText)viewDialog.findViewById(R.id.et_spi_psd);
	}

	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Any other checked id leaves logcount as it was.
			if (checkedId==R.id.rb_set_lognew)
			{
				logcount=2;
			}
			else if(checkedId==R.id.rb_set_logall)
			{
				logcount=0;
			}
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{  
			// Dispatches on the id of the tapped view; ids not listed below do nothing.
			if(v.getId()==R.id.pageTitleViewLeft_ib)
			{
				SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName( MainActivity.class.getName() );
				if( null != manager )
				{
					manager.back();
				}
			}
			else if (v.getId() == R.id.tv_upload_log)
			{  
				// Opening the panel resets the choice to "new" and logcount to 2, so an earlier
				// "all" choice does not carry over to the next upload.
				if (log_rl != null && log_rl.getVisibility() == View.GONE)
				{
					log_rl.setVisibility(View.VISIBLE);
					lognew_rb.setChecked(true);
					logall_rb.setChecked(false);
					logcount=2;
				}
			}
			else if (v.getId() == R.id.rl_setting_password)
			{
				showInputDialog();
			}
			else if(v.getId()==R.id.rl_setting_ip)
			{
				// SettingEditPage receives flag "ip"; if put fails, the error is logged and the
				// page still opens with whatever parameters were set.
				JSONObject pageParameter = new JSONObject();
				try
				{
					pageParameter.put("flag","ip");
				} 
				catch (JSONException e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
				
				// Opened in R.id.mainFrameLayout, with back navigation allowed and not as a home
				// page; the edit pages below are opened the same way.
				SingleActivityPage myPage = new SingleActivityPage( MainActivity.class.getName(), SettingEditPage.class.getName() );
				myPage.setFragment( SettingEditPage.class.getName() ,"R.id.mainFrameLayout" );
				myPage.setIsBack( true );
				myPage.setIsHomePage( false );
				myPage.setPageParameter(pageParameter);
				myPage.open();
			}
			else if (v.getId()==R.id.rl_setting_domain)
			{
				JSONObject pageParameter = new JSONObject();
				try
				{
					pageParameter.put("flag","domain");
				} 
				catch (JSONException e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
				
				SingleActivityPage myPage = new SingleActivityPage( MainActivity.class.getName(), SettingEditPage.class.getName() );
				myPage.setFragment( SettingEditPage.class.getName() ,"R.id.mainFrameLayout" );
				myPage.setIsBack( true );
				myPage.setIsHomePage( false );
				myPage.setPageParameter(pageParameter);
				myPage.open();
			}
			else if (v.getId() == R.id.rl_setting_exit)
			{	
				// Logout runs only when opened from the home page; the app quits in both cases.
				if(null!=flag&&flag.equals("homepage"))
				{
					InitCampusStraight.myAquaData.logout();				
				}
				((CampusStraightApplication)getActivity().getApplication()).quitApp();
			}
			else if (v.getId() == R.id.tv_spi_cancle)
			{
				if (null!=dialog&&dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
			else if( v.getId() == R.id.tv_spi_ok )
			{   
				
				String password_yuan = null;
				
				if (password_et != null)
				{
					password_yuan = password_et.getText()
							.toString();
				}

				// The typed text is compared with AquaData.userAqua.mUser.password. With a stored
				// "abc": "abc" opens the password edit page, "" shows the enter-old-password
				// toast, and "abd" shows the wrong-password toast. An empty entry matches only
				// when the stored password is itself empty.
				if (password_yuan != null
						&& password_yuan.equals(AquaData.userAqua.mUser.password))
				{
					JSONObject pageParameter = new JSONObject();
					try
					{
						pageParameter.put("flag","psd");
					} 
					catch (JSONException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
					
					SingleActivityPage myPage = new SingleActivityPage( MainActivity.class.getName(), SettingEditPage.class.getName() );
					myPage.setFragment( SettingEditPage.class.getName() ,"R.id.mainFrameLayout" );
					myPage.setIsBack( true );
					myPage.setIsHomePage( false );
					myPage.setPageParameter(pageParameter);
					myPage.open();
				}
				else if (password_yuan != null
						&& password_yuan.length() <= 0)
				{
					MyToast.show("请输入原密码", Toast.LENGTH_LONG);
					
				}
				else if (password_yuan != null
						&& !password_yuan.equals(AquaData.userAqua.mUser.password))
				{
					MyToast.show("原密码输入不正确", Toast.LENGTH_LONG);
				}
				
				// The dialog is dismissed whatever the result of the check.
				dialog.dismiss();
			}
			else if (v.getId()==R.id.tv_set_logcancle)
			{   
				if (null!=log_rl&&log_rl.getVisibility()==View.VISIBLE)
				{
					log_rl.setVisibility(View.GONE);
				}
			}
			else if (v.getId()==R.id.tv_set_logok)
			{  
				// The upload takes the current logcount (2 or 0), then the panel closes if it is
				// open.
				Log.info("settingpage logcount = "+logcount);
				CommonCampusStraight.upLoadLogToAqua(mContext, logcount);
				if (null!=log_rl&&log_rl.getVisibility()==View.VISIBLE)
				{
					log_rl.setVisibility(View.GONE);
				}
			}
			else if (v.getId() == R.id.rl_sp_avatar)
			{
				// Shown only while hidden, so repeat taps on the avatar row do not restart the
				// show animation.
				if(uploadAvatarOperationsRoot_rl.getVisibility() == View.GONE&&null!=showUploadAvatarOperationViewAnim)
				{
					uploadAvatarOperationsRoot_rl.startAnimation(showUploadAvatarOperationViewAnim);
					uploadAvatarOperationsRoot_rl.setVisibility(View.VISIBLE);
				}
			}
			else if(v.getId() == R.id.rl_setting_email)
			{  
				JSONObject pageParameter = new JSONObject();
				try
				{
					pageParameter.put("flag","email");
					// The edit page gets the text now on screen as its starting value, along with
					// the "email" flag.
					pageParameter.put("value", email_tv.getText().toString());
				} 
				catch (JSONException e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
				
				SingleActivityPage myPage = new SingleActivityPage( MainActivity.class.getName(), SettingEditPage.class.getName());
				myPage.setFragment( SettingEditPage.class.getName() ,"R.id.mainFrameLayout" );
				myPage.setIsBack( true );
				myPage.setIsHomePage( false );
				myPage.setPageParameter(pageParameter);
				myPage.open();
				
			}
			else if(v.getId() == R.id.rl_setting_sex)
			{   
				JSONObject pageParameter = new JSONObject();
				try
				{
					// SettingSexPage receives the displayed gender text under "value".
					pageParameter.put("value", sex_tv.getText().toString());
				} 
				catch (JSONException e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
				
				SingleActivityPage myPage = new SingleActivityPage( MainActivity.class.getName(), SettingSexPage.class.getName());
				myPage.setFragment( SettingSexPage.class.getName() ,"R.id.mainFrameLayout" );
				myPage.setIsBack( true );
				myPage.setIsHomePage( false );
				myPage.setPageParameter(pageParameter);
				myPage.open();
			}
			else if(v.getId() == R.id.rl_setting_phone)
			{  
				JSONObject pageParameter = new JSONObject();
				try
				{
					pageParameter.put("flag","phone");
					pageParameter.put("value", phone_tv.getText().toString());
				} 
				catch (JSONException e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
				
				SingleActivityPage myPage = new SingleActivityPage( MainActivity.class.getName(), SettingEditPage.class.getName());
				myPage.setFragment( SettingEditPage.class.getName() ,"R.id.mainFrameLayout" );
				myPage.setIsBack( true );
				myPage.setIsHomePage( false );
				myPage.setPageParameter(pageParameter);
				myPage.open();
			}
			else if(v.getId() == R.id.rl_setting_code)
			{  	
				// SettingCodePage opens with no parameters.
				SingleActivityPage myPage = new SingleActivityPage( MainActivity.class.getName(), SettingCodePage.class.getName() );
				myPage.setFragment( SettingCodePage.class.getName() ,"R.id.mainFrameLayout" );
				myPage.setIsBack( true );
				myPage.setIsHomePage( false );
				myPage.setPageParameter(null);
				myPage.open();
			}
			else if(v.getId()==R.id.pageTitleViewRight_ib)
			{  
				// Sends the three displayed profile values to AquaData.appUser.modify with null as
				// the first argument; the outcome arrives at modifyHandler.
				String sexModifyValue = (String) sex_tv.getText();
				String emailModifyValue = (String) email_tv.getText();
				String phoneModifyValue = (String) phone_tv.getText();
				AquaData.appUser.modify(null, emailModifyValue, phoneModifyValue, sexModifyValue, modifyHandler);
			}
		}
	};
	
	/**
	 * Created when the fragment object is constructed, so it uses that thread's Looper. It hides
	 * the loading layout on any message; what == 0 reloads the avatar from the user's URL, and
	 * anything else, including a null message, shows a failure toast.
	 */
	private Handler uploadAvatarHandle = new Handler(new Handler.Callback()
    {
		public boolean handleMessage(Message msg)
		{
			InitCampusStraight.mainInterface.hiddenRotatingLoadingLayout();
			if(null!=msg&&msg.what==0)
			{
				ImageCache.displayImage(AquaData.appUser.getAvatarURL(),avatar_imv, R.drawable.settting_page_default_avatar, null, false, 0);
			}
			else
			{
				MyToast.show("上传头像失败",Toast.LENGTH_SHORT);
			}
			// Returning false lets the Handler's own handleMessage also run after this callback.
			return false;
		}
    });

	/**
	 * On success (what == 0) it shows a toast and calls back(); any other code shows the failure
	 * toast and stays on the page.
	 */
	private Handler modifyHandler = new Handler(new Handler.Callback()
	{
		public boolean handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				MyToast.show("修改成功", Toast.LENGTH_SHORT);
				back();
			}
			else
			{
				MyToast.show("修改失败", Toast.LENGTH_SHORT);
			}
			return false;
		}
	});
	
	/**********************************************************************************************
     * 函数介绍：日志面板显示时先隐藏它，否则返回上一页
     **********************************************************************************************/
    public void back()
    {
    	// If the log panel is open, back only closes it; otherwise the page manager returns to the
    	// previous page, and nothing happens when no manager is registered.
    	if (null!=log_rl&&log_rl.getVisibility()==View.VISIBLE)
    	{
    		log_rl.setVisibility(View.GONE);
    	}
    	else
    	{
	    	SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName( MainActivity.class.getName() );
    		if( null != manager )
    			manager.back();
    	}
    }
	
	@Override
	public void onResume()
	{
		// These lifecycle overrides only delegate to MyFragment and add no behaviour of their own.
		super.onResume();
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
