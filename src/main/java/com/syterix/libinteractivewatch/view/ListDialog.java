/*
 * Shows a full-screen dialog listing course ware items in a pull-to-refresh list, with a title bar
 * and a close icon. The constructor copies the data, builds the adapter, and picks the scaling
 * base and body size from the close icon location: TOP sizes for portrait, RIGHT for landscape.
 * The title and border colours depend on whether a category array was given. Item taps and the
 * close icon report through OnClickListener and then dismiss. Dismiss clears the copied data and
 * drops the list and adapter references, which show checks before refreshing.
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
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

import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.CourseWareListAdapter;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;

/**
 * @ClassName: ListDialog
 * @Description: 列表对话框
 */
public class ListDialog extends Dialog {

    private static Logger Log = Logger.getLogger(ListDialog.class);
    /**
     * Used to inflate the layout, read resources and build the adapter.
     */
    private Context mContext = null;

    /**
     * 关闭按钮位于框的上方
     */
    public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";
    /**
     * 关闭按钮位于框的右侧
     */
    public static final String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";

    private boolean haveStatusBar = true;//是否有状态栏
    private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;//关闭按钮位置
    private OnClickListener onClickListener = null;//按钮点击回调

    private String[] courseCategory = null;//课件分类
    /**
     * The dialog's own list; the constructor adds the caller's items to it and dismiss clears it.
     */
    private ArrayList<CourseWare> courseWareData = new ArrayList<CourseWare>();//课件数据
    private String title = null;

    private PullToRefreshListView courseWareList_prlv = null;
    private CourseWareListAdapter courseWareListAdapter = null;
    /**
     * Passed on to the adapter and not read elsewhere in this class.
     */
    TifUser tifUser = null;

