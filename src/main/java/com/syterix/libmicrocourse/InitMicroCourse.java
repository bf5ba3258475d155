/*
 * Connects the micro-course pages to the page manager. The constructor stores the host activity,
 * the container layout id and the activity name in static fields, then registers five fragment
 * factories. The pages read these statics, for example CourseWarePage looks up its manager by
 * activityName and drives the loading overlay on mainInterface. Each factory builds a new fragment
 * per request and reports the same container id, activity name and layout name. The constructor
 * must run before any of these pages is opened.
 */
package com.syterix.libmicrocourse;

import com.syterix.aqua.aqua;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;

import org.json.JSONArray;

public class InitMicroCourse {
    /**
     * Static, so only one host is held at a time; constructing again overwrites the host, layout
     * id and activity name for every page.
     */
    public static MyActivity mainInterface = null;
    /**
     * Stays -1 until the constructor runs.
     */
    public static int drawLayoutId = -1;
    public static String activityName;
    // Read only by the older data/* copies (the pages use mydatatif); nothing here assigns them.
    public static aqua tifAqua = null, mAqua = null;
    public static String organizationcode, subOrganizationcode, iecsUserIconPath;
    public static JSONArray microcourseRegion;

    public InitMicroCourse(MyActivity myActivity, int mdrawLayoutId, String mactivityName) {
        mainInterface = myActivity;
        drawLayoutId = mdrawLayoutId;
        activityName = mactivityName;
        // Registration comes after the statics are set; the factories read drawLayoutId and
        // activityName when called rather than capturing them, so later changes are visible to
        // them too.
        registerFragment();
    }

    private void registerFragment() {
        // Grid page factory: getFragment returns a fresh instance each call, and
        // getFragmentClassName names that same class.
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new MicroCourseGridPage();
            }

            @Override
            public int getDrawLayoutId() {
                return drawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return MicroCourseGridPage.class.getName();
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }

            @Override
            public String getDrawLayoutName() {
                // This is a plain text name; the actual container id is the one returned by
                // getDrawLayoutId.
                return "R.id.mainFrameLayout";
            }
        });
        // Detail page factory, configured the same way as the grid page.
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new MicroCourseDetailPage();
            }

            @Override
            public int getDrawLayoutId() {
                return drawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return MicroCourseDetailPage.class.getName();
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }

            @Override
            public String getDrawLayoutName() {
                return "R.id.mainFrameLayout";
            }
        });
        // Factory for the courseware list page, the one that expects the teaching-hour and
        // global-data parameters.
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new CourseWarePage();
            }

            @Override
            public int getDrawLayoutId() {
                return drawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return CourseWarePage.class.getName();
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }

            @Override
            public String getDrawLayoutName() {
                return "R.id.mainFrameLayout";
            }
        });
        // Factory for the courseware file page opened from the list.
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new CourseWareFilePage();
            }

            @Override
            public int getDrawLayoutId() {
                return drawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return CourseWareFilePage.class.getName();
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }

            @Override
            public String getDrawLayoutName() {
                return "R.id.mainFrameLayout";
            }
        });
        // Factory for the discussion page, sharing the same container and activity name.
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new DiscussionAreaPage();
            }

            @Override
            public int getDrawLayoutId() {
                return drawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return DiscussionAreaPage.class.getName();
            }

            @Override
            public String getActivityClassName() {
                return activityName;
            }

            @Override
            public String getDrawLayoutName() {
                return "R.id.mainFrameLayout";
            }
        });
    }
}
