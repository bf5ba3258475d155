/*
 * Wires the picture-book pages into the page manager of a host activity. The constructor copies
 * its two layout ids, the activity and the activity class name into static fields, starts a
 * background thread that refreshes local media files, and then registers eight page factories with
 * ActivityPageManager. Each factory is an anonymous IFragment that builds a new page on request
 * and reports the host activity name plus one of two container layouts. Those getters read the
 * static fields each time they are called, so constructing this class again changes what every
 * earlier registration reports.
 */
package com.syterix.libpicturebook;

import com.syterix.libpicturebook.fragment.BrowsePictureBookPage;
import com.syterix.libpicturebook.fragment.CommentPage;
import com.syterix.libpicturebook.fragment.EditNotesPage;
import com.syterix.libpicturebook.fragment.ForumPage;
import com.syterix.libpicturebook.fragment.GraffitiPage;
import com.syterix.libpicturebook.fragment.MarkHomeworkPage;
import com.syterix.libpicturebook.fragment.PictureBookPage;
import com.syterix.libpicturebook.fragment.PreviewPictureFilePage;
import com.syterix.mylibbase.file.LocalMediaDir;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;

public class InitLibPictureBook {
	/**
	 * Container id reported by the pages placed in the second frame layout; it stays -1 until the
	 * constructor runs, so a factory queried before then reports -1.
	 */
	public static int drawLayoutId2=-1;
	public static int drawLayoutId3=-1;
	/**
	 * Read by the media-refresh thread, which sees the assigned value because the assignment
	 * happens before thread.start().
	 */
	public static MyActivity mainInterface;
	public static String activityName;
	public InitLibPictureBook(int fragmentDrawLayoutId2,int fragmentDrawLayoutId3,MyActivity ui,String activityClassName){
		drawLayoutId2=fragmentDrawLayoutId2;
		drawLayoutId3=fragmentDrawLayoutId3;
		mainInterface=ui;
		activityName=activityClassName;
		
		// The media refresh runs off the calling thread and nothing waits for it, so registration
		// below starts at once and may finish before the refresh does.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				LocalMediaDir.updateMediaFiles(mainInterface, LocalMediaDir.MODE_MEDIA_ALL);
			}
		});
		thread.start();
		
		registerFragment();
	}
	/**
	 * Registers eight factories. PictureBookPage and MarkHomeworkPage report layout id 2 with the
	 * name mainFrameLayout2, and the other six report layout id 3 with mainFrameLayout3. Each
	 * factory keeps its numeric id and its layout name paired.
	 */
	private void registerFragment(){
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				// A fresh page instance is made on every call rather than reused, so each request
				// gets its own fragment.
				return new PictureBookPage();
			}
			@Override
			public String getFragmentClassName() {
				return PictureBookPage.class.getName();
			}
			@Override
			public String getActivityClassName() {
				// Read from the static field at call time, not captured when the factory is
				// registered.
				return activityName;
			}
			@Override
			public int getDrawLayoutId() {
				return drawLayoutId2;
			}
			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout2";
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new BrowsePictureBookPage();
			}
			@Override
			public String getFragmentClassName() {
				return BrowsePictureBookPage.class.getName();
			}
			@Override
			public String getActivityClassName() {
				return activityName;
			}
			@Override
			public int getDrawLayoutId() {
				return drawLayoutId3;
			}
			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout3";
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new EditNotesPage();
			}
			@Override
			public String getFragmentClassName() {
				return EditNotesPage.class.getName();
			}
			@Override
			public String getActivityClassName() {
				return activityName;
			}
			@Override
			public int getDrawLayoutId() {
				return drawLayoutId3;
			}
			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout3";
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
		 	@Override
			public MyFragment getFragment() {
				return new ForumPage();
			}
			@Override
			public String getFragmentClassName() {
				return ForumPage.class.getName();
			}
			@Override
			public String getActivityClassName() {
				return activityName;
			}
			@Override
			public int getDrawLayoutId() {
				return drawLayoutId3;
			}
			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout3";
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
 
			@Override
			public MyFragment getFragment() {
				return new CommentPage();
			}
			@Override
			public String getFragmentClassName() {
				return CommentPage.class.getName();
			}
			@Override
			public String getActivityClassName() {
				return activityName;
			}
			@Override
			public int getDrawLayoutId() {
				return drawLayoutId3;
			}
			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout3";
			} 
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new GraffitiPage();
			}
			@Override
			public String getFragmentClassName() {
				return GraffitiPage.class.getName();
			}
			@Override
			public String getActivityClassName() {
				return activityName;
			}
			@Override
			public int getDrawLayoutId() { 
				return drawLayoutId3;
			}
			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout3";
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new MarkHomeworkPage();
			}
			@Override
			public String getFragmentClassName() {
				return MarkHomeworkPage.class.getName();
			}
			@Override
			public String getActivityClassName() {
				return activityName;
			}
			@Override
			public int getDrawLayoutId() {
				// MarkHomeworkPage is the second page placed in layout 2, alongside
				// PictureBookPage.
				return drawLayoutId2;
			}
			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout2";
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new PreviewPictureFilePage();
			}
			@Override
			public String getFragmentClassName() {
				return PreviewPictureFilePage.class.getName();
			}
			@Override
			public String getActivityClassName() {
				return activityName;
			}
			@Override
			public int getDrawLayoutId() {
				return drawLayoutId3;
			}
			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout3";
			}
		});
		
	}
}
