/*
 * Shows a settings form whose controls are filled from the static defaults in TifDefaultValue,
 * SettingDefaultValue and ConfPlayerDefaultValue, and on confirm writes the edited values into two
 * MySysData stores under fixed string keys, then calls quitApp on the application. onCreateView
 * binds every view field and must run before saveSettings, which reads those fields and the
 * captured context. Text fields are trimmed and parsed one by one. An unparseable entry skips only
 * its own key and adds a message, and all messages are shown together in one Toast. Cancel writes
 * nothing and opens the login page instead.
 */
package com.syterix.campusstraightcn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.syterix.confplayer.ConfPlayerDefaultValue;
import com.syterix.libtiftvformobile.TifDefaultValue;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

/**
 * The annotation turns off Android lint's fragment-validity check for this class; it has no effect
 * at run time.
 */
@SuppressLint("ValidFragment")
public class SelfSettingsPage extends MyFragment {
	/**
	 * Used only as the target that ConfigureLog4J.printStackTrace logs to when a field fails to
	 * parse in saveSettings.
	 */
	private static Logger Log = Logger.getLogger(SelfSettingsPage.class);

	/**
	 * Each entry has the form "int:label". The integer before the colon is what onCreateView
	 * matches against mFirstUploadProfileMode and what saveSettings stores. For example, choosing
	 * the entry at index 2 stores 2. The array order is the spinner order, and every entry must
	 * keep a numeric prefix or Integer.valueOf throws while the view is built.
	 */
	private static final String[] firstUploadProfileModeSpinnerData = { "0:default", "1:流畅", "2:标清", "3:高清" };
	/**
	 * Same "int:label" form as the profile-mode list. For example, "30000:WARN_LOG_LEVEL" sits at
	 * index 3, so a stored level of 30000 selects position 3, and saving that position writes
	 * 30000.
	 */
	private static final String[] tifPlayerLoggerLevelData = { "0:ALL_LOG_LEVEL", "10000:DEBUG_LOG_LEVEL", "20000:INFO_LOG_LEVEL", "30000:WARN_LOG_LEVEL",
			"40000:ERROR_LOG_LEVEL", "50000:FATAL_LOG_LEVEL", "60000:OFF_LOG_LEVEL" };

	/**
	 * Taken from the container in onCreateView and reused for both adapters, both MySysData stores
	 * and the error Toast, so saveSettings depends on the view having been created first.
	 */
	private Context mContext = null;

	/**
	 * Like every view field below, this stays null until onCreateView looks it up in the inflated
	 * layout.
	 */
	private LinearLayout scrollViewSub_LL = null;
	private Button defineButton = null;
	private Button cancelButton = null;
	private EditText vodurlEditText = null;

	private EditText tifDomainUriEditText = null;

	/**
	 * Each boolean setting uses a group plus a true and a false button. The buttons are checked on
	 * load, and the group's checked id is compared with the button ids on save.
	 */
	private RadioGroup isNeedListenMessageRadioGroup = null;
	private RadioButton trueisNeedListenMessageRadioButton = null;
	private RadioButton falseisNeedListenMessageRadioButton = null;
	private RadioGroup WTModeRadioGroup = null;
	private RadioButton trueWTModeRadioButton = null;
	private RadioButton falseWTModeRadioButton = null;
	private RadioGroup sendDiscussionMsgRadioGroup = null;
	private RadioButton trueSendDiscussionMsgRadioButton = null;
	private RadioButton falseSendDiscussionMsgRadioButton = null;
	private RadioGroup useFakeDataRadioGroup = null;
	private RadioButton trueuseFakeDataRadioButton = null;
	private RadioButton falseuseFakeDataRadioButton = null;
	private RadioGroup useLoadBalanceRadioGroup = null;
	private RadioButton trueuseLoadBalanceRadioButton = null;
	private RadioButton falseuseLoadBalanceRadioButton = null;
	private EditText mcuIPEditText = null;

	/**
	 * Landscape upload profile ids, shown and parsed as integers; the Vertical fields below hold
	 * the matching values for portrait.
	 */
	private EditText ConfigUploadProfileIdEditText = null;
	private EditText fluentUploadProfileIdEditText = null;
	private EditText standardUploadProfileIdEditText = null;
	private EditText HDUploadProfileIdEditText = null;

