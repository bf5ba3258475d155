/*
 * Pages through a list of courseware files, one ViewPager page per file. Image files (type 1 or 4)
 * load into a handwriting-capable image view through ImageCache. Video files (type 2) show a
 * thumbnail overlay and open a full-screen player when tapped. Each page is inflated on demand,
 * returned as its own key and removed on destroy. Because getItemPosition returns POSITION_NONE,
 * every page is rebuilt on notifyDataSetChanged, so changes the caller makes to the shared list
 * show up after a notify.
 */
package com.syterix.libmicrocourse.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting;
import com.syterix.libmicrocourse.R;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mylibprintlog.Logger;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;

import java.util.ArrayList;

public class CourseWareFileViewPagerAdapter extends PagerAdapter {
    private static Logger Log = Logger.getLogger(CourseWareFileViewPagerAdapter.class);
    private Context mContext = null;
    /**
     * Held by reference, not copied; the caller owns and edits this list.
     */
    private ArrayList<CourseWareFile> fileList = null;

    public CourseWareFileViewPagerAdapter(Context mContext, ArrayList<CourseWareFile> fileList) {
        this.mContext = mContext;
        this.fileList = fileList;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages.
        if (fileList != null && fileList.size() > 0) {
            return fileList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.info("instantiateItem position = " + position);
        // Inflated without attaching because the view is added to the pager explicitly before
        // returning; the view itself is the page key.
        View view = LayoutInflater.from(mContext).inflate(R.layout.mic_course_ware_file_item, container, false);
        RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.micCourseWareFile_rl);
        final ScreenPoorHandwriting contentImage = (ScreenPoorHandwriting) view.findViewById(R.id.micCourseWareFile_iv);
        RelativeLayout videoLayout = (RelativeLayout) view.findViewById(R.id.micCourseWareFileVideo_rl);
        final ImageView videoImage = (ImageView) view.findViewById(R.id.micCourseWareFileVideo_iv);
        if (fileList != null && fileList.size() > 0) {
            final CourseWareFile mCourseWareFile = fileList.get(position);
            if (mCourseWareFile != null) {
                // Any other type matches neither branch, so the page keeps the layout as inflated
                // and loads no image.
                if (mCourseWareFile.fileType == 1 || mCourseWareFile.fileType == 4) {//图片
                    ImageCache.displayImage(mCourseWareFile.getURL(), contentImage, R.drawable.mic_course_ware_file_default_bg);
                    videoLayout.setVisibility(View.GONE);
                } else if (mCourseWareFile.fileType == 2) {//视频
                    videoLayout.setVisibility(View.VISIBLE);
                    ImageCache.displayImage(mCourseWareFile.getThumbnailURL(), videoImage, R.drawable.mic_course_ware_file_default_bg);
                    // The tap target is the image layout; for video pages the player is reached
                    // from there, not from the thumbnail view.
                    imageLayout.setClickable(true);
                    imageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The layout is made unclickable while the intent is built and
                            // started, then re-enabled.
                            v.setClickable(false);
                            Intent intent = new Intent(mContext, FullScreenMediaPlayerActivity.class);
                            intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
                            // NEW_TASK is required when mContext is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The player gets the full file URL; the thumbnail URL is only used
                            // for the preview.
                            intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, mCourseWareFile.getURL());
                            intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, mCourseWareFile.fileName);
                            mContext.startActivity(intent);
                            v.setClickable(true);
                        }
                    });
                }
            }
        }
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.info("destroyItem position = " + position);
        // Nothing is removed when the container or page key is null.
        if (container != null && object != null) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        Log.info("isViewFromObject");
        // Works because instantiateItem returns the page view itself as its key.
        return arg0.equals(arg1);
    }

    @Override
    public int getItemPosition(Object object) {
        Log.info("getItemPosition");
        // Marks every page as changed so the pager recreates all of them on each data change.
        return POSITION_NONE;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
        Log.info("restoreState");

    }

    @Override
    public Parcelable saveState() {
        Log.info("saveState");
        // No pager state is saved, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
        // Only logs the call.
        Log.info("startUpdate");

    }

    @Override
    public void finishUpdate(View arg0) {
        // Only logs the call.
        Log.info("finishUpdate");

    }

}