    /**
     * @param _context          context
     * @param _tifUser
     * @param _bHaveStatusBar   是否有状态栏
     * @param _closeIconLocation: 关闭按钮位置
     * @param _courseCategory:  课件分类
     * @param _courseWareData:  课件数据
     * @param _onClickListener
     * @Description: 构造函数
     */
    public ListDialog(Context _context, TifUser _tifUser, boolean _bHaveStatusBar, String _closeIconLocation, String[] _courseCategory, ArrayList<CourseWare> _courseWareData, String _title, OnClickListener _onClickListener) {
        super(_context, R.style.liwDialogNormalStyle);
        mContext = _context;
        tifUser = _tifUser;
        closeIconLocation = _closeIconLocation;
        haveStatusBar = _bHaveStatusBar;
        onClickListener = _onClickListener;
        title = _title;

        courseCategory = _courseCategory;
        // A null or empty argument leaves the list empty. Otherwise addAll adds the caller's
        // element references, so the caller's list is not changed when dismiss clears this one.
        if ((_courseWareData != null) && (_courseWareData.size() > 0))
            courseWareData.addAll(_courseWareData);

        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(lp);
        setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View nodeView = inflater.inflate(R.layout.liw_list_dialog, null);

        ImageView closeIcon = nodeView.findViewById(R.id.liw_listDlgCloseIcon_iv);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null)
                    onClickListener.closeIconClick();
                ListDialog.this.dismiss();
            }
        });

        LinearLayout body = nodeView.findViewById(R.id.liw_listDlgBody_ll);
        RelativeLayout bodyTitleRoot_rl = nodeView.findViewById(R.id.liw_listDlgBodyTitleRoot_rl);
        ImageView bodyTitleIcon_iv = nodeView.findViewById(R.id.liw_listDlgBodyTitleIcon_iv);
        TextView bodyTitleTXT_tv = nodeView.findViewById(R.id.liw_listDlgBodyTitleTXT_tv);
        FrameLayout bodyContentRoot_fl = nodeView.findViewById(R.id.liw_listDlgBodyContentRoot_fl);
        // An empty or null title falls back to the string resource.
        if (!TextUtils.isEmpty(title)) {
            bodyTitleTXT_tv.setText(title);
        } else {
            bodyTitleTXT_tv.setText(mContext.getResources().getString(R.string.ke_jian_lie_biao));
        }

        courseWareList_prlv = nodeView.findViewById(R.id.liw_ldbc_courseWareList_prlv);
        // DISABLED turns off both pull gestures, so the list only scrolls and no refresh is ever
        // started.
        courseWareList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);
        // A tap on a row whose item is not null reports that CourseWare to the listener and then
        // dismisses. The listener runs first, so it gets the item before dismiss clears the list.
        courseWareList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.info("courseWareList_prlv position=" + position);
                if (parent != null) {
                    CourseWare itemData = (CourseWare) parent.getItemAtPosition(position);
                    if (itemData != null) {
                        Log.info("courseWareList_prlv itemData coursewareName=" + itemData.coursewareName);
                        if (onClickListener != null)
                            onClickListener.listItemClick(itemData);
                        ListDialog.this.dismiss();
                    }
                }
            }
        });
        // Built over this dialog's copied list with the optional category array.
        courseWareListAdapter = new CourseWareListAdapter(mContext, tifUser, courseWareData, courseCategory);
        courseWareList_prlv.setAdapter(courseWareListAdapter);

        int width = 0;
        int height = 0;
        int contentHeight = 0;
        // Besides placing the icon, the location also picks the orientation base. TOP uses the
        // 720-wide base and a 630x822 body; RIGHT uses the 1280-wide base and an 822x630 body. Any
        // other value leaves width, height and contentHeight at 0. closeIconLocation must not be
        // null, because compareTo is called on it.
        if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
            if (haveStatusBar) {
                //有状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 720, 1231);
            } else {
                //全屏
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 720, 1280);
            }
            width = (int) DisplayUtil.widthpx2px(630);
            height = (int) DisplayUtil.heightpx2px(822);
            // The content height is the body height minus the 118-unit title bar set below: 822 -
            // 118 = 704 here and 630 - 118 = 512 in the RIGHT branch.
            contentHeight = (int) DisplayUtil.heightpx2px(704);
        } else if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
            if (haveStatusBar) {
                //有状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 1280, 671);
            } else {
                //全屏
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 1280, 720);
            }
            width = (int) DisplayUtil.widthpx2px(822);
            height = (int) DisplayUtil.heightpx2px(630);
            contentHeight = (int) DisplayUtil.heightpx2px(512);
        }

        // Each cast fixes a parent type in the layout: the body must sit in a RelativeLayout, and
        // the title bar and content frame in a LinearLayout.
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) body.getLayoutParams();
        rParams.width = width;
        rParams.height = height;
        body.setLayoutParams(rParams);

        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) bodyTitleRoot_rl.getLayoutParams();
        lParams.height = (int) DisplayUtil.heightpx2px(118);
        bodyTitleRoot_rl.setLayoutParams(lParams);

        rParams = (RelativeLayout.LayoutParams) bodyTitleIcon_iv.getLayoutParams();
        rParams.width = (int) DisplayUtil.widthpx2px(62);
        rParams.height = (int) DisplayUtil.heightpx2px(62);
        rParams.rightMargin = (int) DisplayUtil.widthpx2px(14);
        bodyTitleIcon_iv.setLayoutParams(rParams);
        bodyTitleTXT_tv.setTextSize(DisplayUtil.px2sp(36));

        lParams = (LinearLayout.LayoutParams) bodyContentRoot_fl.getLayoutParams();
        lParams.height = contentHeight;
        bodyContentRoot_fl.setLayoutParams(lParams);

        courseWareList_prlv.setPadding((int) DisplayUtil.widthpx2px(8), (int) DisplayUtil.heightpx2px(18), (int) DisplayUtil.widthpx2px(8), (int) DisplayUtil.heightpx2px(18));
        // Mirrors the body's placement: TOP puts the icon above the body with right edges aligned
        // and a 10-unit gap below it. RIGHT puts it to the right of the body with top edges
        // aligned and a 10-unit gap on its left.
        if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
            rParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            rParams.width = (int) DisplayUtil.widthpx2px(68f);
            rParams.height = (int) DisplayUtil.heightpx2px(68f);
            rParams.bottomMargin = (int) DisplayUtil.heightpx2px(10f);
            rParams.addRule(RelativeLayout.ABOVE, R.id.liw_listDlgBody_ll);
            rParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.liw_listDlgBody_ll);
            closeIcon.setLayoutParams(rParams);
        } else if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
            rParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            rParams.width = (int) DisplayUtil.widthpx2px(68f);
            rParams.height = (int) DisplayUtil.heightpx2px(68f);
            rParams.leftMargin = (int) DisplayUtil.widthpx2px(10f);
            rParams.addRule(RelativeLayout.RIGHT_OF, R.id.liw_listDlgBody_ll);
            rParams.addRule(RelativeLayout.ALIGN_TOP, R.id.liw_listDlgBody_ll);
            closeIcon.setLayoutParams(rParams);
        }
        // Colour depends only on whether the array is non-null; an empty array still selects this
        // branch.
        if (courseCategory != null) {//绿色
            bodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_gre);
            bodyTitleIcon_iv.setImageResource(R.drawable.liw_list_dlg_title_icon_org);
            bodyContentRoot_fl.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_gre);
            closeIcon.setImageResource(R.drawable.liw_dlg_colse_icon_gre);
        } else {//橙色
            bodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_org);
            bodyTitleIcon_iv.setImageResource(R.drawable.liw_list_dlg_title_icon_org);
            bodyContentRoot_fl.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_org);
            closeIcon.setImageResource(R.drawable.liw_dlg_colse_icon_org);
        }

        setContentView(nodeView);
    }

    /**
     * @Description: 显示
     */
    @Override
    public void show() {
        Log.info("show");
        // The data is refreshed and any refresh state is closed before the window appears. The
        // null checks skip both steps once dismiss has dropped the references.
        if (courseWareListAdapter != null)
            courseWareListAdapter.notifyDataSetChanged();
        if (courseWareList_prlv != null)
            courseWareList_prlv.onRefreshComplete();
        super.show();
    }

    /**
     * @Description: 隐藏
     */
    @Override
    public void hide() {
        Log.info("hide");
        super.hide();
    }

    /**
     * @Description: 销毁
     */
    @Override
    public void dismiss() {
        Log.info("dismiss");
        // Clears the copied data and releases the list and adapter. Data changes only through the
        // constructor, so a dismissed instance has nothing left to show.
        courseWareData.clear();
        courseWareList_prlv = null;
        courseWareListAdapter = null;
        super.dismiss();
    }

    /**
     * @ClassName: OnClickListener
     * @Description: 点击回调
     */
    public interface OnClickListener {
        /**
         * @Description: 关闭按钮点击
         */
        void closeIconClick();

        /**
         * @param _obj
         * @Description: 列表项点击
         */
        void listItemClick(Object _obj);
    }
}
