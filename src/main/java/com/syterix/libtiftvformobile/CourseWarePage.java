/*
 * Shows, in landscape, the course-ware folders of the selected course hour and pages through the
 * files of one folder; a user who is not that hour's teacher can also draw on, share, save or
 * delete them. Loading is asynchronous and chained. getCourseWareFolderList asks CourseWareList to
 * update, and the reply reaches updateCourseWareFolderListHandler. That handler picks a folder and
 * calls getCourseWareFileListData, whose reply reaches updateCourseWareFileListHandler, which
 * fills the pager. Every drawing action works on the first visible surface, tried in the order
 * hideFullScreenAfter_view, screenPoorHandwriting_view, then the current pager item. The static
 * mRememberPositionList keeps the last viewed file of each folder across page instances for the
 * same course hour. A full-screen image mode, entered from page parameters or
 * showFullScreenCourseWare, covers the list until hideFullScreenCourseWare is called.
 */
package com.syterix.libtiftvformobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.CustomCameraView;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting;
import com.syterix.libtiftvformobile.adapter.CourseWareFolderListAdapter;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.data.aqua.AquaData;
import com.syterix.libtiftvformobile.data.aqua.CourseWare;
import com.syterix.libtiftvformobile.data.aqua.CourseWareFile;
import com.syterix.libtiftvformobile.data.aqua.CourseWareList;
import com.syterix.libtiftvformobile.tifplayer.RaiseHandMessage;
import com.syterix.libtiftvformobile.view.MyViewPager;
import com.syterix.libtiftvformobile.view.TopMenuView;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibbase.file.MediaFile;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerView;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The page is a fragment whose loading replies arrive on anonymous Handler fields. Each Handler is
 * bound to the looper of the thread that constructs the fragment, and its callbacks change views
 * directly.
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class CourseWarePage extends MyFragment {
    // One logger is shared by every instance of the page and by its inner classes.
    private static Logger Log = Logger.getLogger(CourseWarePage.class);
    // Static, so it outlives a single page instance. It holds one entry per folder of the current
    // course hour, each recording the last file shown in that folder. onCreateView empties it when
    // any entry belongs to another course or hour. The folder handler adds entries for folders it
    // has not seen. instantiateItem and onPageSelected update fileObjectID.
    public static ArrayList<RememberPosition> mRememberPositionList = new ArrayList<RememberPosition>();
    // Becomes true at the end of onCreateView and false again in destroyPage. Code outside the
    // fragment can read it to learn whether the views exist.
    public boolean isOnCreateViewEnd = false;

    // Taken from the container in onCreateView and set to null in destroyPage. The two broadcast
    // receivers are registered and unregistered through this same context, and
    // updateCourseWareFileListHandler returns at once while it is null.
    private Context mContext = null;
    // Kept only so that onCreateView can force landscape orientation. destroyPage drops it.
    private Activity activity = null;

    // Holder of the normal (not full-screen) layout. It is hidden while full-screen mode shows and
    // shown again by hideFullScreenCourseWare.
    private RelativeLayout notFullScreenLock_rl = null;
    //课件列表
    private PullToRefreshListView courseWareFolder_lv = null;
    // The ListView inside the pull-to-refresh wrapper. After a folder load it is scrolled so that
    // the chosen folder row is in view.
    private ListView mListView = null;
    // Built over the same list object as mCourseWareFolderData. The handlers therefore refill that
    // list in place and then call notifyDataSetChanged, and never replace it.
    private CourseWareFolderListAdapter mCourseWareFolderListAdapter = null;
    // A text view shown in place of the folder list. It is attached only when a folder load
    // returns nothing.
    private TextView emptyView = null;
    // Created lazily, once, by getCourseWareFolderList when a course hour is selected. Its
    // shareNotes, teacherNotes and myNotes sub-lists back the mode-specific reloads. Its share and
    // own-notes object IDs are the parents used when uploading.
    private CourseWareList mCourseWareList = null;
    // Never reassigned. It is cleared and refilled by updateCourseWareFolderListHandler, so the
    // adapter always sees the current folders.
    private ArrayList<CourseWare> mCourseWareFolderData = new ArrayList<CourseWare>();
    //课件文件级别
    private TextView courseWareFilePageNumbers_tv = null;
    // Pager that shows one page per file of currCourseWare. Sliding between pages is switched off
    // while drawing and back on when the action bar is folded up.
    private MyViewPager courseWareFile_vp = null;
    // Works over the same list object as mCourseWareFileData, so a refilled list followed by
    // notifyDataSetChanged rebuilds the pages.
    private MyViewPagerAdapter mNotFullScreenViewPagerAdapter = null;
    // Text shown in place of the pager, either "loading" or "empty". It is hidden whenever files
    // are present.
    private TextView courseWareFilePrompt_tv = null;
    // The folder whose files are shown. It is set by the folder handler or by
    // courseWareFolderListItemOnClick, and its list.update reply drives
    // updateCourseWareFileListHandler.
    private CourseWare currCourseWare = null;
    // Files of currCourseWare, in the order the list update returned them. currFilePosition
    // indexes into it.
    private ArrayList<CourseWareFile> mCourseWareFileData = new ArrayList<CourseWareFile>();
    //全屏课件
    private FrameLayout fullScreenLock_fl = null;
    // Prompt inside the full-screen layer. showFullScreenCourseWare clears and hides it.
    private TextView courseWareFileFullScreenPrompt_tv = null;
    // Public. While it is VISIBLE, the full-screen image is locked and taps do not leave
    // full-screen mode; only while it is GONE does a tap call hideFullScreenCourseWare.
    public ImageView courseWareFileFullScreenLock_iv = null;
    // Image view for the full-screen picture, filled from param_fileurl through ImageCache.
    private ImageView courseWareFileFullScreen_iv = null;

    //拍照和白板
    private LinearLayout cameraAndBlankPageRoot_ll = null;
    private TextView camera_tv = null;
    private TextView blankPage_tv = null;
    //笔迹动作展开按钮
    private ScrollView brushActionViewRoot_sv = null;
    private LinearLayout brushActionViewActionBian_ll = null;
    private LinearLayout brushActionPopupwidowActionMoveZoom_ll = null;
    private LinearLayout brushActionViewActionBrush_ll = null;
    private LinearLayout brushActionViewActionColor_ll = null;
    private LinearLayout brushActionViewActionRubber_ll = null;
    private LinearLayout brushActionPopupwidowActionNext_ll = null;
    private LinearLayout brushActionPopupwidowActionPrevious_ll = null;
    private LinearLayout brushActionViewActionShare_ll = null;
    private LinearLayout brushActionViewActionSave_ll = null;
    private LinearLayout brushActionViewActionDelete_ll = null;
    //课件
    private LinearLayout brushActionViewActionDownPpt_ll = null;
    private ImageView brushActionViewActionDownArrow_iv = null;
    private LinearLayout brushActionViewActionUpArrow_ll = null;
    private LinearLayout brushActionPopupwidowActionExpand_ll = null;
    private ImageView brushActionPopupwidowActionDeleteSplitLine_iv = null;

    // True after expandBrushActionView and false after putAwayBrushActionView. The toggle button
    // reads it to decide which of the two to call.
    private boolean brushActionViewStatus = false;
    // Stand-alone drawing surface, used for a blank page or for a photo just taken. While VISIBLE,
    // and while hideFullScreenAfter_view is not, it receives every drawing action.
    public ScreenPoorHandwriting screenPoorHandwriting_view = null;
    // Camera overlay. The camera button makes it VISIBLE, and the picture callback hides it again.
    public RelativeLayout customCamera_rl = null;
    public CustomCameraView customCamera_view = null;
    // Shutter button. The picture result arrives asynchronously in the OnTakePictureInfo callback,
    // not in the click.
    private Button photographed_bt = null;
    //笔参数设置
    private PopupWindow brushOptionsPopupWindow = null;
    private View brushOptionsView = null;
    // Either "brush" or "rubber", set by the matching button or by expandBrushActionView.
    // setPaintStrokeWidth branches on it, and the rubber uses double the chosen width.
    private String brushOptionsType = null;
    //颜色参数设置
    private PopupWindow colorOptionsPopupWindow = null;
    private View colorOptionsView = null;

    // The confirmation dialog that is open, or null. showTipsAlertDialog reuses a non-null one
    // instead of building another.
    private AlertDialog tipsAlertDialog = null;

    //pageparam
    private String param_isLock = null;
    private String param_fileurl = null;
    // Index into mCourseWareFileData of the file on screen. getCurrItemView finds the matching
    // page by it, and deleteCourseWareFile deletes the file at it.
    private int currFilePosition = 0;
    // Public. It shows the image that was last full-screen, after full-screen mode is left. While
    // VISIBLE it takes every drawing action first, and the loading handlers skip their automatic
    // folder and file reloads.
    public ScreenPoorHandwriting hideFullScreenAfter_view = null;

    // Mode codes for getCourseWareFolderList. shareMode, teacherNotesMode and myNotesMode reload
    // one notes sub-list; allMode, like any other value, reloads the whole folder list.
    private int allMode = 0;
    private int shareMode = 1;
    private int teacherNotesMode = 2;
    private int myNotesMode = 3;
    // Set to "delete" by deleteCourseWareFile. updateSimpleCourseWareHandler reads and clears it,
    // so after a delete the file list always reloads.
    private String actionType = null;

    // Background of the file area. It is reset to the default cover on each file load and switched
    // to the attachment picture for attachment folders.
    private RelativeLayout datu_root_rl = null;
    // kejian_ll and fujian_ll are alternative groups of action buttons. Exactly one of them is
    // made visible, chosen by the folder's coursewareType, but only while the action bar is
    // showing.
    private LinearLayout kejian_ll = null;
    private LinearLayout fujian_ll = null;
    private LinearLayout brushActionViewActionOpen_ll = null;
    private LinearLayout brushActionViewActionDownLoad_ll = null;
    //选择打开方式
    public RelativeLayout fujianOpenType_rl = null;
    private TextView image_fujianOpenType_tv = null;
    private TextView video_fujianOpenType_tv = null;
    private TextView text_fujianOpenType_tv = null;
    private TextView audio_fujianOpenType_tv = null;
    // ID returned by DownloadManager for the "open as text" download. downloadReceiver compares
    // completed IDs with it to decide whether to open the file or only announce completion.
    private long opentextid = 0;

    // Kept so that downloadReceiver can resolve the finished text download to a URI through the
    // same manager.
    private DownloadManager textopendownloadManager = null;

    // Receives the reply of a notes sub-list update (share, teacher or own notes). It hides the
    // spinner and refreshes the folder rows, and may then reload the current folder's files.
    private Handler updateSimpleCourseWareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 and 2 count as success. A null message or any other code shows the failure
            // toast, but processing goes on so that the spinner and the refresh state are still
            // reset.
            if ((msg == null) || ((msg != null) && (msg.what != 0)
                    && (msg.what != 2))) {
                MyToast.show(mContext.getResources().getString(R.string.load_data_shi_bai), Toast.LENGTH_SHORT);
            }
            if (InitLibraryTif.mainInterface != null) {
                InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
            }
            if (mCourseWareFolderListAdapter != null) {
                mCourseWareFolderListAdapter.notifyDataSetChanged();
            }
            if (null != courseWareFolder_lv) {
                courseWareFolder_lv.onRefreshComplete();
            }
            // Files reload only outside the post-full-screen view. After a delete they always
            // reload. Otherwise they reload only while the blank or photo surface is hidden, so
            // that a drawing in progress is not replaced by the pager.
            if ((hideFullScreenAfter_view != null) && (hideFullScreenAfter_view.getVisibility() == View.GONE)) {
                if ((actionType != null) && (actionType.compareTo("delete") == 0)) {
                    actionType = null;
                    getCourseWareFileListData();
                } else {
                    if ((screenPoorHandwriting_view != null) && (screenPoorHandwriting_view.getVisibility() == View.GONE)) {
                        getCourseWareFileListData();
                    }
                }
            }
        }
    };
    // Receives the reply of the full folder update, with msg.obj expected to be an
    // ArrayList<CourseWare>. It copies the folders, registers them in mRememberPositionList, picks
    // one folder and starts its file load.
    private Handler updateCourseWareFolderListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((msg == null) || ((msg != null) && (msg.what != 0)
                    && (msg.what != 2))) {
                MyToast.show(mContext.getResources().getString(R.string.load_data_shi_bai), Toast.LENGTH_SHORT);
            }
            // Cleared before copying, so a failed or empty reply leaves the list empty and leads
            // to the empty branch below.
            mCourseWareFolderData.clear();
            if ((msg != null) && (msg.obj != null)) {
                ArrayList<CourseWare> folderList = (ArrayList<CourseWare>) msg.obj;
                if ((folderList != null) && (folderList.size() > 0)) {
                    mCourseWareFolderData.addAll(folderList);
                }
            }
            if ((mCourseWareFolderData != null) && (mCourseWareFolderData.size() > 0)) {
                if (courseWareFolder_lv != null) {
                    courseWareFolder_lv.removeEmptyView();
                }
                // New folders are remembered only when a course hour is selected with both a
                // non-empty course code and a non-empty hour ID, because every entry records those
                // two values.
                if ((InitLibraryTif.selectCourseHour != null)
                        && (InitLibraryTif.selectCourseHour.courseCode != null)
                        && (InitLibraryTif.selectCourseHour.courseCode.length() > 0)
                        && (InitLibraryTif.selectCourseHour.courseHourID != null)
                        && (InitLibraryTif.selectCourseHour.courseHourID.length() > 0)) {
                    for (int i = 0; i < mCourseWareFolderData.size(); i++) {
                        CourseWare courseWare = mCourseWareFolderData.get(i);
                        boolean isFind = false;
                        for (int j = 0; j < mRememberPositionList.size(); j++) {
                            // Folders are matched by objectID. A folder that already has an entry
                            // keeps its remembered file.
                            if (courseWare.objectID.compareTo(mRememberPositionList.get(j).folderObjectID) == 0) {
                                isFind = true;
                                break;
                            }
                        }
                        if (!isFind) {
                            // A new entry starts with no remembered file and isSelectFolder false.
                            RememberPosition mRememberPosition = new RememberPosition(InitLibraryTif.selectCourseHour.courseCode, InitLibraryTif.selectCourseHour.courseHourID, courseWare.objectID, null, false);
                            mRememberPositionList.add(mRememberPosition);
                        }
                    }
                }
                // A folder is chosen automatically only while hideFullScreenAfter_view is GONE, so
                // the image left over from full-screen mode stays on screen.
                if ((mCourseWareFolderListAdapter != null)
                        && (hideFullScreenAfter_view != null)
                        && (hideFullScreenAfter_view.getVisibility() == View.GONE)) {
                    // Defaults to the first folder. The first remembered entry whose
                    // isSelectFolder is true overrides that choice.
                    String objectID = mCourseWareFolderData.get(0).objectID;
                    for (int j = 0; j < mRememberPositionList.size(); j++) {
                        if (mRememberPositionList.get(j).isSelectFolder) {
                            objectID = mRememberPositionList.get(j).folderObjectID;
                            break;
                        }
                    }
                    mCourseWareFolderListAdapter.addSelect(objectID);
                    // Stays 0 if the chosen objectID is not in the list, so the first folder is
                    // used. For example, folders [A, B, C] with B chosen give index 1.
                    int folderIndex = 0;
                    for (int i = 0; i < mCourseWareFolderData.size(); i++) {
                        if (mCourseWareFolderData.get(i).objectID.compareTo(objectID) == 0) {
                            folderIndex = i;
                            break;
                        }
                    }
                    currCourseWare = mCourseWareFolderData.get(folderIndex);
                    if (null != mListView) {
                        mListView.setSelection(folderIndex);
                    }
                    // This starts the second stage of loading. Its reply is handled by
                    // updateCourseWareFileListHandler.
                    getCourseWareFileListData();
                }
            } else {
                // No folders: the file area shows the empty text, the pager and the page label are
                // hidden, and the spinner is hidden here because no file load will follow to hide
                // it.
                if (mContext != null) {
                    courseWareFile_vp.setVisibility(View.GONE);
                    courseWareFilePrompt_tv.setVisibility(View.VISIBLE);
                    courseWareFilePrompt_tv.setText(mContext.getResources().getString(R.string.load_empty));
                    courseWareFilePageNumbers_tv.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    courseWareFolder_lv.setEmptyView(emptyView);
                }
                if (InitLibraryTif.mainInterface != null) {
                    InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
                }
            }

            if (mCourseWareFolderListAdapter != null) {
                mCourseWareFolderListAdapter.notifyDataSetChanged();
            }
            if (null != courseWareFolder_lv) {
                courseWareFolder_lv.onRefreshComplete();
            }
        }
    };
    // Receives the reply of a folder's file update, with msg.obj expected to be an
    // ArrayList<CourseWareFile>. It decides whether the folder is an attachment, a notes folder or
    // normal course ware, then sets up the pager, the page label and the buttons.
    private Handler updateCourseWareFileListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply can arrive after destroyPage has run. A null context means the views are
            // gone, so nothing is updated.
            if (mContext == null) {
                return;
            }
            if ((msg == null) || ((msg != null) && (msg.what != 0)
                    && (msg.what != 2))) {
                MyToast.show(mContext.getResources().getString(R.string.load_data_shi_bai), Toast.LENGTH_SHORT);
            }
            // Cleared before copying, so a failed reply shows the empty state rather than old
            // files.
            mCourseWareFileData.clear();
            if ((msg != null) && (msg.obj != null)) {
                ArrayList<CourseWareFile> fileList = (ArrayList<CourseWareFile>) msg.obj;
                if ((fileList != null) && (fileList.size() > 0)) {
                    mCourseWareFileData.addAll(fileList);
                }
            }
            // The default cover is set again on every load. Without it, the attachment background
            // would remain after switching to a normal folder.
            datu_root_rl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.course_ware_file_list_item_front_cover_bg_def));
            // kejian_ll is shown here as the default. The attachment branch below swaps it for
            // fujian_ll.
            if (brushActionViewRoot_sv.getVisibility() == View.VISIBLE) {
                kejian_ll.setVisibility(View.VISIBLE);
                fujian_ll.setVisibility(View.GONE);
            }

            //判断学生能不能下载PPT
            if (currCourseWare != null && currCourseWare.coursewareType == 4) {
                brushActionViewActionDownPpt_ll.setVisibility(View.VISIBLE);
            } else {
                brushActionViewActionDownPpt_ll.setVisibility(View.GONE);
            }
            //判断是否是附件
            if ((mCourseWareFileData != null) && (mCourseWareFileData.size() > 0)) {
                // coursewareType 3 is handled as an attachment. Files of any other type are shown
                // page by page in the pager.
                if (currCourseWare.coursewareType != 3) {
                    //显示正常的课件
                    if ((currCourseWare != null)
                            && ((currCourseWare.objectName.compareTo("teachernotes/") == 0)
                            || (currCourseWare.objectName.compareTo("studentnotes/") == 0)
                            || (currCourseWare.objectName.compareTo(UserLoginLogout.userId + "/") == 0))) {//notes
                        courseWareFilePrompt_tv.setVisibility(View.GONE);
                        courseWareFilePrompt_tv.setText(null);
                        courseWareFile_vp.setVisibility(View.VISIBLE);
                        // Notes folders open on their last file by default. With 5 files that is
                        // index 4, and the label reads "5/5".
                        currFilePosition = mCourseWareFileData.size() - 1;
                        // A remembered file for this folder overrides the default when it is still
                        // in the list. If it is not, the default position stays.
                        for (int i = 0; i < mRememberPositionList.size(); i++) {
                            if (currCourseWare.objectID.compareTo(mRememberPositionList.get(i).folderObjectID) == 0) {
                                for (int j = 0; j < mCourseWareFileData.size(); j++) {
                                    if ((mRememberPositionList.get(i).fileObjectID != null)
                                            && (mCourseWareFileData.get(j).objectID.compareTo(mRememberPositionList.get(i).fileObjectID) == 0)) {
                                        currFilePosition = j;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        // The adapter is told about the new data before setCurrentItem, so the
                        // pager already knows the new page count. Because getItemPosition returns
                        // POSITION_NONE, every page is rebuilt.
                        mNotFullScreenViewPagerAdapter.notifyDataSetChanged();
                        courseWareFile_vp.setCurrentItem(currFilePosition);
                        courseWareFilePageNumbers_tv.setVisibility(View.VISIBLE);
                        // The label is 1-based: position 2 of 10 files shows "3/10".
                        courseWareFilePageNumbers_tv.setText(String.valueOf(currFilePosition + 1) + "/" + mCourseWareFileData.size());
                    } else {
                        courseWareFilePrompt_tv.setVisibility(View.GONE);
                        courseWareFilePrompt_tv.setText(null);
                        courseWareFile_vp.setVisibility(View.VISIBLE);
                        // Normal course ware opens on its first file unless a remembered file
                        // overrides it.
                        currFilePosition = 0;
                        for (int i = 0; i < mRememberPositionList.size(); i++) {
                            if (currCourseWare.objectID.compareTo(mRememberPositionList.get(i).folderObjectID) == 0) {
                                for (int j = 0; j < mCourseWareFileData.size(); j++) {
                                    if ((mRememberPositionList.get(i).fileObjectID != null)
                                            && (mCourseWareFileData.get(j).objectID.compareTo(mRememberPositionList.get(i).fileObjectID) == 0)) {
                                        currFilePosition = j;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        mNotFullScreenViewPagerAdapter.notifyDataSetChanged();
                        courseWareFile_vp.setCurrentItem(currFilePosition);
                        courseWareFilePageNumbers_tv.setVisibility(View.VISIBLE);
                        courseWareFilePageNumbers_tv.setText(String.valueOf(currFilePosition + 1) + "/" + mCourseWareFileData.size());
                    }
                } else {
                    //发现为附件  展现附件图标背景  隐藏ViewPage等
                    datu_root_rl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.courseware_attachment_detail));
                    // For attachments the action bar shows fujian_ll, and share_type decides
                    // whether the download button appears.
                    if (brushActionViewRoot_sv.getVisibility() == View.VISIBLE) {
                        kejian_ll.setVisibility(View.GONE);
                        fujian_ll.setVisibility(View.VISIBLE);
                        //判断是否显示下载
                        if ((currCourseWare != null) && (currCourseWare.share_type != null) && (currCourseWare.share_type.equals("view"))) {
                            // 隐藏下载
                            brushActionViewActionDownLoad_ll.setVisibility(View.GONE);
                        } else if ((currCourseWare != null) && (currCourseWare.share_type != null) && (currCourseWare.share_type.equals("download"))) {
                            brushActionViewActionDownLoad_ll.setVisibility(View.VISIBLE);
                        }
                    }
                    // An attachment has no pages, so the pager, the label and the prompt are all
                    // hidden and only the attachment background shows.
                    courseWareFile_vp.setVisibility(View.GONE);
                    courseWareFilePageNumbers_tv.setVisibility(View.GONE);
                    courseWareFilePrompt_tv.setVisibility(View.GONE);
                    courseWareFilePrompt_tv.setText(null);
                }
            } else {
                // No files: the empty text replaces the pager.
                if (mContext != null) {
                    courseWareFile_vp.setVisibility(View.GONE);
                    courseWareFilePrompt_tv.setVisibility(View.VISIBLE);
                    courseWareFilePrompt_tv.setText(mContext.getResources().getString(R.string.load_empty));
                    courseWareFilePageNumbers_tv.setVisibility(View.GONE);
                }
            }
            // Every file load ends with the action bar folded up and marking switched off on the
            // visible surface. Drawing has to be started again after a folder change.
            putAwayBrushActionView();
            if (InitLibraryTif.mainInterface != null) {
                InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
            }
        }
    };
    // Receives the reply of uploading a shared note. On success it reloads the share notes
    // sub-list, whose handler then hides the spinner. If obj holds the uploaded file, it is passed
    // to RaiseHandMessage.shareMyRecord.
    private Handler shareCourseWareFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((msg != null) && (msg.what == 0)) {
                MyToast.show("分享成功", Toast.LENGTH_SHORT);
                getCourseWareFolderList(shareMode);
                if ((msg.obj != null)) {
                    RaiseHandMessage.shareMyRecord((CourseWareFile) msg.obj);
                }
            } else {
                MyToast.show("分享失败", Toast.LENGTH_SHORT);
                // On failure no reload follows, so the spinner is hidden here.
                if (InitLibraryTif.mainInterface != null) {
                    InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
                }
            }
        }
    };
    // Receives the reply of saving one's own note. On success it reloads the own-notes sub-list,
    // and updateSimpleCourseWareHandler hides the spinner.
    private Handler saveCourseWareFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((msg != null) && (msg.what == 0)) {
                MyToast.show("保存成功", Toast.LENGTH_SHORT);
                getCourseWareFolderList(myNotesMode);
            } else {
                MyToast.show("保存失败", Toast.LENGTH_SHORT);
                if (InitLibraryTif.mainInterface != null) {
                    InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
                }
            }
        }
    };
    // Receives the reply of deleting a file. On success it reloads own notes, and actionType
    // "delete" makes updateSimpleCourseWareHandler reload the files as well.
    private Handler deleteCourseWareFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((msg != null) && (msg.what == 0)) {
                MyToast.show("删除成功", Toast.LENGTH_SHORT);
                getCourseWareFolderList(myNotesMode);
            } else {
                MyToast.show("删除失败", Toast.LENGTH_SHORT);
                if (InitLibraryTif.mainInterface != null) {
                    InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
                }
            }
        }
    };


    // Reads the page parameters, drops remembered positions that belong to another course hour,
    // then inflates the layout and wires it through findViews.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // The context comes from the container, so container must not be null.
        mContext = container.getContext();
        activity = getActivity();
        if (activity != null) {
            // The page is landscape only. Orientation is requested only when it differs, to avoid
            // a needless request.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // isLock and fileUrl come from the current page of TifActivity's page manager. Each is
        // read only when the key is present and its value is not JSON null.
        SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
        if (null != manager) {
            SingleActivityPage currMyPage = manager.getCurrentPageLink();
            if (null != currMyPage) {
                JSONObject currJsonParam = currMyPage.getPageParameter();
                try {
                    if (currJsonParam.has("isLock") && !currJsonParam.isNull("isLock")) {
                        param_isLock = currJsonParam.getString("isLock");
                    }
                    if (currJsonParam.has("fileUrl") && !currJsonParam.isNull("fileUrl")) {
                        param_fileurl = currJsonParam.getString("fileUrl");
                    }
                } catch (Exception e) {
                    // A bad parameter is logged and ignored. With either value missing, findViews
                    // shows the normal layout.
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        // Only when a course hour with a non-empty code and hour ID is selected are stored
        // positions checked against it.
        if ((InitLibraryTif.selectCourseHour != null)
                && (InitLibraryTif.selectCourseHour.courseCode != null)
                && (InitLibraryTif.selectCourseHour.courseCode.length() > 0)
                && (InitLibraryTif.selectCourseHour.courseHourID != null)
                && (InitLibraryTif.selectCourseHour.courseHourID.length() > 0)) {
            for (int i = 0; i < mRememberPositionList.size(); i++) {
                RememberPosition remembered = mRememberPositionList.get(i);
                if ((remembered.courseID != null) && (remembered.coursehourID != null)) {
                    // One entry from another course or hour empties the whole list. The size then
                    // becomes 0, which ends the loop.
                    if ((remembered.courseID.compareTo(InitLibraryTif.selectCourseHour.courseCode) != 0)
                            || (remembered.coursehourID.compareTo(InitLibraryTif.selectCourseHour.courseHourID) != 0)) {
                        mRememberPositionList.clear();
                    }
                }
            }
        }
        // The view is inflated with attachToRoot false, because the fragment machinery adds it to
        // the container.
        View mView = inflater.inflate(R.layout.course_ware_page, container, false);
        findViews(mView);
        // Set only after findViews has finished wiring and started the first load.
        isOnCreateViewEnd = true;
        return mView;
    }

    /**
     * This method Find Views
     * <p>
     */
    private void findViews(View _view) {
        // The shared top menu is configured before the views are looked up, using the values this
        // page needs.
        TopMenuView.setTopMenuOneOrTwoMenuDisplay(2);
        TopMenuView.setTopMenuButtonStatus(9);
        TopMenuView.getCommentsList();
        notFullScreenLock_rl = (RelativeLayout) _view.findViewById(R.id.notFullScreenLock_rl);
        datu_root_rl = (RelativeLayout) _view.findViewById(R.id.courseWareFileRoot_rl);
        kejian_ll = (LinearLayout) _view.findViewById(R.id.brushActionPopupwidowActionKeJian_ll);
        fujian_ll = (LinearLayout) _view.findViewById(R.id.brushActionPopupwidowActionFujian_ll);
        brushActionViewActionOpen_ll = (LinearLayout) _view.findViewById(R.id.brushActionPopupwidowActionOpen_ll);
        // Opens the first file of an attachment folder with an app for its media type. Audio,
        // image and video use fixed MIME types. Text is tried inside a try block. Any other type,
        // or a failure to open text, shows the chooser overlay.
        brushActionViewActionOpen_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 expects at least one loaded file. Attachment folders are handled as
                // single-file entries.
                String url = mCourseWareFileData.get(0).getURL();
                String fileType = MediaFile.getMediaType(url);
                Log.info("coursewarepage fileType = " + fileType);
                if ((fileType != null) && (fileType.equals("audio"))) {
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    // Each VIEW intent uses FLAG_ACTIVITY_CLEAR_TOP and a MIME type fixed by the
                    // type group rather than taken from the file.
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri data = Uri.parse(url);
                    it.setDataAndType(data, "audio/mpeg");
                    mContext.startActivity(it);
                } else if ((fileType != null) && (fileType.equals("image"))) {
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri data = Uri.parse(url);
                    it.setDataAndType(data, "image/jpeg");
                    mContext.startActivity(it);
                } else if ((fileType != null) && (fileType.equals("video"))) {
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri data = Uri.parse(url);
                    it.setDataAndType(data, "video/mp4");
                    mContext.startActivity(it);
                } else if ((fileType != null) && (fileType.equals("text"))) {
                    // Only the text path is guarded. If no app handles "text/plain", the catch
                    // falls back to the chooser, where "text" downloads the file first.
                    try {
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_VIEW);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Uri data = Uri.parse(url);
                        it.setDataAndType(data, "text/plain");
                        mContext.startActivity(it);
                    } catch (Exception e) {
                        Log.info("courseWare text Exception");
                        fujianOpenType_rl.setVisibility(View.VISIBLE);
                    }
                } else {
                    fujianOpenType_rl.setVisibility(View.VISIBLE);
                }
            }
        });
        brushActionViewActionDownLoad_ll = (LinearLayout) _view.findViewById(R.id.brushActionPopupwidowActionDownload_ll);
        // Queues the first file of the attachment folder for download to the public Download
        // directory, under its server file name.
        brushActionViewActionDownLoad_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mCourseWareFileData != null) && (mCourseWareFileData.size() > 0)) {
                    String url = mCourseWareFileData.get(0).getURL();
                    Log.info("fujianUrl =" + url);
                    DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(mContext.DOWNLOAD_SERVICE);
                    Uri resource = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(resource);
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    // The MIME type is guessed from the URL's extension. For a URL ending in
                    // ".pdf", the extension "pdf" is looked up. An unknown extension yields null.
                    String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    request.setMimeType(mimeString);
                    // Downloads run on mobile or Wi-Fi and notify on completion. The file keeps
                    // its server fileName in the public Download directory.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setVisibleInDownloadsUi(true);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mCourseWareFileData.get(0).fileName);
                    // The returned ID is not kept, so on completion downloadReceiver treats this
                    // as an ordinary download and only shows the completion toast.
                    downloadManager.enqueue(request);
                    MyToast.show("开始下载...", Toast.LENGTH_SHORT);
                }
            }
        });
        // Starts hidden. A tap anywhere on the overlay closes it without opening anything.
        fujianOpenType_rl = (RelativeLayout) _view.findViewById(R.id.fujianopentype_fl);
        fujianOpenType_rl.setVisibility(View.GONE);
        fujianOpenType_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fujianOpenType_rl.getVisibility() == View.VISIBLE) {
                    fujianOpenType_rl.setVisibility(View.GONE);
                }
            }
        });
        // Each chooser option opens the first file with one fixed MIME type and then closes the
        // overlay.
        image_fujianOpenType_tv = (TextView) _view.findViewById(R.id.tv_fujian_pic);
        image_fujianOpenType_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mCourseWareFileData.get(0).getURL();
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Uri data = Uri.parse(url);
                it.setDataAndType(data, "image/jpeg");
                mContext.startActivity(it);
                if (fujianOpenType_rl.getVisibility() == View.VISIBLE) {
                    fujianOpenType_rl.setVisibility(View.GONE);
                }
            }
        });
        video_fujianOpenType_tv = (TextView) _view.findViewById(R.id.tv_fujian_video);
        video_fujianOpenType_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mCourseWareFileData.get(0).getURL();
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Uri data = Uri.parse(url);
                it.setDataAndType(data, "video/mp4");
                mContext.startActivity(it);
                if (fujianOpenType_rl.getVisibility() == View.VISIBLE) {
                    fujianOpenType_rl.setVisibility(View.GONE);
                }
            }
        });
        text_fujianOpenType_tv = (TextView) _view.findViewById(R.id.tv_fujian_text);
        text_fujianOpenType_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mCourseWareFileData.get(0).getURL();
                Log.info("fujianUrl =" + url);
                // Text picked from the chooser is first downloaded to the public Download directory's view/.
                // downloadReceiver opens it once complete, and the spinner stays up until then.
                textopendownloadManager = (DownloadManager) mContext.getSystemService(mContext.DOWNLOAD_SERVICE);
                Uri resource = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(resource);
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                request.setMimeType(mimeString);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "view/" + mCourseWareFileData.get(0).fileName);
                // Stored so that downloadReceiver recognises this download when it finishes.
                opentextid = textopendownloadManager.enqueue(request);
                if (fujianOpenType_rl.getVisibility() == View.VISIBLE) {
                    fujianOpenType_rl.setVisibility(View.GONE);
                }
                if (InitLibraryTif.mainInterface != null) {
                    InitLibraryTif.mainInterface.showRotatingLoadingLayout();
                }
                MyToast.show("正在打开...", Toast.LENGTH_SHORT);
            }
        });
        audio_fujianOpenType_tv = (TextView) _view.findViewById(R.id.tv_fujian_audio);
        audio_fujianOpenType_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mCourseWareFileData.get(0).getURL();
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Uri data = Uri.parse(url);
                it.setDataAndType(data, "audio/mpeg");
                mContext.startActivity(it);
                if (fujianOpenType_rl.getVisibility() == View.VISIBLE) {
                    fujianOpenType_rl.setVisibility(View.GONE);
                }
            }
        });
        //课件展示
        courseWareFolder_lv = (PullToRefreshListView) _view.findViewById(R.id.courseWareFolder_lv);
        // Pull-to-refresh is disabled. The handlers still call onRefreshComplete, which resets the
        // widget state.
        courseWareFolder_lv.setMode(PullToRefreshBase.Mode.DISABLED);
        courseWareFolder_lv.setScrollingWhileRefreshingEnabled(true);
        mListView = courseWareFolder_lv.getRefreshableView();
        // The adapter receives the shared folder list and the "objectID" key. addSelect later
        // marks the chosen folder by its objectID.
        mCourseWareFolderListAdapter = new CourseWareFolderListAdapter(mContext, mCourseWareFolderData, true, "objectID", null, null);
        courseWareFolder_lv.setAdapter(mCourseWareFolderListAdapter);

        courseWareFilePrompt_tv = (TextView) _view.findViewById(R.id.courseWareFilePrompt_tv);

        courseWareFile_vp = (MyViewPager) _view.findViewById(R.id.courseWareFile_vp);
        // The pager adapter gets the shared file list, so pages always reflect
        // mCourseWareFileData.
        mNotFullScreenViewPagerAdapter = new MyViewPagerAdapter(mCourseWareFileData);
        courseWareFile_vp.setAdapter(mNotFullScreenViewPagerAdapter);
        // Page changes update currFilePosition, the page label and the remembered file of the
        // folder.
        courseWareFile_vp.setOnPageChangeListener(new MyViewPagerChangeListener());
        courseWareFilePageNumbers_tv = (TextView) _view.findViewById(R.id.courseWareFilePageNumbers_tv);
        // Hidden until a file load shows it.
        courseWareFilePageNumbers_tv.setVisibility(View.GONE);
        fullScreenLock_fl = (FrameLayout) _view.findViewById(R.id.fullScreenLock_fl);
        courseWareFileFullScreenPrompt_tv = (TextView) _view
                .findViewById(R.id.courseWareFileFullScreenPrompt_tv);
        courseWareFileFullScreenLock_iv = (ImageView) _view
                .findViewById(R.id.courseWareFileFullScreenLock_iv);
        courseWareFileFullScreen_iv = (ImageView) _view
                .findViewById(R.id.courseWareFileFullScreen_iv);
        courseWareFileFullScreen_iv.setClickable(true);
        // A tap on the full-screen image leaves full-screen mode, but only while the lock icon is
        // GONE.
        courseWareFileFullScreen_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view is made unclickable for the duration of the handler. The handler runs
                // synchronously, so clickability is restored before it returns.
                courseWareFileFullScreen_iv.setClickable(false);
                if ((courseWareFileFullScreenLock_iv != null)
                        && (courseWareFileFullScreenLock_iv.getVisibility() == View.GONE)) {
                    hideFullScreenCourseWare();
                }
                courseWareFileFullScreen_iv.setClickable(true);
            }
        });
        cameraAndBlankPageRoot_ll = (LinearLayout) _view.findViewById(R.id.cameraAndBlankPageRoot_ll);
        camera_tv = (TextView) _view.findViewById(R.id.camera_tv);
        camera_tv.setTag("normalStatus");
        // While the conference player runs, the button gets the "disableStatus" tag and a greyed
        // icon and text. The click handler then does nothing.
        if (InitLibraryTif.selectCourseHour.isStartConfPlayer) {
            camera_tv.setTag("disableStatus");
            camera_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera_icon_disable,
                    0, 0, 0);
            camera_tv.setTextColor(Color.parseColor("#abb9be"));
        }
        camera_tv.setClickable(true);
        camera_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setClickable(false);
                String status = (String) v.getTag();
                // Only the "normalStatus" tag opens the camera, so a disabled button ignores taps.
                if ((status != null) &&
                        (status.length() > 0) &&
                        (status.compareTo("normalStatus") == 0)) {
                    // The video of the most recently built pager item is stopped before the camera
                    // takes over the screen.
                    if ((mNotFullScreenViewPagerAdapter != null)
                            && (mNotFullScreenViewPagerAdapter.myItemView != null)
                            && (mNotFullScreenViewPagerAdapter.myItemView.courseWareFileFullScreenVideoView != null)) {
                        mNotFullScreenViewPagerAdapter.myItemView.courseWareFileFullScreenVideoView.stop();
                    }
                    customCamera_rl.setVisibility(View.VISIBLE);
                    customCamera_view.setVisibility(View.VISIBLE);
                }
                v.setClickable(true);
            }
        });
        blankPage_tv = (TextView) _view.findViewById(R.id.blankPage_tv);
        blankPage_tv.setClickable(true);
        blankPage_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens an empty drawing surface. It clears any image, hides the pager, the camera
                // and the post-full-screen view, then expands the action bar, which targets the
                // now visible surface.
                v.setClickable(false);
                if ((mNotFullScreenViewPagerAdapter != null)
                        && (mNotFullScreenViewPagerAdapter.myItemView != null)
                        && (mNotFullScreenViewPagerAdapter.myItemView.courseWareFileFullScreenVideoView != null)) {
                    mNotFullScreenViewPagerAdapter.myItemView.courseWareFileFullScreenVideoView.stop();
                }
                screenPoorHandwriting_view.setVisibility(View.VISIBLE);
                screenPoorHandwriting_view.setImageBitmap(null);
                hideFullScreenAfter_view.setVisibility(View.GONE);
                customCamera_rl.setVisibility(View.GONE);
                customCamera_view.setVisibility(View.GONE);
                courseWareFilePrompt_tv.setVisibility(View.GONE);
                courseWareFile_vp.setVisibility(View.GONE);
                courseWareFilePageNumbers_tv.setVisibility(View.GONE);
                // The button group is swapped only while the action bar is shown; kejian_ll is the
                // group for drawing.
                if (brushActionViewRoot_sv.getVisibility() == View.VISIBLE) {
                    kejian_ll.setVisibility(View.VISIBLE);
                    fujian_ll.setVisibility(View.GONE);
                }
                expandBrushActionView();
                v.setClickable(true);
            }
        });

        //笔迹动作
        brushActionViewRoot_sv = (ScrollView) _view.findViewById(R.id.brushActionViewRoot_ll);
        brushActionViewActionBian_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionBian_ll);
        brushActionViewActionBian_ll.setClickable(true);
        // Toggles the action bar according to brushActionViewStatus.
        brushActionViewActionBian_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                //动作
                if (!brushActionViewStatus) {
                    //展开
                    expandBrushActionView();
                } else {
                    //收起
                    putAwayBrushActionView();
                }
                v.setClickable(true);
            }
        });
        //移动缩放按钮
        brushActionPopupwidowActionMoveZoom_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionMoveZoom_ll);
        brushActionPopupwidowActionMoveZoom_ll.setClickable(true);
        // Selects only this button, then allows scaling and dragging on the first visible surface
        // in the order hideFullScreenAfter_view, screenPoorHandwriting_view, then the current
        // pager page.
        brushActionPopupwidowActionMoveZoom_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(true);
                brushActionViewActionBrush_ll.setSelected(false);
                brushActionViewActionColor_ll.setSelected(false);
                brushActionViewActionRubber_ll.setSelected(false);
                brushActionPopupwidowActionNext_ll.setSelected(false);
                brushActionPopupwidowActionPrevious_ll.setSelected(false);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(false);
                brushActionViewActionDelete_ll.setSelected(false);
                //让screenpoorhandwriting_view可移动和可缩放
                if ((hideFullScreenAfter_view != null)
                        && (hideFullScreenAfter_view.getVisibility() == View.VISIBLE)) {
                    hideFullScreenAfter_view.setCanScaleAndDrag(true);
                } else if ((screenPoorHandwriting_view != null)
                        && (screenPoorHandwriting_view.getVisibility() == View.VISIBLE)) {
                    screenPoorHandwriting_view.setCanScaleAndDrag(true);
                } else if ((courseWareFile_vp != null)
                        && (courseWareFile_vp.getVisibility() == View.VISIBLE)
                        && (mNotFullScreenViewPagerAdapter != null)) {
                    // getCurrItemView returns null when the page at currFilePosition has not been
                    // built. Nothing happens then.
                    MyViewPagerAdapter.MyItemView itmeView = mNotFullScreenViewPagerAdapter.getCurrItemView();
                    if ((itmeView != null)
                            && (itmeView.courseWareFile_iv != null)
                            && (courseWareFile_vp != null)) {
                        itmeView.courseWareFile_iv.setCanScaleAndDrag(true);
                    }
                }
                v.setClickable(true);
            }
        });
        //笔参数设置   可有点击
        brushActionViewActionBrush_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionBrush_ll);
        brushActionViewActionBrush_ll.setClickable(true);
        // Switches to the pen at width 5 on the visible surface, then opens the width popup beside
        // the button.
        brushActionViewActionBrush_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                brushActionViewActionBrush_ll.setSelected(true);
                brushActionViewActionColor_ll.setSelected(false);
                brushActionViewActionRubber_ll.setSelected(false);
                brushActionPopupwidowActionNext_ll.setSelected(false);
                brushActionPopupwidowActionPrevious_ll.setSelected(false);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(false);
                brushActionViewActionDelete_ll.setSelected(false);
                //让screenpoorhandwriting_view成为画笔型
                brushOptionsType = "brush";
                // The width is applied before the popup opens. setPaintStrokeWidth also dismisses
                // the popup, which is then shown again below.
                setPaintStrokeWidth(5);
                if (brushOptionsPopupWindow != null) {
                    int width = mContext.getResources().getDimensionPixelSize(
                            R.dimen.tiflibrary_brush_options_brush_width);
                    // The popup is moved left by its own width plus 10 px and up by the button
                    // height. With a width of 120 px and a button 48 px high, the offset is (-130,
                    // -48), which puts it to the left of the button.
                    int x = width + 10;
                    int y = brushActionViewActionBrush_ll.getHeight();
                    brushOptionsPopupWindow.showAsDropDown(brushActionViewActionBrush_ll, -x, -y);
                }
                v.setClickable(true);
            }
        });
        //颜色设置 可有点击
        brushActionViewActionColor_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionColor_ll);
        brushActionViewActionColor_ll.setClickable(true);
        // Opens the colour popup beside the button. Choosing a colour applies it to the visible
        // surface and selects the pen button again.
        brushActionViewActionColor_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                brushActionViewActionBrush_ll.setSelected(false);
                brushActionViewActionColor_ll.setSelected(true);
                brushActionViewActionRubber_ll.setSelected(false);
                brushActionPopupwidowActionNext_ll.setSelected(false);
                brushActionPopupwidowActionPrevious_ll.setSelected(false);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(false);
                brushActionViewActionDelete_ll.setSelected(false);
                if (colorOptionsPopupWindow != null) {
                    int width = mContext.getResources().getDimensionPixelSize(
                            R.dimen.tiflibrary_brush_options_color_width);
                    int x = width + 10;
                    int y = brushActionViewActionColor_ll.getHeight();
                    colorOptionsPopupWindow.showAsDropDown(brushActionViewActionColor_ll, -x, -y);
                }
                v.setClickable(true);
            }
        });
        //橡皮 可有点击  显示Screenpoorhandwriting_view为橡皮型
        brushActionViewActionRubber_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionRubber_ll);
        brushActionViewActionRubber_ll.setClickable(true);
        // Switches to the rubber. setPaintStrokeWidth doubles the width for the rubber, so the
        // default 5 becomes a stroke of 10.
        brushActionViewActionRubber_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                brushActionViewActionBrush_ll.setSelected(false);
                brushActionViewActionColor_ll.setSelected(false);
                brushActionViewActionRubber_ll.setSelected(true);
                brushActionPopupwidowActionNext_ll.setSelected(false);
                brushActionPopupwidowActionPrevious_ll.setSelected(false);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(false);
                brushActionViewActionDelete_ll.setSelected(false);
                brushOptionsType = "rubber";
                setPaintStrokeWidth(5);
                if (brushOptionsPopupWindow != null) {
                    int width = mContext.getResources().getDimensionPixelSize(
                            R.dimen.tiflibrary_brush_options_brush_width);
                    int x = width + 10;
                    int y = brushActionViewActionRubber_ll.getHeight();
                    brushOptionsPopupWindow.showAsDropDown(brushActionViewActionRubber_ll, -x, -y);
                }
                v.setClickable(true);
            }
        });
        //下一步操作
        brushActionPopupwidowActionNext_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionNext_ll);
        brushActionPopupwidowActionNext_ll.setClickable(true);
        // Redoes on the visible surface, tried in the same order as the other drawing actions.
        brushActionPopupwidowActionNext_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                brushActionViewActionBrush_ll.setSelected(false);
                brushActionViewActionColor_ll.setSelected(false);
                brushActionViewActionRubber_ll.setSelected(false);
                brushActionPopupwidowActionNext_ll.setSelected(true);
                brushActionPopupwidowActionPrevious_ll.setSelected(false);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(false);
                brushActionViewActionDelete_ll.setSelected(false);
                //让screenporhandwriting_view重做笔迹
                if ((hideFullScreenAfter_view != null)
                        && (hideFullScreenAfter_view.getVisibility() == View.VISIBLE)) {
                    hideFullScreenAfter_view.redo();
                } else if ((screenPoorHandwriting_view != null)
                        && (screenPoorHandwriting_view.getVisibility() == View.VISIBLE)) {
                    screenPoorHandwriting_view.redo();
                } else if ((courseWareFile_vp != null)
                        && (courseWareFile_vp.getVisibility() == View.VISIBLE)
                        && (mNotFullScreenViewPagerAdapter != null)) {
                    MyViewPagerAdapter.MyItemView itmeView = mNotFullScreenViewPagerAdapter.getCurrItemView();
                    if ((itmeView != null)
                            && (itmeView.courseWareFile_iv != null)
                            && (courseWareFile_vp != null)) {
                        itmeView.courseWareFile_iv.redo();
                    }
                }
                v.setClickable(true);
            }
        });
        //上一步操作
        brushActionPopupwidowActionPrevious_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionPrevious_ll);
        brushActionPopupwidowActionPrevious_ll.setClickable(true);
        // Undoes on the visible surface, tried in the same order.
        brushActionPopupwidowActionPrevious_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                brushActionViewActionBrush_ll.setSelected(false);
                brushActionViewActionColor_ll.setSelected(false);
                brushActionViewActionRubber_ll.setSelected(false);
                brushActionPopupwidowActionNext_ll.setSelected(false);
                brushActionPopupwidowActionPrevious_ll.setSelected(true);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(false);
                brushActionViewActionDelete_ll.setSelected(false);
                if ((hideFullScreenAfter_view != null)
                        && (hideFullScreenAfter_view.getVisibility() == View.VISIBLE)) {
                    hideFullScreenAfter_view.undo();
                } else if ((screenPoorHandwriting_view != null)
                        && (screenPoorHandwriting_view.getVisibility() == View.VISIBLE)) {
                    screenPoorHandwriting_view.undo();
                } else if ((courseWareFile_vp != null)
                        && (courseWareFile_vp.getVisibility() == View.VISIBLE)
                        && (mNotFullScreenViewPagerAdapter != null)) {
                    MyViewPagerAdapter.MyItemView itmeView = mNotFullScreenViewPagerAdapter.getCurrItemView();
                    if ((itmeView != null)
                            && (itmeView.courseWareFile_iv != null)
                            && (courseWareFile_vp != null)) {
                        itmeView.courseWareFile_iv.undo();
                    }
                }
                v.setClickable(true);
            }
        });

        //分享
        brushActionViewActionShare_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionShare_ll);
        brushActionViewActionShare_ll.setClickable(true);
        // Sharing is allowed only from 5 minutes before the course hour starts until it ends.
        // Otherwise a toast asks the user to enter the course first.
        brushActionViewActionShare_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                long curTime = TimeUtil.currentTimeMillis();
                // 300000 ms is 5 minutes. With bTime 1,000,000 and the clock at 720,000, the check
                // is 1,000,000 <= 1,020,000, so sharing is allowed.
                long step = 300000;
                // GlobalData.currentCourseHour must also be set, in addition to the time window of
                // the selected hour.
                if (GlobalData.currentCourseHour != null
                        && InitLibraryTif.selectCourseHour != null
                        && InitLibraryTif.selectCourseHour.bTime <= (curTime + step)
                        && InitLibraryTif.selectCourseHour.eTime >= curTime) {
                    brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                    brushActionViewActionBrush_ll.setSelected(false);
                    brushActionViewActionColor_ll.setSelected(false);
                    brushActionViewActionRubber_ll.setSelected(false);
                    brushActionPopupwidowActionNext_ll.setSelected(false);
                    brushActionPopupwidowActionPrevious_ll.setSelected(false);
                    brushActionViewActionShare_ll.setSelected(true);
                    brushActionViewActionSave_ll.setSelected(false);
                    brushActionViewActionDelete_ll.setSelected(false);
                    // The upload runs only after the user confirms in the dialog.
                    showTipsAlertDialog("确定分享吗？", "share");
                } else {
                    MyToast.show(mContext.getResources().getString(R.string.qing_jin_ru_ke_cheng_hou_jin_xing_fen_xiang),
                            Toast.LENGTH_SHORT);
                }
                v.setClickable(true);
            }
        });
        //保存
        brushActionViewActionSave_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionSave_ll);
        brushActionViewActionSave_ll.setClickable(true);
        // Asks for confirmation, then saves the visible surface as one of the user's own notes.
        brushActionViewActionSave_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                brushActionViewActionBrush_ll.setSelected(false);
                brushActionViewActionColor_ll.setSelected(false);
                brushActionViewActionRubber_ll.setSelected(false);
                brushActionPopupwidowActionNext_ll.setSelected(false);
                brushActionPopupwidowActionPrevious_ll.setSelected(false);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(true);
                brushActionViewActionDelete_ll.setSelected(false);
                showTipsAlertDialog("确定保存吗？", "save");
                v.setClickable(true);
            }
        });
        //删除
        brushActionViewActionDelete_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionDelete_ll);
        brushActionViewActionDelete_ll.setClickable(true);
        // Asks for confirmation, then deletes the file at currFilePosition, which is possible only
        // while the pager is visible.
        brushActionViewActionDelete_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                brushActionViewActionBrush_ll.setSelected(false);
                brushActionViewActionColor_ll.setSelected(false);
                brushActionViewActionRubber_ll.setSelected(false);
                brushActionPopupwidowActionNext_ll.setSelected(false);
                brushActionPopupwidowActionPrevious_ll.setSelected(false);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(false);
                brushActionViewActionDelete_ll.setSelected(true);
                showTipsAlertDialog("确定删除吗？", "delete");
                v.setClickable(true);
            }
        });
        //课件下载
        brushActionViewActionDownPpt_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionDownloadppt_ll);
        brushActionViewActionDownPpt_ll.setClickable(true);
        // Downloads the PowerPoint version of the folder through its first file's pptDownLoadURL.
        // The button is visible only when coursewareType is 4.
        brushActionViewActionDownPpt_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                brushActionViewActionBrush_ll.setSelected(false);
                brushActionViewActionColor_ll.setSelected(false);
                brushActionViewActionRubber_ll.setSelected(false);
                brushActionPopupwidowActionNext_ll.setSelected(false);
                brushActionPopupwidowActionPrevious_ll.setSelected(false);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(false);
                brushActionViewActionDelete_ll.setSelected(false);
                brushActionViewActionDownPpt_ll.setSelected(true);
                // The manager is fetched before the file check. Nothing is queued when no files
                // are loaded.
                DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(mContext.DOWNLOAD_SERVICE);
                if ((mCourseWareFileData != null) && (mCourseWareFileData.size() > 0)) {
                    String url = mCourseWareFileData.get(0).pptDownLoadURL;
                    Uri resource = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(resource);
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    request.setMimeType(mimeString);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setVisibleInDownloadsUi(true);
                    // The file is named from the current millisecond clock, e.g. 123456789.ppt
                    // under ppt/ in the public Download directory.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ppt/" + TimeUtil.currentTimeMillis() + ".ppt");
                    downloadManager.enqueue(request);
                    MyToast.show("开始下载...", Toast.LENGTH_SHORT);
                }
                v.setClickable(true);
            }
        });
        brushActionViewActionDownArrow_iv = (ImageView) _view
                .findViewById(R.id.brushActionPopupwidowActionDownArrow_iv);
        brushActionViewActionUpArrow_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionUpArrow_ll);
        brushActionViewActionUpArrow_ll.setClickable(true);
        // The up arrow always folds the action bar up.
        brushActionViewActionUpArrow_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                //收起
                putAwayBrushActionView();
                v.setClickable(true);
            }
        });
        brushActionPopupwidowActionExpand_ll = (LinearLayout) _view
                .findViewById(R.id.brushActionPopupwidowActionExpand_ll);
        brushActionPopupwidowActionDeleteSplitLine_iv = (ImageView) _view
                .findViewById(R.id.brushActionPopupwidowActionDeleteSplitLine_iv);

        // screenPoorHandwriting_view and hideFullScreenAfter_view are both drawing surfaces. Their
        // visibility decides which one receives drawing actions.
        screenPoorHandwriting_view = (ScreenPoorHandwriting) _view
                .findViewById(R.id.screenPoorHandwriting_view);
        //显示隐藏时已经全屏播放的课件
        hideFullScreenAfter_view = (ScreenPoorHandwriting) _view
                .findViewById(R.id.hideFullScreenAfter_view);
        //拍照背景
        customCamera_rl = (RelativeLayout) _view.findViewById(R.id.customCamera_rl);
        customCamera_view = (CustomCameraView) _view.findViewById(R.id.customCamera_view);
        // Receives the camera result. A failure closes the camera with a toast. A decoded photo
        // replaces the pager on the drawing surface, and the action bar opens for drawing on it.
        customCamera_view.setOnTakePictureInfo(new CustomCameraView.OnTakePictureInfo() {

            @Override
            public void onTakePictureInofo(boolean _success, File _file) {
                // The result counts as a failure when success is false, when there is no file, or
                // when the path is not a regular file.
                if (!_success || (_file == null) || ((_file != null) && !_file
                        .isFile())) {
                    MyToast.show("拍照失败", Toast.LENGTH_SHORT);
                    customCamera_rl.setVisibility(View.GONE);
                    customCamera_view.setVisibility(View.GONE);
                }
                if (_success && (_file != null) && _file.isFile()) {
                    // The photo is loaded through MyBitmap with the value 80. Only a non-null
                    // decoded bitmap is shown.
                    MyBitmap myBitmap = new MyBitmap(_file, 80);
                    if ((myBitmap != null) && (myBitmap.mBitmap != null)) {
                        MyToast.show("拍照成功", Toast.LENGTH_SHORT);
                        customCamera_rl.setVisibility(View.GONE);
                        customCamera_view.setVisibility(View.GONE);
                        courseWareFilePrompt_tv.setVisibility(View.GONE);
                        courseWareFile_vp.setVisibility(View.GONE);
                        courseWareFilePageNumbers_tv.setVisibility(View.GONE);
                        // The post-full-screen view is hidden, so screenPoorHandwriting_view
                        // becomes the target of drawing actions.
                        hideFullScreenAfter_view.setVisibility(View.GONE);
                        screenPoorHandwriting_view.setVisibility(View.VISIBLE);
                        screenPoorHandwriting_view.setImageBitmap(myBitmap.mBitmap);
                        if (brushActionViewRoot_sv.getVisibility() == View.VISIBLE) {
                            kejian_ll.setVisibility(View.VISIBLE);
                            fujian_ll.setVisibility(View.GONE);
                        }
                        // Expansion is posted to run after this callback returns, on the looper of
                        // the thread running it.
                        new Handler().post(new Runnable() {
                            public void run() {
                                expandBrushActionView();
                            }
                        });
                    }
                }
            }

        });
        photographed_bt = (Button) _view.findViewById(R.id.photographed_bt);
        photographed_bt.setClickable(true);
        photographed_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photographed_bt.setClickable(false);
                // The click only starts the capture. The result comes back through
                // onTakePictureInofo.
                customCamera_view.takePicture();
                photographed_bt.setClickable(true);
            }
        });
        // With a context, the page shows the loading prompt and registers its two receivers.
        // destroyPage unregisters both under the same null check.
        if (mContext != null) {
            emptyView = new TextView(mContext);
            emptyView.setTextColor(getResources().getColor(R.color.black));
            emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            emptyView.setText(R.string.load_empty);
            courseWareFile_vp.setVisibility(View.GONE);
            courseWareFilePrompt_tv.setVisibility(View.VISIBLE);
            courseWareFilePrompt_tv.setText(mContext.getResources().getString(R.string.load_ing));
            IntentFilter filter = new IntentFilter();
            // This action announces a student share. receiver reacts to it by reloading the share
            // notes.
            filter.addAction("action_com_syterix_tif_tifplayer_RaiseHandMessage_receive_student_share");
            mContext.registerReceiver(receiver, filter);
            //添加downloadimanager监听
            IntentFilter downloadfilter = new IntentFilter();
            // Every download completion reaches downloadReceiver, which separates the text-open
            // download from the others by ID.
            downloadfilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            mContext.registerReceiver(downloadReceiver, downloadfilter);
        }
        // The action bar and the camera and blank-page row exist only for a user who is not the
        // hour's teacher.
        if (isIntoTheClassroomJionClass() == true) {
            brushActionViewRoot_sv.setVisibility(View.VISIBLE);
            cameraAndBlankPageRoot_ll.setVisibility(View.VISIBLE);
        } else {
            brushActionViewRoot_sv.setVisibility(View.GONE);
            cameraAndBlankPageRoot_ll.setVisibility(View.GONE);
        }
        // Full-screen mode starts only when isLock is present and fileUrl is non-empty. Otherwise
        // the normal layout shows.
        if ((param_isLock == null) || (param_fileurl == null)
                || (param_fileurl.length() <= 0)) {
            fullScreenLock_fl.setVisibility(View.GONE);
            notFullScreenLock_rl.setVisibility(View.VISIBLE);
        } else {
            showFullScreenCourseWare(param_isLock, param_fileurl);
        }
        // The bar is folded up and the first load started before the popups are built. The popups
        // are needed only once a user taps the pen, rubber or colour button.
        putAwayBrushActionView();
        getCourseWareFolderList(allMode);
        brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
        brushActionViewActionBrush_ll.setSelected(false);
        brushActionViewActionColor_ll.setSelected(false);
        brushActionViewActionRubber_ll.setSelected(false);
        brushActionPopupwidowActionNext_ll.setSelected(false);
        brushActionPopupwidowActionPrevious_ll.setSelected(false);
        brushActionViewActionShare_ll.setSelected(false);
        brushActionViewActionSave_ll.setSelected(false);
        brushActionViewActionDelete_ll.setSelected(false);
        initBrushOptionsPopupWindow();
        initColorOptionsPopupWindow();
    }

    // Lazily creates the CourseWareList for the selected hour, then reloads either one notes
    // sub-list or the whole folder list. Each reply arrives on its handler.
    private void getCourseWareFolderList(int _mode) {
        if ((mCourseWareList == null) && (AquaData.mAqua != null) && (InitLibraryTif.selectCourseHour != null)
                && (InitLibraryTif.selectCourseHour.courseCode != null)
                && (InitLibraryTif.selectCourseHour.courseCode.length() > 0)
                && (InitLibraryTif.selectCourseHour.courseHourID != null)
                && (InitLibraryTif.selectCourseHour.courseHourID.length() > 0)) {
            mCourseWareList = new CourseWareList(AquaData.mAqua, InitLibraryTif.selectCourseHour.courseCode, InitLibraryTif.selectCourseHour.courseHourID);
        }
        if (mCourseWareList != null) {
            // The spinner is shown only outside the post-full-screen view, matching the handlers,
            // which reload only then.
            if ((hideFullScreenAfter_view != null)
                    && (hideFullScreenAfter_view.getVisibility() == View.GONE)
                    && (InitLibraryTif.mainInterface != null)) {
                InitLibraryTif.mainInterface.showRotatingLoadingLayout();
            }
            // A mode whose sub-list is null falls through to the full update. For example,
            // shareMode with shareNotes null reloads all folders.
            if ((_mode == shareMode) && (mCourseWareList.shareNotes != null)) {
                mCourseWareList.shareNotes.list.update(updateSimpleCourseWareHandler);
            } else if ((_mode == teacherNotesMode) && (mCourseWareList.teacherNotes != null)) {
                mCourseWareList.teacherNotes.list.update(updateSimpleCourseWareHandler);
            } else if ((_mode == myNotesMode) && (mCourseWareList.myNotes != null)) {
                mCourseWareList.myNotes.list.update(updateSimpleCourseWareHandler);
            } else {
                mCourseWareList.update(updateCourseWareFolderListHandler);
            }
        }
    }

    // Public. It loads the files of currCourseWare, and its reply reaches
    // updateCourseWareFileListHandler. Nothing happens when there is no current folder or the
    // folder has no list.
    public void getCourseWareFileListData() {
        Log.info("CourseWarePage getCourseWareFileListData");
        if ((currCourseWare != null) && (currCourseWare.list != null)) {
            if (InitLibraryTif.mainInterface != null) {
                Log.info("CourseWarePage getCourseWareFileListData  showRotatingLoadingLayout");
                InitLibraryTif.mainInterface.showRotatingLoadingLayout();
            }
            currCourseWare.list.update(updateCourseWareFileListHandler);
        }
    }

    /**
     * View adapter for ViewPager.
     * <p>
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        private ArrayList<CourseWareFile> fileList = null;
        /**
         * The item built most recently. Because the pager also builds pages next to the visible
         * one, this is not always the page on screen. It is used to stop a playing video.
         */
        public MyItemView myItemView = null;
        /**
         * Pages currently attached to the pager, added in instantiateItem and removed in
         * destroyItem.
         */
        private ArrayList<MyItemView> pagerAdapterItemView = new ArrayList<MyItemView>();
        public MyViewPagerAdapter(ArrayList<CourseWareFile> _fileList) {
            fileList = _fileList;
        }

        /**
         * Searches the attached pages for the one whose position equals currFilePosition, and
         * returns null if that page is not built.
         */
        public MyItemView getCurrItemView() {
            MyItemView ret = null;
            if ((pagerAdapterItemView != null) && (pagerAdapterItemView.size() > 0)) {
                for (int i = 0; i < pagerAdapterItemView.size(); i++) {
                    if (currFilePosition == pagerAdapterItemView.get(i).position) {
                        ret = pagerAdapterItemView.get(i);
                        break;
                    }
                }
            }
            return ret;
        }

        @Override
        public int getCount() {
            int ret = 0;
            if ((fileList != null) && (fileList.size() > 0)) {
                ret = fileList.size();
            }
            return ret;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            Log.info("instantiateItem position = " + position);
            if ((myItemView != null)
                    && (myItemView.courseWareFileFullScreenVideoView != null)) {
                myItemView.courseWareFileFullScreenVideoView.stop();
            }
            myItemView = new MyItemView();
            View itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.course_ware_file_item, view, false);
            myItemView.courseWareFile_rl = (RelativeLayout) itemView
                    .findViewById(R.id.courseWareFile_rl);
            myItemView.courseWareFile_iv = (com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting) itemView
                    .findViewById(R.id.courseWareFile_iv);
            myItemView.courseWareFileVideo_rl = (RelativeLayout) itemView
                    .findViewById(R.id.courseWareFileVideo_rl);
            myItemView.courseWareFileVideo_iv = (ImageView) itemView
                    .findViewById(R.id.courseWareFileVideo_iv);
            myItemView.courseWareFileFullScreenVideoView = (FullScreenMediaPlayerView) itemView
                    .findViewById(R.id.courseWareFileFullScreenVideoView);
            myItemView.position = position;
            // The action bar is shown again for each page a non-teacher user sees. Building a
            // video page below hides it.
            if (isIntoTheClassroomJionClass() == true) {
                brushActionViewRoot_sv.setVisibility(View.VISIBLE);
            }
            if ((fileList != null) && (fileList.size() > 0)) {
                final CourseWareFile mCourseWareFile = fileList.get(position);
                if (mCourseWareFile != null) {
                    Log.info("instantiateItem currFilePosition = " + currFilePosition);
                    if ((InitLibraryTif.selectCourseHour != null)
                            && (InitLibraryTif.selectCourseHour.courseCode != null)
                            && (InitLibraryTif.selectCourseHour.courseCode.length() > 0)
                            && (InitLibraryTif.selectCourseHour.courseHourID != null)
                            && (InitLibraryTif.selectCourseHour.courseHourID.length() > 0)
                            && (currCourseWare != null) && (currCourseWare.objectID != null)) {
                        for (int i = 0; i < mRememberPositionList.size(); i++) {
                            if (currCourseWare.objectID.compareTo(mRememberPositionList.get(i).folderObjectID) == 0) {
                                // Records the file at currFilePosition rather than at position,
                                // because neighbouring pages are built too and must not overwrite
                                // the remembered file.
                                mRememberPositionList.get(i).fileObjectID = fileList.get(currFilePosition).objectID;
                                break;
                            }
                        }
                    }
                    // File types 1 and 4 are drawn as images on the page's drawing surface, with
                    // the default cover as placeholder.
                    if ((mCourseWareFile.fileType == 1)
                            || (mCourseWareFile.fileType == 4)) {
                        ImageCache.displayImage(mCourseWareFile.getURL(),
                                myItemView.courseWareFile_iv,
                                R.drawable.course_ware_file_list_item_front_cover_bg_def);
                        myItemView.courseWareFileVideo_rl.setVisibility(View.GONE);
                        //设置点击显示全屏课件
                        myItemView.courseWareFile_rl.setClickable(true);
                        // Tapping an image page calls hideFullScreenCourseWare while the lock icon
                        // is GONE.
                        myItemView.courseWareFile_rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setClickable(false);
                                if ((courseWareFileFullScreenLock_iv != null)
                                        && (courseWareFileFullScreenLock_iv
                                        .getVisibility() == View.GONE)) {
                                    hideFullScreenCourseWare();
                                }
                                v.setClickable(true);
                            }
                        });

                    } else if (mCourseWareFile.fileType == 2) {
                        // Video pages hide the action bar. Until tapped they show only the
                        // thumbnail, with the player hidden.
                        brushActionViewRoot_sv.setVisibility(View.GONE);
                        myItemView.courseWareFileVideo_rl.setVisibility(View.VISIBLE);
                        myItemView.courseWareFileFullScreenVideoView.setVisibility(View.GONE);
                        ImageCache.displayImage(
                                mCourseWareFile.getThumbnailURL(),
                                myItemView.courseWareFileVideo_iv,
                                R.drawable.course_ware_file_list_item_front_cover_bg_def);
                        // The item is captured in a final variable because myItemView is
                        // overwritten by the next instantiateItem call. The tap must start this
                        // page's own player.
                        final MyItemView clickItemView = myItemView;
                        myItemView.courseWareFile_rl.setClickable(true);
                        myItemView.courseWareFile_rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setClickable(false);
                                courseWareFilePageNumbers_tv.setVisibility(View.GONE);
                                clickItemView.courseWareFileFullScreenVideoView.setVisibility(View.VISIBLE);
                                clickItemView.courseWareFileFullScreenVideoView.play(mCourseWareFile.getURL());
                                clickItemView.courseWareFileFullScreenVideoView.setLock(false);
                                v.setClickable(true);
                            }
                        });
                    }
                }
            }
            // The page is tracked for getCurrItemView and added to the pager. The view itself is
            // the key object returned to the pager.
            pagerAdapterItemView.add(myItemView);
            ((ViewPager) view).addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.info("destroyItem position = " + position);
            if ((container != null) && (object != null)) {
                if ((pagerAdapterItemView != null) && (pagerAdapterItemView.size() > 0)) {
                    for (int i = 0; i < pagerAdapterItemView.size(); i++) {
                        if ((pagerAdapterItemView.get(i) != null)
                                && (pagerAdapterItemView.get(i).position == position)) {
                            pagerAdapterItemView.remove(i);
                            break;
                        }
                    }
                }
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            Log.info("isViewFromObject");
            // instantiateItem returns the page view itself as its key.
            return arg0.equals(arg1);
        }

        @Override
        public int getItemPosition(Object object) {
            Log.info("getItemPosition");
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, which a reload into the
            // same list object requires.
            return POSITION_NONE;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            Log.info("restoreState");
        }

        @Override
        public Parcelable saveState() {
            Log.info("saveState");
            return null;
        }

        @Override
        public void startUpdate(View container) {
            Log.info("startUpdate");
        }

        @Override
        public void finishUpdate(View container) {
            Log.info("finishUpdate");
        }

        /**
         * Holds the views of one built page and the position it was built for.
         */
        class MyItemView {
            public RelativeLayout courseWareFile_rl = null;
            public com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting courseWareFile_iv = null;
            public RelativeLayout courseWareFileVideo_rl = null;
            public ImageView courseWareFileVideo_iv = null;
            public FullScreenMediaPlayerView courseWareFileFullScreenVideoView = null;
            public int position = 0;
        }

    }

    /**
     * ViewPager page change listener, used by courseWareFile_vp.
     * <p>
     */
    private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Log.info("MyViewPagerChangeListener onPageSelected position = " + arg0);
            currFilePosition = arg0;
            courseWareFilePageNumbers_tv.setVisibility(View.VISIBLE);
            // The label is 1-based, for example "2/7" for index 1 of 7 files.
            courseWareFilePageNumbers_tv.setText(String.valueOf(currFilePosition + 1)
                    + "/" + mCourseWareFileData.size());
            if ((mCourseWareFileData != null) && (mCourseWareFileData.size() > 0)) {
                final CourseWareFile mCourseWareFile = mCourseWareFileData.get(currFilePosition);
                if ((mCourseWareFile != null)
                        && (InitLibraryTif.selectCourseHour != null)
                        && (InitLibraryTif.selectCourseHour.courseCode != null)
                        && (InitLibraryTif.selectCourseHour.courseCode.length() > 0)
                        && (InitLibraryTif.selectCourseHour.courseHourID != null)
                        && (InitLibraryTif.selectCourseHour.courseHourID.length() > 0)
                        && (currCourseWare != null) && (currCourseWare.objectID != null)) {
                    for (int i = 0; i < mRememberPositionList.size(); i++) {
                        if (currCourseWare.objectID.compareTo(mRememberPositionList.get(i).folderObjectID) == 0) {
                            // Stores the selected file's objectID in this folder's entry, so a
                            // later reload opens on the same file.
                            mRememberPositionList.get(i).fileObjectID = mCourseWareFile.objectID;
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * This class mRememberPosition object.
     * <p>
     */
    public class RememberPosition {
        public String courseID = null;
        public String coursehourID = null;
        public String folderObjectID = null;
        public String fileObjectID = null;
        /**
         * When true, the folder handler chooses this folder in place of the first one.
         */
        public boolean isSelectFolder = false;

        public RememberPosition(String _courseID, String _coursehourID, String _folderObjectID,
                                String _fileObjectID, boolean _isSelectFolder) {
            courseID = _courseID;
            coursehourID = _coursehourID;
            folderObjectID = _folderObjectID;
            fileObjectID = _fileObjectID;
            isSelectFolder = _isSelectFolder;
        }
    }

    /**
     * This class BroadcastReceiver object
     * <p>
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo("action_com_syterix_tif_tifplayer_RaiseHandMessage_receive_student_share") == 0) {
                getCourseWareFolderList(shareMode);
            }
        }
    };
    /*
     * DownLoadReceiver
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // -1 is the value used when the broadcast carries no download ID.
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                if (opentextid == reference && textopendownloadManager != null) {
                    if (InitLibraryTif.mainInterface != null) {
                        InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
                    }
                    // Resolves the download through the same manager that queued it. The URI is
                    // null if the download did not succeed.
                    Uri u = textopendownloadManager.getUriForDownloadedFile(reference);
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.setDataAndType(u, "text/plain");
                    mContext.startActivity(it);
                } else {
                    Log.info("下载完成");
                    MyToast.show("下载完成", Toast.LENGTH_SHORT);
                }
            }
        }
    };

    // Builds the width popup with three choices: 15, 10 and 5. Each applies to the current pen or
    // rubber and closes the popup.
    private void initBrushOptionsPopupWindow() {
        if (mContext != null) {
            brushOptionsView = LayoutInflater.from(mContext).inflate(
                    R.layout.brush_options_brush_view, null);
            LinearLayout brushOptionsLargeCircle_ll = (LinearLayout) brushOptionsView
                    .findViewById(R.id.brushOptionsLargeCircle_ll);
            brushOptionsLargeCircle_ll.setClickable(true);
            brushOptionsLargeCircle_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    v.setClickable(false);
                    setPaintStrokeWidth(15);
                    v.setClickable(true);
                }
            });
            LinearLayout brushOptionsInCircle_ll = (LinearLayout) brushOptionsView
                    .findViewById(R.id.brushOptionsInCircle_ll);
            brushOptionsInCircle_ll.setClickable(true);
            brushOptionsInCircle_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    v.setClickable(false);
                    setPaintStrokeWidth(10);
                    v.setClickable(true);
                }
            });
            LinearLayout brushOptionsSmallCircle_ll = (LinearLayout) brushOptionsView
                    .findViewById(R.id.brushOptionsSmallCircle_ll);
            brushOptionsSmallCircle_ll.setClickable(true);
            brushOptionsSmallCircle_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    v.setClickable(false);
                    setPaintStrokeWidth(5);
                    v.setClickable(true);
                }
            });
            int width = mContext.getResources().getDimensionPixelSize(
                    R.dimen.tiflibrary_brush_options_brush_width);
            // The popup is built with focus, then set not focusable. Together with the transparent
            // background and outside touches enabled, a touch outside closes it.
            brushOptionsPopupWindow = new PopupWindow(brushOptionsView, width,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            brushOptionsPopupWindow.setFocusable(false);
            brushOptionsPopupWindow.setOutsideTouchable(true);
            brushOptionsPopupWindow
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    // Applies a width to the first visible surface and turns marking on. The pen uses the width as
    // given and removes the rubber; the rubber uses double. For example, the large circle on the
    // rubber gives a stroke of 30. The brush popup is always dismissed.
    private void setPaintStrokeWidth(int _width) {
        if ((hideFullScreenAfter_view != null)
                && (hideFullScreenAfter_view.getVisibility() == View.VISIBLE)) {
            hideFullScreenAfter_view.setMark(true);
            if (brushOptionsType.compareTo("brush") == 0) {
                hideFullScreenAfter_view.removeRubber();
                hideFullScreenAfter_view.setPaintStrokeWidth(_width);
            } else if (brushOptionsType.compareTo("rubber") == 0) {
                hideFullScreenAfter_view.useRubber();
                hideFullScreenAfter_view.setPaintStrokeWidth(_width * 2);
            }
        } else if ((screenPoorHandwriting_view != null)
                && (screenPoorHandwriting_view.getVisibility() == View.VISIBLE)) {
            screenPoorHandwriting_view.setMark(true);
            if (brushOptionsType.compareTo("brush") == 0) {
                screenPoorHandwriting_view.removeRubber();
                screenPoorHandwriting_view.setPaintStrokeWidth(_width);
            } else if (brushOptionsType.compareTo("rubber") == 0) {
                screenPoorHandwriting_view.useRubber();
                screenPoorHandwriting_view.setPaintStrokeWidth(_width * 2);
            }
        } else if ((courseWareFile_vp != null)
                && (courseWareFile_vp.getVisibility() == View.VISIBLE)
                && (mNotFullScreenViewPagerAdapter != null)) {
            MyViewPagerAdapter.MyItemView itmeView = mNotFullScreenViewPagerAdapter.getCurrItemView();
            if ((itmeView != null)
                    && (itmeView.courseWareFile_iv != null)
                    && (courseWareFile_vp != null)) {
                itmeView.courseWareFile_iv.setMark(true);
                if (brushOptionsType.compareTo("brush") == 0) {
                    itmeView.courseWareFile_iv.removeRubber();
                    itmeView.courseWareFile_iv.setPaintStrokeWidth(_width);
                } else if (brushOptionsType.compareTo("rubber") == 0) {
                    itmeView.courseWareFile_iv.useRubber();
                    itmeView.courseWareFile_iv.setPaintStrokeWidth(_width * 2);
                }
            }
        }
        brushOptionsPopupWindow.dismiss();
    }

    // Builds the colour popup with seven colour swatches, each passing its ARGB value to
    // setBrushColor. Closing the popup selects the pen button again.
    private void initColorOptionsPopupWindow() {
        if (mContext != null) {
            colorOptionsView = LayoutInflater.from(mContext).inflate(
                    R.layout.brush_options_color_view, null);
            LinearLayout brushOptionsRed_ll = (LinearLayout) colorOptionsView
                    .findViewById(R.id.brushOptionsRed_ll);
            brushOptionsRed_ll.setClickable(true);
            brushOptionsRed_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    v.setClickable(false);
                    setBrushColor(0xffe60012);
                    v.setClickable(true);
                }
            });
            LinearLayout brushOptionsOrange_ll = (LinearLayout) colorOptionsView
                    .findViewById(R.id.brushOptionsOrange_ll);
            brushOptionsOrange_ll.setClickable(true);
            brushOptionsOrange_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    v.setClickable(false);
                    setBrushColor(0xffeb6100);
                    v.setClickable(true);
                }
            });
            LinearLayout brushOptionsYellow_ll = (LinearLayout) colorOptionsView
                    .findViewById(R.id.brushOptionsYellow_ll);
            brushOptionsYellow_ll.setClickable(true);
            brushOptionsYellow_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    v.setClickable(false);
                    setBrushColor(0xfffff45c);
                    v.setClickable(true);
                }
            });
            LinearLayout brushOptionsGreen_ll = (LinearLayout) colorOptionsView
                    .findViewById(R.id.brushOptionsGreen_ll);
            brushOptionsGreen_ll.setClickable(true);
            brushOptionsGreen_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    v.setClickable(false);
                    setBrushColor(0xff22ac38);
                    v.setClickable(true);
                }
            });
            LinearLayout brushOptionsSkyBlue_ll = (LinearLayout) colorOptionsView
                    .findViewById(R.id.brushOptionsSkyBlue_ll);
            brushOptionsSkyBlue_ll.setClickable(true);
            brushOptionsSkyBlue_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    v.setClickable(false);
                    setBrushColor(0xff00a0e9);
                    v.setClickable(true);
                }
            });
            LinearLayout brushOptionsBlue_ll = (LinearLayout) colorOptionsView
                    .findViewById(R.id.brushOptionsBlue_ll);
            brushOptionsBlue_ll.setClickable(true);
            brushOptionsBlue_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    v.setClickable(false);
                    setBrushColor(0xff0068b7);
                    v.setClickable(true);
                }
            });
            LinearLayout brushOptionsBlack_ll = (LinearLayout) colorOptionsView
                    .findViewById(R.id.brushOptionsBlack_ll);
            brushOptionsBlack_ll.setClickable(true);
            brushOptionsBlack_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    v.setClickable(false);
                    setBrushColor(0xff000000);
                    v.setClickable(true);
                }
            });
            int width = mContext.getResources().getDimensionPixelSize(
                    R.dimen.tiflibrary_brush_options_color_width);
            colorOptionsPopupWindow = new PopupWindow(colorOptionsView, width,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            colorOptionsPopupWindow.setFocusable(false);
            colorOptionsPopupWindow.setOutsideTouchable(true);
            colorOptionsPopupWindow
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // However the popup closes, through a swatch or an outside touch, the pen button
            // becomes the selected one.
            colorOptionsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                    brushActionViewActionBrush_ll.setSelected(true);
                    brushActionViewActionColor_ll.setSelected(false);
                    brushActionViewActionRubber_ll.setSelected(false);
                    brushActionPopupwidowActionNext_ll.setSelected(false);
                    brushActionPopupwidowActionPrevious_ll.setSelected(false);
                    brushActionViewActionShare_ll.setSelected(false);
                    brushActionViewActionSave_ll.setSelected(false);
                    brushActionViewActionDelete_ll.setSelected(false);
                }
            });
        }
    }

    // Sets the colour on the first visible surface, closes the colour popup and selects the pen
    // button.
    private void setBrushColor(int _color) {
        if ((hideFullScreenAfter_view != null)
                && (hideFullScreenAfter_view.getVisibility() == View.VISIBLE)) {
            hideFullScreenAfter_view.setPaintColor(_color);
        } else if ((screenPoorHandwriting_view != null)
                && (screenPoorHandwriting_view.getVisibility() == View.VISIBLE)) {
            screenPoorHandwriting_view.setPaintColor(_color);
        } else if ((courseWareFile_vp != null)
                && (courseWareFile_vp.getVisibility() == View.VISIBLE)
                && (mNotFullScreenViewPagerAdapter != null)) {
            MyViewPagerAdapter.MyItemView itmeView = mNotFullScreenViewPagerAdapter.getCurrItemView();
            if ((itmeView != null)
                    && (itmeView.courseWareFile_iv != null)
                    && (courseWareFile_vp != null)) {
                itmeView.courseWareFile_iv.setPaintColor(_color);
            }
        }
        colorOptionsPopupWindow.dismiss();
        brushActionViewActionBrush_ll.setSelected(true);
    }

    // Exports the edits of the visible surface to a file and uploads it as an image into the
    // hour's studentnotes folder, under the share parent. The reply reaches
    // shareCourseWareFileHandler.
    private void shareCourseWareFile() {
        String saveUrl = null;
        if ((hideFullScreenAfter_view != null)
                && (hideFullScreenAfter_view.getVisibility() == View.VISIBLE)) {
            saveUrl = hideFullScreenAfter_view.saveMarkEdit(null);
        } else if ((screenPoorHandwriting_view != null)
                && (screenPoorHandwriting_view.getVisibility() == View.VISIBLE)) {
            saveUrl = screenPoorHandwriting_view.saveMarkEdit(null);
        } else if ((courseWareFile_vp != null)
                && (courseWareFile_vp.getVisibility() == View.VISIBLE)
                && (mNotFullScreenViewPagerAdapter != null)) {
            MyViewPagerAdapter.MyItemView itmeView = mNotFullScreenViewPagerAdapter.getCurrItemView();
            if ((itmeView != null)
                    && (itmeView.courseWareFile_iv != null)
                    && (courseWareFile_vp != null)) {
                saveUrl = itmeView.courseWareFile_iv.saveMarkEdit(null);
            }
        }
        String parentObjectID = null;
        if ((mCourseWareList != null) && (mCourseWareList.mShareCourseWareObjectID != null)) {
            parentObjectID = mCourseWareList.mShareCourseWareObjectID;
        }
        com.syterix.libtiftvformobile.data.aqua.CourseWareFile shareCourseWareFile = new com.syterix.libtiftvformobile.data.aqua.CourseWareFile(AquaData.mAqua);
        // If no surface produced a file, nothing is uploaded and no spinner appears.
        if (saveUrl != null) {
            if (InitLibraryTif.mainInterface != null) {
                InitLibraryTif.mainInterface.showRotatingLoadingLayout();
            }
            File tmpFile = new File(saveUrl);
            attachmentFile tmpAttachmentFile = new attachmentFile(tmpFile, "image");
            shareCourseWareFile.setUploadAttachmentFile(tmpAttachmentFile);
            // The path is the hour's root folder, then "studentnotes/", then the nano clock, "_",
            // the user ID and the attachment's suffix, for example root +
            // "studentnotes/987_u1.png".
            String pathAndName = TifDefaultValue.getTifSpacesCourseHourRootFolderPath(InitLibraryTif.selectCourseHour.courseHourID) + "studentnotes" + "/" + TimeUtil.nanoTime() + "_" + UserLoginLogout.userId + tmpAttachmentFile.fileSuffixName;
            shareCourseWareFile.add(pathAndName, parentObjectID, (int) TimeUtil.currentTimeMillis(), UserLoginLogout.userId, UserLoginLogout.userName, null, shareCourseWareFileHandler);
        }
    }

    // Exports the edits of the visible surface and uploads the file into the user's own folder
    // under the own-notes parent. The reply reaches saveCourseWareFileHandler.
    private void saveCourseWareFile() {
        String saveUrl = null;
        if ((hideFullScreenAfter_view != null)
                && (hideFullScreenAfter_view.getVisibility() == View.VISIBLE)) {
            saveUrl = hideFullScreenAfter_view.saveMarkEdit(null);
        } else if ((screenPoorHandwriting_view != null)
                && (screenPoorHandwriting_view.getVisibility() == View.VISIBLE)) {
            saveUrl = screenPoorHandwriting_view.saveMarkEdit(null);
        } else if ((courseWareFile_vp != null)
                && (courseWareFile_vp.getVisibility() == View.VISIBLE)
                && (mNotFullScreenViewPagerAdapter != null)) {
            MyViewPagerAdapter.MyItemView itmeView = mNotFullScreenViewPagerAdapter.getCurrItemView();
            if ((itmeView != null)
                    && (itmeView.courseWareFile_iv != null)
                    && (courseWareFile_vp != null)) {
                saveUrl = itmeView.courseWareFile_iv.saveMarkEdit(null);
            }
        }
        String parentObjectID = null;
        if ((mCourseWareList != null) && (mCourseWareList.mMyCourseWareObjectID != null)) {
            parentObjectID = mCourseWareList.mMyCourseWareObjectID;
        }
        com.syterix.libtiftvformobile.data.aqua.CourseWareFile saveCourseWareFile = new com.syterix.libtiftvformobile.data.aqua.CourseWareFile(AquaData.mAqua);
        if (saveUrl != null) {
            if (InitLibraryTif.mainInterface != null) {
                InitLibraryTif.mainInterface.showRotatingLoadingLayout();
            }
            File tmpFile = new File(saveUrl);
            attachmentFile tmpAttachmentFile = new attachmentFile(tmpFile, "image");
            saveCourseWareFile.setUploadAttachmentFile(tmpAttachmentFile);
            // The path is the hour's root folder, the user ID and "/", the nano clock, "_" and the
            // user ID; unlike the share path, no suffix is added.
            String pathAndName = TifDefaultValue.getTifSpacesCourseHourRootFolderPath(InitLibraryTif.selectCourseHour.courseHourID) + UserLoginLogout.userId + "/" + TimeUtil.nanoTime() + "_" + UserLoginLogout.userId;
            // The sequence is the number of notes already in myNotes. With 3 notes the new one
            // gets 3, and with none it gets 0.
            int fileSequence = 0;
            if ((mCourseWareList.myNotes != null)
                    && (mCourseWareList.myNotes.list != null)
                    && (mCourseWareList.myNotes.list.getListCount() > 0)) {
                fileSequence = mCourseWareList.myNotes.list.getListCount();
            }
            saveCourseWareFile.add(pathAndName, parentObjectID, fileSequence, UserLoginLogout.userId, UserLoginLogout.userName, null, saveCourseWareFileHandler);
        }
    }

    // Deletes the file on the pager at currFilePosition. actionType "delete" makes the reload
    // after the reply refresh the files as well.
    private void deleteCourseWareFile() {
        if ((courseWareFile_vp != null)
                && (courseWareFile_vp.getVisibility() == View.VISIBLE)
                && (mNotFullScreenViewPagerAdapter != null)
                && (mCourseWareFileData != null) && (mCourseWareFileData.size() > 0)) {
            CourseWareFile deleteCourseWareFile = mCourseWareFileData.get(currFilePosition);
            if (InitLibraryTif.mainInterface != null) {
                InitLibraryTif.mainInterface.showRotatingLoadingLayout();
            }
            actionType = "delete";
            deleteCourseWareFile.deleteCDMIObject(null, deleteCourseWareFileHandler);
        }
    }

    // For a non-teacher, opens the action bar and starts pen drawing at width 5 on the visible
    // surface. On the pager, page sliding is switched off, and the delete button appears only in
    // the user's own notes folder.
    private void expandBrushActionView() {
        if (isIntoTheClassroomJionClass() == true) {
            brushActionViewStatus = true;
            brushActionViewRoot_sv.setVisibility(View.VISIBLE);
            brushActionViewActionDownArrow_iv.setVisibility(View.GONE);
            brushActionPopupwidowActionExpand_ll.setVisibility(View.VISIBLE);
            // Delete and its split line are hidden by default. Only the pager branch below can
            // show them again.
            brushActionViewActionDelete_ll.setVisibility(View.GONE);
            brushActionPopupwidowActionDeleteSplitLine_iv.setVisibility(View.GONE);
            //有不一样的  判断处理
            if ((hideFullScreenAfter_view != null)
                    && (hideFullScreenAfter_view.getVisibility() == View.VISIBLE)) {
                hideFullScreenAfter_view.setMark(true);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                brushActionViewActionBrush_ll.setSelected(true);
                brushActionViewActionColor_ll.setSelected(false);
                brushActionViewActionRubber_ll.setSelected(false);
                brushActionPopupwidowActionNext_ll.setSelected(false);
                brushActionPopupwidowActionPrevious_ll.setSelected(false);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(false);
                brushActionViewActionDelete_ll.setSelected(false);
                brushOptionsType = "brush";
                setPaintStrokeWidth(5);
            } else if ((screenPoorHandwriting_view != null)
                    && (screenPoorHandwriting_view.getVisibility() == View.VISIBLE)) {
                screenPoorHandwriting_view.setMark(true);
                brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                brushActionViewActionBrush_ll.setSelected(true);
                brushActionViewActionColor_ll.setSelected(false);
                brushActionViewActionRubber_ll.setSelected(false);
                brushActionPopupwidowActionNext_ll.setSelected(false);
                brushActionPopupwidowActionPrevious_ll.setSelected(false);
                brushActionViewActionShare_ll.setSelected(false);
                brushActionViewActionSave_ll.setSelected(false);
                brushActionViewActionDelete_ll.setSelected(false);
                brushOptionsType = "brush";
                setPaintStrokeWidth(5);
            } else if ((courseWareFile_vp != null)
                    && (courseWareFile_vp.getVisibility() == View.VISIBLE)
                    && (mNotFullScreenViewPagerAdapter != null)) {
                if ((currCourseWare != null)
                        && (currCourseWare.objectName.compareTo(UserLoginLogout.userId + "/") == 0)) {
                    brushActionViewActionDelete_ll.setVisibility(View.VISIBLE);
                    brushActionPopupwidowActionDeleteSplitLine_iv.setVisibility(View.VISIBLE);
                }
                MyViewPagerAdapter.MyItemView itmeView = mNotFullScreenViewPagerAdapter.getCurrItemView();
                if (itmeView != null
                        && itmeView.courseWareFile_iv != null
                        && courseWareFile_vp != null) {
                    itmeView.courseWareFile_iv.setMark(true);
                    // Sliding is off while drawing on a page, so strokes do not turn the page.
                    // putAwayBrushActionView switches it back on.
                    courseWareFile_vp.isCanSlidingPageTurning(false);
                    brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                    brushActionViewActionBrush_ll.setSelected(true);
                    brushActionViewActionColor_ll.setSelected(false);
                    brushActionViewActionRubber_ll.setSelected(false);
                    brushActionPopupwidowActionNext_ll.setSelected(false);
                    brushActionPopupwidowActionPrevious_ll.setSelected(false);
                    brushActionViewActionShare_ll.setSelected(false);
                    brushActionViewActionSave_ll.setSelected(false);
                    brushActionViewActionDelete_ll.setSelected(false);
                    brushOptionsType = "brush";
                    setPaintStrokeWidth(5);
                }
            }
        }
    }

    // Folds the action bar up and turns marking off on the visible surface. On the pager, page
    // sliding is switched back on.
    private void putAwayBrushActionView() {
        brushActionViewStatus = false;
        brushActionViewActionDownArrow_iv.setVisibility(View.VISIBLE);
        brushActionPopupwidowActionExpand_ll.setVisibility(View.GONE);
        if ((hideFullScreenAfter_view != null)
                && (hideFullScreenAfter_view.getVisibility() == View.VISIBLE)) {
            hideFullScreenAfter_view.setMark(false);
        } else if ((screenPoorHandwriting_view != null)
                && (screenPoorHandwriting_view.getVisibility() == View.VISIBLE)) {
            screenPoorHandwriting_view.setMark(false);
        } else if ((courseWareFile_vp != null)
                && (courseWareFile_vp.getVisibility() == View.VISIBLE)
                && (mNotFullScreenViewPagerAdapter != null)) {
            MyViewPagerAdapter.MyItemView itmeView = mNotFullScreenViewPagerAdapter.getCurrItemView();
            if ((itmeView != null)
                    && (itmeView.courseWareFile_iv != null)
                    && (courseWareFile_vp != null)) {
                itmeView.courseWareFile_iv.setMark(false);
                courseWareFile_vp.isCanSlidingPageTurning(true);
            }
        }
    }

    // Public. Enters full-screen mode with the given image. It dismisses any open confirmation
    // dialog and shows the lock icon only when allowed. Both arguments must be non-null, or
    // nothing happens.
    public void showFullScreenCourseWare(String isLock, String fileUrl) {
        if ((isLock != null) && (fileUrl != null)) {
            if ((tipsAlertDialog != null) && (tipsAlertDialog.isShowing())) {
                tipsAlertDialog.dismiss();
            }
            param_isLock = isLock;
            param_fileurl = fileUrl;
            if (fullScreenLock_fl != null) {
                fullScreenLock_fl.setVisibility(View.VISIBLE);
            }
            // When bPanelFollow is "1", the lock icon never shows, whatever isLock says. Otherwise
            // it shows only for isLock "true".
            if ((AquaData.mConfigData != null)
                    && (AquaData.mConfigData.bPanelFollow != null)
                    && (AquaData.mConfigData.bPanelFollow.compareTo("1") == 0)) {
                courseWareFileFullScreenLock_iv.setVisibility(View.GONE);
            } else {
                if ((param_isLock != null)
                        && (param_isLock.compareTo("true") == 0)) {
                    courseWareFileFullScreenLock_iv.setVisibility(View.VISIBLE);
                } else {
                    courseWareFileFullScreenLock_iv.setVisibility(View.GONE);
                }
            }
            courseWareFileFullScreenPrompt_tv.setVisibility(View.GONE);
            courseWareFileFullScreenPrompt_tv.setText(null);
            // The previous bitmap is cleared so an old picture does not show while the new one
            // loads.
            courseWareFileFullScreen_iv.setImageBitmap(null);
            courseWareFileFullScreen_iv.setVisibility(View.VISIBLE);
            if (notFullScreenLock_rl != null) {
                notFullScreenLock_rl.setVisibility(View.GONE);
            }
            if ((courseWareFileFullScreen_iv != null)
                    && (courseWareFileFullScreen_iv.getVisibility() == View.VISIBLE)
                    && (param_fileurl != null) && (param_fileurl.length() > 0)) {
                Log.info("param_fileurl = " + param_fileurl);
                ImageCache.displayImage(param_fileurl, courseWareFileFullScreen_iv,
                        R.drawable.course_ware_file_list_item_front_cover_bg_def);
            }
        }
    }

    // Public. Leaves full-screen mode and keeps its image in hideFullScreenAfter_view. Until a
    // folder is tapped, that view takes drawing actions and the handlers skip their automatic
    // reloads.
    public void hideFullScreenCourseWare() {
        if (fullScreenLock_fl != null) {
            fullScreenLock_fl.setVisibility(View.GONE);
        }
        if (notFullScreenLock_rl != null) {
            notFullScreenLock_rl.setVisibility(View.VISIBLE);
        }
        if (hideFullScreenAfter_view != null) {
            hideFullScreenAfter_view.setVisibility(View.VISIBLE);
            // param_fileurl is read before it is cleared below, so this order matters.
            ImageCache.displayImage(param_fileurl, hideFullScreenAfter_view,
                    R.drawable.course_ware_file_list_item_front_cover_bg_def);
        }
        if (mCourseWareFolderListAdapter != null) {
            mCourseWareFolderListAdapter.notifyDataSetChanged();
        }
        if (param_isLock != null) {
            param_isLock = null;
        }
        if (param_fileurl != null) {
            param_fileurl = null;
        }
        //收起画笔动作栏
        putAwayBrushActionView();
    }

    // Public. Switches to folder _data: it stops the last built video, hides the drawing surfaces
    // and the pager, marks the folder as selected and loads its files.
    public void courseWareFolderListItemOnClick(CourseWare _data) {
        Log.info("CourseWarePage courseWareFolderListItemOnClick");
        if ((mNotFullScreenViewPagerAdapter != null)
                && (mNotFullScreenViewPagerAdapter.myItemView != null)
                && (mNotFullScreenViewPagerAdapter.myItemView.courseWareFileFullScreenVideoView != null)) {
            mNotFullScreenViewPagerAdapter.myItemView.courseWareFileFullScreenVideoView.stop();
        }
        if ((_data != null) && (_data.objectID != null)
                && (mCourseWareFolderListAdapter != null)) {
            courseWareFile_vp.setVisibility(View.GONE);
            courseWareFilePageNumbers_tv.setVisibility(View.GONE);
            if (isIntoTheClassroomJionClass() == true) {
                brushActionViewRoot_sv.setVisibility(View.VISIBLE);
            }
            courseWareFilePrompt_tv.setVisibility(View.GONE);
            // Both surfaces are hidden, so the reloaded pager becomes the drawing target again and
            // the handlers' reload conditions hold.
            screenPoorHandwriting_view.setVisibility(View.GONE);
            hideFullScreenAfter_view.setVisibility(View.GONE);
            mCourseWareFolderListAdapter.addSelect(_data.objectID);
            mCourseWareFolderListAdapter.notifyDataSetChanged();
            currCourseWare = _data;
            getCourseWareFileListData();
        }
    }

    // True only when a course hour is selected, its teacherID is set and differs from the
    // logged-in user. This gates the drawing tools.
    private boolean isIntoTheClassroomJionClass() {
        boolean ret = false;
        if ((InitLibraryTif.selectCourseHour != null)
                && (InitLibraryTif.selectCourseHour.teacherID != null)
                && (InitLibraryTif.selectCourseHour.teacherID.compareTo(UserLoginLogout.userId) != 0)) {
            ret = true;
        }
        return ret;
    }

    // Shows a confirmation whose positive button runs share, save or delete. The title and action
    // are fixed when the dialog is built; while tipsAlertDialog is non-null, a call only shows the
    // existing one. Any dismissal nulls the field, so the next call builds a new dialog.
    private void showTipsAlertDialog(String _tips, final String _type) {
        if ((tipsAlertDialog == null) && (mContext != null)) {
            tipsAlertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(_tips)
                    .setPositiveButton(
                            mContext.getResources().getString(R.string.que_ding),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The dialog is dismissed before the action runs. The action
                                    // is taken from _type as captured when the dialog was built.
                                    dialog.dismiss();
                                    if (_type.compareTo("share") == 0) {
                                        shareCourseWareFile();
                                    } else if (_type.compareTo("save") == 0) {
                                        saveCourseWareFile();
                                    } else if (_type.compareTo("delete") == 0) {
                                        deleteCourseWareFile();
                                    }
                                    tipsAlertDialog = null;
                                }
                            })
                    .setNegativeButton(
                            mContext.getResources().getString(R.string.qu_xiao),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    tipsAlertDialog = null;
                                }
                            }).create();
        }
        if (tipsAlertDialog != null) {
            if (!tipsAlertDialog.isShowing()) {
                tipsAlertDialog.show();
            }
            // The dismiss listener is attached on every call. It also clears the selection of
            // every action button, so no button stays highlighted after the dialog closes.
            tipsAlertDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The field is cleared only if it still holds this dialog, so a newer
                            // dialog is not forgotten.
                            if (tipsAlertDialog == dialog) {
                                tipsAlertDialog = null;
                            }
                            brushActionPopupwidowActionMoveZoom_ll.setSelected(false);
                            brushActionViewActionBrush_ll.setSelected(false);
                            brushActionViewActionColor_ll.setSelected(false);
                            brushActionViewActionRubber_ll.setSelected(false);
                            brushActionPopupwidowActionNext_ll.setSelected(false);
                            brushActionPopupwidowActionPrevious_ll.setSelected(false);
                            brushActionViewActionShare_ll.setSelected(false);
                            brushActionViewActionSave_ll.setSelected(false);
                            brushActionViewActionDelete_ll.setSelected(false);
                        }
                    });
        }
    }

    // Runs from onDestroy. It releases views, lists, popups and the dialog, resets the position
    // and action bar state, and unregisters both receivers. A reply arriving later finds mContext
    // null.
    private void destroyPage() {
        Log.info("destroyPage");
        isOnCreateViewEnd = false;
        if (courseWareFolder_lv != null) {
            courseWareFolder_lv.removeAllViewsInLayout();
            courseWareFolder_lv = null;
            emptyView = null;
        }
        if (mListView != null) {
            mListView.removeAllViewsInLayout();
            mListView = null;
        }
        if (mCourseWareFolderListAdapter != null) {
            mCourseWareFolderListAdapter = null;
        }
        // The lists are cleared rather than replaced, because the adapters still hold the same
        // list objects.
        if (mCourseWareFolderData != null && mCourseWareFolderData.size() > 0) {
            mCourseWareFolderData.clear();
        }
        if (mCourseWareFileData != null && mCourseWareFileData.size() > 0) {
            mCourseWareFileData.clear();
        }
        if (mCourseWareList != null) {
            mCourseWareList = null;
        }
        if (courseWareFile_vp != null) {
            courseWareFile_vp.removeAllViewsInLayout();
            courseWareFile_vp = null;
        }
        if (mNotFullScreenViewPagerAdapter != null) {
            if ((mNotFullScreenViewPagerAdapter.myItemView != null)
                    && (mNotFullScreenViewPagerAdapter.myItemView.courseWareFileFullScreenVideoView != null)) {
                // The last built item's video is stopped before the adapter is dropped.
                mNotFullScreenViewPagerAdapter.myItemView.courseWareFileFullScreenVideoView.stop();
            }
            mNotFullScreenViewPagerAdapter = null;
        }
        if (courseWareFilePrompt_tv != null) {
            courseWareFilePrompt_tv = null;
        }
        if (courseWareFileFullScreenPrompt_tv != null) {
            courseWareFileFullScreenPrompt_tv = null;
        }
        if (param_isLock != null) {
            param_isLock = null;
        }
        if (param_fileurl != null) {
            param_fileurl = null;
        }
        if (currCourseWare != null) {
            currCourseWare = null;
        }
        currFilePosition = 0;
        brushActionViewStatus = false;
        if (brushOptionsPopupWindow != null) {
            brushOptionsPopupWindow.dismiss();
            brushOptionsPopupWindow = null;
        }
        if (brushOptionsView != null) {
            brushOptionsView = null;
        }
        if (brushOptionsType != null) {
            brushOptionsType = null;
        }
        if (colorOptionsPopupWindow != null) {
            colorOptionsPopupWindow.dismiss();
            colorOptionsPopupWindow = null;
        }
        if (colorOptionsView != null) {
            colorOptionsView = null;
        }
        if (tipsAlertDialog != null) {
            tipsAlertDialog.dismiss();
            tipsAlertDialog = null;
        }
        if (actionType != null) {
            actionType = null;
        }
        if (mContext != null) {
            // Receivers were registered only with a non-null context, and they are unregistered
            // under the same check.
            mContext.unregisterReceiver(receiver);
            mContext.unregisterReceiver(downloadReceiver);
            mContext = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

    @Override
    public void onResume() {
        Log.info("onResume");
        CommonLibraryTif.verifyRoleCourseHour();
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.info("onPause");
        if (InitLibraryTif.mainInterface != null) {
            InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        destroyPage();
        super.onDestroy();
    }
}
