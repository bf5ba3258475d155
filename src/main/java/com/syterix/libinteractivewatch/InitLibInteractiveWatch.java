/*
 * Wires the interactive-watch pages and classroom event handling into a host activity. The
 * constructor copies its arguments into static fields, so other classes such as
 * InteractionCallBack can read the activity, layout slots and callback without a reference to this
 * object. It then creates ForcedToRejectCalls and ConfPlayer with the application, registers seven
 * page descriptors with ActivityPageManager, and installs a new InteractionCallBack on the
 * InteractionCenterPlayer singleton. Each descriptor pairs one fragment class with one of three
 * layout slots (home, child or play) and the host activity name. The static fields are set before
 * those calls because the descriptors and InteractionCallBack read them.
 */
package com.syterix.libinteractivewatch;

import android.app.Activity;
import android.app.Application;

import com.syterix.confplayer.ConfPlayer;
import com.syterix.forcedToRejectCalls.ForcedToRejectCalls;
import com.syterix.interactioncenterplayer.InteractionCenterPlayer;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.libinteractivewatch.fragment.CourseWarePage;
import com.syterix.libinteractivewatch.fragment.DiscussionPage;
import com.syterix.libinteractivewatch.fragment.InteractiveRecordPage;
import com.syterix.libinteractivewatch.fragment.SwitchCourseHourPage;
import com.syterix.libinteractivewatch.fragment.VideoConversationPage;
import com.syterix.libinteractivewatch.fragment.WordCardPage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;

public class InitLibInteractiveWatch {
    /**
     * These fields are static and shared by the whole library; constructing another instance
     * overwrites every one of them for all readers.
     */
    public static MyActivity mainInterface = null;
    public static Application mApplication = null;
    public static Activity mActivity = null;
    /**
     * The three ids and the three names below describe the home, child and play layout slots that
     * registered pages are placed into.
     */
    public static int homeDrawLayoutId = 0;
    public static int childDrawLayoutId = 0;
    public static int playDrawLayoutId = 0;
    public static String homeDrawLayoutName;
    public static String childDrawLayoutName;
    public static String playDrawLayoutName;
    public static String activityName;

    /**
     * Holds the host's callback; it stays null until the constructor runs.
     */
    public static ICallback mICallback = null;

    /**
     * The host implements these hooks, and each method receives the data it needs as arguments
     * rather than reading the static fields.
     */
    public static interface ICallback {
        public void gotoHomePage();

        public void openCoursehourCommentPage(UnionGlobalData unionGlobalData, LiveCourse liveCourse);

        public void openPurchasePayPage(UnionGlobalData unionGlobalData, LiveCourse liveCourse, Product product, CoursehourBooking coursehourBooking);

        public void openReservationPage(LiveCourse liveCourse, UnionGlobalData unionGlobalData);
    }

    /**
     * @param mainInterface
     *            主界面
     * @param application
     * @param activity
     *            活动
     * @param activityName
     *            活动名称
     * @param homeDrawLayoutId
     *            home不同的drawLayoutId
     * @param childDrawLayoutId
     *            chidl不同的drawLayoutId
     * @param playDrawLayoutId
     *            play不同的drawLayoutId
     * @param homeDrawLayoutName
     *            homedrawLayoutId名称
     * @param childDrawLayoutName
     *            子drawLayoutId名称
     * @param playDrawLayoutName
     *            playdrawLayoutId名称
     * @param callback
     *            回调
     */
    public InitLibInteractiveWatch(MyActivity mainInterface, Application application, Activity activity, String activityName, int homeDrawLayoutId,
                                   int childDrawLayoutId, int playDrawLayoutId,
                                   String homeDrawLayoutName,
                                   String childDrawLayoutName,
                                   String playDrawLayoutName,
                                   ICallback callback) {
        // Assigning through this writes the static fields, so the values are class-wide, not per
        // instance.
        this.mainInterface = mainInterface;
        this.mApplication = application;
        this.mActivity = activity;
        this.activityName = activityName;
        this.homeDrawLayoutId = homeDrawLayoutId;
        this.childDrawLayoutId = childDrawLayoutId;
        this.playDrawLayoutId = playDrawLayoutId;
        this.homeDrawLayoutName = homeDrawLayoutName;
        this.childDrawLayoutName = childDrawLayoutName;
        this.playDrawLayoutName = playDrawLayoutName;
        this.mICallback = callback;

        // No reference to these two objects is kept, so only the effect of constructing them with
        // the application matters here.
        new ForcedToRejectCalls(mApplication);
        new ConfPlayer(mApplication);
        // The descriptors read the static ids, names and activityName each time they are queried,
        // so they report whatever the latest constructor call stored.
        registerFragment();
        // InteractionCallBack looks up its page manager by activityName in a field initializer, so
        // it must be created after activityName is assigned above.
        InteractionCenterPlayer.getInstance().setCallBack(new InteractionCallBack());
    }

