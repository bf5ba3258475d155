/*
 * Shows a settings form prefilled from the static values in ConfPlayerDefaultValue and
 * SettingDefaultValue, and on confirm writes the edited values into the "default_data" MySysData
 * store and then quits the application. onCreateView locks the activity to portrait, finds each
 * input view, fills it from the current static value and wires the two buttons. The confirm
 * handler runs saveSettings and then quitApp; cancel opens LoginPage and saves nothing.
 * saveSettings reads the view fields that onCreateView assigns, so it can only run after the view
 * exists. The soft keyboard is hidden on a background tap and on pause.
 */
package com.syterix.campusstraightcn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.InitCampusStraight;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.campusstraightcn.R;
import com.syterix.campusstraightcn.SettingDefaultValue;
import com.syterix.confplayer.ConfPlayerDefaultValue;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.List;

public class SelfSettingsPage 
	extends MyFragment {
	/**
	 * Shared by every instance; saveSettings passes it to ConfigureLog4J.printStackTrace when a
	 * field fails to parse.
	 */
	private static Logger Log = Logger.getLogger(SelfSettingsPage.class);
	
	/**
	 * Each entry is "number:label". onCreateView and saveSettings both split on ":" and parse the
	 * part before it as an int, so a new entry must keep that shape. For example, "2:标清" gives 2.
	 */
	private static final String[] firstUploadProfileModeSpinnerData = { "0:default", "1:流畅", "2:标清", "3:高清" };
	/**
	 * Same "number:label" shape as the profile mode list. The numeric prefix, for example 30000
	 * from "30000:WARN_LOG_LEVEL", is what gets matched against the stored level and written back
	 * on save.
	 */
	private static final String[] tifPlayerLoggerLevelData = { "0:ALL_LOG_LEVEL", "10000:DEBUG_LOG_LEVEL",
		"20000:INFO_LOG_LEVEL", "30000:WARN_LOG_LEVEL",
		"40000:ERROR_LOG_LEVEL", "50000:FATAL_LOG_LEVEL",
		"60000:OFF_LOG_LEVEL" };

	/**
	 * Taken from the container in onCreateView. saveSettings uses it later to open both MySysData
	 * stores and to show the error Toast.
	 */
	private Context mContext = null;
	
    /**
     * Background layout of the scroll content. A tap on it hides the soft keyboard.
     */
    private LinearLayout scrollViewSub_LL = null;
    private Button defineButton = null;
    private Button cancelButton = null;
    private EditText BDtifDomainUriEditText = null;
    private EditText ConfigUploadProfileIdEditText = null;
    private EditText fluentUploadProfileIdEditText = null;
    private EditText standardUploadProfileIdEditText = null;
    private EditText HDUploadProfileIdEditText = null;
    private EditText mVerticalConfigUploadProfileIdEditText = null;
    private EditText mVerticalFluentUploadProfileIdEditText = null;
    private EditText mVerticalStandardUploadProfileIdEditText = null;
    private EditText mVerticalHDUploadProfileIdEditText = null;
    private ArrayAdapter<String> firstUploadProfileModeSpinnerAdapter = null;
    private Spinner firstUploadProfileModeSpinner = null;
    private EditText CameraFrameWidthEditText = null;
    private EditText CameraFrameHeightEditText = null;
    private EditText VerticalCameraFrameWidthEditText = null;
    private EditText VerticalCameraFrameHeightEditText = null;
    private ArrayAdapter<String> tifPlayerLoggerLevelSpinnerAdapter = null;
    private Spinner tifPlayerLoggerLevelSpinner = null;
    private EditText TuneValueEditText = null;
    private EditText ConfigAudioMSInBufferEditText = null;
    private EditText ConfigUploadAudioVSDDBOffsetEditText = null;
    private EditText ConfigAudioPlayerQueueSizeEditText = null;
    private EditText ConfigAudioRecoderQueueSizeEditText = null;
    private EditText ConfigAudioPlayerHoldFrameMaxEditText = null;
    private RadioButton trueShowLogViewRadioButton = null;
    private RadioButton falseShowLogViewRadioButton = null;
    private RadioGroup ConfigAudioEnableNSRadioGroup = null;
    private RadioButton trueConfigAudioEnableNSRadioButton = null;
    private RadioButton falseConfigAudioEnableNSRadioButton = null;
    private RadioGroup ConfigAudioEnableAGCRadioGroup = null;
    private RadioButton trueConfigAudioEnableAGCRadioButton = null;
    private RadioButton falseConfigAudioEnableAGCRadioButton = null;
    private RadioGroup ConfigAudioEnableAECRadioGroup = null;
    private RadioButton trueConfigAudioEnableAECRadioButton = null;
    private RadioButton falseConfigAudioEnableAECRadioButton = null;
    private RadioGroup ConfigUploadAudioEnableVSDRadioGroup = null;
    private RadioButton trueConfigUploadAudioEnableVSDRadioButton = null;
    private RadioButton falseConfigUploadAudioEnableVSDRadioButton = null;
	
    /**
     * Builds the form. Each view is looked up in the inflated layout and filled before it is
     * returned, so saveSettings can rely on every field being non-null once this has run.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read from the container rather than the activity, so a container must be present when
		// the page is inflated.
		mContext = container.getContext();
		View v = inflater.inflate(R.layout.self_settings, container, false);
		Activity activity = getActivity();
		// The orientation is only requested when it differs from portrait. This avoids setting the
		// same value again on an activity that is already portrait.
		if(null != activity && ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != activity.getRequestedOrientation()){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		scrollViewSub_LL = (LinearLayout)v.findViewById(R.id.scrollViewSub_LL);

		// Tapping empty space in the form closes the keyboard. The null check below skips this if
		// the shared main interface has not been set up yet.
		scrollViewSub_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (null != InitCampusStraight.mainInterface){
					InitCampusStraight.mainInterface.hideSoftKeyboard();
				}

			}
		});
		
		// The text field shows the current URI. saveSettings stores whatever non-empty text is
		// left here under SettingDefaultValue.SP_tifDomainUri.
		BDtifDomainUriEditText = (EditText)v.findViewById(R.id.BDtifDomainUriEditText);
		BDtifDomainUriEditText.setText(SettingDefaultValue.tifDomainUri);
		
		// The four unprefixed profile ids are labelled landscape by the failure messages in
		// saveSettings, and the four Vertical ones below are labelled portrait. Each int is shown
		// as text via String.valueOf.
		ConfigUploadProfileIdEditText = (EditText)v.findViewById(R.id.ConfigUploadProfileIdEditText);
		ConfigUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigUploadProfileId));
		fluentUploadProfileIdEditText = (EditText)v.findViewById(R.id.fluentUploadProfileIdEditText);
		fluentUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mFluentUploadProfileId));
		standardUploadProfileIdEditText = (EditText)v.findViewById(R.id.standardUploadProfileIdEditText);
		standardUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mStandardUploadProfileId));
		HDUploadProfileIdEditText = (EditText)v.findViewById(R.id.HDUploadProfileIdEditText);
		HDUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mHDUploadProfileId));
		mVerticalConfigUploadProfileIdEditText = (EditText)v.findViewById(R.id.mVerticalConfigUploadProfileIdEditText);
		mVerticalConfigUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalConfigUploadProfileId));
		mVerticalFluentUploadProfileIdEditText = (EditText)v.findViewById(R.id.mVerticalFluentUploadProfileIdEditText);
		mVerticalFluentUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalFluentUploadProfileId));
		mVerticalStandardUploadProfileIdEditText = (EditText)v.findViewById(R.id.mVerticalStandardUploadProfileIdEditText);
		mVerticalStandardUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalStandardUploadProfileId));
		mVerticalHDUploadProfileIdEditText = (EditText)v.findViewById(R.id.mVerticalHDUploadProfileIdEditText);
		mVerticalHDUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalHDUploadProfileId));
		
		// The spinner lists the raw "number:label" strings, so the number is visible to the user
		// and can be recovered on save.
		firstUploadProfileModeSpinner = (Spinner)v.findViewById(R.id.firstUploadProfileModeSpinner);
		firstUploadProfileModeSpinnerAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, firstUploadProfileModeSpinnerData);
		firstUploadProfileModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		firstUploadProfileModeSpinner.setAdapter(firstUploadProfileModeSpinnerAdapter);
		// Finds the entry whose numeric prefix equals the current mode and selects it. With mode
		// 3, "3:高清" at index 3 is selected and the loop stops. If no prefix matches, the spinner
		// keeps its initial first item, "0:default".
		for (int j = 0; j < firstUploadProfileModeSpinnerData.length; j++) {
			String[] tmps = firstUploadProfileModeSpinnerData[j].split(":");
			Integer tmpId = Integer.valueOf(tmps[0]);
			if (ConfPlayerDefaultValue.mFirstUploadProfileMode == tmpId){
				firstUploadProfileModeSpinner.setSelection(j);
				break;
			}
		}
		
		// Landscape and portrait camera frame sizes, each shown as a plain integer.
		CameraFrameWidthEditText = (EditText)v.findViewById(R.id.CameraFrameWidthEditText);
		CameraFrameWidthEditText.setText(String.valueOf(ConfPlayerDefaultValue.mCameraFrameWidth));
		CameraFrameHeightEditText = (EditText)v.findViewById(R.id.CameraFrameHeightEditText);
		CameraFrameHeightEditText.setText(String.valueOf(ConfPlayerDefaultValue.mCameraFrameHeight));
		VerticalCameraFrameWidthEditText = (EditText)v.findViewById(R.id.VerticalCameraFrameWidthEditText);
		VerticalCameraFrameWidthEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalCameraFrameWidth));
		VerticalCameraFrameHeightEditText = (EditText)v.findViewById(R.id.VerticalCameraFrameHeightEditText);
		VerticalCameraFrameHeightEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalCameraFrameHeight));
		
		// Built the same way as the profile mode spinner, over the log level list.
		tifPlayerLoggerLevelSpinner = (Spinner)v.findViewById(R.id.tifPlayerLoggerLevelSpinner);
		tifPlayerLoggerLevelSpinnerAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, tifPlayerLoggerLevelData);
		tifPlayerLoggerLevelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tifPlayerLoggerLevelSpinner.setAdapter(tifPlayerLoggerLevelSpinnerAdapter);
		// Selects the entry whose prefix matches the current player log level. For example, 20000
		// selects index 2, "20000:INFO_LOG_LEVEL". An unmatched level leaves index 0,
		// "0:ALL_LOG_LEVEL", selected.
		for (int j = 0; j < tifPlayerLoggerLevelData.length; j++) {
			String[] tmps = tifPlayerLoggerLevelData[j].split(":");
			Integer tmpId = Integer.valueOf(tmps[0]);
			if (ConfPlayerDefaultValue.mTifPlayerLoggerLevel == tmpId){
				tifPlayerLoggerLevelSpinner.setSelection(j);
				break;
			}
		}
		
		// Its save failure message describes camera image rotation.
		TuneValueEditText = (EditText)v.findViewById(R.id.TuneValueEditText);
		TuneValueEditText.setText(String.valueOf(ConfPlayerDefaultValue.mTuneValue));
		
		// The audio values below are shown as text. On save, all of them are parsed as int except
		// the VSD dB offset, which is parsed as a double.
		ConfigAudioMSInBufferEditText = (EditText)v.findViewById(R.id.ConfigAudioMSInBuffer);
		ConfigAudioMSInBufferEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigAudioMSInBuffer));
		ConfigUploadAudioVSDDBOffsetEditText = (EditText)v.findViewById(R.id.ConfigUploadAudioVSDDBOffsetEditText);
		ConfigUploadAudioVSDDBOffsetEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigUploadAudioVSDDBOffset));
		ConfigAudioPlayerQueueSizeEditText = (EditText)v.findViewById(R.id.ConfigAudioPlayerQueueSizeEditText);
		ConfigAudioPlayerQueueSizeEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigAudioPlayerQueueSize));
		ConfigAudioRecoderQueueSizeEditText = (EditText)v.findViewById(R.id.ConfigAudioRecoderQueueSizeEditText);
		ConfigAudioRecoderQueueSizeEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigAudioRecoderQueueSize));
		ConfigAudioPlayerHoldFrameMaxEditText = (EditText)v.findViewById(R.id.ConfigAudioPlayerHoldFrameMaxEditText);
		ConfigAudioPlayerHoldFrameMaxEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigAudioPlayerHoldFrameMax));
		
		// Exactly one of the pair is checked, to match the current flag. This page finds no
		// RadioGroup for this pair, so saveSettings reads the two buttons directly.
		trueShowLogViewRadioButton = (RadioButton)v.findViewById(R.id.trueShowLogViewRadioButton);
		falseShowLogViewRadioButton = (RadioButton)v.findViewById(R.id.falseShowLogViewRadioButton);
		if (ConfPlayerDefaultValue.mShowLogView){
			trueShowLogViewRadioButton.setChecked(true);
		}else{
			falseShowLogViewRadioButton.setChecked(true);
		}
		
		// Each of the four audio switches uses the same pattern: a group with a true button and a
		// false button, one of which is checked from the current static flag. saveSettings reads
		// the checked id back from the group.
		ConfigAudioEnableNSRadioGroup = (RadioGroup)v.findViewById(R.id.ConfigAudioEnableNSRadioGroup);
		trueConfigAudioEnableNSRadioButton = (RadioButton)v.findViewById(R.id.trueConfigAudioEnableNSRadioButton);
		falseConfigAudioEnableNSRadioButton = (RadioButton)v.findViewById(R.id.falseConfigAudioEnableNSRadioButton);
		if (ConfPlayerDefaultValue.mConfigAudioEnableNS){
			trueConfigAudioEnableNSRadioButton.setChecked(true);
		}else{
			falseConfigAudioEnableNSRadioButton.setChecked(true);
		}
		ConfigAudioEnableAGCRadioGroup = (RadioGroup)v.findViewById(R.id.ConfigAudioEnableAGCRadioGroup);
		trueConfigAudioEnableAGCRadioButton = (RadioButton)v.findViewById(R.id.trueConfigAudioEnableAGCRadioButton);
		falseConfigAudioEnableAGCRadioButton = (RadioButton)v.findViewById(R.id.falseConfigAudioEnableAGCRadioButton);
		if (ConfPlayerDefaultValue.mConfigAudioEnableAGC){
			trueConfigAudioEnableAGCRadioButton.setChecked(true);
		}else{
			falseConfigAudioEnableAGCRadioButton.setChecked(true);
		}
		ConfigAudioEnableAECRadioGroup = (RadioGroup)v.findViewById(R.id.ConfigAudioEnableAECRadioGroup);
		trueConfigAudioEnableAECRadioButton = (RadioButton)v.findViewById(R.id.trueConfigAudioEnableAECRadioButton);
		falseConfigAudioEnableAECRadioButton = (RadioButton)v.findViewById(R.id.falseConfigAudioEnableAECRadioButton);
		if (ConfPlayerDefaultValue.mConfigAudioEnableAEC){
			trueConfigAudioEnableAECRadioButton.setChecked(true);
		}else{
			falseConfigAudioEnableAECRadioButton.setChecked(true);
		}
		ConfigUploadAudioEnableVSDRadioGroup = (RadioGroup)v.findViewById(R.id.ConfigUploadAudioEnableVSDRadioGroup);
		trueConfigUploadAudioEnableVSDRadioButton = (RadioButton)v.findViewById(R.id.trueConfigUploadAudioEnableVSDRadioButton);
		falseConfigUploadAudioEnableVSDRadioButton = (RadioButton)v.findViewById(R.id.falseConfigUploadAudioEnableVSDRadioButton);
		if (ConfPlayerDefaultValue.mConfigUploadAudioEnableVSD){
			trueConfigUploadAudioEnableVSDRadioButton.setChecked(true);
		}else{
			falseConfigUploadAudioEnableVSDRadioButton.setChecked(true);
		}
		
		defineButton = (Button)v.findViewById(R.id.defineButton);
		// Confirm persists the form and then ends the whole application, rather than returning to
		// another page.
		defineButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Runs to completion before quitApp is called. Fields that failed to parse are
				// skipped and listed in a Toast; they do not stop the rest from being written.
				saveSettings();
				((CampusStraightApplication)getActivity().getApplication()).quitApp();
			}
		});
		cancelButton = (Button)v.findViewById(R.id.cancelButton);
		// Cancel leaves the stored settings unchanged and moves to the login page.
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The page is opened in MainActivity with LoginPage as its fragment. The
				// fragment's container is given as the resource name string
				// "R.id.mainFrameLayout", not as a resource id.
				SingleActivityPage singleActivityPage = new SingleActivityPage(MainActivity.class.getName(), LoginPage.class.getName());
				singleActivityPage.setFragment(LoginPage.class.getName(), "R.id.mainFrameLayout");
				// The page is opened as a forward move and not as the home page, with no parameter
				// passed to LoginPage.
				singleActivityPage.setIsBack(false);
				singleActivityPage.setIsHomePage(false);
				singleActivityPage.setPageParameter(null);
				singleActivityPage.open();
			}
		});
		return v;
	}
    
    /**
     * Writes each field from the form into the "default_data" store. Only the store is written;
     * the static ConfPlayerDefaultValue fields that filled the form are not touched here. A field
     * whose trimmed text is empty is skipped, so its previously stored value stays. Text that
     * cannot be parsed adds a message to printCache, logs the stack trace and moves on to the next
     * field.
     */
    private void saveSettings(){
    	// Collects one message per field that failed. These are joined into a single Toast at the
    	// end.
    	List<String> printCache = new ArrayList<String>();
    	// The "user_data" store on the next line is opened but nothing is written to it.
    	MySysData defaultData = new MySysData(mContext, "default_data");
    	@SuppressWarnings("unused")
		MySysData userData = new MySysData(mContext, "user_data");
	    
	    // Only surrounding whitespace is removed. Any non-empty text is stored as the tif domain URI
	    // without further checks.
	    String tmp = BDtifDomainUriEditText.getText().toString().trim();
	    // Once the text is trimmed, only the length test matters. A field holding only spaces
	    // becomes "" and is skipped.
	    if((null != tmp) && (tmp.length() > 0)){
	    	defaultData.putString(SettingDefaultValue.SP_tifDomainUri, tmp);
	    }
	    // Each int field below follows the same steps. The text is trimmed, checked for being
	    // non-empty, parsed with Integer.parseInt and stored under the ConfPlayerDefaultValue
	    // class name plus the setting name. "12" is stored as 12 and "+12" also parses. "12a",
	    // "1.5" or "3000000000" (beyond the int range) throws, and the exception is caught.
	    tmp = ConfigUploadProfileIdEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	// The try covers both the parse and the put, so a failure from either one is reported
	    	// the same way.
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadProfileId",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		// This text is what the user sees in the Toast for this field. Each failing field
	    		// adds its own line.
	    		printCache.add("设置横屏DefaultProfileId失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = fluentUploadProfileIdEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.FluentUploadProfileId",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置横屏流畅ProfileId失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = standardUploadProfileIdEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.StandardUploadProfileId",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置横屏标清ProfileId失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = HDUploadProfileIdEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.HDUploadProfileId",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置横屏高清ProfileId失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    // Portrait profile ids use the same steps under keys with the Vertical prefix.
	    tmp = mVerticalConfigUploadProfileIdEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalConfigUploadProfileId",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置竖屏DefaultProfileId失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = mVerticalFluentUploadProfileIdEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalFluentUploadProfileId",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置竖屏流畅ProfileId失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = mVerticalStandardUploadProfileIdEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalStandardUploadProfileId",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置竖屏标清ProfileId失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = mVerticalHDUploadProfileIdEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalHDUploadProfileId",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置竖屏高清ProfileId失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    // The spinner always has a selection, so this text is never empty. Only the part before
	    // ":" is stored: "1:流畅" is saved as 1.
	    tmp = firstUploadProfileModeSpinner.getSelectedItem().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.FirstUploadProfileMode",
		    			Integer.parseInt(tmp.split(":")[0]));
	    	}catch(Exception e){
	    		printCache.add("设置初始uploadProfile模式失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    // Landscape and portrait frame sizes follow, with the same int steps. The value is stored
	    // as typed; it is not compared against anything.
	    tmp = CameraFrameWidthEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.CameraFrameWidth",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置横屏CameraFrameWidth失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = CameraFrameHeightEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.CameraFrameHeight",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置横屏CameraFrameHeight失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = VerticalCameraFrameWidthEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalCameraFrameWidth",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置竖屏VerticalCameraFrameWidth失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = VerticalCameraFrameHeightEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalCameraFrameHeight",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置竖屏VerticalCameraFrameHeight失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    // As with the profile mode, the prefix alone is stored. "40000:ERROR_LOG_LEVEL" is saved
	    // as 40000.
	    tmp = tifPlayerLoggerLevelSpinner.getSelectedItem().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.TifPlayerLoggerLevel",
		    			Integer.parseInt(tmp.split(":")[0]));
	    	}catch(Exception e){
	    		printCache.add("设置TifPlayerLoggerLevel失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    // This value is stored as a plain int; nothing here limits it to particular rotation
	    // values.
	    tmp = TuneValueEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.TuneValue",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置摄像头图像旋转失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = ConfigAudioMSInBufferEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioMSInBuffer",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置ConfigAudioMSInBuffer失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    // This is the only numeric field parsed as a double and stored with putDouble. "-40"
	    // becomes -40.0 and "-40.5" is kept as is. The range given in the failure message is not
	    // checked here; any parseable number is stored.
	    tmp = ConfigUploadAudioVSDDBOffsetEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putDouble("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadAudioVSDDBOffset",
		    			Double.valueOf(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置静音检测阀值(-78~0)失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    // Both audio queue sizes and the hold frame max are int fields handled like the others.
	    // Negative text such as "-1" parses and is stored.
	    tmp = ConfigAudioPlayerQueueSizeEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioPlayerQueueSize",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置音频播放队列大小(0~)失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = ConfigAudioRecoderQueueSizeEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioRecoderQueueSize",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置音频录制队列大小(0~)失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    tmp = ConfigAudioPlayerHoldFrameMaxEditText.getText().toString().trim();
	    if((null != tmp) && (tmp.length() > 0)){
	    	try{
		    	defaultData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioPlayerHoldFrameMax",
		    			Integer.parseInt(tmp));
	    	}catch(Exception e){
	    		printCache.add("设置Audio Player Hold Frame Max失败");
	    		ConfigureLog4J.printStackTrace(e, Log);
	    	}
	    }
	    // getCheckedRadioButtonId returns -1 when nothing in the group is checked. Then neither
	    // branch matches and the stored flag is left as it was. onCreateView always checks one
	    // button, so this applies only if that state was cleared.
	    int id = ConfigAudioEnableNSRadioGroup.getCheckedRadioButtonId();
	    if(id == trueConfigAudioEnableNSRadioButton.getId()){
	    	defaultData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableNS", true);
	    }else if(id == falseConfigAudioEnableNSRadioButton.getId()){
	    	defaultData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableNS", false);
	    }
	    id = ConfigAudioEnableAGCRadioGroup.getCheckedRadioButtonId();
	    if(id == trueConfigAudioEnableAGCRadioButton.getId()){
	    	defaultData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableAGC", true);
	    }else if(id == falseConfigAudioEnableAGCRadioButton.getId()){
	    	defaultData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableAGC", false);
	    }
	    id = ConfigAudioEnableAECRadioGroup.getCheckedRadioButtonId();
	    if(id == trueConfigAudioEnableAECRadioButton.getId()){
	    	defaultData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableAEC", true);
	    }else if(id == falseConfigAudioEnableAECRadioButton.getId()){
	    	defaultData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableAEC", false);
	    }
	    id = ConfigUploadAudioEnableVSDRadioGroup.getCheckedRadioButtonId();
	    if(id == trueConfigUploadAudioEnableVSDRadioButton.getId()){
	    	defaultData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadAudioEnableVSD", true);
	    }else if(id == falseConfigUploadAudioEnableVSDRadioButton.getId()){
	    	defaultData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadAudioEnableVSD", false);
	    }
	    // There is no group for this pair, so each button's checked state is tested. If neither is
	    // checked, nothing is written for ShowLogView.
	    if(trueShowLogViewRadioButton.isChecked()){
	    	defaultData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ShowLogView", true);
	    }else if(falseShowLogViewRadioButton.isChecked()){
	    	defaultData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ShowLogView", false);
	    }

		
	    // The Toast is shown only when at least one field failed.
	    if (printCache.size() > 0){
	    	String str = null;
			// Joins the messages with newlines. For two failures A and B the text is "A\nB", with
			// no trailing newline.
			for (int i = 0; i < printCache.size(); i++){
				if(i == 0){
					str = printCache.get(i);
				}else{
					str += "\n" + printCache.get(i);
				}
	    	}
			// Uses the short duration for the whole list, however many lines it has.
			Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	    }
    }
    
    /**
     * Hides the keyboard before the fragment pauses, so it does not stay open over whatever
     * replaces this page. The null check skips this while the main interface is unset.
     */
    @Override
	public void onPause() {
	    if (null != InitCampusStraight.mainInterface){
	    	InitCampusStraight.mainInterface.hideSoftKeyboard();
	    }
		super.onPause();
	}
}
