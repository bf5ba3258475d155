/*
 * Sets up the homework module inside a host activity. The constructor stores the host objects and
 * drawer-layout values in static fields, then registers ten page descriptors with
 * ActivityPageManager. Each descriptor is an anonymous ActivityPageManager.IFragment that pairs
 * one page class with the host activity name and the home drawer layout id and name. The
 * descriptors read the static fields each time they are called instead of copying them, so every
 * registered descriptor reports what the most recent constructor call stored. Registration happens
 * only in the constructor, so it must run before any of these pages can be looked up through the
 * page manager.
 */
package com.syterix.libmyhomework;

import android.app.Activity;
import android.app.Application;

import com.syterix.libmyhomework.fragment.AnswerResultPage;
import com.syterix.libmyhomework.fragment.EditHWDingZhengPage;
import com.syterix.libmyhomework.fragment.EditHWGongGuPage;
import com.syterix.libmyhomework.fragment.EditHWJiuZhengPage;
import com.syterix.libmyhomework.fragment.EditHWTuoZhanPage;
import com.syterix.libmyhomework.fragment.EditHWZhenDuanPage;
import com.syterix.libmyhomework.fragment.FirstPage;
import com.syterix.libmyhomework.fragment.MyExerciseAnswerPage;
import com.syterix.libmyhomework.fragment.ProblemChosePage;
import com.syterix.libmyhomework.fragment.ProblemListPage;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;

public class InitLibMyHomework {

    /**
     * Static fields are shared by the whole module; each new instance overwrites all of them, so
     * only the last host's values remain.
     */
    public static Application mApplication;
    public static Activity mActivity;
    public static MyActivity mainInterface;
    public static String activityName;
    public static String homeDrawLayoutName;
    /**
     * The home layout id and name are what the getDrawLayoutId and getDrawLayoutName of every
     * descriptor below return.
     */
    public static int homeDrawLayoutId;
    /**
     * The child layout pair is stored alongside the home pair, but none of the descriptors in
     * registerFragment return it.
     */
    public static String childDrawLayoutName;
    public static int childDrawLayoutId;

    /**
     * Each layout is passed as id and then name, while the matching fields are declared name
     * first; keep the argument order when calling.
     */
    public InitLibMyHomework(MyActivity _mainInterface, Application _application, Activity _activity, String _activityName, int _homeDrawLayoutId, String _homeDrawLayoutName, int _childDrawLayoutId, String _childDrawLayoutName) {
        mainInterface = _mainInterface;
        mApplication = _application;
        mActivity = _activity;
        activityName = _activityName;
        homeDrawLayoutId = _homeDrawLayoutId;
        homeDrawLayoutName = _homeDrawLayoutName;
        childDrawLayoutId = _childDrawLayoutId;
        childDrawLayoutName = _childDrawLayoutName;
        // Registration comes after every assignment, so a descriptor queried during registration
        // already sees the new values.
        registerFragment();
    }

    /**
     * Registers the ten pages in a fixed order. All ten share the same activity name and home
     * layout and differ only in page class.
     */
    private void registerFragment() {
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new FirstPage();
            }

            @Override
            public int getDrawLayoutId() {
                // This is read from the static field at call time, so a later constructor call
                // changes what this already-registered descriptor returns.
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                // The fully qualified class name, for example
                // com.syterix.libmyhomework.fragment.FirstPage, identifies the page alongside the
                // object from getFragment.
                return FirstPage.class.getName();
            }

            @Override
            public String getDrawLayoutName() {
                return homeDrawLayoutName;
            }

            @Override
            public String getActivityClassName() {
                // This is the activity name given to the constructor, so every page is tied to the
                // same host activity.
                return activityName;
            }
        });
        // Same descriptor shape as the one above; only the page class changes, here to
        // ProblemListPage.
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new ProblemListPage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return ProblemListPage.class.getName();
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
        // ProblemChosePage is registered the same way, with the home layout and the shared
        // activity name.
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new ProblemChosePage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return ProblemChosePage.class.getName();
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
        // The five EditHW pages that follow use the same pattern, each naming its own class and
        // returning the shared home layout values.
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new EditHWZhenDuanPage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return EditHWZhenDuanPage.class.getName();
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
                return new EditHWDingZhengPage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return EditHWDingZhengPage.class.getName();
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
                return new EditHWJiuZhengPage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return EditHWJiuZhengPage.class.getName();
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
                return new EditHWGongGuPage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return EditHWGongGuPage.class.getName();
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
                return new EditHWTuoZhanPage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return EditHWTuoZhanPage.class.getName();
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
        // AnswerResultPage is registered with the same home layout, so it appears inside the same
        // drawer layout as the pages above.
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new AnswerResultPage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return AnswerResultPage.class.getName();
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
        // MyExerciseAnswerPage is the last of the ten registrations; any new page needs its own
        // descriptor block like this one.
        ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
            @Override
            public MyFragment getFragment() {
                return new MyExerciseAnswerPage();
            }

            @Override
            public int getDrawLayoutId() {
                return homeDrawLayoutId;
            }

            @Override
            public String getFragmentClassName() {
                return MyExerciseAnswerPage.class.getName();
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
    }
}