	private EditText mVerticalConfigUploadProfileIdEditText = null;
	private EditText mVerticalFluentUploadProfileIdEditText = null;
	private EditText mVerticalStandardUploadProfileIdEditText = null;
	private EditText mVerticalHDUploadProfileIdEditText = null;

	/**
	 * Built over the static array in onCreateView, so spinner positions match array indexes one to
	 * one.
	 */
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
	 * Inflates the form, forces portrait, then binds each control in turn and fills it from the
	 * matching static default before wiring the two buttons. The container must be non-null
	 * because its context is read first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = container.getContext();
		View mView = inflater.inflate(R.layout.self_settings, container, false);
		Activity activity = getActivity();
		// Requests portrait only when a different orientation is set, so an activity that is
		// already portrait is not asked again.
		if (activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		scrollViewSub_LL = (LinearLayout) mView.findViewById(R.id.scrollViewSub_LL);
		// Tapping the blank area of the scrolling content hides the soft keyboard through the
		// shared mainInterface; the null check covers the case where it has not been set.
		scrollViewSub_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (InitCampusStraight.mainInterface != null) {
					InitCampusStraight.mainInterface.hideSoftKeyboard();
				}
			}
		});
		tifDomainUriEditText = (EditText) mView.findViewById(R.id.tifDomainUriEditText);
		// Prefilled with the current domain; saveSettings writes this field only if it is
		// non-empty after trimming.
		tifDomainUriEditText.setText(TifDefaultValue.domainUri);

		isNeedListenMessageRadioGroup = (RadioGroup) mView.findViewById(R.id.isNeedListenMessageRadioGroup);
		trueisNeedListenMessageRadioButton = (RadioButton) mView.findViewById(R.id.trueisNeedListenMessageRadioButton);
		falseisNeedListenMessageRadioButton = (RadioButton) mView.findViewById(R.id.falseisNeedListenMessageRadioButton);
		// Exactly one button of the pair is checked, so the group's checked id in saveSettings
		// matches one of the two button ids.
		if (SettingDefaultValue.isNeedListenMessage)
			trueisNeedListenMessageRadioButton.setChecked(true);
		else
			falseisNeedListenMessageRadioButton.setChecked(true);

		WTModeRadioGroup = (RadioGroup) mView.findViewById(R.id.WTModeRadioGroup);
		trueWTModeRadioButton = (RadioButton) mView.findViewById(R.id.trueWTModeRadioButton);
		falseWTModeRadioButton = (RadioButton) mView.findViewById(R.id.falseWTModeRadioButton);
		if (SettingDefaultValue.WTMode)
			trueWTModeRadioButton.setChecked(true);
		else
			falseWTModeRadioButton.setChecked(true);

		// The layout ids here use the sendDiscussion spelling, not the field names, so renaming
		// either side means updating these lookups.
		sendDiscussionMsgRadioGroup = (RadioGroup) mView.findViewById(R.id.sendDiscussionRadioGroup);
		trueSendDiscussionMsgRadioButton = (RadioButton) mView.findViewById(R.id.truesendDiscussionRadioButton);
		falseSendDiscussionMsgRadioButton = (RadioButton) mView.findViewById(R.id.falsesendDiscussionRadioButton);
		if (TifDefaultValue.sendDiscussionMsg)
			trueSendDiscussionMsgRadioButton.setChecked(true);
		else
			falseSendDiscussionMsgRadioButton.setChecked(true);

		useFakeDataRadioGroup = (RadioGroup) mView.findViewById(R.id.useFakeDataRadioGroup);
		trueuseFakeDataRadioButton = (RadioButton) mView.findViewById(R.id.trueuseFakeDataRadioButton);
		falseuseFakeDataRadioButton = (RadioButton) mView.findViewById(R.id.falseuseFakeDataRadioButton);
		if (TifDefaultValue.useFakeData)
			trueuseFakeDataRadioButton.setChecked(true);
		else
			falseuseFakeDataRadioButton.setChecked(true);

		useLoadBalanceRadioGroup = (RadioGroup) mView.findViewById(R.id.useLoadBalanceRadioGroup);
		trueuseLoadBalanceRadioButton = (RadioButton) mView.findViewById(R.id.trueuseLoadBalanceRadioButton);
		falseuseLoadBalanceRadioButton = (RadioButton) mView.findViewById(R.id.falseuseLoadBalanceRadioButton);
		if (TifDefaultValue.useLoadBalance)
			trueuseLoadBalanceRadioButton.setChecked(true);
		else
			falseuseLoadBalanceRadioButton.setChecked(true);

		mcuIPEditText = (EditText) mView.findViewById(R.id.mcuIPEditText);
		// The MCU address is the one value saveSettings writes to the "user_data" store rather
		// than "default_data".
		mcuIPEditText.setText(TifDefaultValue.mcuIP);

		ConfigUploadProfileIdEditText = (EditText) mView.findViewById(R.id.ConfigUploadProfileIdEditText);
		// Integers are shown through String.valueOf so saveSettings can read them back with
		// Integer.parseInt. For example, 5 is shown as "5" and saved again as 5 if left unchanged.
		ConfigUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigUploadProfileId));

		fluentUploadProfileIdEditText = (EditText) mView.findViewById(R.id.fluentUploadProfileIdEditText);
		fluentUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mFluentUploadProfileId));

		standardUploadProfileIdEditText = (EditText) mView.findViewById(R.id.standardUploadProfileIdEditText);
		standardUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mStandardUploadProfileId));

		HDUploadProfileIdEditText = (EditText) mView.findViewById(R.id.HDUploadProfileIdEditText);
		HDUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mHDUploadProfileId));

		mVerticalConfigUploadProfileIdEditText = (EditText) mView.findViewById(R.id.mVerticalConfigUploadProfileIdEditText);
		mVerticalConfigUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalConfigUploadProfileId));

		mVerticalFluentUploadProfileIdEditText = (EditText) mView.findViewById(R.id.mVerticalFluentUploadProfileIdEditText);
		mVerticalFluentUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalFluentUploadProfileId));

		mVerticalStandardUploadProfileIdEditText = (EditText) mView.findViewById(R.id.mVerticalStandardUploadProfileIdEditText);
		mVerticalStandardUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalStandardUploadProfileId));

		mVerticalHDUploadProfileIdEditText = (EditText) mView.findViewById(R.id.mVerticalHDUploadProfileIdEditText);
		mVerticalHDUploadProfileIdEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalHDUploadProfileId));

		firstUploadProfileModeSpinner = (Spinner) mView.findViewById(R.id.firstUploadProfileModeSpinner);
		firstUploadProfileModeSpinnerAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, firstUploadProfileModeSpinnerData);
		firstUploadProfileModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		firstUploadProfileModeSpinner.setAdapter(firstUploadProfileModeSpinnerAdapter);
		// Splits each entry at ':' and compares its numeric prefix with the current mode,
		// selecting the first match. For example, a mode of 3 selects index 3. If nothing matches,
		// the selection is never set, and a save right after stores the prefix of whatever entry
		// is showing.
		for (int i = 0; i < firstUploadProfileModeSpinnerData.length; i++) {
			String[] dataArray = firstUploadProfileModeSpinnerData[i].split(":");
			int tmpValue = Integer.valueOf(dataArray[0]);
			if (ConfPlayerDefaultValue.mFirstUploadProfileMode == tmpValue) {
				firstUploadProfileModeSpinner.setSelection(i);
				break;
			}
		}

		CameraFrameWidthEditText = (EditText) mView.findViewById(R.id.CameraFrameWidthEditText);
		CameraFrameWidthEditText.setText(String.valueOf(ConfPlayerDefaultValue.mCameraFrameWidth));

		CameraFrameHeightEditText = (EditText) mView.findViewById(R.id.CameraFrameHeightEditText);
		CameraFrameHeightEditText.setText(String.valueOf(ConfPlayerDefaultValue.mCameraFrameHeight));

		VerticalCameraFrameWidthEditText = (EditText) mView.findViewById(R.id.VerticalCameraFrameWidthEditText);
		VerticalCameraFrameWidthEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalCameraFrameWidth));

		VerticalCameraFrameHeightEditText = (EditText) mView.findViewById(R.id.VerticalCameraFrameHeightEditText);
		VerticalCameraFrameHeightEditText.setText(String.valueOf(ConfPlayerDefaultValue.mVerticalCameraFrameHeight));

		tifPlayerLoggerLevelSpinner = (Spinner) mView.findViewById(R.id.tifPlayerLoggerLevelSpinner);
		tifPlayerLoggerLevelSpinnerAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, tifPlayerLoggerLevelData);
		tifPlayerLoggerLevelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tifPlayerLoggerLevelSpinner.setAdapter(tifPlayerLoggerLevelSpinnerAdapter);
		// Same lookup as the profile-mode spinner. For example, a level of 20000 matches
		// "20000:INFO_LOG_LEVEL" and selects index 2.
		for (int i = 0; i < tifPlayerLoggerLevelData.length; i++) {
			String[] dataArray = tifPlayerLoggerLevelData[i].split(":");
			int tmpValue = Integer.valueOf(dataArray[0]);
			if (ConfPlayerDefaultValue.mTifPlayerLoggerLevel == tmpValue) {
				tifPlayerLoggerLevelSpinner.setSelection(i);
				break;
			}
		}

		TuneValueEditText = (EditText) mView.findViewById(R.id.TuneValueEditText);
		TuneValueEditText.setText(String.valueOf(ConfPlayerDefaultValue.mTuneValue));

		// This layout id has no EditText suffix, unlike its neighbours.
		ConfigAudioMSInBufferEditText = (EditText) mView.findViewById(R.id.ConfigAudioMSInBuffer);
		ConfigAudioMSInBufferEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigAudioMSInBuffer));

		ConfigUploadAudioVSDDBOffsetEditText = (EditText) mView.findViewById(R.id.ConfigUploadAudioVSDDBOffsetEditText);
		// Shown with String.valueOf, and saveSettings parses it back with Double.valueOf, so
		// fractional text is accepted here, unlike the integer fields.
		ConfigUploadAudioVSDDBOffsetEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigUploadAudioVSDDBOffset));

		ConfigAudioPlayerQueueSizeEditText = (EditText) mView.findViewById(R.id.ConfigAudioPlayerQueueSizeEditText);
		ConfigAudioPlayerQueueSizeEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigAudioPlayerQueueSize));

		ConfigAudioRecoderQueueSizeEditText = (EditText) mView.findViewById(R.id.ConfigAudioRecoderQueueSizeEditText);
		ConfigAudioRecoderQueueSizeEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigAudioRecoderQueueSize));

		ConfigAudioPlayerHoldFrameMaxEditText = (EditText) mView.findViewById(R.id.ConfigAudioPlayerHoldFrameMaxEditText);
		ConfigAudioPlayerHoldFrameMaxEditText.setText(String.valueOf(ConfPlayerDefaultValue.mConfigAudioPlayerHoldFrameMax));

		trueShowLogViewRadioButton = (RadioButton) mView.findViewById(R.id.trueShowLogViewRadioButton);
		falseShowLogViewRadioButton = (RadioButton) mView.findViewById(R.id.falseShowLogViewRadioButton);
		if (ConfPlayerDefaultValue.mShowLogView) {
			trueShowLogViewRadioButton.setChecked(true);
		} else {
			falseShowLogViewRadioButton.setChecked(true);
		}

		ConfigAudioEnableNSRadioGroup = (RadioGroup) mView.findViewById(R.id.ConfigAudioEnableNSRadioGroup);
		trueConfigAudioEnableNSRadioButton = (RadioButton) mView.findViewById(R.id.trueConfigAudioEnableNSRadioButton);
		falseConfigAudioEnableNSRadioButton = (RadioButton) mView.findViewById(R.id.falseConfigAudioEnableNSRadioButton);
		if (ConfPlayerDefaultValue.mConfigAudioEnableNS) {
			trueConfigAudioEnableNSRadioButton.setChecked(true);
		} else {
			falseConfigAudioEnableNSRadioButton.setChecked(true);
		}

		ConfigAudioEnableAGCRadioGroup = (RadioGroup) mView.findViewById(R.id.ConfigAudioEnableAGCRadioGroup);
		trueConfigAudioEnableAGCRadioButton = (RadioButton) mView.findViewById(R.id.trueConfigAudioEnableAGCRadioButton);
		falseConfigAudioEnableAGCRadioButton = (RadioButton) mView.findViewById(R.id.falseConfigAudioEnableAGCRadioButton);
		if (ConfPlayerDefaultValue.mConfigAudioEnableAGC) {
			trueConfigAudioEnableAGCRadioButton.setChecked(true);
		} else {
			falseConfigAudioEnableAGCRadioButton.setChecked(true);
		}

		ConfigAudioEnableAECRadioGroup = (RadioGroup) mView.findViewById(R.id.ConfigAudioEnableAECRadioGroup);
		trueConfigAudioEnableAECRadioButton = (RadioButton) mView.findViewById(R.id.trueConfigAudioEnableAECRadioButton);
		falseConfigAudioEnableAECRadioButton = (RadioButton) mView.findViewById(R.id.falseConfigAudioEnableAECRadioButton);
		if (ConfPlayerDefaultValue.mConfigAudioEnableAEC) {
			trueConfigAudioEnableAECRadioButton.setChecked(true);
		} else {
			falseConfigAudioEnableAECRadioButton.setChecked(true);
		}

		ConfigUploadAudioEnableVSDRadioGroup = (RadioGroup) mView.findViewById(R.id.ConfigUploadAudioEnableVSDRadioGroup);
		trueConfigUploadAudioEnableVSDRadioButton = (RadioButton) mView.findViewById(R.id.trueConfigUploadAudioEnableVSDRadioButton);
		falseConfigUploadAudioEnableVSDRadioButton = (RadioButton) mView.findViewById(R.id.falseConfigUploadAudioEnableVSDRadioButton);
		if (ConfPlayerDefaultValue.mConfigUploadAudioEnableVSD) {
			trueConfigUploadAudioEnableVSDRadioButton.setChecked(true);
		} else {
			falseConfigUploadAudioEnableVSDRadioButton.setChecked(true);
		}

		// Runs saveSettings to completion, including any error Toast, before quitApp. The cast
		// assumes the activity's application object is a CampusStraightApplication.
		defineButton = (Button) mView.findViewById(R.id.defineButton);
		defineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
				CampusStraightApplication app = (CampusStraightApplication) getActivity().getApplication();
				app.quitApp();
			}
		});
		cancelButton = (Button) mView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Cancel writes nothing to either store. It builds a page for MainActivity with
				// LoginPage as the fragment and opens it with no page parameters. The frame layout
				// is passed as the text "R.id.mainFrameLayout", not as a resource id.
				SingleActivityPage myPage = new SingleActivityPage(MainActivity.class.getName(), LoginPage.class.getName());

				myPage.setFragment(LoginPage.class.getName(), "R.id.mainFrameLayout");

				myPage.setIsBack(false);
				myPage.setIsHomePage(false);
				myPage.setPageParameter(null);
				myPage.open();

			}
		});

		return mView;
	}

	/**
	 * Writes each control's value to its key, each in its own step, so a failure in one field
	 * never stops the rest. Text fields that are empty after trimming and radio groups with no
	 * matching checked id write nothing for their key. Parse failures are collected and reported
	 * in one Toast at the end.
	 */
	private void saveSettings() {
		ArrayList<String> errorMessage = new ArrayList<String>();

		// Two stores are opened by name. Everything goes to "default_data" except the MCU address,
		// which goes to "user_data".
		MySysData mySysData = new MySysData(mContext, "default_data");
		MySysData myUserData = new MySysData(mContext, "user_data");

		// Trimming before the length test means whitespace-only input counts as empty and is not
		// written.
		String tifDomainUri = tifDomainUriEditText.getText().toString().trim();
		if (null != tifDomainUri && tifDomainUri.length() > 0) {
			mySysData.putString(TifDefaultValue.SP_domainUri, tifDomainUri);
		}

		// The checked id is compared with each button's id. When neither matches (for example -1,
		// which RadioGroup returns when nothing is checked), no value is written for this key.
		int isNeedListenMessageRadioGroupId = isNeedListenMessageRadioGroup.getCheckedRadioButtonId();
		if (isNeedListenMessageRadioGroupId == trueisNeedListenMessageRadioButton.getId()) {
			mySysData.putBoolean(SettingDefaultValue.SP_isNeedListenMessage, true);
		} else if (isNeedListenMessageRadioGroupId == falseisNeedListenMessageRadioButton.getId()) {
			mySysData.putBoolean(SettingDefaultValue.SP_isNeedListenMessage, false);
		}

		int WTModeRadioGroupId = WTModeRadioGroup.getCheckedRadioButtonId();
		if (WTModeRadioGroupId == trueWTModeRadioButton.getId()) {
			// This key and several below are written as literal text rather than constants, so
			// whatever reads them must use exactly the same string.
			mySysData.putBoolean("com.syterix.campusstraightcn.SettingDefaultValue.WTMode", true);
		} else if (WTModeRadioGroupId == falseWTModeRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.campusstraightcn.SettingDefaultValue.WTMode", false);
		}

		int sendDiscussionMsgRadioGroupId = sendDiscussionMsgRadioGroup.getCheckedRadioButtonId();
		if (sendDiscussionMsgRadioGroupId == trueSendDiscussionMsgRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.tif.TifDefaultValue.sendDiscussionMsg", true);
		} else if (sendDiscussionMsgRadioGroupId == falseSendDiscussionMsgRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.tif.TifDefaultValue.sendDiscussionMsg", false);
		}

		int useFakeDataRadioGroupId = useFakeDataRadioGroup.getCheckedRadioButtonId();
		if (useFakeDataRadioGroupId == trueuseFakeDataRadioButton.getId()) {
			mySysData.putBoolean(TifDefaultValue.SP_UseFakeData, true);
		} else if (useFakeDataRadioGroupId == falseuseFakeDataRadioButton.getId()) {
			mySysData.putBoolean(TifDefaultValue.SP_UseFakeData, false);
		}

		int useLoadBalanceRadioGroupId = useLoadBalanceRadioGroup.getCheckedRadioButtonId();
		if (useLoadBalanceRadioGroupId == trueuseLoadBalanceRadioButton.getId()) {
			mySysData.putBoolean(TifDefaultValue.SP_useLoadBalance, true);
		} else if (useLoadBalanceRadioGroupId == falseuseLoadBalanceRadioButton.getId()) {
			mySysData.putBoolean(TifDefaultValue.SP_useLoadBalance, false);
		}

		String mcuIP = mcuIPEditText.getText().toString().trim();
		if (null != mcuIP && mcuIP.length() > 0) {
			myUserData.putString(TifDefaultValue.SP_McuIP, mcuIP);
		}

		// Input such as "12a" makes Integer.parseInt throw NumberFormatException. The catch
		// records a message and logs the stack trace, and the method then goes on to the next
		// field.
		String ConfigUploadProfileId = ConfigUploadProfileIdEditText.getText().toString().trim();
		if (null != ConfigUploadProfileId && ConfigUploadProfileId.length() > 0) {
			try {
				// Every ConfPlayerDefaultValue field uses a literal key of the form
				// "com.syterix.confplayer.ConfPlayerDefaultValue.<Name>". The name part must be
				// spelled the same each time for the value to land on the same entry.
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadProfileId", Integer.parseInt(ConfigUploadProfileId));
			} catch (Exception e) {
				// Each catch adds its own message; the texts are kept as they are and are joined
				// in order of failure for the Toast at the end.
				errorMessage.add("设置横屏DefaultProfileId失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String fluentUploadProfileId = fluentUploadProfileIdEditText.getText().toString().trim();
		if (null != fluentUploadProfileId && fluentUploadProfileId.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.FluentUploadProfileId", Integer.parseInt(fluentUploadProfileId));
			} catch (Exception e) {
				errorMessage.add("设置横屏流畅ProfileId失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String standardUploadProfileId = standardUploadProfileIdEditText.getText().toString().trim();
		if (null != standardUploadProfileId && standardUploadProfileId.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.StandardUploadProfileId", Integer.parseInt(standardUploadProfileId));
			} catch (Exception e) {
				errorMessage.add("设置横屏标清ProfileId失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String HDUploadProfileId = HDUploadProfileIdEditText.getText().toString().trim();
		if (null != HDUploadProfileId && HDUploadProfileId.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.HDUploadProfileId", Integer.parseInt(HDUploadProfileId));
			} catch (Exception e) {
				errorMessage.add("设置横屏高清ProfileId失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String VerticalConfigUploadProfileId = mVerticalConfigUploadProfileIdEditText.getText().toString().trim();
		if (null != VerticalConfigUploadProfileId && VerticalConfigUploadProfileId.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalConfigUploadProfileId", Integer.parseInt(VerticalConfigUploadProfileId));
			} catch (Exception e) {
				errorMessage.add("设置竖屏DefaultProfileId失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String VerticalFluentUploadProfileId = mVerticalFluentUploadProfileIdEditText.getText().toString().trim();
		if (null != VerticalFluentUploadProfileId && VerticalFluentUploadProfileId.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalFluentUploadProfileId", Integer.parseInt(VerticalFluentUploadProfileId));
			} catch (Exception e) {
				errorMessage.add("设置竖屏流畅ProfileId失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String VerticalStandardUploadProfileId = mVerticalStandardUploadProfileIdEditText.getText().toString().trim();
		if (null != VerticalStandardUploadProfileId && VerticalStandardUploadProfileId.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalStandardUploadProfileId", Integer.parseInt(VerticalStandardUploadProfileId));
			} catch (Exception e) {
				errorMessage.add("设置竖屏标清ProfileId失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String VerticalHDUploadProfileId = mVerticalHDUploadProfileIdEditText.getText().toString().trim();
		if (null != VerticalHDUploadProfileId && VerticalHDUploadProfileId.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalHDUploadProfileId", Integer.parseInt(VerticalHDUploadProfileId));
			} catch (Exception e) {
				errorMessage.add("设置竖屏高清ProfileId失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		// The selected spinner text is split at ':' and only the prefix is parsed. For example,
		// the entry at index 1 yields "1" and stores 1. Because the adapter is built over a
		// non-empty static array, an item is always selected.
		String mFirstUploadProfileMode = firstUploadProfileModeSpinner.getSelectedItem().toString().trim();
		if (null != mFirstUploadProfileMode && mFirstUploadProfileMode.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.FirstUploadProfileMode", Integer.parseInt(mFirstUploadProfileMode.split(":")[0]));
			} catch (Exception e) {
				errorMessage.add("设置初始uploadProfile模式失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String CameraFrameWidth = CameraFrameWidthEditText.getText().toString().trim();
		if (null != CameraFrameWidth && CameraFrameWidth.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.CameraFrameWidth", Integer.parseInt(CameraFrameWidth));
			} catch (Exception e) {
				errorMessage.add("设置横屏CameraFrameWidth失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String CameraFrameHeight = CameraFrameHeightEditText.getText().toString().trim();
		if (null != CameraFrameHeight && CameraFrameHeight.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.CameraFrameHeight", Integer.parseInt(CameraFrameHeight));
			} catch (Exception e) {
				errorMessage.add("设置横屏CameraFrameHeight失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String VerticalCameraFrameWidth = VerticalCameraFrameWidthEditText.getText().toString().trim();
		if (null != VerticalCameraFrameWidth && VerticalCameraFrameWidth.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalCameraFrameWidth", Integer.parseInt(VerticalCameraFrameWidth));
			} catch (Exception e) {
				errorMessage.add("设置竖屏VerticalCameraFrameWidth失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String VerticalCameraFrameHeight = VerticalCameraFrameHeightEditText.getText().toString().trim();
		if (null != VerticalCameraFrameHeight && VerticalCameraFrameHeight.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.VerticalCameraFrameHeight", Integer.parseInt(VerticalCameraFrameHeight));
			} catch (Exception e) {
				errorMessage.add("设置竖屏VerticalCameraFrameHeight失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		// Same split-and-parse as the profile mode. For example, "40000:ERROR_LOG_LEVEL" stores
		// 40000.
		String mTifPlayerLoggerLevel = tifPlayerLoggerLevelSpinner.getSelectedItem().toString().trim();
		if (null != mTifPlayerLoggerLevel && mTifPlayerLoggerLevel.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.TifPlayerLoggerLevel", Integer.parseInt(mTifPlayerLoggerLevel.split(":")[0]));
			} catch (Exception e) {
				errorMessage.add("设置TifPlayerLoggerLevel失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String TuneValue = TuneValueEditText.getText().toString().trim();
		if (null != TuneValue && TuneValue.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.TuneValue", Integer.parseInt(TuneValue));
			} catch (Exception e) {
				errorMessage.add("设置摄像头图像旋转失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String ConfigAudioMSInBuffer = ConfigAudioMSInBufferEditText.getText().toString().trim();
		if (null != ConfigAudioMSInBuffer && ConfigAudioMSInBuffer.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioMSInBuffer", Integer.parseInt(ConfigAudioMSInBuffer));
			} catch (Exception e) {
				errorMessage.add("设置ConfigAudioMSInBuffer失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String ConfigUploadAudioVSDDBOffset = ConfigUploadAudioVSDDBOffsetEditText.getText().toString().trim();
		if (null != ConfigUploadAudioVSDDBOffset && ConfigUploadAudioVSDDBOffset.length() > 0) {
			try {
				// Parsed with Double.valueOf, so text such as "-40.5" is stored as -40.5. Only
				// parseability is checked: any numeric value, in any range, is written.
				mySysData.putDouble("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadAudioVSDDBOffset", Double.valueOf(ConfigUploadAudioVSDDBOffset));
			} catch (Exception e) {
				errorMessage.add("设置静音检测阀值(-78~0)失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String ConfigAudioPlayerQueueSize = ConfigAudioPlayerQueueSizeEditText.getText().toString().trim();
		if (null != ConfigAudioPlayerQueueSize && ConfigAudioPlayerQueueSize.length() > 0) {
			try {
				// The two queue sizes and the hold-frame maximum are checked only for integer
				// syntax. A negative number parses and is stored as given.
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioPlayerQueueSize", Integer.parseInt(ConfigAudioPlayerQueueSize));
			} catch (Exception e) {
				errorMessage.add("设置音频播放队列大小(0~)失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String ConfigAudioRecoderQueueSize = ConfigAudioRecoderQueueSizeEditText.getText().toString().trim();
		if (null != ConfigAudioRecoderQueueSize && ConfigAudioRecoderQueueSize.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioRecoderQueueSize", Integer.parseInt(ConfigAudioRecoderQueueSize));
			} catch (Exception e) {
				errorMessage.add("设置音频录制队列大小(0~)失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		String ConfigAudioPlayerHoldFrameMax = ConfigAudioPlayerHoldFrameMaxEditText.getText().toString().trim();
		if (null != ConfigAudioPlayerHoldFrameMax && ConfigAudioPlayerHoldFrameMax.length() > 0) {
			try {
				mySysData.putInt("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioPlayerHoldFrameMax", Integer.parseInt(ConfigAudioPlayerHoldFrameMax));
			} catch (Exception e) {
				errorMessage.add("设置Audio Player Hold Frame Max失败");
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}

		// The four audio toggles follow the same rule as the earlier radio groups: a value is
		// written only when the checked id matches the true or false button.
		int ConfigAudioEnableNSRadioGroupId = ConfigAudioEnableNSRadioGroup.getCheckedRadioButtonId();
		if (ConfigAudioEnableNSRadioGroupId == trueConfigAudioEnableNSRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableNS", true);
		} else if (ConfigAudioEnableNSRadioGroupId == falseConfigAudioEnableNSRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableNS", false);
		}

		int ConfigAudioEnableAGCRadioGroupId = ConfigAudioEnableAGCRadioGroup.getCheckedRadioButtonId();
		if (ConfigAudioEnableAGCRadioGroupId == trueConfigAudioEnableAGCRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableAGC", true);
		} else if (ConfigAudioEnableAGCRadioGroupId == falseConfigAudioEnableAGCRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableAGC", false);
		}

		int ConfigAudioEnableAECRadioGroupId = ConfigAudioEnableAECRadioGroup.getCheckedRadioButtonId();
		if (ConfigAudioEnableAECRadioGroupId == trueConfigAudioEnableAECRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableAEC", true);
		} else if (ConfigAudioEnableAECRadioGroupId == falseConfigAudioEnableAECRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigAudioEnableAEC", false);
		}

		int ConfigUploadAudioEnableVSDRadioGroupId = ConfigUploadAudioEnableVSDRadioGroup.getCheckedRadioButtonId();
		if (ConfigUploadAudioEnableVSDRadioGroupId == trueConfigUploadAudioEnableVSDRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadAudioEnableVSD", true);
		} else if (ConfigUploadAudioEnableVSDRadioGroupId == falseConfigUploadAudioEnableVSDRadioButton.getId()) {
			mySysData.putBoolean("com.syterix.confplayer.ConfPlayerDefaultValue.ConfigUploadAudioEnableVSD", false);
		}

		// Joins the messages with newlines. errorMsg starts as null but is replaced by the first
		// message at index 0, so no "null" prefix appears. For example, two failures give
		// "first\nsecond".
		if (null != errorMessage && errorMessage.size() > 0) {
			String errorMsg = null;
			for (int i = 0; i < errorMessage.size(); i++) {
				if (i == 0)
					errorMsg = errorMessage.get(i);
				else
					errorMsg += "\n" + errorMessage.get(i);
			}
			// The Toast uses the context captured in onCreateView. When called from the confirm
			// button, quitApp runs right after this returns.
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the soft keyboard before handing over to the superclass, so it does not remain open
	 * while the form is paused; the null check is the same as in the scroll-area click handler.
	 */
	@Override
	public void onPause() {
		if (InitCampusStraight.mainInterface != null) {
			InitCampusStraight.mainInterface.hideSoftKeyboard();
		}
		super.onPause();
	}
}
