/*
 * Static entry points for the picture-book feature. Each open method builds a SingleActivityPage
 * in the activity named by InitLibPictureBook.activityName, binds it to a fragment class and a
 * container id string, attaches a JSONObject of parameters and opens it. onBackPressed works the
 * other way: it reads the current page's name and hands the back key to the matching fragment. The
 * container string a page is registered under is the one onBackPressed must pass to getFragment,
 * so the two halves have to change together. mainFrameLayout2 is used for PictureBookPage and
 * MarkHomeworkPage, and mainFrameLayout3 for the rest.
 */
package com.syterix.libpicturebook;

import android.text.TextUtils;

import com.syterix.libpicturebook.fragment.BrowsePictureBookPage;
import com.syterix.libpicturebook.fragment.CommentPage;
import com.syterix.libpicturebook.fragment.EditNotesPage;
import com.syterix.libpicturebook.fragment.ForumPage;
import com.syterix.libpicturebook.fragment.GraffitiPage;
import com.syterix.libpicturebook.fragment.MarkHomeworkPage;
import com.syterix.libpicturebook.fragment.PictureBookPage;
import com.syterix.libpicturebook.fragment.PreviewPictureFilePage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供访问绘本界面的方法
 */
public class CommonLibPictureBook {

    private static Logger Log = Logger.getLogger(CommonLibPictureBook.class);

    /**
     * 提供响应手機上 返回 鍵方法
     *
     * @param activityPageManage
     * @return 不处理返回键为 false
     */
    public static boolean onBackPressed(SingleActivityPageManager activityPageManage) {
        // Stays false unless the current page is one of the eight pages listed below, telling the
        // caller to handle the back key itself.
        boolean go = false;
        // A null manager, a page without a name, or an empty name all fall through to return
        // false.
        if (activityPageManage != null) {
            SingleActivityPage page = activityPageManage.getCurrentPageLink();
            if (page != null && page.getPageName() != null) {
                String PageName = page.getPageName();
                if (PageName != null && PageName.length() > 0) {
                    // compareTo returning 0 means the two names are equal, so each branch matches
                    // one page by its fully qualified class name.
                    if (PageName.compareTo(PictureBookPage.class.getName()) == 0) {
                        go = true;
                        // The cast relies on the fragment stored under this container belonging to
                        // the class named by the page; the container string matches the one
                        // openPictureBookPage registers.
                        PictureBookPage pictureBookPage = (PictureBookPage) page.getFragment(PictureBookPage.class.getName(), "R.id.mainFrameLayout2");
                        pictureBookPage.back();
                    } else if (PageName.compareTo(BrowsePictureBookPage.class.getName()) == 0) {//与PictureBookPage一样处理
                        go = true;
                        // Browse pages are looked up in mainFrameLayout3, matching
                        // openBrowsePictureBookPage, not the mainFrameLayout2 used by
                        // PictureBookPage.
                        BrowsePictureBookPage browsePictureBookPage = (BrowsePictureBookPage) page.getFragment(BrowsePictureBookPage.class.getName(), "R.id.mainFrameLayout3");
                        browsePictureBookPage.back();
                    } else if (PageName.compareTo(GraffitiPage.class.getName()) == 0) {
                        go = true;
                        GraffitiPage GraffitiPage = (GraffitiPage) page.getFragment(GraffitiPage.class.getName(), "R.id.mainFrameLayout3");
                        GraffitiPage.back();
                    } else if (PageName.compareTo(EditNotesPage.class.getName()) == 0) {
                        go = true;
                        EditNotesPage EditNotesPage = (EditNotesPage) page.getFragment(EditNotesPage.class.getName(), "R.id.mainFrameLayout3");
                        EditNotesPage.back();
                    } else if (PageName.compareTo(CommentPage.class.getName()) == 0) {
                        go = true;
                        CommentPage CommentPage = (CommentPage) page.getFragment(CommentPage.class.getName(), "R.id.mainFrameLayout3");
                        CommentPage.back();
                    } else if (PageName.compareTo(PreviewPictureFilePage.class.getName()) == 0) {
                        go = true;
                        PreviewPictureFilePage PreviewPictureFilePage = (PreviewPictureFilePage) page.getFragment(PreviewPictureFilePage.class.getName(), "R.id.mainFrameLayout3");
                        PreviewPictureFilePage.back();
                    } else if (PageName.compareTo(MarkHomeworkPage.class.getName()) == 0) {
                        go = true;
                        // MarkHomeworkPage is looked up in mainFrameLayout2, the same container
                        // openMarkHomeworkPage registers it under.
                        MarkHomeworkPage markHomeworkPage = (MarkHomeworkPage) page.getFragment(MarkHomeworkPage.class.getName(), "R.id.mainFrameLayout2");
                        markHomeworkPage.back();
                    } else if (PageName.compareTo(ForumPage.class.getName()) == 0) {
                        go = true;
                        ForumPage forumPage = (ForumPage) page.getFragment(ForumPage.class.getName(), "R.id.mainFrameLayout3");
                        forumPage.back();
                    }
                }
            }
        }
        return go;
    }

