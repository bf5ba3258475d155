/*
 * A fragment that lists the members of one topic, taken as topic JSON plus the shared data object
 * from the current page's parameters. If the shared data, its data handle or the login is missing,
 * it backs out through the page manager at once. Otherwise it builds a Topic from the JSON and
 * asks it for its member list, with getMenberListHandler receiving the result. The handler
 * replaces the shown rows, picks the empty-view text from the result code and hides the loading
 * indicator. Pull-to-refresh is disabled, so each view creation loads once.
 */
package com.syterix.libtopic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.libtopic.adapter.UserAndGroupListAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mydatatopicwork.menber;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题对应的用户列表
 */

public class UserAndGroupListPage extends MyFragment {
    private static Logger Log = Logger.getLogger(UserAndGroupListPage.class);

    /**
     * Key of the topic JSON in the page parameters.
     */
    public static String PARAM_TOPIC = "param_topic";

    private Context mContext = null;
    private PullToRefreshListView userAndGroupList_prlv = null;
    private UserAndGroupListAdapter mUserAndGroupListAdapter = null;
    private TextView emptyView = null;
    /**
     * Same list object the adapter holds; the handler refills it in place.
     */
    private ArrayList<menber> listData = new ArrayList<menber>();

    private Topic param_topic = null;
    /**
     * The raw topic JSON is kept until both the data handle and the login are known, then turned
     * into a Topic.
     */
    JSONObject param_topic_json = null;

    UnionGlobalData unionGlobalData = null;
    aqua iecsAqua = null;
    UnionLogin unionLogin = null;

    private Handler getMenberListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so a null or empty result leaves no stale members.
            listData.clear();
            if((msg != null) && (msg.obj != null)){
                ArrayList<menber> getData = (ArrayList<menber>)(msg.obj);
                if((getData != null) && (getData.size() > 0)) {
                    listData.addAll(getData);
                }
            }
            if(mUserAndGroupListAdapter != null){
                mUserAndGroupListAdapter.notifyDataSetChanged();
            }
            if(userAndGroupList_prlv != null){
                userAndGroupList_prlv.onRefreshComplete();
            }
            // The no-content text is reset on every result, so a failure message from an earlier
            // load does not outlive a later success.
            if((emptyView != null) && (mContext != null))
                emptyView.setText(mContext.getResources().getString(R.string.no_content_update));
            // A what of 0 or 2 keeps the no-content text, while any other value switches it to the
            // load-failure text. For example, what 1 with no rows shows the failure message.
            if((msg != null) && (msg.what == 0)){
            }else if((msg != null) && (msg.what == 2)){
            }else{
                if((emptyView != null) && (mContext != null))
                    emptyView.setText(mContext.getResources().getString(R.string.load_data_shi_bai));
            }
            // The empty view is attached only when there are no members.
            if(userAndGroupList_prlv != null){
                if((listData != null) && (listData.size() > 0)){
                    userAndGroupList_prlv.removeEmptyView();
                }else{
                    if(emptyView != null)userAndGroupList_prlv.setEmptyView(emptyView);
                }
            }
            if(InitTopics.mainInterface != null)InitTopics.mainInterface.hiddenRotatingLoadingLayout();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = container.getContext();
        Activity mainActivity = getActivity();
        if(mainActivity != null){
            if(mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Looked up locally here; back() looks the manager up again instead of using a field.
        SingleActivityPageManager pageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitTopics.activityName);
        if(pageManager != null){
            SingleActivityPage pageLink = pageManager.getCurrentPageLink();
            if(pageLink != null){
                JSONObject jo = pageLink.getPageParameter();
                if(jo != null){
                    try {
                        if(jo.has(PARAM_TOPIC) && !jo.isNull(PARAM_TOPIC)){
                            // Read as a nested JSON object, unlike the shared data, which is
                            // fetched as a plain Java object and cast.
                            param_topic_json = jo.getJSONObject(PARAM_TOPIC);
                        }
                        if(jo.has("unionGlobalData") && !jo.isNull("unionGlobalData")){
                            unionGlobalData = (UnionGlobalData)jo.get("unionGlobalData");
                        }
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        View mRootView = inflater.inflate(R.layout.user_and_group_list_page, container, false);
        // On any missing piece the page calls back() on the manager but still returns the inflated
        // view.
        if(unionGlobalData != null){
            iecsAqua = unionGlobalData.getIecsAqua();
            unionLogin = unionGlobalData.getUnionLogin();
            if((iecsAqua != null) && (unionLogin != null)) {
                if(param_topic_json != null){
                    // Without topic JSON, param_topic stays null, so getData loads nothing and no
                    // loading indicator appears.
                    param_topic = new Topic(unionLogin, iecsAqua, param_topic_json);
                }
                initTitleView(mRootView);
                initListView(mRootView);
                getData();
            }else{
                if(pageManager != null)pageManager.back();
            }
        }else{
            if(pageManager != null)pageManager.back();
        }
        return mRootView;
    }

    /**
     * 初始化标题栏
     */
    private void initTitleView(View parentView){
        // This title bar only wires the back button; no title text is set.
        ImageButton back_ib = (ImageButton)(parentView.findViewById(R.id.back_ib));
        back_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickability is switched off around back() so a repeated tap during the call
                // does nothing.
                v.setClickable(false);
                back();
                v.setClickable(true);
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initListView(View parentView){
        // Built in code and attached only when the member list comes back empty.
        emptyView = new TextView(mContext);
        emptyView.setTextColor(getResources().getColor(R.color.black));
        emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        emptyView.setText(R.string.no_content_update);
        userAndGroupList_prlv = (PullToRefreshListView)parentView.findViewById(R.id.userAndGroupList_prlv);
        // Disabled mode turns off pull gestures, so the list is filled only by the load started in
        // onCreateView.
        userAndGroupList_prlv.setMode(Mode.DISABLED);
        userAndGroupList_prlv.setScrollingWhileRefreshingEnabled(true);
        mUserAndGroupListAdapter = new UserAndGroupListAdapter(mContext,listData);
        userAndGroupList_prlv.setAdapter(mUserAndGroupListAdapter);
    }

    /**
     * The loading indicator is shown only when there is a topic to query; the handler or onPause
     * hides it.
     */
    private void getData(){
        if(param_topic != null){
            InitTopics.mainInterface.showRotatingLoadingLayout();
            param_topic.getMenberList(getMenberListHandler);
        }
    }

    public void back(){
        SingleActivityPageManager pageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitTopics.activityName);
        if(pageManager != null){
            pageManager.back();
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
        // Hides the loading indicator when leaving, in case the member list has not arrived yet.
        if(InitTopics.mainInterface != null)InitTopics.mainInterface.hiddenRotatingLoadingLayout();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        // Empties the list shared with the adapter before base teardown.
        listData.clear();
        super.onDestroy();
    }
}
