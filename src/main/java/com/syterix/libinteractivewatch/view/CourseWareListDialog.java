/*
 * Shows a full-screen dialog with two tabs: one lists the course's courseware, the other lists the
 * teacher's and the user's own notes for one course hour. The constructor inflates the layout,
 * picks the "_gre" or "_org" list views by whether courseCategory is null, and sizes every view
 * from design pixels through DisplayUtil. show() paints the focused tab and loads its data. Tab
 * clicks switch focus and load only a list that is still empty. Three MyRunLastHandler callbacks
 * fill the shared lists, the notes tab waiting for both of its two replies, and dismiss() clears
 * the lists and cancels the handlers.
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.CourseWareListAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareList;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;

/**
 * Every layout choice is fixed in the constructor; only focusTab and the two data lists change
 * while the dialog is open.
 */
public class CourseWareListDialog extends Dialog {
    private static Logger Log = Logger.getLogger(CourseWareListDialog.class);
    /**
     * Values for focusTab; the dialog compares them with compareTo, so any other string matches
     * neither tab and leaves the tabs unpainted and nothing loaded.
     */
    public static final String FOCUS_ONLY_COURSE_WARE_LIST_TAB = "focus_only_course_ware_list_tab";
    public static final String FOCUS_TEACHER_NOTES_AND_SELF_NOTES_LIST_TAB = "focus_teacher_notes_and_self_notes_list_tab";
    /**
     * Values for closeIconLocation; they choose both the design screen size used for scaling and
     * where the close icon sits relative to the body.
     */
    public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";
    public static final String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";

    private Context mContext = null;
    /**
     * True keeps the system status bar by clearing FLAG_FULLSCREEN and scales against a shorter
     * design height; false sets FLAG_FULLSCREEN.
     */
    private boolean haveStatusBar = true;
    private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;
    private OnClickListener onClickListener = null;

    /**
     * Only tested against null: non-null selects the "_gre" list views and drawables, null the
     * "_org" ones, and it is passed on unchanged to both adapters.
     */
    private String[] courseCategory = null;

    /**
     * Current tab; it picks which list is visible, which fetch getCourseWareListData runs, and it
     * is handed back with each clicked item.
     */
    private String focusTab = FOCUS_ONLY_COURSE_WARE_LIST_TAB;
    /**
     * Supplies courseCode and courseHourID for the fetches and caches the CourseWareList it gets;
     * a null courseHour makes show() skip painting and loading.
     */
    private CourseHour courseHour = null;
    private RelativeLayout tabDlgBodyLeftTab_rl = null;
    private ImageView tabDlgBodyLeftTabIcon_iv = null;
    private TextView tabDlgBodyLeftTabTxt_tv = null;
    private ImageView tabDlgBodyLeftTabDownArrow_iv = null;
    private RelativeLayout tabDlgBodyRightTab_rl = null;
    private ImageView tabDlgBodyRightTabIcon_iv = null;
    private TextView tabDlgBodyRightTabTxt_tv = null;
    private ImageView tabDlgBodyRightTabDownArrow_iv = null;
    /**
     * The one of the two courseware list views that is actually used; the other is hidden with
     * GONE in the constructor.
     */
    private PullToRefreshListView courseWareList_prlv = null;
    private PullToRefreshListView courseWareList_prlv_gre = null;
    private PullToRefreshListView courseWareList_prlv_org = null;
    private CourseWareListAdapter courseWareListAdapter = null;
    /**
     * Backing list shared with courseWareListAdapter; handlers mutate it in place and then notify
     * the adapter, so it must never be replaced by another list object.
     */
    private ArrayList<CourseWare> courseWareData = new ArrayList<CourseWare>();
    /**
     * The notes list view actually used, picked the same way as courseWareList_prlv.
     */
    private PullToRefreshListView teacherAndSelfNotesList_prlv = null;
    private PullToRefreshListView teacherAndSelfNotesList_prlv_gre = null;
    private PullToRefreshListView teacherAndSelfNotesList_prlv_org = null;
    private CourseWareListAdapter teacherAndSelfNotesListAdapter = null;
    /**
     * Each is built by getCourseWareListData with its own handler and is read by the handlers once
     * both have replied.
     */
    private CourseWare teacherNotes = null;
    private CourseWare selfNotes = null;
    /**
     * Holds at most two rows, teacherNotes then selfNotes, each added only if its inner list is
     * non-empty.
     */
    private ArrayList<CourseWare> teacherAndSelfNotesData = new ArrayList<CourseWare>();
    /**
     * Join flags for the two notes requests; each handler sets its own, and only the handler that
     * finds both true rebuilds the notes list.
     */
    private boolean isGetTeacheNotesHandlerBack = false;
    private boolean isGetSelfNotesHandlerBack = false;


