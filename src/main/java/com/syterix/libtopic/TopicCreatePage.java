/*
 * Shows a page that either creates a new subject under a topic or renames an existing subject.
 * When the view is created, it reads a JSON parameter object from the current page link of the
 * page manager registered under InitTopics.activityName. It then builds Topic and Subject objects
 * using the login and aqua objects held in UnionGlobalData, and leaves the page if those are
 * absent. The confirm button starts Subject.modify or Subject.create, and both report to
 * createOrModifySubjectHandler. On success the handler pushes the edited subject back to a
 * preceding DiscussionAreaPage and goes back; otherwise it shows a toast.
 */
package com.syterix.libtopic;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.aqua;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.Subject;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.UnionLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicCreatePage extends MyFragment {
    private static Logger Log = Logger.getLogger(TopicCreatePage.class);
    /** 需要修改主题/新建主题的话题 JSON Topic */
    public static String PARAM_TOPIC = "param_topic";
    /** 需要修改的主题 */
    public static String PARAM_SUBJECT = "param_subject";
    /**
     * 是否绿色主题 Boolean
     */
    public static String PARAM_ISGREEN = "param_isgreen";
    /**
     * Assigned in initView and read by the confirm listener, so confirm depends on initView having
     * run.
     */
    private EditText topicName_et = null;
    /**
     * A non-null param_subject means edit mode; otherwise param_topic is the parent the new
     * subject is created under.
     */
    private Subject param_subject = null;
    private Topic param_topic = null;
    /**
     * Stays false unless the isGreen parameter is present and non-null.
     */
    private boolean param_isGreen = false;

    /** IecsAqua */
    aqua iecsAqua = null;

    UnionGlobalData unionGlobalData = null;

    UnionLogin unionLogin = null;

    /**
     * The raw JSON is held until unionLogin and iecsAqua are known, because the Topic and Subject
     * constructors need both.
     */
    JSONObject param_topic_json = null;
    JSONObject param_subject_json = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        Activity mActivity = getActivity();
        // Portrait is requested only when the activity is not already set to it.
        if (mActivity != null
                && mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mActivity
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        SingleActivityPageManager manager = ActivityPageManager
                .getSingleActivityPageManagerByName(InitTopics.activityName);
        // 获取上一界面传递的参数
        if (manager != null) {
            SingleActivityPage lastPage = manager.getCurrentPageLink();
            if (lastPage != null) {
                JSONObject paramObj = lastPage.getPageParameter();
                if (paramObj != null) {
                    try {
                        // Each key is read only when present and non-null, so a missing key leaves
                        // its field at the default.
                        if (paramObj.has(PARAM_TOPIC) && !paramObj.isNull(PARAM_TOPIC)) {
                            param_topic_json = paramObj.getJSONObject(PARAM_TOPIC);
                        }
                        if (paramObj.has(PARAM_SUBJECT) && !paramObj.isNull(PARAM_SUBJECT)) {
                            param_subject_json = paramObj.getJSONObject(PARAM_SUBJECT);
                        }
                        if (paramObj.has(PARAM_ISGREEN) && !paramObj.isNull(PARAM_ISGREEN)) {
                            param_isGreen = paramObj.getBoolean(PARAM_ISGREEN);
                            // The key is removed from the shared parameter object once read, so a
                            // later read of the same object finds it absent and falls back to
                            // false.
                            paramObj.remove(PARAM_ISGREEN);
                        }
                        // The value is stored in the JSONObject as a Java object and cast here,
                        // not parsed from JSON text.
                        if (paramObj.has("unionGlobalData")
                                && !paramObj.isNull("unionGlobalData")) {
                            unionGlobalData = (UnionGlobalData) paramObj
                                    .get("unionGlobalData");
                        }
                    } catch (JSONException e) {
                        // A JSONException stops reading the remaining keys; any fields already set
                        // keep their values.
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        // The layout is inflated in every case, so a view is returned even when the page is
        // leaving.
        View root = inflater.inflate(R.layout.topic_create_page, container,
                false);

        // Without unionGlobalData, initView is never called and the buttons get no listeners.
        if (unionGlobalData != null) {
            unionLogin = unionGlobalData.getUnionLogin();
            iecsAqua = unionGlobalData.getIecsAqua();

            if (unionLogin != null && iecsAqua != null) {
                if (param_topic_json != null)
                    param_topic = new Topic(unionLogin, iecsAqua, param_topic_json);
                if (param_subject_json != null)
                    param_subject = new Subject(unionLogin, iecsAqua, param_subject_json);
                initView(root);
            } else {
                manager.back();
            }
        } else {
            if (manager != null) {
                manager.back();
            }
        }

        return root;
    }

    private void initView(View root) {
        RelativeLayout titleRoot_rl = (RelativeLayout) root.findViewById(R.id.lt_tcp_pageTitleRoot_rl);
        /** 回退 */
        ImageButton back_ib = (ImageButton) root.findViewById(R.id.lt_tcp_back_ib);
        back_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setClickable(false);
                // The button is made unclickable only for the duration of this synchronous call.
                back();
                v.setClickable(true);
            }
        });
        /** 确定 */
        ImageButton queDing_ib = (ImageButton) root.findViewById(R.id.lt_tcp_queDing_ib);
        queDing_ib.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                // Input is trimmed, so "   " becomes empty and takes the toast branch.
                String title = topicName_et.getText().toString().trim();
                if(title != null && title.length() > 0){
                    // Edit mode wins: if both a subject and a topic were passed, only modify is
                    // called.
                    if (param_subject != null) {
                        InitTopics.mainInterface.showRotatingLoadingLayout();
                        param_subject.modify(title, createOrModifySubjectHandler);// 提交页面信息修改
                    }else if(param_topic != null){
                        // Creation needs all three topic fields; if any is null, nothing is sent
                        // and no loading overlay is shown.
                        if(param_topic.parentURI != null &&param_topic.objectName != null && param_topic.objectID != null){
                            InitTopics.mainInterface.showRotatingLoadingLayout();
                            // The subject path is parentURI and objectName joined with no
                            // separator, for example "a/" + "b" gives "a/b".
                            Subject createSubject = new Subject(unionLogin, iecsAqua, param_topic.parentURI + param_topic.objectName, param_topic.objectID);
                            createSubject.create(title, createOrModifySubjectHandler);
                        }
                    }
                }else{
                    MyToast.show("\u8bf7\u586b\u5199\u4e3b\u9898\u540d\u79f0", Toast.LENGTH_SHORT);
                }
                v.setClickable(true);
            }
        });
        TextView topic_title_tv = (TextView) root.findViewById(R.id.lt_tcp_title_tv);
        topicName_et = (EditText) root.findViewById(R.id.lt_tcp_topicName_et);
        // The page title switches between the edit and create strings, and only edit mode
        // pre-fills the name.
        if (param_subject != null) {
            topic_title_tv.setText(R.string.edit_zhu_ti_name);
            if (param_subject.title != null) {
                topicName_et.setText(param_subject.title);
            }
        }else{
            topic_title_tv.setText(R.string.chuang_jian_zhu_ti);
        }
        if(param_isGreen){
            // The green theme swaps the title bar, back icon and edit box drawables.
            titleRoot_rl.setBackgroundResource(R.drawable.cdap_page_title_view_bg_contacts_edu_green);
            back_ib.setImageResource(R.drawable.cdap_page_title_back_icon_green);
            //修改EditText背景主题
            topicName_et.setBackgroundResource(R.drawable.topic_name_edit_border_bg_gre);
            // Padding is set after the background because a background drawable with its own
            // padding can replace the view's padding.
            topicName_et.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(20), (int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(20));
        }
    }

    /** 返回上一页 */
    public void back() {
        // This is a no-op when no manager is registered under that name.
        SingleActivityPageManager manager = ActivityPageManager
                .getSingleActivityPageManagerByName(InitTopics.activityName);
        if (manager != null) {
            manager.back();// 跳转到上一界面
        }
    }
    @Override
    public void onResume() {
        Log.info("onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.info("onPause");
        // Leaving the page hides the loading overlay and keyboard, so an overlay from a pending
        // request does not linger.
        if (InitTopics.mainInterface != null) {
            InitTopics.mainInterface.hiddenRotatingLoadingLayout();
        }
        if (InitTopics.mainInterface != null) {
            InitTopics.mainInterface.hideSoftKeyboard();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        super.onDestroy();

    }

    // 创建或者修改主题
    private Handler createOrModifySubjectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a non-null message with what equal to 0 counts as success; any other value
            // takes the failure branch.
            if (msg != null && msg.what == 0) {

                // Only edits are pushed back to the previous page; after a create the page just
                // goes back.
                if (param_subject != null) {
                    SingleActivityPageManager manager = ActivityPageManager
                            .getSingleActivityPageManagerByName(InitTopics.activityName);
                    if (manager != null) {
                        SingleActivityPage discussionPage = manager.getPrevPageLink();
                        if (discussionPage != null) {
                            String className = discussionPage.getPageName();
                            if (className != null && className.length() > 0) {
                                // The previous page is updated only when its name exactly matches
                                // the DiscussionAreaPage class name.
                                if (className.compareTo(DiscussionAreaPage.class.getName()) == 0) {
                                    JSONObject json = discussionPage.getPageParameter();
                                    if (json != null) {
                                        try {
                                            // put overwrites any subject already in that page's
                                            // parameters, so it reopens with the new title.
                                            json.put(DiscussionAreaPage.PARAM_SUBJECT,
                                                    param_subject.toJSONObject());
                                            discussionPage.setPageParameter(json);
                                        } catch (JSONException e) {
                                            ConfigureLog4J.printStackTrace(e, Log);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                back();// 返回上一页
            } else {
                // 创建或者修改失败。
                if (param_subject != null) {
                    // The failure toast depends on the mode, and the page stays open so the user
                    // can retry.
                    MyToast.show("\u4fee\u6539\u4e3b\u9898\u540d\u79f0\u5931\u8d25", Toast.LENGTH_SHORT);
                } else {
                    MyToast.show("\u521b\u5efa\u4e3b\u9898\u5931\u8d25", Toast.LENGTH_SHORT);
                }
            }
            // The overlay is hidden after both success and failure.
            if(InitTopics.mainInterface != null){
                InitTopics.mainInterface.hiddenRotatingLoadingLayout();
            }
        }
    };
}
