/*
 * Static helpers for the class photo album pages: one routes a back press to the current page, and
 * the rest open a page inside the activity named by InitLibClassPhoto.activityName. Each opener
 * builds a SingleActivityPage whose page name is the fragment's class name and whose container key
 * is "R.id.mainFrameLayout". It fills a JSONObject of parameters, usually the UnionLogin under
 * "unionLogin", and then calls open(). InitLibClassPhoto must be constructed first, because
 * activityName is null until then and that constructor registers the fragments. onBackPressed
 * relies on the page names set here to recognise the current page.
 */
package com.syterix.classphotoalbum;

import com.syterix.classphotoalbum.fragment.AddRemarkPage;
import com.syterix.classphotoalbum.fragment.ClassPhotoHomePage;
import com.syterix.classphotoalbum.fragment.LocalPhotoAlbumPage;
import com.syterix.classphotoalbum.fragment.SlideshowPage;
import com.syterix.classphotoalbum.fragment.UploadLocalImagePage;
import com.syterix.classphotoalbum.fragment.UploadPhotoListPage;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.mylibbase.file.LocalMediaDir;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonLibClassPhoto {
	/**
	 * Shared by every static method here, both for info lines and for stack traces of swallowed
	 * exceptions.
	 */
	private static Logger Log = Logger.getLogger(CommonLibClassPhoto.class);

	/**
	 * Returns true only when the current page is one of five album pages (SlideshowPage is not
	 * among them) and its back() has been called. It returns false for a null manager, a null
	 * page, a null or empty name, or any other page, so the caller can fall back to its own
	 * handling. Example: if the current name equals UploadPhotoListPage's class name, that
	 * fragment is fetched, back() runs and the result is true.
	 */
	public static boolean onBackPressed(SingleActivityPageManager mSingleActivityPageManager){
		boolean isLibMedia = false;
		if(mSingleActivityPageManager != null){
			SingleActivityPage nowPage = mSingleActivityPageManager.getCurrentPageLink();
			if(nowPage != null&&nowPage.getPageName()!=null){			
				String activityClassName = nowPage.getPageName();
				if(activityClassName != null && activityClassName.length()>0){
					// compareTo returning 0 means the two strings are exactly equal, matching the
					// name given by openUploadLocalImagePage.
					if(activityClassName.compareTo(UploadLocalImagePage.class.getName()) == 0){
						// The fragment is looked up with the same class name and container key
						// used when opening, and the cast assumes the registered fragment has that
						// type.
						UploadLocalImagePage mUploadLocalImagePage = ((UploadLocalImagePage)nowPage.getFragment(UploadLocalImagePage.class.getName(),"R.id.mainFrameLayout"));
						mUploadLocalImagePage.back();
						isLibMedia = true;
					}else if(activityClassName.compareTo(LocalPhotoAlbumPage.class.getName()) == 0){
						LocalPhotoAlbumPage mLocalPhotoAlbumPage = ((LocalPhotoAlbumPage)nowPage.getFragment(LocalPhotoAlbumPage.class.getName(),"R.id.mainFrameLayout"));
						mLocalPhotoAlbumPage.back();
						isLibMedia = true;
					}
					else if(activityClassName.compareTo(AddRemarkPage.class.getName()) == 0){
						AddRemarkPage mAddRemarkPage = ((AddRemarkPage)nowPage.getFragment(AddRemarkPage.class.getName(),"R.id.mainFrameLayout"));
						mAddRemarkPage.back();
						isLibMedia = true;
					}else if(activityClassName.compareTo(ClassPhotoHomePage.class.getName()) == 0){
						ClassPhotoHomePage mClassPhotoHomePage = ((ClassPhotoHomePage)nowPage.getFragment(ClassPhotoHomePage.class.getName(),"R.id.mainFrameLayout"));
						mClassPhotoHomePage.back();
						isLibMedia = true;
					}else if(activityClassName.compareTo(UploadPhotoListPage.class.getName()) == 0){
						UploadPhotoListPage mUploadPhotoListPage = ((UploadPhotoListPage)nowPage.getFragment(UploadPhotoListPage.class.getName(),"R.id.mainFrameLayout"));
						mUploadPhotoListPage.back();
						isLibMedia = true;
					}
				}
			}
		}
		return isLibMedia;
	}
	
	/**
	 * The media directory is optional: when it is null the key is left out of the parameters. If a
	 * put throws JSONException, it is logged and the page still opens with the keys already added.
	 */
	public static void openUploadLocalImagePage(UnionLogin unionLogin,LocalMediaDir param_local_mediadir) {
		Log.info("openUploadLocalImagePage");
		JSONObject param = new JSONObject();
		try {
			if(param_local_mediadir != null){
				param.put("param_local_mediadir",param_local_mediadir);
			}
			param.put("unionLogin", unionLogin);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		// The page name is the fragment class name, which is the value onBackPressed compares
		// against.
		SingleActivityPage openPage = new SingleActivityPage(InitLibClassPhoto.activityName, UploadLocalImagePage.class.getName());
		openPage.setFragment(UploadLocalImagePage.class.getName(),"R.id.mainFrameLayout");
		openPage.setIsBack(false);
		openPage.setIsHomePage(false);
		openPage.setPageParameter(param);
		openPage.open();
	}
	
	public static void openLocalPhotoAlbumPage(UnionLogin unionLogin) {
		Log.info("openLocalPhotoAlbumPage");
		SingleActivityPage openPage = new SingleActivityPage(InitLibClassPhoto.activityName, LocalPhotoAlbumPage.class.getName());
		openPage.setFragment(LocalPhotoAlbumPage.class.getName(),"R.id.mainFrameLayout");
		openPage.setIsBack(false);
		openPage.setIsHomePage(false);
		JSONObject param = new JSONObject();
		try {
			param.put("unionLogin", unionLogin);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		openPage.setPageParameter(param);
		openPage.open();
	}
	
	public static void openClassPhotoHomePage(UnionLogin unionLogin) {
		Log.info("openUploadLocalImagePage");
		SingleActivityPage openPage = new SingleActivityPage(InitLibClassPhoto.activityName, ClassPhotoHomePage.class.getName());
		openPage.setFragment(ClassPhotoHomePage.class.getName(),"R.id.mainFrameLayout");
		// Unlike the upload and local-album openers, this page is opened with isBack set to true.
		openPage.setIsBack(true);
		openPage.setIsHomePage(false);
		JSONObject param = new JSONObject();
		try {
			param.put("unionLogin", unionLogin);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		openPage.setPageParameter(param);
		openPage.open();
	}
	
	/**
	 * The list is stored as-is under "param_photo_data". Any exception, including one thrown by
	 * open(), is logged and swallowed, so the caller gets no failure signal. setIsHomePage is not
	 * called here.
	 */
	public static void openAddRemarkPage(UnionLogin unionLogin,ArrayList<photo> photoDatas) {
		Log.info("openAddRemarkPage");
		try {
			SingleActivityPage openPage = new SingleActivityPage(InitLibClassPhoto.activityName, AddRemarkPage.class.getName());
			openPage.setFragment(AddRemarkPage.class.getName(),"R.id.mainFrameLayout");
			openPage.setIsBack(false);
			JSONObject param = new JSONObject();
			param.put("param_photo_data",photoDatas);
			param.put("unionLogin", unionLogin);
			openPage.setPageParameter(param);
			openPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	public static void openUploadPhotoListPage(UnionLogin unionLogin) {
		Log.info("openUploadPhotoListPage");
		try {
			SingleActivityPage openPage = new SingleActivityPage(InitLibClassPhoto.activityName, UploadPhotoListPage.class.getName());
			openPage.setFragment(UploadPhotoListPage.class.getName(),"R.id.mainFrameLayout");
			openPage.setIsBack(false);
			JSONObject param = new JSONObject();
			// The inner catch lets the page open without "unionLogin" if the put fails, while the
			// outer catch swallows failures from building or opening the page.
			try{
				param.put("unionLogin", unionLogin);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			openPage.setPageParameter(param);
			openPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	/**
	 * No UnionLogin is passed, only the photo list under "photos". Because onBackPressed has no
	 * branch for this page, it returns false while the slideshow is current.
	 */
	public static void openSlideshowPage(ArrayList<photo> photos){
		Log.info("openUploadPhotoListPage");
		try {
			SingleActivityPage openPage = new SingleActivityPage(InitLibClassPhoto.activityName, SlideshowPage.class.getName());
			openPage.setFragment(SlideshowPage.class.getName(),"R.id.mainFrameLayout");
			openPage.setIsBack(true);
			openPage.setIsHomePage(false);
			JSONObject param = new JSONObject();
			try{
				param.put("photos", photos);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			openPage.setPageParameter(param);
			openPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
}
