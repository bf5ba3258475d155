/*
 * Shows, in landscape, the files that belong to one courseware item, and lets the user open or
 * download them. onCreateView reads a courseware JSON and a UnionGlobalData from the current
 * page's parameters, then builds a CourseWare. initView then wires the views, and getData asks the
 * courseware's list to update. The list posts its result to updateCourseWareFileListHandler, which
 * fills listData and picks the visible controls from coursewareType (3 or 4) and objectName. The
 * open, download and open-as options act on the first entry of listData. A text file is first
 * downloaded through DownloadManager, and downloadReceiver opens it when the download with the
 * matching id completes.
 */
package com.syterix.libmicrocourse;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.libmicrocourse.adapter.CourseWareFileViewPagerAdapter;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.file.MediaFile;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseWareFilePage extends MyFragment{

	private static Logger Log = Logger.getLogger(CourseWareFilePage.class);
	
	/**
	 * Key under which callers put the courseware JSON in the page parameter that onCreateView
	 * reads.
	 */
	public static String PARAM_KEY_COURSEWARE = "param_key_courseWare";
	
	private Context mContext = null;
	private CourseWare param_courseWare = null;
	private RelativeLayout courseWareFileRoot_rl = null;  
	private LinearLayout optRoot_ll = null; 
	private LinearLayout openButton_ll = null;
	private ImageView openButtonLine_iv = null;
	private LinearLayout downLoadButton_ll = null;

	/**
	 * Id of the latest download started from the text option, or 0 before any; downloadReceiver
	 * compares each completed id against it.
	 */
	private long opentextid=0;
	/**
	 * Stays null until the text option is tapped; the receiver opens a file only once this is set.
	 */
	private DownloadManager textopendownloadManager = null;

	private TextView shareName_tv = null;
	private TextView micCourseWareFileNumber_tv = null;
	private TextView courseWareFilePrompt_tv = null;
	private MyViewPager micCourseWareFile_vp = null;
	private CourseWareFileViewPagerAdapter mCourseWareFileViewPagerAdapter = null;
	/**
	 * Index of the page shown in the pager, set by the list handler and by onPageSelected, and
	 * used for the "n/total" label.
	 */
	private int currFilePosition = 0;
	/**
	 * The adapter is given this same list instance, so the handler changes it in place and then
	 * calls notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
	 */
	private ArrayList<CourseWareFile> listData = new ArrayList<CourseWareFile>();
	
	/**
	 * Overlay of open-as choices (picture, video, text, audio), shown when the open button cannot
	 * pick a viewer itself; back() and a tap on it hide it.
	 */
	private RelativeLayout fujianopentype_rl = null;
	
	/**
	 * Taken from the page parameter in onCreateView; user and aqua are read from it, and the page
	 * leaves when they are missing.
	 */
	UnionGlobalData unionGlobalData = null;
	AppUser appUser = null;
	aqua iecsAqua = null;
	JSONObject param_courseWare_json = null;
	
	
	/**
	 * Gets every download-complete broadcast while registered. Only the download whose id equals
	 * opentextid is opened as text; any other completion, including ones started by the download
	 * button, just logs and shows a toast.
	 */
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {  
	      @Override  
	      public void onReceive(Context context, Intent intent) {  
	           String action = intent.getAction();  
	          // -1 is the fallback when the broadcast carries no id.
	          long downid = intent.getLongExtra(DownloadManager. EXTRA_DOWNLOAD_ID, -1);  
	          if(action.equals(DownloadManager. ACTION_DOWNLOAD_COMPLETE )) { 
				if(opentextid==downid && textopendownloadManager!=null){
					// Ends the loading layout shown when the text download started.
					if(InitMicroCourse.mainInterface != null)
						InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();        		
					// DownloadManager returns null here for a download that did not succeed, and
					// then nothing is opened.
					Uri downloadsuri = textopendownloadManager.getUriForDownloadedFile(downid);
					Intent textopen = new Intent();
					textopen.setAction(android.content.Intent.ACTION_VIEW);
		            textopen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            textopen.setDataAndType(downloadsuri, "text/plain");
		            if(downloadsuri != null){
		            	// startActivity throws when no app can view text/plain; the failure is
		            	// only logged.
		            	try {
		            		mContext.startActivity(textopen);
		            	} catch (Exception e) {
		            		Log.info("courseWare text Exception");
		            	}
		            }
				}else{	
					Log.info("下载完成");
		            MyToast.show("下载完成", Toast.LENGTH_SHORT);
				}
            }
         }  
    };  
    
	
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// The container's context is kept for system services, the receiver and starting
		// activities.
		mContext = container.getContext();
		Activity activity = getActivity();
		// The check keeps the page from asking for landscape again when the activity already
		// requests it.
		if(activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Page parameters live on the current page of the page manager for this activity's name,
		// not in fragment arguments.
		SingleActivityPageManager thisSingleActivityPageManager = 
				ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
		if(thisSingleActivityPageManager != null){
			SingleActivityPage thisPage = thisSingleActivityPageManager.getCurrentPageLink();
			if(thisPage != null){
				JSONObject parameter = thisPage.getPageParameter();
				if(parameter != null){
					try{
						// Each key is read only when present and not JSON null, so a missing
						// courseware leaves param_courseWare_json null.
						if(parameter.has(PARAM_KEY_COURSEWARE) && !parameter.isNull(PARAM_KEY_COURSEWARE)){
							param_courseWare_json = parameter.getJSONObject(PARAM_KEY_COURSEWARE);
						}
						if(parameter.has("unionGlobalData") && !parameter.isNull("unionGlobalData")){
							// The global data is stored in the JSONObject as a Java object and
							// cast back directly.
							unionGlobalData = (UnionGlobalData)parameter.get("unionGlobalData");
						}
					}catch(JSONException e){
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View rootView = inflater.inflate(R.layout.course_ware_file_page, container, false);
		if(unionGlobalData != null){
			appUser = unionGlobalData.getIecsAquaUser();
			iecsAqua = unionGlobalData.getIecsAqua();
			// Views, receiver and data load are set up only when both user and aqua exist;
			// otherwise the page goes back and initView never runs.
			if(appUser != null && iecsAqua != null){
				// Without the courseware JSON, param_courseWare stays null, and the title, getData
				// and handler all skip their courseware steps.
				if(param_courseWare_json != null){
					param_courseWare = new CourseWare(unionGlobalData,iecsAqua,param_courseWare_json);
				}
				initView(rootView);
				getData();
			}else{
				thisSingleActivityPageManager.back();
			}
		}else{
			thisSingleActivityPageManager.back();
		}
		return rootView;
	}
    
	private void initView(View view){
		ImageButton back_ib = (ImageButton)view.findViewById(R.id.back_ib);
		back_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is disabled during back() so repeated taps during the call are
				// ignored.
				v.setClickable(false);
				back();
				v.setClickable(true);
			}
		});
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		if(param_courseWare != null){
			if(param_courseWare.coursewareName != null){
				title_tv.setText(param_courseWare.coursewareName);
			}
		}
        courseWareFileRoot_rl = (RelativeLayout)view.findViewById(R.id.courseWareFileRoot_rl);
    	micCourseWareFile_vp = (MyViewPager) view.findViewById(R.id.micCourseWareFile_vp);
    	// The adapter shares listData, which is still empty here and is filled later by the
    	// handler.
    	mCourseWareFileViewPagerAdapter = new CourseWareFileViewPagerAdapter(mContext,listData);
    	micCourseWareFile_vp.setAdapter(mCourseWareFileViewPagerAdapter);
		micCourseWareFile_vp.setOnPageChangeListener(new MyViewPagerChangeListener());
		shareName_tv = (TextView) view.findViewById(R.id.shareName_tv);
		optRoot_ll = (LinearLayout)view.findViewById(R.id.optRoot_ll);
		openButton_ll = (LinearLayout)view.findViewById(R.id.openButton_ll);
		openButton_ll.setClickable(true);
		// Chooses the viewer MIME from MediaFile.getMediaType of the first file's URL: audio gives
		// audio/mpeg, image gives image/jpeg, video gives video/mp4, and text gives text/plain.
		// Any other or null type shows the open-as overlay instead.
		openButton_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Always the first file, whatever page the pager shows.
				String url = listData.get(0).getURL();
				String fileType = MediaFile.getMediaType(url);
				Log.info("fileType = " + fileType);
				if(fileType != null && fileType.equals("audio")){
					Intent viewIntent = new Intent();
		            viewIntent.setAction(android.content.Intent.ACTION_VIEW);
		            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            viewIntent.setDataAndType(Uri.parse(url),"audio/mpeg");
		            mContext.startActivity(viewIntent);
				}else if(fileType != null && fileType.equals("image")){
					Intent viewIntent = new Intent();
		            viewIntent.setAction(android.content.Intent.ACTION_VIEW);
		            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            viewIntent.setDataAndType(Uri.parse(url),"image/jpeg");
		            mContext.startActivity(viewIntent);
				}else if(fileType != null && fileType.equals("video")){
					Intent viewIntent = new Intent();
		            viewIntent.setAction(android.content.Intent.ACTION_VIEW);
		            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            viewIntent.setDataAndType(Uri.parse(url),"video/mp4");
		            mContext.startActivity(viewIntent);
				}else if(fileType != null && fileType.equals("text")){
					try {
						Intent viewIntent = new Intent();
						viewIntent.setAction(android.content.Intent.ACTION_VIEW);
						viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						viewIntent.setDataAndType(Uri.parse(url), "text/plain");
						mContext.startActivity(viewIntent);
					} catch (Exception e) {
						Log.info("courseWare text Exception");
						fujianopentype_rl.setVisibility(View.VISIBLE);
					}
				}else{
					fujianopentype_rl.setVisibility(View.VISIBLE);
				}
				
			}
			
		});
		
		downLoadButton_ll = (LinearLayout)view.findViewById(R.id.downLoadButton_ll);
		downLoadButton_ll.setClickable(true);
		downLoadButton_ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With an empty list the button does nothing.
				if(listData.size() > 0){
					String downLoadURL = null;
					// Type 3 downloads the file URL under its own fileName into Download/. Type 4
					// downloads pptDownLoadURL into Download/ppt/, named from the current time in
					// milliseconds, for example 1234567890123.ppt. Other types set no URL or
					// destination.
					if(param_courseWare != null && param_courseWare.coursewareType == 3){
						downLoadURL = listData.get(0).getURL();
					}else if(param_courseWare != null && param_courseWare.coursewareType == 4){
						downLoadURL = listData.get(0).pptDownLoadURL;
					}
					Log.info("downLoad url =" + downLoadURL);
					// The request is built the same way for both types, and only the destination
					// differs below.
					DownloadManager keydowmloadmanager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);  
					Uri keyuri=Uri.parse(downLoadURL);
					DownloadManager.Request keyrequest = new DownloadManager.Request(keyuri);   
					MimeTypeMap single = MimeTypeMap.getSingleton();  
					// MIME comes from the URL's extension, for example ".../notes.pdf" gives "pdf"
					// and then "application/pdf"; an unknown extension gives null.
					String mineType =  single.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downLoadURL));  
					keyrequest.setMimeType(mineType);    //设置 MIME
					// The download may run over mobile data or Wi-Fi.
					keyrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);  
					keyrequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					keyrequest.setVisibleInDownloadsUi(true); 
					if(param_courseWare != null && param_courseWare.coursewareType == 3){
						keyrequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,listData.get(0).fileName);  
					}else if(param_courseWare != null && param_courseWare.coursewareType == 4){
						keyrequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"ppt/"+TimeUtil.aquaCurrentTimeMillis()+".ppt");  
					}
					// The returned id is not kept, so when it completes the receiver takes its
					// toast branch.
					keydowmloadmanager.enqueue(keyrequest);  
					MyToast.show("开始下载...", Toast.LENGTH_SHORT);
				}
			}
		});
		
		openButtonLine_iv = (ImageView)view.findViewById(R.id.openButtonLine_iv);
		
		micCourseWareFileNumber_tv = (TextView) view.findViewById(R.id.micCourseWareFileNumber_tv);
		courseWareFilePrompt_tv = (TextView) view.findViewById(R.id.courseWareFilePrompt_tv);
		
		fujianopentype_rl = (RelativeLayout)view.findViewById(R.id.fujianopentype_rl);
		// Tapping the overlay's background dismisses it without choosing a viewer.
		fujianopentype_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fujianopentype_rl.getVisibility() == View.VISIBLE){
					fujianopentype_rl.setVisibility(View.GONE);
				}
			}
		});
		
		// Forces the first file to open as image/jpeg, then hides the overlay.
		TextView fujian_pic_tv = (TextView)view.findViewById(R.id.tv_fujian_pic);
		fujian_pic_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = listData.get(0).getURL();
				Intent viewIntent = new Intent();
	            viewIntent.setAction(android.content.Intent.ACTION_VIEW);
	            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            viewIntent.setDataAndType(Uri.parse(url),"image/jpeg");
	            mContext.startActivity(viewIntent);
	            if(fujianopentype_rl.getVisibility() == View.VISIBLE){
					fujianopentype_rl.setVisibility(View.GONE);
				}
			}
		});
		
		// Forces the first file to open as video/mp4, then hides the overlay.
		TextView fujian_video_tv = (TextView)view.findViewById(R.id.tv_fujian_video);
		fujian_video_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = listData.get(0).getURL();
				Intent viewIntent = new Intent();
	            viewIntent.setAction(android.content.Intent.ACTION_VIEW);
	            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            viewIntent.setDataAndType(Uri.parse(url),"video/mp4");
	            mContext.startActivity(viewIntent);
	            if(fujianopentype_rl.getVisibility() == View.VISIBLE){
					fujianopentype_rl.setVisibility(View.GONE);
				}
			}
		});
		
		TextView fujian_text_tv = (TextView)view.findViewById(R.id.tv_fujian_text);
		fujian_text_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = listData.get(0).getURL();
				Log.info("fujianUrl =" + url);
				// Text is not opened from its URL. It is downloaded to Download/view/ first, and
				// its id is kept in opentextid so the receiver opens the local file when it
				// completes.
				textopendownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);  
				Uri uri=Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(uri);   
				MimeTypeMap single = MimeTypeMap.getSingleton();  
				String mineType =  single.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));  
				request.setMimeType(mineType);   
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);  
				// Saved as Download/view/<fileName>.
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"view/"+listData.get(0).fileName);  
				// A later tap overwrites the id, so only the most recent text download is opened
				// on completion.
				opentextid=textopendownloadManager.enqueue(request);  
				if(fujianopentype_rl.getVisibility() == View.VISIBLE){
					fujianopentype_rl.setVisibility(View.GONE);
				}
				// The loading layout stays until the receiver sees the download finish or onPause
				// hides it.
				if(InitMicroCourse.mainInterface != null)
					InitMicroCourse.mainInterface.showRotatingLoadingLayout();        		
				MyToast.show("正在打开...", Toast.LENGTH_SHORT);
				
			}
		});
		
		// Forces the first file to open as audio/mpeg, then hides the overlay.
		TextView fujian_audio_tv = (TextView)view.findViewById(R.id.tv_fujian_audio);
		fujian_audio_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = listData.get(0).getURL();
				Intent viewIntent = new Intent();
	            viewIntent.setAction(android.content.Intent.ACTION_VIEW);
	            viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            viewIntent.setDataAndType(Uri.parse(url),"audio/mpeg");
	            mContext.startActivity(viewIntent);
	            if(fujianopentype_rl.getVisibility() == View.VISIBLE){
					fujianopentype_rl.setVisibility(View.GONE);
				}
			}
		});
		
		// The receiver is registered only when initView runs, and onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();  
        filter.addAction(DownloadManager. ACTION_DOWNLOAD_COMPLETE);  
        mContext.registerReceiver(downloadReceiver , filter );  
	}
	
	/**
	 * The list's update delivers its result to updateCourseWareFileListHandler, which hides the
	 * loading layout shown here.
	 */
	private void getData(){
		if(param_courseWare != null && param_courseWare.list != null){
			InitMicroCourse.mainInterface.showRotatingLoadingLayout();
			param_courseWare.list.update(updateCourseWareFileListHandler);
		}
	}
	
	/**
	 * First press closes the open-as overlay if it is showing; only a press with it hidden leaves
	 * the page.
	 */
	public void back(){
		if(fujianopentype_rl.getVisibility() == View.VISIBLE){
			fujianopentype_rl.setVisibility(View.GONE);
		}else{
			SingleActivityPageManager thisSingleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
			if(thisSingleActivityPageManager != null)
				thisSingleActivityPageManager.back();
		}					
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage touches views on that thread. msg.obj is expected to be an ArrayList of
	 * CourseWareFile.
	 */
	private Handler updateCourseWareFileListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Cleared first, so a null or empty result leaves no stale files and reaches the
        	// prompt branch.
        	listData.clear();
            if (msg != null && msg.obj != null) {
            	@SuppressWarnings("unchecked")
				ArrayList<CourseWareFile> tempListData = (ArrayList<CourseWareFile>) msg.obj;
            	if (tempListData != null && tempListData.size() > 0) {
            		listData.addAll(tempListData);
                }
            }
            // The default background is set for any non-empty list and may be replaced by the
            // type-3 background below.
            if(listData.size() > 0){
            	if(courseWareFileRoot_rl != null && mContext != null){
        			courseWareFileRoot_rl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mic_course_ware_file_default_bg));
        		}
        		// Type 4 shows the options row with download but no open button. No else follows,
        		// so type 4 still reaches the objectName checks below.
        		if(param_courseWare != null && param_courseWare.coursewareType == 4){
        			if(optRoot_ll != null)
        				optRoot_ll.setVisibility(View.VISIBLE);
        			if(openButton_ll != null)
        				openButton_ll.setVisibility(View.GONE);
        			if(openButtonLine_iv != null)
        				openButtonLine_iv.setVisibility(View.GONE);
        			if(downLoadButton_ll != null)
        				downLoadButton_ll.setVisibility(View.VISIBLE);
        		}
            	// Type 3 uses the attachment background and hides the pager. Open and download
            	// appear only when share_type is "download".
            	if (param_courseWare != null && param_courseWare.coursewareType == 3) {
            		if(courseWareFileRoot_rl != null && mContext != null){
            			courseWareFileRoot_rl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mic_courseware_attachment_detail));
            		}
            		if(param_courseWare != null && param_courseWare.share_type != null && param_courseWare.share_type.equals("download")){
            			if(optRoot_ll != null)
            				optRoot_ll.setVisibility(View.VISIBLE);
            			if(openButton_ll != null)
            				openButton_ll.setVisibility(View.VISIBLE);
            			if(openButtonLine_iv != null)
            				openButtonLine_iv.setVisibility(View.VISIBLE);
            			if(downLoadButton_ll != null)
            				downLoadButton_ll.setVisibility(View.VISIBLE);
            		}
    				if(micCourseWareFile_vp != null)
    					micCourseWareFile_vp.setVisibility(View.GONE);
				}else if (param_courseWare != null && ((param_courseWare.objectName.compareTo("teachernotes/") == 0 || param_courseWare.objectName.compareTo("studentnotes/") == 0) || (param_courseWare.objectName.compareTo(appUser.Id + "/") == 0))) {
					currFilePosition = (listData.size() - 1);
					if(mCourseWareFileViewPagerAdapter != null)
						mCourseWareFileViewPagerAdapter.notifyDataSetChanged();
					if(micCourseWareFile_vp != null)
						micCourseWareFile_vp.setCurrentItem(currFilePosition);
					if(micCourseWareFileNumber_tv != null){
						micCourseWareFileNumber_tv.setVisibility(View.VISIBLE);
						micCourseWareFileNumber_tv.setText(String.valueOf(currFilePosition + 1) + "/" + listData.size());
					}
					// For student notes the label shows the name of the student whose file is
					// shown, followed by a share word.
					if(param_courseWare.objectName.compareTo("studentnotes/") == 0){
						if(shareName_tv != null){
							shareName_tv.setText(listData.get(currFilePosition).studentName + " 分享");
							shareName_tv.setVisibility(View.VISIBLE);
						}
					}
				}else{
					// Other folders start at the first file, for example 5 files give "1/5".
					currFilePosition = 0;
					if(mCourseWareFileViewPagerAdapter != null)
						mCourseWareFileViewPagerAdapter.notifyDataSetChanged();
					if(micCourseWareFile_vp != null)
						micCourseWareFile_vp.setCurrentItem(currFilePosition);
					if(micCourseWareFileNumber_tv != null){
						micCourseWareFileNumber_tv.setVisibility(View.VISIBLE);
						micCourseWareFileNumber_tv.setText(String.valueOf(currFilePosition + 1) + "/" + listData.size());
					}
				}
            }else{
            	// An empty result shows only the prompt text.
            	if(courseWareFilePrompt_tv != null)
            		courseWareFilePrompt_tv.setVisibility(View.VISIBLE);
			}
            // Hides the loading layout on every path, empty or not.
            if (InitMicroCourse.mainInterface != null)
                InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
        }
    };
	
    @Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}
    
	@Override
	public void onPause(){
		Log.info("onPause");
		// Hides the loading layout so it does not stay up after leaving, for example while a text
		// download is still pending.
		if (InitMicroCourse.mainInterface != null)
            InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Clears the list shared with the adapter and drops the adapter.
		listData.clear();
		currFilePosition = 0;
		mCourseWareFileViewPagerAdapter = null;
		if(mContext != null){
			try {
				// The catch covers a page that went back before initView, where the receiver was
				// never registered.
				mContext.unregisterReceiver(downloadReceiver);
			} catch (IllegalArgumentException e) {
				Log.info("downloadReceiver not registered");
			}
		}
		// the view pager is never set up when the page leaves before initView
		if(micCourseWareFile_vp != null){
			micCourseWareFile_vp.removeAllViews();
			micCourseWareFile_vp = null;
		}
		super.onDestroy();
	}

	/**
	 * Only page selection matters; scroll callbacks are left empty.
	 */
	private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(
				int position, 
				float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.info("MyViewPagerChangeListener onPageSelected position = " + position);
			// Keeps the label in step with swipes, for example position 2 of 5 files shows "3/5".
			currFilePosition = position;
			micCourseWareFileNumber_tv.setVisibility(View.VISIBLE);
			micCourseWareFileNumber_tv.setText(String.valueOf(currFilePosition + 1) + "/" + listData.size());
		}

	}
}
