/*
 * Receives ACTION_VIEW intents whose URI carries a userId, domain and userPwd for a meeting, then
 * starts the meeting service through tifService. The domain is turned into a /cdmi_domains/ path.
 * If a user is already logged in, the meeting starts only when the link matches that user;
 * otherwise the link's credentials are stored and a login is started. The activity closes itself
 * in onResume, so it never stays on screen.
 */
package com.syterix.campusstraightcn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.syterix.campusstraightcn.data.UserLogin;
import com.syterix.libtiftvformobile.service.tifService;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibprintlog.Logger;

public class OpenMeetingActivity extends Activity{
	private static Logger Log = Logger.getLogger(OpenMeetingActivity.class);
	public static boolean isMainActivityStart = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.info("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_meeting);
		Intent intent = getIntent();
		if(intent != null){
			String action = intent.getAction();				
			if(action != null && action.length() > 0){				
				if(action.compareTo(Intent.ACTION_VIEW) == 0){
					Uri uri = intent.getData();
					// The URI is logged with its query removed, so parameters such as userPwd stay
					// out of the log.
					Log.info("uri = "+(uri == null ? null : uri.buildUpon().clearQuery().build()));
					MySysData sp = new MySysData(getApplicationContext() , "user_data");
					String userName = sp.getString("login_username", "");
					String userId = uri.getQueryParameter("userId");
					String domain =uri.getQueryParameter("domain");
					String password = uri.getQueryParameter("userPwd");
					// Domain must be longer than one character because its first character is
					// dropped.
					if(domain != null && userId != null && domain.length() > 1 && userId.length() > 0){
						// Labels are reversed into a path. For example, ".b.a" becomes "b.a", then
						// ["b","a"], then "/cdmi_domains/a/b/".
						String[] domains = domain.substring(1).split("\\.");
						String strDomain = "/cdmi_domains/";
						for(int i = domains.length - 1 ; i >= 0 ; i--){
							strDomain += domains[i]+"/";
						}
						if(UserLogin.loginPass){
							// MainActivity is started only when its weak reference no longer holds
							// an instance.
							if(CampusStraightApplication.wMainActivity.get() == null){
								Intent _intent = new Intent(Intent.ACTION_MAIN, null, getApplicationContext(), MainActivity.class);
								startActivity(_intent);
							}
							// && binds tighter than ||, so an empty stored user name lets the
							// meeting start without the domain check. Otherwise both the user and
							// the domain must match.
							if(userName.length() == 0 || userName.compareTo(userId) == 0 && SettingDefaultValue.domainUri.compareTo(strDomain) == 0 ){
								tifService.start(getApplicationContext(), uri.toString(), false);
							}else{
								MyToast.show("开会用户与已登陆校园直通用户信息不匹配！", Toast.LENGTH_LONG);
							}
						}else{
							// Not yet logged in: the link's credentials and domain are saved, and
							// a new UserLogin is created before MainActivity and the meeting are
							// started.
							sp.putString("login_username", userId);
							sp.putString("login_password", password);
							sp.putString(SettingDefaultValue.SP_domainUri, strDomain);
							SettingDefaultValue.setDomainUri(strDomain);						
							CampusStraightApplication.loginUser = new UserLogin(getApplicationContext());
							Intent _intent = new Intent(Intent.ACTION_MAIN, null, getApplicationContext(), MainActivity.class);
							startActivity(_intent);						
							tifService.start(getApplicationContext(), uri.toString(), false);
						}	
					}else{
						MyToast.show("登陆用户信息不全！", Toast.LENGTH_LONG);
					}	
							
				}
			}
		}
	}
	@Override
	protected void onPause() {
		Log.info("onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.info("onResume");
		super.onResume();
		// Finishing in onResume closes this activity as soon as it reaches the foreground.
		finish();
	}

	@Override
	public void finish() {
		Log.info("finish");
		super.finish();
	}
	
	@Override
	protected void onStop() {
		Log.info("onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
	}
}