    /**
     * 打开绘本作业页面
     *
     * @param unionGlobalData
     * @param _work           作业数据
     * @param _work_id        指定作业id
     * @param _user_object_id 指定作业对应内容提供者用户id
     * @param _topic_object_id
     */
    public static void openPictureBookPage(UnionGlobalData unionGlobalData, Homework _work, String _work_id, String _user_object_id, String _topic_object_id, String _subject_object_id) {
        // Any exception while building or opening the page, JSONException included, is logged and
        // swallowed, so the caller gets no signal that nothing opened.
        Log.info("openPictureBookPage");
        try {
            // The page name and the fragment class are the same string, and onBackPressed compares
            // against that name later.
            SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibPictureBook.activityName, PictureBookPage.class.getName());
            singleActivityPage.setFragment(PictureBookPage.class.getName(), "R.id.mainFrameLayout2");
            singleActivityPage.setIsBack(true);
            singleActivityPage.setIsHomePage(false);
            JSONObject pageParameter = new JSONObject();
            // org.json drops a key whose value is null, so a null homework or id simply leaves
            // that key out of the parameters.
            pageParameter.put("home_work", _work);
            pageParameter.put("param_work_id", _work_id);
            pageParameter.put("param_user_object_id", _user_object_id);
            pageParameter.put("param_topic_object_id", _topic_object_id);
            pageParameter.put("param_subject_object_id", _subject_object_id);
            pageParameter.put("unionGlobalData", unionGlobalData);
            singleActivityPage.setPageParameter(pageParameter);
            singleActivityPage.open();
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    /**
     * Unlike openPictureBookPage, the homework goes under param_home_work and the user work id
     * under param_work_id.
     */
    public static void openBrowsePictureBookPage(UnionGlobalData unionGlobalData, String user_work_id, String user_object_id, Homework _homeWork) {
        Log.info("openBrowsePictureBookPage");
        try {
            SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibPictureBook.activityName, BrowsePictureBookPage.class.getName());
            singleActivityPage.setFragment(BrowsePictureBookPage.class.getName(), "R.id.mainFrameLayout3");
            singleActivityPage.setIsBack(true);
            singleActivityPage.setIsHomePage(false);
            JSONObject pageParameter = new JSONObject();
            pageParameter.put("param_work_id", user_work_id);
            pageParameter.put("param_user_object_id", user_object_id);
            pageParameter.put("param_home_work", _homeWork);
            pageParameter.put("unionGlobalData", unionGlobalData);
            singleActivityPage.setPageParameter(pageParameter);
            singleActivityPage.open();
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    /**
     * 编辑笔记
     *
     * @param unionGlobalData
     * @param _pictureFile    数据存在为修改笔记
     */
    public static void openEditNotesPage(UnionGlobalData unionGlobalData, PictureFile _pictureFile) {
        Log.info("openEditNotesPage");
        try {
            // The inner catch lets the page open even if filling the parameters fails part way,
            // with whatever keys were already stored.
            JSONObject mParamDatas = new JSONObject();
            try {
                // Leaving param_picturefile out marks a new note; its presence means an existing
                // note is being edited.
                if (_pictureFile != null) {
                    mParamDatas.put("param_picturefile", _pictureFile);
                }
                mParamDatas.put("unionGlobalData", unionGlobalData);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            // The page is built only after the parameters, but the outer catch still swallows any
            // failure from construction or open().
            SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibPictureBook.activityName, EditNotesPage.class.getName());
            singleActivityPage.setFragment(EditNotesPage.class.getName(), "R.id.mainFrameLayout3");
            // setIsBack(false) is used here, as for the comment and graffiti pages, while the
            // picture-book, browse, mark and preview pages pass true.
            singleActivityPage.setIsBack(false);
            singleActivityPage.setIsHomePage(false);
            singleActivityPage.setPageParameter(mParamDatas);
            singleActivityPage.open();
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    //评分
    public static void openCommentPage(UnionGlobalData unionGlobalData, Homework _homework) {
        Log.info("openCommentPage");
        // Unlike the picture-book, browse, edit-notes and graffiti openers, the page construction
        // and open() sit outside any try, so their exceptions reach the caller; only JSON errors
        // are caught.
        JSONObject mParamDatas = new JSONObject();
        try {
            if (_homework != null) {
                // The key comes from CommentPage's own constant, so both sides share one spelling.
                mParamDatas.put(CommentPage.PARAM_HOMEWORK, _homework);
            }
            mParamDatas.put("unionGlobalData", unionGlobalData);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibPictureBook.activityName, CommentPage.class.getName());
        singleActivityPage.setFragment(CommentPage.class.getName(), "R.id.mainFrameLayout3");
        singleActivityPage.setIsBack(false);
        singleActivityPage.setIsHomePage(false);
        singleActivityPage.setPageParameter(mParamDatas);
        singleActivityPage.open();
    }
    //画板涂鸦

    /**
     * 打开 GraffitiPage 界面
     *
     * @param unionGlobalData
     * @param _skin           涂鸦图片路径
     * @param _pictureFile
     * @param _mode
     * @param problemVoiceNpt 大于绘本索引为涂鸦语音 小于绘本索引0么为笔记语音 等于绘本索引为没有问题涂鸦
     */
    public static void openGraffitiPage(UnionGlobalData unionGlobalData, String _skin, PictureFile _pictureFile, GraffitiPage.ScreenPoorHandwritingMode _mode, int problemVoiceNpt) {
        Log.info("openGraffitiPage _skin=" + _skin + "; _pictureFile=" + _pictureFile + "; _mode=" + _mode + "; problemVoiceNpt=" + problemVoiceNpt);
        // Nothing opens, and nothing is reported, when the skin path is null or empty or the
        // picture file or mode is missing; problemVoiceNpt is not checked.
        if (TextUtils.isEmpty(_skin) || _pictureFile == null || _mode == null) {
            return;
        }
        try {
            SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibPictureBook.activityName, GraffitiPage.class.getName());
            singleActivityPage.setFragment(GraffitiPage.class.getName(), "R.id.mainFrameLayout3");
            singleActivityPage.setIsBack(false);
            singleActivityPage.setIsHomePage(false);
            JSONObject pageParameter = new JSONObject();
            pageParameter.put("param_skin", _skin);
            pageParameter.put("param_picture_file", _pictureFile);
            pageParameter.put("param_screenPoorHandwriting_mode", _mode);
            pageParameter.put("unionGlobalData", unionGlobalData);
            pageParameter.put("param_problem_voice_npt", problemVoiceNpt);
            singleActivityPage.setPageParameter(pageParameter);
            singleActivityPage.open();
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    //批改作业
    public static void openMarkHomeworkPage(UnionGlobalData unionGlobalData, Homework _homework) {
        Log.info("openMarkHomeworkPage");
        // Same shape as openCommentPage, but registered in mainFrameLayout2 with back enabled;
        // again only JSON errors are caught.
        JSONObject mParamDatas = new JSONObject();
        try {
            if (_homework != null) {
                mParamDatas.put(MarkHomeworkPage.PARAM_HOMEWORK, _homework);
            }
            mParamDatas.put("unionGlobalData", unionGlobalData);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibPictureBook.activityName, MarkHomeworkPage.class.getName());
        singleActivityPage.setFragment(MarkHomeworkPage.class.getName(), "R.id.mainFrameLayout2");
        singleActivityPage.setIsBack(true);
        singleActivityPage.setIsHomePage(false);
        singleActivityPage.setPageParameter(mParamDatas);
        singleActivityPage.open();
    }

    /**
     * 打开 PreviewPictureFilePage 界面
     *
     * @param unionGlobalData
     * @param _homework       要播放声音的作业
     * @param _index          开始播放的页数
     * @param problemVoiceNpt 大于绘本索引为涂鸦语音 小于绘本索引0么为笔记语音
     */
    public static void openPreviewPictureFilePage(UnionGlobalData unionGlobalData, Homework _homework, int _index, int problemVoiceNpt) {
        Log.info("openPreviewPictureFilePage problemVoiceNpt=" + problemVoiceNpt);
        JSONObject mParamDatas = new JSONObject();
        try {
            if (_homework != null) {
                mParamDatas.put(PreviewPictureFilePage.PARAM_PLAY_HOMEWORK, _homework);
            }
            // The start index and problemVoiceNpt are stored even when the homework is null, so
            // the page always receives both.
            mParamDatas.put(PreviewPictureFilePage.PARAM_PLAY_INDEX, _index);
            mParamDatas.put("unionGlobalData", unionGlobalData);
            mParamDatas.put(PreviewPictureFilePage.PARAM_PROBLEM_VOICE_NPT, problemVoiceNpt);
        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibPictureBook.activityName, PreviewPictureFilePage.class.getName());
        // Registered in mainFrameLayout3, which onBackPressed also uses when it forwards the back
        // key to this page.
        singleActivityPage.setFragment(PreviewPictureFilePage.class.getName(), "R.id.mainFrameLayout3");
        singleActivityPage.setIsBack(true);
        singleActivityPage.setIsHomePage(false);
        singleActivityPage.setPageParameter(mParamDatas);
        singleActivityPage.open();
    }
}