    UnionGlobalData unionGlobalData = null;
    TifUser tifUser = null;
    aqua tifAqua = null;

    /**
     * Callbacks to the owner; either may be absent, as every call site checks the listener for
     * null first.
     */
    public interface OnClickListener {
        public abstract void closeIconClick();

        /**
         * Receives the chosen entry together with the tab it came from, so the caller can tell
         * courseware from notes.
         */
        public abstract void listItemClick(CourseWare courseWare, String focusTab);
    }

    /**
     * closeIconLocation must be non-null, as it is compared with compareTo; if it matches neither
     * constant, the body gets width and height 0 and the close icon keeps its XML placement.
     */
    public CourseWareListDialog(Context context,
                                UnionGlobalData unionGlobalData,
                                TifUser tifUser,
                                aqua tifAqua,
                                boolean haveStatusBar,
                                String closeIconLocation,
                                String[] courseCategory,
                                CourseHour courseHour,
                                String focusTab,
                                OnClickListener onClickListener) {
        super(context, R.style.liwDialogNormalStyle);
        this.mContext = context;
        this.unionGlobalData = unionGlobalData;
        this.tifUser = tifUser;
        this.tifAqua = tifAqua;
        this.haveStatusBar = haveStatusBar;
        this.closeIconLocation = closeIconLocation;
        this.courseCategory = courseCategory;
        this.courseHour = courseHour;
        this.focusTab = focusTab;
        this.onClickListener = onClickListener;

        // Zero decor padding plus MATCH_PARENT in both directions makes the window span the whole
        // screen, so the body can be sized and placed in absolute scaled pixels.
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        // Back or touch-out cancellation goes through dismiss(), so the lists are cleared and the
        // handlers cancelled, but closeIconClick is not reported.
        this.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.liw_course_ware_list_dialog, null);
        ImageView liw_cwlDlgCloseIcon_iv = (ImageView) rootView.findViewById(R.id.liw_cwlDlgCloseIcon_iv);
        liw_cwlDlgCloseIcon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told before dismiss() runs, so it fires while the dialog is
                // still showing.
                if (CourseWareListDialog.this.onClickListener != null) {
                    CourseWareListDialog.this.onClickListener.closeIconClick();
                }
                CourseWareListDialog.this.dismiss();
            }
        });
        LinearLayout liw_cwlDlgBody_ll = (LinearLayout) rootView.findViewById(R.id.liw_cwlDlgBody_ll);
        LinearLayout liw_cwlDlgBodyTabRoot_ll = (LinearLayout) rootView.findViewById(R.id.liw_cwlDlgBodyTabRoot_ll);
        tabDlgBodyLeftTab_rl = (RelativeLayout) rootView.findViewById(R.id.liw_cwlDlgBodyLeftTab_rl);
        tabDlgBodyLeftTab_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.info("liw_cwlDlgBodyLeftTab_rl focusTab=" + CourseWareListDialog.this.focusTab);
                // Acts only when focusTab is non-empty and not already this tab; a second click on
                // the focused tab therefore neither repaints nor refetches.
                if (!TextUtils.isEmpty(CourseWareListDialog.this.focusTab) && CourseWareListDialog.this.focusTab.compareTo(FOCUS_ONLY_COURSE_WARE_LIST_TAB) != 0) {
                    CourseWareListDialog.this.focusTab = FOCUS_ONLY_COURSE_WARE_LIST_TAB;
                    setTabFocus();
                    // Data already loaded is kept across tab switches; a fetch happens only while
                    // the list is empty, for example on the first visit or after an empty reply.
                    if (courseWareData.size() == 0) {
                        getCourseWareListData();
                    }
                }
            }
        });
        tabDlgBodyLeftTabIcon_iv = (ImageView) rootView.findViewById(R.id.liw_cwlDlgBodyLeftTabIcon_iv);
        tabDlgBodyLeftTabTxt_tv = (TextView) rootView.findViewById(R.id.liw_cwlDlgBodyLeftTabTxt_tv);
        tabDlgBodyLeftTabDownArrow_iv = (ImageView) rootView.findViewById(R.id.liw_cwlDlgBodyLeftTabDownArrow_iv);
        tabDlgBodyRightTab_rl = (RelativeLayout) rootView.findViewById(R.id.liw_cwlDlgBodyRightTab_rl);
        tabDlgBodyRightTab_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.info("tabDlgBodyRightTab_rl focusTab=" + CourseWareListDialog.this.focusTab);
                // Mirror of the left tab: switches to the notes tab only from a different,
                // non-empty focus.
                if (!TextUtils.isEmpty(CourseWareListDialog.this.focusTab) && CourseWareListDialog.this.focusTab.compareTo(FOCUS_TEACHER_NOTES_AND_SELF_NOTES_LIST_TAB) != 0) {
                    CourseWareListDialog.this.focusTab = FOCUS_TEACHER_NOTES_AND_SELF_NOTES_LIST_TAB;
                    setTabFocus();
                    // An empty notes list, including one left empty because both note sets had no
                    // items, triggers a new pair of requests.
                    if (teacherAndSelfNotesData.size() == 0) {
                        getCourseWareListData();
                    }
                }
            }
        });
        tabDlgBodyRightTabIcon_iv = (ImageView) rootView.findViewById(R.id.liw_cwlDlgBodyRightTabIcon_iv);
        tabDlgBodyRightTabTxt_tv = (TextView) rootView.findViewById(R.id.liw_cwlDlgBodyRightTabTxt_tv);
        tabDlgBodyRightTabDownArrow_iv = (ImageView) rootView.findViewById(R.id.liw_cwlDlgBodyRightTabDownArrow_iv);
        FrameLayout liw_cwlDlgBodyContent_fl = (FrameLayout) rootView.findViewById(R.id.liw_cwlDlgBodyContentRoot_fl);
        courseWareList_prlv_org = (PullToRefreshListView) rootView.findViewById(R.id.liw_cwl_courseWareList_prlv);
        courseWareList_prlv_gre = (PullToRefreshListView) rootView.findViewById(R.id.liw_cwl_courseWareList_prlv_gre);
        // Both list variants exist in the layout; the unused one is set to GONE so it takes no
        // space and never becomes visible, because setTabFocus only toggles the chosen one.
        if (this.courseCategory != null) {
            courseWareList_prlv = courseWareList_prlv_gre;
            courseWareList_prlv_org.setVisibility(View.GONE);
        } else {
            courseWareList_prlv = courseWareList_prlv_org;
            courseWareList_prlv_gre.setVisibility(View.GONE);
        }
        // Pull gestures are switched off, so data arrives only through getCourseWareListData and
        // not from a user refresh.
        courseWareList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);


        courseWareList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.info("courseWareList_prlv position=" + position);
                if (parent != null) {
                    // Reads through the parent's getItemAtPosition instead of indexing
                    // courseWareData, so the lookup follows the adapter the list view actually
                    // holds; a null item is ignored and the dialog stays open.
                    CourseWare courseWare = (CourseWare) parent.getItemAtPosition(position);
                    if (courseWare != null) {
                        if (CourseWareListDialog.this.onClickListener != null) {
                            CourseWareListDialog.this.onClickListener.listItemClick(courseWare, CourseWareListDialog.this.focusTab);
                        }
                        // Choosing an item always closes the dialog after notifying the listener.
                        CourseWareListDialog.this.dismiss();
                    }
                }
            }
        });
        // The adapter keeps the same courseWareData object the handler refills, which is why the
        // handler clears and adds rather than reassigning.
        courseWareListAdapter = new CourseWareListAdapter(mContext, this.tifUser, courseWareData, this.courseCategory);
        courseWareList_prlv.setAdapter(courseWareListAdapter);

        teacherAndSelfNotesList_prlv_org = (PullToRefreshListView) rootView.findViewById(R.id.liw_cwl_teacherAndSelfNotesList_prlv);
        teacherAndSelfNotesList_prlv_gre = (PullToRefreshListView) rootView.findViewById(R.id.liw_cwl_teacherAndSelfNotesList_prlv_gre);
        // Same variant choice as for the courseware list, so both tabs always use the same "_gre"
        // or "_org" family.
        if (this.courseCategory != null) {
            teacherAndSelfNotesList_prlv = teacherAndSelfNotesList_prlv_gre;
            teacherAndSelfNotesList_prlv_org.setVisibility(View.GONE);
        } else {
            teacherAndSelfNotesList_prlv = teacherAndSelfNotesList_prlv_org;
            teacherAndSelfNotesList_prlv_gre.setVisibility(View.GONE);
        }
        teacherAndSelfNotesList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);


        // Handles note rows exactly like courseware rows; the listener separates them by the
        // focusTab argument.
        teacherAndSelfNotesList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.info("teacherAndSelfNotesList_prlv position=" + position);
                if (parent != null) {
                    CourseWare courseWare = (CourseWare) parent.getItemAtPosition(position);
                    if (courseWare != null) {
                        if (CourseWareListDialog.this.onClickListener != null) {
                            CourseWareListDialog.this.onClickListener.listItemClick(courseWare, CourseWareListDialog.this.focusTab);
                        }
                        CourseWareListDialog.this.dismiss();
                    }
                }
            }
        });
        teacherAndSelfNotesListAdapter = new CourseWareListAdapter(mContext, this.tifUser, teacherAndSelfNotesData, this.courseCategory);
        teacherAndSelfNotesList_prlv.setAdapter(teacherAndSelfNotesListAdapter);

        // These stay 0 unless closeIconLocation matches one of the two constants.
        int dialogWidth = 0;
        int dialogHeight = 0;
        int liw_cwlDlgBodyContent_flHeight = 0;
        // The top variant is portrait: with a status bar it scales against 720 by 1231, without
        // against 720 by 1280, 49 design pixels taller.
        if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
            if (haveStatusBar) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The DisplayUtil object is not kept; it is only constructed, with this branch's
                // design size, before the static widthpx2px and heightpx2px calls below.
                new DisplayUtil(this.mContext, 720, 1231);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(this.mContext, 720, 1280);
            }
            // Body is 695 by 822 design pixels; the content frame gets 706 of the 822, leaving 116
            // for the tab row set further down.
            dialogWidth = (int) DisplayUtil.widthpx2px(695);
            dialogHeight = (int) DisplayUtil.heightpx2px(822);
            liw_cwlDlgBodyContent_flHeight = (int) DisplayUtil.heightpx2px(706);
        } else if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
            if (haveStatusBar) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(this.mContext, 1280, 671);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(this.mContext, 1280, 720);
            }
            dialogWidth = (int) DisplayUtil.widthpx2px(822);
            dialogHeight = (int) DisplayUtil.heightpx2px(630);
            liw_cwlDlgBodyContent_flHeight = (int) DisplayUtil.heightpx2px(514);
        }
        // The body's parent must be a RelativeLayout and the tab root's and content frame's
        // parents LinearLayouts, or these casts throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams_liw_cwlDlgBody_ll = (RelativeLayout.LayoutParams) liw_cwlDlgBody_ll.getLayoutParams();
        layoutParams_liw_cwlDlgBody_ll.width = dialogWidth;
        layoutParams_liw_cwlDlgBody_ll.height = dialogHeight;
        liw_cwlDlgBody_ll.setLayoutParams(layoutParams_liw_cwlDlgBody_ll);

        LinearLayout.LayoutParams layoutParams_liw_cwlDlgBodyTabRoot_ll = (LinearLayout.LayoutParams) liw_cwlDlgBodyTabRoot_ll.getLayoutParams();
        // 116 design pixels of tab row, with padding 23 left and 21 right matching the content
        // frame's horizontal padding below, so tabs and lists line up.
        layoutParams_liw_cwlDlgBodyTabRoot_ll.height = (int) DisplayUtil.heightpx2px(116);
        liw_cwlDlgBodyTabRoot_ll.setLayoutParams(layoutParams_liw_cwlDlgBodyTabRoot_ll);
        liw_cwlDlgBodyTabRoot_ll.setPadding((int) DisplayUtil.widthpx2px(23), (int) DisplayUtil.heightpx2px(18), (int) DisplayUtil.widthpx2px(21), (int) DisplayUtil.heightpx2px(11));

        RelativeLayout.LayoutParams layoutParams_tabDlgBodyLeftTabIcon_iv = (RelativeLayout.LayoutParams) tabDlgBodyLeftTabIcon_iv.getLayoutParams();
        layoutParams_tabDlgBodyLeftTabIcon_iv.width = (int) DisplayUtil.widthpx2px(36);
        layoutParams_tabDlgBodyLeftTabIcon_iv.height = (int) DisplayUtil.heightpx2px(36);
        layoutParams_tabDlgBodyLeftTabIcon_iv.rightMargin = (int) DisplayUtil.widthpx2px(26);
        tabDlgBodyLeftTabIcon_iv.setLayoutParams(layoutParams_tabDlgBodyLeftTabIcon_iv);
        // Text size is converted from 28 design pixels to sp so it scales with the same design
        // size as the views.
        tabDlgBodyLeftTabTxt_tv.setTextSize(DisplayUtil.px2sp(28));
        LinearLayout.LayoutParams layoutParams_tabDlgBodyLeftTabDownArrow_iv = (LinearLayout.LayoutParams) tabDlgBodyLeftTabDownArrow_iv.getLayoutParams();
        layoutParams_tabDlgBodyLeftTabDownArrow_iv.width = (int) DisplayUtil.widthpx2px(14);
        layoutParams_tabDlgBodyLeftTabDownArrow_iv.height = (int) DisplayUtil.heightpx2px(7);
        tabDlgBodyLeftTabDownArrow_iv.setLayoutParams(layoutParams_tabDlgBodyLeftTabDownArrow_iv);

        RelativeLayout.LayoutParams layoutParams_tabDlgBodyRightTabIcon_iv = (RelativeLayout.LayoutParams) tabDlgBodyRightTabIcon_iv.getLayoutParams();
        layoutParams_tabDlgBodyRightTabIcon_iv.width = (int) DisplayUtil.widthpx2px(36);
        layoutParams_tabDlgBodyRightTabIcon_iv.height = (int) DisplayUtil.heightpx2px(36);
        layoutParams_tabDlgBodyRightTabIcon_iv.rightMargin = (int) DisplayUtil.widthpx2px(26);
        tabDlgBodyRightTabIcon_iv.setLayoutParams(layoutParams_tabDlgBodyRightTabIcon_iv);
        tabDlgBodyRightTabTxt_tv.setTextSize(DisplayUtil.px2sp(28));
        LinearLayout.LayoutParams layoutParams_tabDlgBodyRightTabDownArrow_iv = (LinearLayout.LayoutParams) tabDlgBodyRightTabDownArrow_iv.getLayoutParams();
        layoutParams_tabDlgBodyRightTabDownArrow_iv.width = (int) DisplayUtil.widthpx2px(14);
        layoutParams_tabDlgBodyRightTabDownArrow_iv.height = (int) DisplayUtil.heightpx2px(7);
        tabDlgBodyRightTabDownArrow_iv.setLayoutParams(layoutParams_tabDlgBodyRightTabDownArrow_iv);

        // The content frame gets the height worked out in the branch above; with an unknown
        // closeIconLocation it is 0.
        LinearLayout.LayoutParams layoutParams_liw_cwlDlgBodyContent_fl = (LinearLayout.LayoutParams) liw_cwlDlgBodyContent_fl.getLayoutParams();
        layoutParams_liw_cwlDlgBodyContent_fl.height = liw_cwlDlgBodyContent_flHeight;
        liw_cwlDlgBodyContent_fl.setLayoutParams(layoutParams_liw_cwlDlgBodyContent_fl);
        liw_cwlDlgBodyContent_fl.setPadding((int) DisplayUtil.widthpx2px(23), 0, (int) DisplayUtil.widthpx2px(21), 0);

        // Top placement: the 68 by 68 icon sits above the body, right edges aligned, 10 design
        // pixels above it.
        if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liw_cwlDlgCloseIcon_iv.getLayoutParams();
            layoutParams.width = (int) DisplayUtil.widthpx2px(68);
            layoutParams.height = (int) DisplayUtil.heightpx2px(68);
            layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(10);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.liw_cwlDlgBody_ll);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.liw_cwlDlgBody_ll);
            liw_cwlDlgCloseIcon_iv.setLayoutParams(layoutParams);
        } else if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) liw_cwlDlgCloseIcon_iv.getLayoutParams();
            layoutParams.width = (int) DisplayUtil.widthpx2px(68);
            layoutParams.height = (int) DisplayUtil.heightpx2px(68);
            layoutParams.leftMargin = (int) DisplayUtil.widthpx2px(10);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.liw_cwlDlgBody_ll);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.liw_cwlDlgBody_ll);
            liw_cwlDlgCloseIcon_iv.setLayoutParams(layoutParams);
        }

        // The icon drawable follows the same null test on courseCategory as the list views.
        if (this.courseCategory != null) {
            liw_cwlDlgCloseIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_gre);
        } else {
            liw_cwlDlgCloseIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_org);
        }


        // The content view is set last, after every size and rule has been applied to the inflated
        // tree.
        setContentView(rootView);
    }

    /**
     * Receives the courseware fetch result; what 1 or a null message is only logged as a failure,
     * and the list is still cleared, so a failed fetch shows an empty list.
     */
    private MyRunLastHandler getCourseWareListHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Log.info("getCourseWareListHandler");
            InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
            // A failure is only logged; the spinner was already hidden above, and the code goes on
            // to clear and refill as usual.
            if (message == null || (message != null && message.what == 1)) {
                Log.info("获取" + focusTab + " CourseWare失败");
            }
            // Cleared before copying, so each reply replaces the list rather than adding to the
            // old rows.
            courseWareData.clear();
            if (message != null && message.obj != null) {
                ArrayList<CourseWare> courseWareArrayList = (ArrayList<CourseWare>) message.obj;
                if (courseWareArrayList != null && courseWareArrayList.size() > 0) {
                    courseWareData.addAll(courseWareArrayList);
                    // The incoming list is emptied after its items are copied, so the sender's
                    // ArrayList is left empty.
                    courseWareArrayList.clear();
                }
            }
            if (courseWareListAdapter != null) {
                courseWareListAdapter.notifyDataSetChanged();
            }
            // Called although pull modes are disabled, so any refresh state on the list view is
            // closed out.
            if (courseWareList_prlv != null) {
                courseWareList_prlv.onRefreshComplete();
            }
            // Returning false from the callback reports the message as not fully handled to the
            // code that runs this callback.
            return false;
        }
    });
    /**
     * Reply for the teacher notes; whichever of this and getStudentNotesHandler arrives second
     * hides the spinner and rebuilds the notes list.
     */
    private MyRunLastHandler getTeacheNotesHandler = new MyRunLastHandler() {
        @Override
        public void handleMessage(Message message) {
            Log.info("getTeacheNotesHandler");
            // Set before the join test, so a reply arriving after the student reply completes the
            // pair here.
            isGetTeacheNotesHandlerBack = true;
            if (message == null || (message != null && message.what == 1)) {
                Log.info("获取" + focusTab + " CourseWare失败");
            }

            // If the student reply has not come yet, this reply only records its arrival and the
            // student handler does the rebuild.
            if (isGetTeacheNotesHandlerBack && isGetSelfNotesHandlerBack) {
                InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();

                // Rebuilt from teacherNotes and selfNotes, not from the message; for example
                // teacher notes with 3 items and self notes with 0 give one row, the teacher
                // entry.
                teacherAndSelfNotesData.clear();
                if (teacherNotes != null && teacherNotes.list != null) {
                    ArrayList<aquaObject> courseWareList = teacherNotes.list.getList();
                    if (courseWareList != null && courseWareList.size() > 0) {
                        teacherAndSelfNotesData.add(teacherNotes);
                    }
                }
                if (selfNotes != null && selfNotes.list != null) {
                    ArrayList<aquaObject> courseWareList = selfNotes.list.getList();
                    if (courseWareList != null && courseWareList.size() > 0) {
                        teacherAndSelfNotesData.add(selfNotes);
                    }
                }
                if (teacherAndSelfNotesListAdapter != null) {
                    teacherAndSelfNotesListAdapter.notifyDataSetChanged();
                }
                if (teacherAndSelfNotesList_prlv != null) {
                    teacherAndSelfNotesList_prlv.onRefreshComplete();
                }
            }
        }
    };
    /**
     * Student-side counterpart of getTeacheNotesHandler, with the same join logic and the same
     * rebuild.
     */
    private MyRunLastHandler getStudentNotesHandler = new MyRunLastHandler() {
        @Override
        public void handleMessage(Message message) {
            Log.info("getStudentNotesHandler");
            // Marks the self-notes reply as arrived before testing whether the teacher reply is in
            // too.
            isGetSelfNotesHandlerBack = true;
            if (message == null || (message != null && message.what == 1)) {
                Log.info("获取" + focusTab + " CourseWare失败");
            }

            // Only the later of the two replies reaches this block, so the spinner shown for the
            // pair is hidden once.
            if (isGetTeacheNotesHandlerBack && isGetSelfNotesHandlerBack) {
                InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();

                teacherAndSelfNotesData.clear();
                if (teacherNotes != null && teacherNotes.list != null) {
                    ArrayList<aquaObject> courseWareList = teacherNotes.list.getList();
                    if (courseWareList != null && courseWareList.size() > 0) {
                        teacherAndSelfNotesData.add(teacherNotes);
                    }
                }
                if (selfNotes != null && selfNotes.list != null) {
                    ArrayList<aquaObject> courseWareList = selfNotes.list.getList();
                    if (courseWareList != null && courseWareList.size() > 0) {
                        teacherAndSelfNotesData.add(selfNotes);
                    }
                }
                if (teacherAndSelfNotesListAdapter != null) {
                    teacherAndSelfNotesListAdapter.notifyDataSetChanged();
                }
                if (teacherAndSelfNotesList_prlv != null) {
                    teacherAndSelfNotesList_prlv.onRefreshComplete();
                }
            }
        }
    };

    /**
     * Starts a load for the focused tab only; if its inputs are missing it returns without showing
     * the spinner or touching the lists.
     */
    private void getCourseWareListData() {
        Log.info("getCourseWareListData focusTab=" + focusTab);
        if (focusTab != null) {
            if (focusTab.compareTo(FOCUS_ONLY_COURSE_WARE_LIST_TAB) == 0) {
                // Needs unionGlobalData, tifAqua and a courseHour with both courseCode and
                // courseHourID; any null skips the fetch silently.
                if (unionGlobalData != null && tifAqua != null && courseHour != null && courseHour.courseCode != null && courseHour.courseHourID != null) {
                    // The CourseWareList is created once and stored on the caller's courseHour, so
                    // later dialogs opened with the same courseHour reuse it and only call update.
                    if (courseHour.mCourseWareList == null) {
                        courseHour.mCourseWareList = new CourseWareList(unionGlobalData, tifAqua, courseHour.courseCode, courseHour.courseHourID, true);
                    }
                    // The spinner is hidden by getCourseWareListHandler, the only place that
                    // closes it for this tab.
                    InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
                    courseHour.mCourseWareList.update(getCourseWareListHandler);
                }
            } else if (focusTab.compareTo(FOCUS_TEACHER_NOTES_AND_SELF_NOTES_LIST_TAB) == 0) {
                // The notes tab needs courseHourID and a non-empty tifUser.userId instead of
                // courseCode; its spinner is hidden by whichever note handler completes the pair.
                if (unionGlobalData != null && tifAqua != null && courseHour != null && courseHour.courseHourID != null && tifUser != null && !TextUtils.isEmpty(tifUser.userId)) {
                    InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
                    // Both requests are issued through the CourseWare constructors, the teacher
                    // one with the literal "teachernotes" and the self one with the user's id,
                    // each bound to its own handler.
                    teacherNotes = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, "teachernotes", getTeacheNotesHandler);
                    selfNotes = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, tifUser.userId, getStudentNotesHandler);
                }
            }
        }
    }

    /**
     * Paints the tab headers for the current focusTab and swaps list visibility; an empty focusTab
     * leaves everything as it is.
     */
    private void setTabFocus() {
        Log.info("setTabFocus focusTab=" + focusTab);
        // Focused and unfocused looks come from "_f" and "_n" resources, with the "_gre" or "_org"
        // family chosen by the same courseCategory null test.
        if (!TextUtils.isEmpty(focusTab)) {
            if (focusTab.compareTo(FOCUS_ONLY_COURSE_WARE_LIST_TAB) == 0) {
                if (this.courseCategory != null) {
                    tabDlgBodyLeftTab_rl.setBackgroundResource(R.drawable.liw_td_tab_left_bg_f_gre);
                    tabDlgBodyLeftTabIcon_iv.setImageResource(R.drawable.liw_cwl_tab_left_icon_f_org);
                    tabDlgBodyLeftTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_f_org));
                    tabDlgBodyLeftTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_f_gre);
                    tabDlgBodyRightTab_rl.setBackgroundResource(R.drawable.liw_td_tab_right_bg_n_gre);
                    tabDlgBodyRightTabIcon_iv.setImageResource(R.drawable.liw_cwl_tab_right_icon_n_gre);
                    tabDlgBodyRightTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_n_gre));
                    tabDlgBodyRightTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_n_org);
                } else {
                    tabDlgBodyLeftTab_rl.setBackgroundResource(R.drawable.liw_td_tab_left_bg_f_org);
                    tabDlgBodyLeftTabIcon_iv.setImageResource(R.drawable.liw_cwl_tab_left_icon_f_org);
                    tabDlgBodyLeftTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_f_org));
                    tabDlgBodyLeftTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_f_org);
                    tabDlgBodyRightTab_rl.setBackgroundResource(R.drawable.liw_td_tab_right_bg_n_org);
                    tabDlgBodyRightTabIcon_iv.setImageResource(R.drawable.liw_cwl_tab_right_icon_n_org);
                    tabDlgBodyRightTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_n_org));
                    tabDlgBodyRightTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_n_org);
                }
            } else if (focusTab.compareTo(FOCUS_TEACHER_NOTES_AND_SELF_NOTES_LIST_TAB) == 0) {
                if (this.courseCategory != null) {
                    tabDlgBodyLeftTab_rl.setBackgroundResource(R.drawable.liw_td_tab_left_bg_n_gre);
                    tabDlgBodyLeftTabIcon_iv.setImageResource(R.drawable.liw_cwl_tab_left_icon_n_gre);
                    tabDlgBodyLeftTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_n_gre));
                    tabDlgBodyLeftTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_n_org);
                    tabDlgBodyRightTab_rl.setBackgroundResource(R.drawable.liw_td_tab_right_bg_f_gre);
                    tabDlgBodyRightTabIcon_iv.setImageResource(R.drawable.liw_cwl_tab_right_icon_f_org);
                    tabDlgBodyRightTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_f_org));
                    tabDlgBodyRightTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_f_gre);
                } else {
                    tabDlgBodyLeftTab_rl.setBackgroundResource(R.drawable.liw_td_tab_left_bg_n_org);
                    tabDlgBodyLeftTabIcon_iv.setImageResource(R.drawable.liw_cwl_tab_left_icon_n_org);
                    tabDlgBodyLeftTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_n_org));
                    tabDlgBodyLeftTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_n_org);
                    tabDlgBodyRightTab_rl.setBackgroundResource(R.drawable.liw_td_tab_right_bg_f_org);
                    tabDlgBodyRightTabIcon_iv.setImageResource(R.drawable.liw_cwl_tab_right_icon_f_org);
                    tabDlgBodyRightTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_f_org));
                    tabDlgBodyRightTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_f_org);
                }
            }
            // INVISIBLE rather than GONE keeps the hidden list's layout space while only the
            // focused list is shown.
            if (focusTab.compareTo(FOCUS_ONLY_COURSE_WARE_LIST_TAB) == 0) {
                teacherAndSelfNotesList_prlv.setVisibility(View.INVISIBLE);
                courseWareList_prlv.setVisibility(View.VISIBLE);
            } else if (focusTab.compareTo(FOCUS_TEACHER_NOTES_AND_SELF_NOTES_LIST_TAB) == 0) {
                courseWareList_prlv.setVisibility(View.INVISIBLE);
                teacherAndSelfNotesList_prlv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Paints and loads before super.show(), so the spinner and fetch start as the dialog appears;
     * with a null courseHour the tabs stay as inflated and nothing loads.
     */
    @Override
    public void show() {
        Log.info("show");
        if (courseHour != null) {
            this.setTabFocus();
            // Runs on every show, so reopening the same dialog fetches the focused tab again even
            // though the tab-click paths fetch only when empty.
            getCourseWareListData();
        }
        super.show();
    }

    @Override
    public void hide() {
        Log.info("hide");
        super.hide();
    }

    /**
     * Runs for the close icon, item clicks and cancellation alike.
     */
    @Override
    public void dismiss() {
        Log.info("dismiss");
        // Emptying both lists makes the next tab visit after a re-show count as empty and fetch
        // again.
        courseWareData.clear();
        teacherAndSelfNotesData.clear();
        // All three handlers are cancelled before the window goes away, so replies still in flight
        // for this dialog are meant not to refill its lists.
        getTeacheNotesHandler.cancel();
        getStudentNotesHandler.cancel();
        getCourseWareListHandler.cancel();
        super.dismiss();
    }
}
