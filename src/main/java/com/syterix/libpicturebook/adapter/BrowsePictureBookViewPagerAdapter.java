/*
 * Builds one full-screen page per PictureFile for a ViewPager. Each page shows the picture, an
 * optional comment text, and a corner panel that holds either a video player or a second image,
 * taken from the first attachment of the first comment. Each page's views and state are kept in a
 * MyItemView record, added in instantiateItem and removed in destroyItem, so getMyItemView can
 * find a live page by its position. The corner toggle button finds the current page through the
 * page manager and the BrowsePictureBookPage fragment's currentPictureFileIndex, then switches it
 * between zhanKai and shouQi via changeSmallImageSizeByStatus. destroy stops every player still
 * listed and empties the list.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.fragment.BrowsePictureBookPage;
import com.syterix.mydatatopicwork.pictruebook.HomeworkAnswer;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;

import java.util.ArrayList;

public class BrowsePictureBookViewPagerAdapter extends PagerAdapter {
    private static Logger Log = Logger.getLogger(BrowsePictureBookViewPagerAdapter.class);
    private Context mContext = null;
    private ArrayList<PictureFile> mData = null;
    /**
     * Holds the record from the latest instantiateItem call; the click listener does not use it
     * and looks pages up by index instead.
     */
    private MyItemView myItemView = null;
    /**
     * Records of the pages currently instantiated, in creation order; entries are matched by pager
     * position, not by view.
     */
    private ArrayList<MyItemView> myItemViewList = new ArrayList<MyItemView>();
    /**
     * Looked up once by activity name in the constructor; when it is null the toggle button does
     * nothing.
     */
    private SingleActivityPageManager manager = null;

    public BrowsePictureBookViewPagerAdapter(Context context, ArrayList<PictureFile> data) {
        this.mContext = context;
        this.mData = data;
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero pages.
        if (mData != null && mData.size() > 0) {
            return mData.size();
        }
        return 0;
    }

    /**
     * none hides the corner panel entirely; zhanKai and shouQi are the large and small corner
     * sizes that the toggle button switches between.
     */
    public enum SmallImageSizeStatus {
        none, zhanKai, shouQi
    }

    //浏览时下方大图片的状态
    public void changeSmallImageSizeByStatus(MyItemView item, SmallImageSizeStatus status) {
        // Text size, padding and button size are set again on every call even though they do not
        // depend on the status; all sizes pass through DisplayUtil conversions before use.
        Log.info("changeSmallImageSizeByStatus _smallImageSizeStatus=" + status);
        // The status is stored before any view changes, so the toggle listener reads the new value
        // on its next click.
        item.smallImageSizeStatus = status;
        item.exegesisTip_tv.setTextSize((int) DisplayUtil.px2sp(20));
        item.exegesisTip_tv.setPadding((int) DisplayUtil.widthpx2px(20), 0, (int) DisplayUtil.widthpx2px(20), 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.zhanKaiOrShouQiBtn_iv.getLayoutParams();
        params.width = (int) DisplayUtil.widthpx2px(80);
        params.height = (int) DisplayUtil.heightpx2px(80);
        item.zhanKaiOrShouQiBtn_iv.setLayoutParams(params);
        // none shows only the full-screen image, whatever attachment type the item has.
        if (item.smallImageSizeStatus == SmallImageSizeStatus.none) {
            item.smallImageRoot_fl.setVisibility(View.GONE);
            item.fullScreenImage_iv.setVisibility(View.VISIBLE);
            item.player_mmp.setVisibility(View.GONE);
        } else if (item.smallImageSizeStatus == SmallImageSizeStatus.zhanKai) {
            // zhanKai makes the corner panel 437 by 246 converted units, inset 38 from the right
            // and 28 from the bottom, shows the second image and sets the button to the shouQi
            // drawable.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) item.smallImageRoot_fl.getLayoutParams();
            layoutParams.width = (int) DisplayUtil.widthpx2px(437);
            layoutParams.height = (int) DisplayUtil.heightpx2px(246);
            layoutParams.rightMargin = (int) DisplayUtil.widthpx2px(38);
            layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(28);
            item.smallImageRoot_fl.setLayoutParams(layoutParams);
            item.smallImage_iv.setVisibility(View.VISIBLE);
            item.zhanKaiOrShouQiBtn_iv.setImageResource(R.drawable.lpb_bpbp_shou_qi_btn);
            // Visibility follows attachmentFileType: for "vedio" the player replaces the
            // full-screen image, for "image" both the panel and the full-screen image show, and
            // for any other or unset type the panel is hidden even though a size was applied.
            if (!TextUtils.isEmpty(item.attachmentFileType) && item.attachmentFileType.compareTo("vedio") == 0) {
                item.smallImageRoot_fl.setVisibility(View.VISIBLE);
                item.fullScreenImage_iv.setVisibility(View.GONE);
                item.player_mmp.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(item.attachmentFileType) && item.attachmentFileType.compareTo("image") == 0) {
                item.smallImageRoot_fl.setVisibility(View.VISIBLE);
                item.fullScreenImage_iv.setVisibility(View.VISIBLE);
                item.player_mmp.setVisibility(View.GONE);
            } else {
                item.smallImageRoot_fl.setVisibility(View.GONE);
                item.fullScreenImage_iv.setVisibility(View.VISIBLE);
                item.player_mmp.setVisibility(View.GONE);
            }
        } else if (item.smallImageSizeStatus == SmallImageSizeStatus.shouQi) {
            // shouQi keeps the same margins but shrinks the panel to 80 by 80, the same size as
            // the toggle button, and hides the second image, so only the button stays visible in
            // the panel.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) item.smallImageRoot_fl.getLayoutParams();
            layoutParams.width = (int) DisplayUtil.widthpx2px(80);
            layoutParams.height = (int) DisplayUtil.heightpx2px(80);
            layoutParams.rightMargin = (int) DisplayUtil.widthpx2px(38);
            layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(28);
            item.smallImageRoot_fl.setLayoutParams(layoutParams);
            item.smallImage_iv.setVisibility(View.GONE);
            item.zhanKaiOrShouQiBtn_iv.setImageResource(R.drawable.lpb_bpbp_zhan_kai_btn);
            // Same type-based visibility rules as the zhanKai branch.
            if (!TextUtils.isEmpty(item.attachmentFileType) && item.attachmentFileType.compareTo("vedio") == 0) {
                item.smallImageRoot_fl.setVisibility(View.VISIBLE);
                item.fullScreenImage_iv.setVisibility(View.GONE);
                item.player_mmp.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(item.attachmentFileType) && item.attachmentFileType.compareTo("image") == 0) {
                item.smallImageRoot_fl.setVisibility(View.VISIBLE);
                item.fullScreenImage_iv.setVisibility(View.VISIBLE);
                item.player_mmp.setVisibility(View.GONE);
            } else {
                item.smallImageRoot_fl.setVisibility(View.GONE);
                item.fullScreenImage_iv.setVisibility(View.VISIBLE);
                item.player_mmp.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.info("instantiateItem position=" + position);
        myItemView = new MyItemView();
        myItemView.position = position;
        // attachToRoot is false because the view is added to the ViewPager explicitly at the end.
        View view = LayoutInflater.from(mContext).inflate(R.layout.browse_picture_book_item, container, false);
        myItemView.player_mmp = (MyMediaPlayer) view.findViewById(R.id.lpb_bpbp_vpi_player_mmp);
        myItemView.player_mmp.setUseSelfRTSP(false);
        myItemView.fullScreenImage_iv = (ImageView) view.findViewById(R.id.lpb_bpbp_vpi_fullScreenImage_iv);
        myItemView.exegesisTip_tv = (TextView) view.findViewById(R.id.lpb_bpbp_exegesisTip_tv);
        myItemView.smallImageRoot_fl = (FrameLayout) view.findViewById(R.id.lpb_bpbp_vpi_smallImageRoot_fl);
        myItemView.smallImage_iv = (ImageView) view.findViewById(R.id.lpb_bpbp_vpi_smallImage_iv);
        myItemView.zhanKaiOrShouQiBtn_iv = (ImageView) view.findViewById(R.id.lpb_bpbp_vpi_zhanKaiOrShouQiBtn_iv);
        // The listener ignores the page it was created for and acts on the fragment's
        // currentPictureFileIndex, so a click toggles whichever page the fragment reports as
        // current, and only while the manager's current page is a BrowsePictureBookPage.
        myItemView.zhanKaiOrShouQiBtn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("myItemView.zhanKaiOrShouQiBtn_iv onClick");
                if (manager != null) {
                    SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
                    if (singleActivityPage != null && singleActivityPage.getPageName() != null) {
                        String pageName = singleActivityPage.getPageName();
                        if (pageName != null && pageName.length() > 0 && pageName.compareTo(BrowsePictureBookPage.class.getName()) == 0) {
                            BrowsePictureBookPage myFragment = (BrowsePictureBookPage) singleActivityPage.getFragment(BrowsePictureBookPage.class.getName(), "R.id.mainFrameLayout3");
                            if (myFragment != null) {
                                MyItemView _myItemView = getMyItemView(myFragment.currentPictureFileIndex);
                                if (_myItemView != null) {
                                    // A page in the none state is left as it is, so pages without
                                    // a usable attachment never expand.
                                    if (_myItemView.smallImageSizeStatus == SmallImageSizeStatus.shouQi) {
                                        changeSmallImageSizeByStatus(_myItemView, SmallImageSizeStatus.zhanKai);
                                    } else if (_myItemView.smallImageSizeStatus == SmallImageSizeStatus.zhanKai) {
                                        changeSmallImageSizeByStatus(_myItemView, SmallImageSizeStatus.shouQi);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // The tip text is hidden by default and shown only when the item has a studentComment.
        myItemView.exegesisTip_tv.setVisibility(View.GONE);

        // Every page starts in none and moves to shouQi below only when an attachment with a
        // non-empty URL is found.
        changeSmallImageSizeByStatus(myItemView, SmallImageSizeStatus.none);

        // The pager asks only for positions below getCount, so mData is non-empty here.
        PictureFile item = mData.get(position);
        if (item != null) {
            if (!TextUtils.isEmpty(item.studentComment)) {
                myItemView.exegesisTip_tv.setVisibility(View.VISIBLE);
                myItemView.exegesisTip_tv.setText(item.studentComment);
            }
            String pictureFileImageUrl = item.getURL();
            Log.info("pictureFileImageUrl=" + pictureFileImageUrl);
            // Both image views get the item's own picture; an empty URL puts the placeholder
            // drawable in both.
            if (!TextUtils.isEmpty(pictureFileImageUrl)) {
                ImageCache.displayImage(pictureFileImageUrl, myItemView.fullScreenImage_iv, R.drawable.full_screen_backgroud_image);
                ImageCache.displayImage(pictureFileImageUrl, myItemView.smallImage_iv, R.drawable.full_screen_backgroud_image);
            } else {
                myItemView.fullScreenImage_iv.setImageResource(R.drawable.full_screen_backgroud_image);
                myItemView.smallImage_iv.setImageResource(R.drawable.full_screen_backgroud_image);
            }

            // Only the first HomeworkAnswer and its first attachment are examined; any further
            // comments or attachments are ignored.
            if (item.commentList != null && item.commentList.size() > 0) {
                if (item.commentList.size() > 0) {
                    HomeworkAnswer homeworkAnswer = item.commentList.get(0);
                    if (homeworkAnswer != null) {
                        if (homeworkAnswer.attachmentObjects != null && homeworkAnswer.attachmentObjects.size() > 0) {
                            aquaAttachmentObject mAquaAttachmentObject = homeworkAnswer.attachmentObjects.get(0);
                            if (mAquaAttachmentObject != null && !TextUtils.isEmpty(mAquaAttachmentObject.attachmentType)) {
                                if (mAquaAttachmentObject.attachmentType.compareTo("vedio") == 0) {
                                    // attachmentFileType is set before the status change so
                                    // changeSmallImageSizeByStatus can pick the video layout; a
                                    // video attachment with an empty URL records its type but
                                    // stays in none.
                                    myItemView.attachmentFileType = mAquaAttachmentObject.attachmentType;
                                    String videoUrl = mAquaAttachmentObject.getURL();
                                    Log.info("videoUrl=" + videoUrl);
                                    if (!TextUtils.isEmpty(videoUrl)) {
                                        changeSmallImageSizeByStatus(myItemView, SmallImageSizeStatus.shouQi);
                                    }
                                } else if (mAquaAttachmentObject.attachmentType.compareTo("image") == 0) {
                                    myItemView.attachmentFileType = mAquaAttachmentObject.attachmentType;
                                    String imageUrl = mAquaAttachmentObject.getURL();
                                    Log.info("imageUrl=" + imageUrl);
                                    if (!TextUtils.isEmpty(imageUrl)) {
                                        // An image attachment replaces the full-screen picture
                                        // while smallImage_iv keeps the item's own picture, so
                                        // picture A sits in the corner and attachment B fills the
                                        // screen.
                                        ImageCache.displayImage(imageUrl, myItemView.fullScreenImage_iv, R.drawable.full_screen_backgroud_image);
                                        changeSmallImageSizeByStatus(myItemView, SmallImageSizeStatus.shouQi);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Registering the record lets getMyItemView and destroy reach this page later.
        myItemViewList.add(myItemView);
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.info("destroyItem position = " + position);
        // A null container or object returns before any record or view is removed.
        if (container == null || object == null) {
            return;
        }
        if (myItemViewList != null && myItemViewList.size() > 0) {
            for (int i = 0; i < myItemViewList.size(); i++) {
                MyItemView item = myItemViewList.get(i);
                if (item != null && item.position == position) {
                    myItemViewList.remove(i);
                    break;
                }
            }
        }
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        Log.info("isViewFromObject");
        // A page is identified by the view that instantiateItem returned for it.
        return arg0.equals(arg1);
    }

    @Override
    public int getItemPosition(Object object) {
        Log.info("getItemPosition");
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so records are rebuilt from the current mData.
        return POSITION_NONE;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Log.info("restoreState");
    }

    @Override
    public Parcelable saveState() {
        Log.info("saveState");
        // No state is saved, so restoreState gets nothing back and pages are always rebuilt from
        // mData.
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
     * One record per instantiated page: its views, its pager position, its corner-panel status and
     * the attachment type found for it.
     */
    public class MyItemView {
        public ImageView fullScreenImage_iv = null;
        public MyMediaPlayer player_mmp = null;
        public TextView exegesisTip_tv = null;
        public FrameLayout smallImageRoot_fl = null;
        public ImageView smallImage_iv = null;
        public ImageView zhanKaiOrShouQiBtn_iv = null;
        public int position = 0;
        /**
         * Starts at none, the same status instantiateItem applies first.
         */
        public SmallImageSizeStatus smallImageSizeStatus = SmallImageSizeStatus.none;
        public String attachmentFileType = null;
    }

    /**
     * Linear scan that returns the first record with the given position, or null when that page is
     * not instantiated, for example one the pager has already destroyed.
     */
    public MyItemView getMyItemView(int position) {
        if (myItemViewList != null && myItemViewList.size() > 0) {
            for (int i = 0; i < myItemViewList.size(); i++) {
                if (position == myItemViewList.get(i).position) {
                    return myItemViewList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Stops every listed player and removes its callback listener, then empties the list;
     * afterwards getMyItemView returns null for every position until new pages are instantiated.
     */
    public void destroy() {
        Log.info("destroy");
        if (myItemViewList != null && myItemViewList.size() > 0) {
            for (int i = 0; i < myItemViewList.size(); i++) {
                MyItemView myItemView = myItemViewList.get(i);
                myItemView.player_mmp.stop();
                myItemView.player_mmp.setCallBackListener(null);
            }
            myItemViewList.clear();
        }
    }

}