    /**
     * Registers seven descriptors: SwitchCourseHourPage and CourseHourDetailPage use the home
     * slot, VideoConversationPage uses the child slot, and DiscussionPage, CourseWarePage,
     * InteractiveRecordPage and WordCardPage use the play slot.
     */
    private void registerFragment() {
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

            @Override
            public MyFragment getFragment() {
                // Returns a new fragment on each call; any reuse of instances is up to the page
                // manager.
                return new SwitchCourseHourPage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                // The fully qualified class name identifies the page, matching the page name the
                // manager reports for it.
                return SwitchCourseHourPage.class.getName();
            }

            @Override
            public String getDrawLayoutName() {
                return homeDrawLayoutName;
            }

            @Override
            public String getActivityClassName() {
                // Every descriptor uses the same activityName, which ties all seven pages to the
                // single page manager that InteractionCallBack fetches under that name.
                return activityName;
            }
        });
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

            @Override
            public MyFragment getFragment() {
                return new CourseHourDetailPage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return CourseHourDetailPage.class.getName();
            }

            @Override
            public String getDrawLayoutName() {
                return homeDrawLayoutName;
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }
        });
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

            @Override
            public MyFragment getFragment() {
                return new DiscussionPage();
            }

            @Override
            public int getDrawLayoutId() {
                // The play slot is shared by four pages, so they appear in the same layout area.
                return playDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return DiscussionPage.class.getName();
            }

            @Override
            public String getDrawLayoutName() {
                return playDrawLayoutName;
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }
        });
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

            @Override
            public MyFragment getFragment() {
                return new CourseWarePage();
            }

            @Override
            public int getDrawLayoutId() {
                return playDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return CourseWarePage.class.getName();
            }

            @Override
            public String getDrawLayoutName() {
                return playDrawLayoutName;
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }
        });
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

            @Override
            public MyFragment getFragment() {
                return new VideoConversationPage();
            }

            @Override
            public int getDrawLayoutId() {
                // VideoConversationPage is the only page in the child slot; InteractionCallBack
                // retrieves it with childDrawLayoutName, so this slot and that lookup must stay in
                // step.
                return childDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                // InteractionCallBack compares the current page name against this exact string
                // before routing talk, timing and student-list events to the page.
                return VideoConversationPage.class.getName();
            }

            @Override
            public String getDrawLayoutName() {
                return childDrawLayoutName;
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }
        });
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

            @Override
            public MyFragment getFragment() {
                return new InteractiveRecordPage();
            }

            @Override
            public int getDrawLayoutId() {
                return playDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return InteractiveRecordPage.class.getName();
            }

            @Override
            public String getDrawLayoutName() {
                return playDrawLayoutName;
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }
        });
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

            @Override
            public MyFragment getFragment() {
                return new WordCardPage();
            }

            @Override
            public int getDrawLayoutId() {
                return playDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return WordCardPage.class.getName();
            }

            @Override
            public String getDrawLayoutName() {
                return playDrawLayoutName;
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }
        });


    }


}
