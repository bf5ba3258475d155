/*
 * Backs a ViewPager of class photos. Each page is inflated for one photo and filled with an image
 * or video thumbnail, an optional description and voice note, and edit controls that appear only
 * to the photo's owner while editing. Each built page's view holder is kept in myItemViewList
 * under its position, so getMyItemView can find it and destroyItem can drop it. getItemPosition
 * always returns POSITION_NONE, so notifyDataSetChanged rebuilds every page; the voice and video
 * handlers call it so the play icon is redrawn from playIndex and the shared AudioPlayer state.
 */
package com.syterix.classphotoalbum.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.classphotoalbum.CommonLibClassPhoto;
import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.fragment.ClassPhotoHomePage;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libcontrolscreenpoorhandwriting.ScaleAndDragImageView;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;
import com.syterix.picorvideofullscreen.MyMediaPlayerActivity;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

public class ClassPhotoHomeViewPagerAdapter extends PagerAdapter {

    private static final Logger Log = Logger.getLogger(ClassPhotoHomeViewPagerAdapter.class);
    /**
     * Holder of the page most recently built by instantiateItem; each call overwrites it, so
     * per-page state must be read from myItemViewList instead.
     */
    private MyItemView myItemView;
    private ArrayList<MyItemView> myItemViewList = new ArrayList<MyItemView>();
    private ArrayList<photo> photoList = new ArrayList<photo>();
    private Context context = null;
    /**
     * Position whose voice note was last started, or -1 if none; a page shows the pressed voice
     * icon only while this equals its position and AudioPlayer reports STATUS_STARTED.
     */
    public int playIndex = -1;
    UnionLogin unionLogin = null;
    AppUser iecsAppUser = null;
    /**
     * Read when a page is built, so a change through changeEditStatus shows only on pages built
     * after it, for example after notifyDataSetChanged.
     */
    private boolean isEdit;

    public ClassPhotoHomeViewPagerAdapter(Context context, UnionLogin unionLogin, AppUser iecsAppUser,
                                          ArrayList<photo> photoList, boolean isEdit) {
        super();
        this.context = context;
        this.unionLogin = unionLogin;
        this.iecsAppUser = iecsAppUser;
        this.photoList = photoList;
        this.isEdit = isEdit;
    }

    /**
     * Sets no refresh itself; the caller must trigger one (such as notifyDataSetChanged) for
     * visible pages to show or hide their edit bar.
     */
    public void changeEditStatus(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {

        return photoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Pages are keyed by their root view, which instantiateItem returns as the page object.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.info("instantiateItem position=" + position);
        myItemView = new MyItemView();
        View view = LayoutInflater.from(context).inflate(R.layout.cpa_photo_view_pager_item, container, false);
        myItemView.cpa_rl_bigImg_root = (FrameLayout) view.findViewById(R.id.cpa_rl_bigImg_root);
        myItemView.thumbImage_iv = (ImageView) view.findViewById(R.id.cpa_view_pager_thumbImage_iv);
        myItemView.cpa_view_pager_bigImage_iv = (ScaleAndDragImageView) view.findViewById(R.id.cpa_view_pager_bigImage_iv);
        myItemView.cpa_ulivpi_photo_media_mark_iv = (ImageView) view.findViewById(R.id.cpa_ulivpi_photo_media_mark_iv);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) myItemView.cpa_ulivpi_photo_media_mark_iv.getLayoutParams();
        // Resizes the video mark to 84 by 84 through DisplayUtil's width and height conversions so
        // it keeps its size across screens.
        layoutParams.width = (int) DisplayUtil.widthpx2px(84);
        layoutParams.height = (int) DisplayUtil.heightpx2px(84);
        myItemView.cpa_ulivpi_photo_media_mark_iv.setLayoutParams(layoutParams);
        myItemView.attachRoot_rl = (RelativeLayout) view.findViewById(R.id.lcpa_cphp_vp_attachRoot_rl);

        myItemView.cpa_tv_bigImg_desc = (TextView) view.findViewById(R.id.cpa_tv_bigImg_desc);
        RelativeLayout.LayoutParams descLayoutParams = (RelativeLayout.LayoutParams) myItemView.cpa_tv_bigImg_desc.getLayoutParams();
        descLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(28);
        myItemView.cpa_tv_bigImg_desc.setLayoutParams(descLayoutParams);
        myItemView.cpa_tv_bigImg_desc.setTextSize(DisplayUtil.px2sp(29));
        myItemView.cpa_iv_bigImg_desc = (ImageView) view.findViewById(R.id.cpa_iv_bigImg_desc);

        myItemView.cpa_ll_bigImg_bottom = (LinearLayout) view.findViewById(R.id.cpa_ll_bigImg_bottom);

        myItemView.cpa_rl_bigImg_lable = (RelativeLayout) view.findViewById(R.id.cpa_rl_bigImg_lable);

        myItemView.cpa_rl_bigImg_delete = (RelativeLayout) view.findViewById(R.id.cpa_rl_bigImg_delete);

        final photo imageData = photoList.get(position);
        if (imageData != null) {
            // Shows the remark and delete bar only in edit mode and only when the owner begins
            // with the user's Id followed by "@". For Id "42", an owner of "42@x" matches, but
            // "421@x" does not, because of the "@".
            if (isEdit && !TextUtils.isEmpty(imageData.cdmi_owner) &&
                    imageData.cdmi_owner.startsWith(iecsAppUser.Id + "@")) {
                myItemView.cpa_ll_bigImg_bottom.setVisibility(View.VISIBLE);
            } else {
                myItemView.cpa_ll_bigImg_bottom.setVisibility(View.GONE);
            }

            // Opens the remark page with a one-item list holding just this photo.
            myItemView.cpa_rl_bigImg_lable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<photo> imageData_list = new ArrayList<>();
                    imageData_list.add(imageData);
                    CommonLibClassPhoto.openAddRemarkPage(unionLogin, imageData_list);
                }
            });

            myItemView.cpa_rl_bigImg_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when the named activity's current page is ClassPhotoHomePage. Its
                    // fragment then shows the delete confirmation with cancel and confirm labels
                    // for this single photo; in any other case the tap does nothing.
                    SingleActivityPageManager activityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
                    if (activityPageManager != null && imageData != null) {
                        SingleActivityPage currentPage = activityPageManager.getCurrentPageLink();
                        if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(ClassPhotoHomePage.class.getName()) == 0) {
                            ClassPhotoHomePage classPhotoPage = (ClassPhotoHomePage) currentPage.getFragment(ClassPhotoHomePage.class.getName(), "R.id.mainFrameLayout");
                            if (classPhotoPage != null) {

                                // Stops any voice playback before the confirmation dialog opens.
                                AudioPlayer.stop();

                                ArrayList<photo> list = new ArrayList<>();
                                list.add(imageData);
                                classPhotoPage.showTipsDialog("是否确定删除当前图片", "取消", "确定", list);
                            }
                        }
                    }
                }
            });

            // The description area stays in its layout-defined state unless there is text or a
            // voice attachment, each of which makes it visible.
            if (!TextUtils.isEmpty(imageData.description)) {
                myItemView.attachRoot_rl.setVisibility(View.VISIBLE);
                myItemView.cpa_tv_bigImg_desc.setText(imageData.description);
            }

            // Scale and drag stay off until the full image reports success through
            // displayImageHandler, so video thumbnails and failed loads cannot be zoomed.
            myItemView.cpa_view_pager_bigImage_iv.setCanScaleAndDrag(false);
            if (imageData.attachmentObjects != null && imageData.attachmentObjects.size() > 0) {
                for (int i = 0; i < imageData.attachmentObjects.size(); i++) {
                    final aquaAttachmentObject attach = imageData.attachmentObjects.get(i);
                    if (attach != null && !TextUtils.isEmpty(attach.attachmentType)) {

                        // Only attachment types "vedio", "image" and "voice" are handled; any
                        // other type is skipped. A later attachment of the same kind overwrites
                        // what an earlier one drew.
                        if (attach.attachmentType.compareTo("vedio") == 0) {
                            String url = attach.getThumbnailURL();
                            if (!TextUtils.isEmpty(url)) {
                                myItemView.cpa_ulivpi_photo_media_mark_iv.setVisibility(View.VISIBLE);
                                myItemView.cpa_view_pager_bigImage_iv.setVisibility(View.VISIBLE);
                                // For video, the thumbnail goes into the large view with no
                                // callback handler, so it never becomes zoomable.
                                ImageCache.displayImage(url, myItemView.cpa_view_pager_bigImage_iv, 0);
                                myItemView.cpa_ulivpi_photo_media_mark_iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AudioPlayer.stop();
                                        playMedia(attach);
                                        // Rebuilds the pages after audio is stopped so no page
                                        // keeps the pressed voice icon.
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        } else if (attach.attachmentType.compareTo("image") == 0) {
                            String url = attach.getThumbnailURL();
                            if (!TextUtils.isEmpty(url)) {
                                // The thumbnail is shown first as a placeholder. The full image at
                                // getURL loads into the large view, and the handler swaps the two
                                // when the load finishes.
                                myItemView.thumbImage_iv.setVisibility(View.VISIBLE);
                                ImageCache.displayImage(url, myItemView.thumbImage_iv, 0);
                            }
                            url = attach.getURL();
                            if (!TextUtils.isEmpty(url)) {
                                ImageCache.displayImage(url, myItemView.cpa_view_pager_bigImage_iv, 0, myItemView.displayImageHandler);
                            }
                        }

                        if (attach.attachmentType.compareTo("voice") == 0) {
                            if (!TextUtils.isEmpty(attach.getURL())) {

                                myItemView.attachRoot_rl.setVisibility(View.VISIBLE);

                                // status 3: player is currently playing
                                if (playIndex >= 0 && playIndex == position && AudioPlayer.mMediaPlayer != null
                                        && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
                                    myItemView.cpa_iv_bigImg_desc.setImageResource(R.drawable.lcpa_cphp_vp_bottom_voice_btn_p);
                                } else {
                                    myItemView.cpa_iv_bigImg_desc.setImageResource(R.drawable.lcpa_cphp_vp_bottom_voice_btn);
                                }
                                myItemView.cpa_iv_bigImg_desc.setVisibility(View.VISIBLE);

                                myItemView.cpa_iv_bigImg_desc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (attach != null) {
                                            // Works as a toggle. If this page's note is playing,
                                            // it stops and refreshes so the icon returns to
                                            // normal. Otherwise it records this position and
                                            // starts the URL; no refresh happens on start, so the
                                            // icon changes on the next rebuild.
                                            if (playIndex >= 0 && playIndex == position && AudioPlayer.mMediaPlayer != null
                                                    && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
                                                AudioPlayer.stop();
                                                notifyDataSetChanged();
                                            } else {
                                                playIndex = position;
                                                AudioPlayer.setDataSource(attach.getURL(), false);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
        // Records the position so destroyItem and getMyItemView can match this holder later.
        myItemView.index = position;
        myItemViewList.add(myItemView);

        ((ViewPager) container).addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.info("destroyItem position=" + position);
        if (container == null || object == null) {
            return;
        }
        if (myItemViewList != null && myItemViewList.size() > 0) {
            for (int i = 0; i < myItemViewList.size(); i++) {
                MyItemView myItemView = myItemViewList.get(i);
                if (myItemView != null && myItemView.index == position) {
                    myItemViewList.remove(i);
                    break;
                }
            }
        }
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Linear search by position; returns the first matching holder, or null when that page is not
     * currently built.
     */
    public MyItemView getMyItemView(int index) {
        if (myItemViewList != null && myItemViewList.size() > 0) {
            for (int i = 0; i < myItemViewList.size(); i++) {
                if (index == myItemViewList.get(i).index) {
                    return myItemViewList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Drops the holder references only; it does not remove views from any ViewPager.
     */
    public void destroy() {
        Log.info("destroy");
        if (myItemViewList != null && myItemViewList.size() > 0) {
            myItemViewList.clear();
        }
    }

    @Override
    public int getItemPosition(Object object) {

        // Forces every page to be destroyed and rebuilt on each notifyDataSetChanged, which is how
        // icon and edit state get refreshed.
        return POSITION_NONE;
    }

    /**
     * Starts the full-screen player activity for the attachment's URL. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work when context is not an Activity. A null attachment does nothing.
     */
    private void playMedia(final aquaAttachmentObject attach) {
        Log.info("playMedia attach=" + attach);
        if (attach != null) {

            Intent intent = new Intent(context, MyMediaPlayerActivity.class);
            intent.setAction("android.intent.action.com.syterix.picorvideofullscreen.MyMediaPlayerActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("param_skin", "skin_green");
            intent.putExtra("param_video_type", "video_type_look_back");
            intent.putExtra("param_play_url", attach.getURL());
            intent.putExtra("param_seek_npt", -1);
            intent.putExtra("param_b_time", -1);
            intent.putExtra("param_e_time", -1);
            intent.putExtra("param_is_play", true);
            intent.putExtra("param_def_resid", -1);
            context.startActivity(intent);
        }
    }


    /**
     * Holds one page's views, its position and the callback for its full-image load.
     */
    public class MyItemView {
        public FrameLayout cpa_rl_bigImg_root = null;
        public ImageView thumbImage_iv = null;
        public ScaleAndDragImageView cpa_view_pager_bigImage_iv = null;
        public ImageView cpa_ulivpi_photo_media_mark_iv = null;
        public RelativeLayout attachRoot_rl = null;
        public TextView cpa_tv_bigImg_desc = null;
        public ImageView cpa_iv_bigImg_desc = null;
        public LinearLayout cpa_ll_bigImg_bottom = null;

        public RelativeLayout cpa_rl_bigImg_lable = null;
        public RelativeLayout cpa_rl_bigImg_delete = null;

        public int index = -1;
        /**
         * Runs on the main looper so it can touch views. A message with what 0 marks success: zoom
         * is enabled, the thumbnail is hidden and the large image is shown. Any other message, or
         * null, shows a long toast saying the original image failed to load.
         */
        private Handler displayImageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.info("displayImageHandler");
                if (msg != null && msg.what == 0) {
                    cpa_view_pager_bigImage_iv.setCanScaleAndDrag(true);
                    thumbImage_iv.setVisibility(View.INVISIBLE);
                    cpa_view_pager_bigImage_iv.setVisibility(View.VISIBLE);
                } else {
                    MyToast.show("原图加载失败", Toast.LENGTH_LONG);
                }
                return false;
            }
        });
    }
}
