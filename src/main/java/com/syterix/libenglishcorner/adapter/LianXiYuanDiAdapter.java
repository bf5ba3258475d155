/*
 * Feeds a RecyclerView from a list of FirstPageData entries, each carrying a view-type code and a
 * payload object. getItemViewType reads the code, onCreateViewHolder inflates one of seven layouts
 * for it, and onBindViewHolder casts the payload to the type that layout's holder expects, so an
 * entry's code and payload must agree. The holders size their views through ViewUtils and
 * DisplayUtil and route clicks to the single CallBackListener held by the adapter. The ad player
 * holder registers itself with the adapter so that the adapter's destroy() can stop its playback.
 */
package com.syterix.libenglishcorner.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.adplayer.AdItem;
import com.syterix.adplayer.AdPlayer;
import com.syterix.adplayer.AdStrategy;
import com.syterix.adplayer.IAdStrategyResponseListener;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.tabpager.FirstPageData;
import com.syterix.libenglishcorner.tabpager.TitleData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.MyCoursehourBooking;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class LianXiYuanDiAdapter extends RecyclerView.Adapter {
    /**
     * Shared logger for the adapter and its inner holders; getSpanIndex and every setData write to
     * it.
     */
    private static Logger Log = Logger.getLogger(LianXiYuanDiAdapter.class);
    private Context context = null;
    /**
     * The caller's list is kept by reference, so later changes to it show up on the next count or
     * bind.
     */
    private ArrayList<FirstPageData> data = null;
    /**
     * Used only by getSpanIndex to find the column of a live course; it must be the layout manager
     * the RecyclerView actually uses, or the side spacing set in LiveCourseViewHolder will not
     * match the layout.
     */
    private GridLayoutManager gridLayoutManager = null;
    /**
     * Set by AdPlayerViewHolder's constructor, so it points at the most recently created ad
     * holder; destroy() stops only that one.
     */
    private AdPlayerViewHolder adPlayerViewHolder = null;
    /**
     * Read at click time by every holder's listener, so it may be set or replaced after holders
     * exist; while null, clicks do nothing.
     */
    private CallBackListener callBackListener = null;

    public LianXiYuanDiAdapter(Context _context, ArrayList<FirstPageData> _data, GridLayoutManager _gridLayoutManager) {
        context = _context;
        data = _data;
        gridLayoutManager = _gridLayoutManager;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCallBackListener(CallBackListener _callBackListener) {
        callBackListener = _callBackListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is shown until a list is supplied.
        if ((data != null) && (data.size() > 0)) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        FirstPageData d = getItemData(position);
        if (d != null) {
            return d.getViewType();
        } else {
            // -1 marks a position outside the list or one holding a null entry.
            return -1;
        }
    }

    /**
     * Bounds-checked lookup: returns null for a null or empty list, a negative position, or one at
     * or past the end, rather than throwing.
     */
    public FirstPageData getItemData(int position) {
        FirstPageData ret = null;
        if ((data != null) && (data.size() > 0)) {
            if ((position >= 0) && (position < data.size())) {
                ret = data.get(position);
            }
        }
        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case pairs a view-type code with a layout and a holder; a new type needs a case
        // here and, if it shows payload data, one in onBindViewHolder too.
        switch (viewType) {
            case FirstPageData.VIEW_TYPE_ADPLAYER: // ad player
                return new AdPlayerViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_adplayer_item, parent, false));
            case FirstPageData.VIEW_TYPE_SPACE: // space
                return new SpaceViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_dividing_line_item, parent, false));
            case FirstPageData.VIEW_TYPE_TITLE: // title
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_title_item, parent, false));
            case FirstPageData.VIEW_TYPE_ROW_TWO_LIVE_COURSE: // live course
                return new LiveCourseViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_lian_xi_item, parent, false));
            case FirstPageData.VIEW_TYPE_MY_COURSE_HOUR_BOOKINGS: // coursehour booking tip
                return new MyCoursehourBookingsViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_yu_yue_tip_item, parent, false));
            case FirstPageData.VIEW_TYPE_MY_LIAN_XI_KE: // my course
                return new MyCourseViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_my_lian_xi_ke_item, parent, false));
            // Space and reservation rows have no case in onBindViewHolder; their look is fixed
            // entirely in their constructors.
            case FirstPageData.VIEW_TYPE_MY_RESERVATION: // my reservation
                return new MyReservationHolder(LayoutInflater.from(context).inflate(R.layout.my_reservation_layout, parent, false));
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FirstPageData d = getItemData(position);
        if (d != null) {
            Object _obj = d.getData();
            // Entries with a null payload are skipped, so a recycled holder keeps whatever it
            // showed last.
            if (_obj != null) {
                // Each cast below relies on the payload matching the entry's view type; a mismatch
                // throws ClassCastException here.
                switch (getItemViewType(position)) {
                    // The ad payload is turned into a string with String.valueOf, so any object
                    // type can serve as the ad ID.
                    case FirstPageData.VIEW_TYPE_ADPLAYER:
                        ((AdPlayerViewHolder) holder).setData(String.valueOf(_obj));
                        break;
                    case FirstPageData.VIEW_TYPE_TITLE:
                        ((TitleViewHolder) holder).setData((TitleData) _obj);
                        break;
                    case FirstPageData.VIEW_TYPE_ROW_TWO_LIVE_COURSE:
                        ((LiveCourseViewHolder) holder).setData((LiveCourse) _obj, position);
                        break;
                    case FirstPageData.VIEW_TYPE_MY_COURSE_HOUR_BOOKINGS:
                        ((MyCoursehourBookingsViewHolder) holder).setData((MyCoursehourBooking) _obj);
                        break;
                    case FirstPageData.VIEW_TYPE_MY_LIAN_XI_KE:
                        ((MyCourseViewHolder) holder).setData((LiveCourse) _obj);
                        break;
                }
            }
        }
    }

    /**
     * Asks the grid's span size lookup which column the position starts in, out of getSpanCount()
     * columns; with two columns, a one-span item in the left column gets 0 and one in the right
     * column gets 1. Returns -1 when no lookup is set.
     */
    public int getSpanIndex(int posi) {
        int spanIndex = -1;
        GridLayoutManager.SpanSizeLookup span = gridLayoutManager.getSpanSizeLookup();
        if (span != null) {
            spanIndex = span.getSpanIndex(posi, gridLayoutManager.getSpanCount());
        }
        Log.info("getSpanIndex(" + posi + ")=" + spanIndex);
        return spanIndex;
    }


    /**
     * Hosts the AdPlayer view and remembers the last ad ID it requested, so binding the same ID
     * again does not restart the request.
     */
    public class AdPlayerViewHolder extends RecyclerView.ViewHolder {
        String adID = null;
        AdPlayer adplayer_ap = null;

        AdPlayerViewHolder(View inflate) {
            super(inflate);
            // Registers itself on the adapter first, so the adapter's destroy() can reach this
            // holder.
            adPlayerViewHolder = this;
            // Assignment inside the call: the player is found, stored in adplayer_ap and sized to
            // full width by 328 in one step.
            ViewUtils.setViewLayoutParams(adplayer_ap = (AdPlayer) inflate.findViewById(R.id.modm_ecfprv_adi_adplayer_ap), ViewGroup.LayoutParams.MATCH_PARENT, 328);
            adplayer_ap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBackListener != null) {
                        // Passes the link of the ad the player is showing at the moment of the
                        // click, as returned by getCurrentAdLink.
                        callBackListener.onAdPlayerClick(adplayer_ap.getCurrentAdLink());
                    }
                }
            });
        }

        public void setData(String _adID) {
            Log.info("AdPlayerViewHolder setData _adID=" + _adID);
            // Does nothing when the new ID is empty or equals the ID already loaded; for example,
            // binding the same ID twice requests once, and binding an empty ID leaves the player
            // as it was.
            if (((!TextUtils.isEmpty(_adID)) && (!TextUtils.isEmpty(adID)) && (_adID.compareTo(adID) == 0))
                    || (TextUtils.isEmpty(_adID))) {
            } else {
                adID = _adID;
                // A new strategy is built for each new ID, with an empty JSONObject as its third
                // argument.
                AdStrategy adStrategy = new AdStrategy(context, adID, new JSONObject());
                adStrategy.setOnResponseListener(new IAdStrategyResponseListener() {
                    @Override
                    public void onResponse(AdStrategy adStrategy, ArrayList<AdItem> list) {
                        // Only the first returned item is played; a null or empty list, like an
                        // error, leaves the player unchanged.
                        if ((list != null) && (list.size() > 0)) {
                            adplayer_ap.play(list.get(0).Id);
                        }
                    }

                    @Override
                    public void onError(AdStrategy adStrategy, int i, String str) {
                    }
                });
                // The listener is set and the strategy attached to the player before request()
                // runs, so a response finds both in place.
                adplayer_ap.setAdStrategy(adStrategy);
                adStrategy.request();
            }
        }

        /**
         * Clearing adID makes the next setData fetch and play again, even with the same ID, after
         * the player has been stopped.
         */
        void destroy() {
            Log.info("adPlayerViewHolder destroy");
            adID = null;
            if (adplayer_ap != null) {
                adplayer_ap.stop();
            }
        }
    }

    /**
     * Blank divider row; its height argument 32/4 is integer division and gives 8.
     */
    private class SpaceViewHolder extends RecyclerView.ViewHolder {
        View space_v = null;

        SpaceViewHolder(View inflate) {
            super(inflate);
            ViewUtils.setViewLayoutParams(space_v = inflate.findViewById(R.id.modm_ecfprv_dli_space_v), ViewGroup.LayoutParams.MATCH_PARENT, 32 / 4);
        }
    }

    /**
     * Section header showing an icon beside a title, both taken from TitleData on bind.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_iv = null;
        TextView title_tv = null;

        TitleViewHolder(View inflate) {
            super(inflate);
            LinearLayout contentRoot_ll = null;
            // The size arguments use integer division, so 280/4 gives 70, 28/4 gives 7 and 124/4
            // gives 31; the float padding 52f/4f is 13 before widthpx2px converts it.
            ViewUtils.setViewLayoutParams(contentRoot_ll = (LinearLayout) inflate.findViewById(R.id.modm_ecfprv_ti_root_ll), ViewGroup.LayoutParams.MATCH_PARENT, 280 / 4);
            contentRoot_ll.setPadding((int) DisplayUtil.widthpx2px(52f / 4f), 0, (int) DisplayUtil.widthpx2px(52f / 4f), 0);
            ViewUtils.setViewLayoutParams(icon_iv = (ImageView) inflate.findViewById(R.id.modm_ecfprv_ti_icon_iv), 28 / 4, 124 / 4);
            ViewUtils.setViewLayoutParams(title_tv = (TextView) inflate.findViewById(R.id.modm_ecfprv_ti_title_tv), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{13f});
            // The text size goes through px2sp, converting 30 (120f/4f) into the sp value that
            // setTextSize(float) expects.
            title_tv.setTextSize(DisplayUtil.px2sp(120f / 4f));
        }

        void setData(TitleData _titleData) {
            Log.info("TitleViewHolder setData titleData=" + _titleData);
            // A null TitleData leaves the previous icon and text in place.
            if (_titleData != null) {
                icon_iv.setImageResource(_titleData.iconRes);
                title_tv.setText(_titleData.title);
            }
        }
    }

    /**
     * Card for one live course in the two-column grid, with side spacers, a poster, a name, a
     * viewer count and a status tag.
     */
    private class LiveCourseViewHolder extends RecyclerView.ViewHolder {
        View leftSpace_v = null, rightSpace_v = null;
        RelativeLayout contentRoot_rl = null;
        TextView liveTag_tv = null, onlineValue_tv = null;
        ImageView eyeIcon_iv = null;
        TextView courseName_tv = null;
        ImageView poster_iv = null, tag_iv = null;

        /**
         * The course last bound; the click listener reads this field at click time, so it reports
         * the course currently shown.
         */
        LiveCourse liveCourse = null;

        LiveCourseViewHolder(View inflate) {
            super(inflate);
            ViewUtils.setViewLayoutParams(leftSpace_v = inflate.findViewById(R.id.modm_ecfprv_lxi_leftSpace_v), 20 / 4, 4 / 4);
            ViewUtils.setViewLayoutParams(rightSpace_v = inflate.findViewById(R.id.modm_ecfprv_lxi_rightSpace_v), 20 / 4, 4 / 4);
            ViewUtils.setViewLayoutParams(contentRoot_rl = (RelativeLayout) inflate.findViewById(R.id.modm_ecfprv_lxi_contentRoot_rl), 1416 / 4, 1236 / 4);
            contentRoot_rl.setPadding((int) DisplayUtil.widthpx2px(32f / 4), (int) DisplayUtil.heightpx2px(32f / 4), (int) DisplayUtil.widthpx2px(32f / 4), (int) DisplayUtil.heightpx2px(32f / 4));
            ViewUtils.setViewLayoutParams((RelativeLayout) inflate.findViewById(R.id.modm_ecfprv_lxi_infoRoot_rl), ViewGroup.LayoutParams.MATCH_PARENT, 256 / 4);
            ViewUtils.setViewLayoutParams(liveTag_tv = (TextView) inflate.findViewById(R.id.modm_ecfprv_lxi_liveTag_tv), 97, 28);
            liveTag_tv.setTextSize(DisplayUtil.px2sp(72f / 4f));
            ViewUtils.setViewLayoutParams(onlineValue_tv = (TextView) inflate.findViewById(R.id.modm_ecfprv_lxi_onlineValue_tv), 164 / 4, ViewGroup.LayoutParams.MATCH_PARENT);
            onlineValue_tv.setTextSize(DisplayUtil.px2sp(92f / 4f));
            ViewUtils.setViewLayoutParams(eyeIcon_iv = (ImageView) inflate.findViewById(R.id.modm_ecfprv_lxi_eyeIcon_iv), 18, 14, new float[]{40f / 4, 11f});
            ViewUtils.setViewLayoutParams(courseName_tv = (TextView) inflate.findViewById(R.id.modm_ecfprv_lxi_courseName_tv), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{64f / 4});
            courseName_tv.setTextSize(DisplayUtil.px2sp(88f / 4f));
            ViewUtils.setViewLayoutParams(poster_iv = (ImageView) inflate.findViewById(R.id.modm_ecfprv_lxi_coursePoster_tv), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 145/4 is integer division and gives 36, while 56f/4 in the float array stays 14.0.
            ViewUtils.setViewLayoutParams(tag_iv = (ImageView) inflate.findViewById(R.id.modm_ecfprv_lxi_tag_iv), 129, 145 / 4, new float[]{0, 56f / 4});
        }

        void setData(LiveCourse _liveCourse, int _position) {
            Log.info("LiveCourseViewHolder setData _liveCourse=" + _liveCourse + "; _position=" + _position);
            liveCourse = _liveCourse;
            if (liveCourse != null) {
                // The column decides which side gets the 5-wide gap (20/4): an even span index
                // puts it on the left, an odd one on the right. A -1 from getSpanIndex gives -1 %
                // 2 == -1 in Java, so it takes the right-side branch.
                int spanIndex = getSpanIndex(_position);
                if (spanIndex % 2 == 0) {
                    ViewUtils.setViewLayoutParams(leftSpace_v, 20 / 4, 4 / 4);
                    ViewUtils.setViewLayoutParams(rightSpace_v, 0, 4 / 4);
                } else {
                    ViewUtils.setViewLayoutParams(leftSpace_v, 0, 4 / 4);
                    ViewUtils.setViewLayoutParams(rightSpace_v, 20 / 4, 4 / 4);
                }
                // Tag priority starts with the tmc_page_max image, shown when the user does not
                // own the course, inventory is checked and none is left: isOwn false,
                // need_check_inventory true and inventory_current 0 shows it. Every branch below
                // sets or clears the image, so a recycled card never keeps an old tag.
                if ((!liveCourse.getIsOwn()) && (liveCourse.need_check_inventory) && (liveCourse.inventory_current == 0)) {
                    tag_iv.setImageResource(R.drawable.tmc_page_max);
                } else if (isHeXinKeLianXi(liveCourse)) {
                    boolean need_vip = ((liveCourse.related != null) && (liveCourse.related.length > 0) && (!TextUtils.isEmpty(liveCourse.related[0])));
                    if (need_vip) {
                        if (liveCourse.getIsOwn()) {
                            tag_iv.setImageResource(R.drawable.tmc_page_registered);//已约
                        } else {
                            tag_iv.setImageDrawable(null);
                        }
                    } else {
                        tag_iv.setImageDrawable(null);
                    }
                } else {
                    // Any other course shows the registered tag exactly when getIsOwn() is true.
                    if (liveCourse.getIsOwn()) {
                        tag_iv.setImageResource(R.drawable.tmc_page_registered);//已约
                    } else {
                        tag_iv.setImageDrawable(null);
                    }
                }
                final String posterURL1 = liveCourse.getPosterURL1();
                if (!TextUtils.isEmpty(posterURL1)) {
                    // The handler is passed so a failed load can fall back to the default poster;
                    // an empty URL uses that default directly.
                    ImageCache.displayImage(posterURL1, poster_iv, 0, drawPosterHandler);
                } else {
                    poster_iv.setImageResource(R.drawable.my_favorite_defaults);
                }
                courseName_tv.setText(liveCourse.coursename);
                // Both branches set the background, the eye icon, the live tag's visibility and
                // both text colours, so a recycled card switches fully between the two states;
                // 0xffffffff is opaque white.
                if (liveCourse.beHaveingClass) {
                    contentRoot_rl.setBackgroundResource(R.drawable.modm_ecfprv_lxi_bg_g);
                    eyeIcon_iv.setBackgroundResource(R.drawable.tv_ec_hour_number_left_img_zhibo);
                    liveTag_tv.setVisibility(View.VISIBLE);
                    courseName_tv.setTextColor(0xffffffff);
                    onlineValue_tv.setTextColor(0xffffffff);
                } else {
                    contentRoot_rl.setBackgroundResource(R.drawable.modm_ecfprv_lxi_bg_w);
                    eyeIcon_iv.setBackgroundResource(R.drawable.tv_ec_hour_number_left_img);
                    liveTag_tv.setVisibility(View.GONE);
                    courseName_tv.setTextColor(0xff616161);
                    onlineValue_tv.setTextColor(0xff949494);
                }
                int onlineValue = liveCourse.getOnlineValue();
                Log.info("LiveCourseViewHolder getOnlineValue=" + onlineValue);
                // A negative count hides the eye icon with INVISIBLE, which keeps its space so the
                // row does not shift; a count of zero still shows as 0.
                if (onlineValue >= 0) {
                    onlineValue_tv.setText(onlineValue + "");
                    eyeIcon_iv.setVisibility(View.VISIBLE);
                } else {
                    onlineValue_tv.setText(null);
                    eyeIcon_iv.setVisibility(View.INVISIBLE);
                }
                // A new listener is attached on each bind and replaces the previous one on the
                // same view.
                contentRoot_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBackListener != null) {
                            callBackListener.onItemClick(liveCourse);
                        }
                    }
                });
            }
        }

        /**
         * Linear scan of the category array for the exact string outofschool/liveroom, stopping at
         * the first match; a null course or a null array gives false, and null or empty entries
         * are passed over.
         */
        boolean isHeXinKeLianXi(LiveCourse liveCourse) {
            boolean ret = false;
            if ((liveCourse != null) && (liveCourse.category != null)) {
                for (int i = 0; i < liveCourse.category.length; i++) {
                    String _category = liveCourse.category[i];
                    if ((!TextUtils.isEmpty(_category)) && (_category.compareTo("outofschool/liveroom") == 0)) {
                        ret = true;
                        break;
                    }
                }
            }
            return ret;
        }

        // Shows the default poster when loading the image fails
        Handler drawPosterHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only what == 1 is handled, with msg.obj holding a WeakReference to the
                // ImageView; a view that has already been collected is skipped. Returning false
                // lets the Handler's own handleMessage run as well.
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            ImageView v = ((WeakReference<ImageView>) msg.obj).get();
                            if (v != null) {
                                v.setImageResource(R.drawable.my_favorite_defaults);
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Tip row for an upcoming booking; it shows the start time and course name and reports clicks
     * together with the booking.
     */
    private class MyCoursehourBookingsViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root_rl = null;
        TextView tip1_tv = null, tip2_tv = null;
        MyCoursehourBooking myCoursehourBooking = null;

        MyCoursehourBookingsViewHolder(View inflate) {
            super(inflate);
            ViewUtils.setViewLayoutParams(root_rl = (RelativeLayout) inflate.findViewById(R.id.modm_ecfp_rvyyt_root_rl), ViewGroup.LayoutParams.MATCH_PARENT, 316 / 4);
            // Asymmetric padding: 46 on the left (184f/4) and 42 on the right (168f/4), each
            // converted by widthpx2px.
            root_rl.setPadding((int) DisplayUtil.widthpx2px(184f / 4), 0, (int) DisplayUtil.widthpx2px(168f / 4), 0);
            ImageView enter_iv = (ImageView) inflate.findViewById(R.id.modm_ecfp_rvyyt_clickToEnterBt_iv);
            ViewUtils.setViewLayoutParams(enter_iv, 480 / 4, 204 / 4);
            ImageView laba_iv = (ImageView) inflate.findViewById(R.id.modm_ecfp_rvyyt_laba_iv);
            ViewUtils.setViewLayoutParams(laba_iv, 96 / 4, 96 / 4);
            ViewUtils.setViewLayoutParams(tip1_tv = (TextView) inflate.findViewById(R.id.modm_ecfp_rvyyt_tip1_tv), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{40f / 4, 0f, 20f / 4});
            // Both tip lines use 22 (88f/4f) as the px2sp input, so they share one text size.
            tip1_tv.setTextSize(DisplayUtil.px2sp(88f / 4f));
            ViewUtils.setViewLayoutParams(tip2_tv = (TextView) inflate.findViewById(R.id.modm_ecfp_rvyyt_tip2_tv), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{0f, 0f, 20f / 4});
            tip2_tv.setTextSize(DisplayUtil.px2sp(88f / 4f));
        }

        public void setData(MyCoursehourBooking _myCoursehourBooking) {
            Log.info("MyCoursehourBookingsViewHolder setData _myCoursehourBooking=" + _myCoursehourBooking);
            myCoursehourBooking = _myCoursehourBooking;
            if (myCoursehourBooking != null) {
                root_rl.setVisibility(View.VISIBLE);
                // Date reads startTime as epoch milliseconds, and the pattern shows it as a
                // 24-hour HH:mm in the device's default time zone; for example, a start at five
                // past seven in the evening, local time, shows 19:05.
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                String startTimeStr = sdf1.format(new Date(myCoursehourBooking.startTime));
                // The time string is embedded in a fixed Chinese sentence on the first line; the
                // second line shows the course name.
                tip1_tv.setText("您预约过的课程即将在" + startTimeStr + "上课");
                tip2_tv.setText(myCoursehourBooking.courseName);
                root_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBackListener != null) {
                            callBackListener.onMyCoursehourBookingClick(myCoursehourBooking);
                        }
                    }
                });
            } else {
                // Reached only through direct calls with null, since onBindViewHolder skips null
                // payloads; the row is removed with GONE and both texts are cleared.
                root_rl.setVisibility(View.GONE);
                tip1_tv.setText(null);
                tip2_tv.setText(null);
            }
        }
    }

    /**
     * Row for one of the user's own courses, with a large poster, a name with an optional live
     * marker, and a viewer count.
     */
    private class MyCourseViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root_ll = null;
        ImageView poster_iv = null;
        LinearLayout onlineNumberRoot_ll = null;
        TextView onlineValue_tv = null;
        TextView name_tv = null;
        LiveCourse liveCourse = null;

        MyCourseViewHolder(View inflate) {
            super(inflate);
            root_ll = (LinearLayout) inflate.findViewById(R.id.modm_ecfprv_mlxki_root_ll);
            // Horizontal padding of 19 on each side (76f/4) before widthpx2px; the poster height
            // argument below, 872/4, is 218.
            root_ll.setPadding((int) DisplayUtil.widthpx2px(76f / 4), 0, (int) DisplayUtil.widthpx2px(76f / 4), 0);
            ViewUtils.setViewLayoutParams(poster_iv = (ImageView) inflate.findViewById(R.id.modm_ecfprv_mlxki_poster_iv), ViewGroup.LayoutParams.MATCH_PARENT, 872 / 4);
            ViewUtils.setViewLayoutParams((RelativeLayout) inflate.findViewById(R.id.modm_ecfprv_mlxki_infoRoot_rl), ViewGroup.LayoutParams.MATCH_PARENT, 348 / 4);
            onlineNumberRoot_ll = (LinearLayout) inflate.findViewById(R.id.modm_ecfprv_mlxki_onlineNumberRoot_ll);
            onlineNumberRoot_ll.setPadding(0, (int) DisplayUtil.heightpx2px(12f / 4), 0, 0);
            ViewUtils.setViewLayoutParams((ImageView) inflate.findViewById(R.id.modm_ecfprv_mlxki_eyeIcon_iv), 18, 14, new float[]{20f / 4, 11f});
            ViewUtils.setViewLayoutParams(onlineValue_tv = (TextView) inflate.findViewById(R.id.modm_ecfprv_mlxki_onlineValue_tv), 164 / 4, ViewGroup.LayoutParams.MATCH_PARENT);
            onlineValue_tv.setTextSize(DisplayUtil.px2sp(92f / 4f));
            name_tv = (TextView) inflate.findViewById(R.id.modm_ecfprv_mlxki_name_tv);
            name_tv.setPadding(0, (int) DisplayUtil.heightpx2px(12f / 4), 0, 0);
            name_tv.setTextSize(DisplayUtil.px2sp(104f / 4f));
        }

        void setData(LiveCourse _liveCourse) {
            Log.info("MyCourseViewHolder setData _liveCourse=" + _liveCourse);
            liveCourse = _liveCourse;
            if (liveCourse != null) {
                String posterURL2 = liveCourse.getPosterURL2();
                if (!TextUtils.isEmpty(posterURL2)) {
                    // No fallback handler is passed on this path; an empty URL clears the image by
                    // setting resource 0.
                    ImageCache.displayImage(posterURL2, poster_iv);
                } else {
                    poster_iv.setImageResource(0);
                }
                if (liveCourse.beHaveingClass) {
                    // The "live" prefix is replaced by the live tip image
                    ImageSpan imageSpan = new ImageSpan(context, R.drawable.modm_ecfprv_mlxki_live_tip_bg);
                    // For a course named Math, the text is "live Math"; the span covers indices 0
                    // to 4, so the image covers "live" and the space remains as a gap before the
                    // name.
                    SpannableString spannableString = new SpannableString("live " + liveCourse.coursename);
                    spannableString.setSpan(imageSpan, 0, "live".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    name_tv.setText(spannableString);
                } else {
                    name_tv.setText(liveCourse.coursename);
                }
                int onlineValue = liveCourse.getOnlineValue();
                Log.info("MyCourseViewHolder getOnlineValue=" + onlineValue);
                // A negative count here hides the whole count row, icon and number together, again
                // with INVISIBLE so the name keeps its place.
                if (onlineValue >= 0) {
                    onlineValue_tv.setText(onlineValue + "");
                    onlineNumberRoot_ll.setVisibility(View.VISIBLE);
                } else {
                    onlineValue_tv.setText(null);
                    onlineNumberRoot_ll.setVisibility(View.INVISIBLE);
                }
                root_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBackListener != null) {
                            callBackListener.onItemClick(liveCourse);
                        }
                    }
                });
            }
        }
    }

    /**
     * Static row with a poster. It has no setData, so no payload is shown, and a click on the
     * poster calls onMyYuYueClick.
     */
    private class MyReservationHolder extends RecyclerView.ViewHolder {
        ImageView poster_iv = null;

        MyReservationHolder(View inflate) {
            super(inflate);
            LinearLayout rootView = (LinearLayout) inflate.findViewById(R.id.modm_ecfprv_myyi_root_ll);
            rootView.setPadding((int) DisplayUtil.widthpx2px(76f / 4), 0, (int) DisplayUtil.widthpx2px(76f / 4), 0);
            // 972/4 is integer division and gives a poster height argument of 243; the spacer
            // below gets 8 from 32/4.
            ViewUtils.setViewLayoutParams(poster_iv = (ImageView) inflate.findViewById(R.id.modm_ecfprv_myyi_poster_iv), ViewGroup.LayoutParams.MATCH_PARENT, 972 / 4);
            poster_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBackListener != null) {
                        callBackListener.onMyYuYueClick();
                    }
                }
            });
            View space_v = inflate.findViewById(R.id.modm_ecfprv_myyi_space_v);
            ViewUtils.setViewLayoutParams(space_v, ViewGroup.LayoutParams.MATCH_PARENT, 32 / 4);
        }
    }

    /**
     * Receiver for all clicks in the list; the holders call it from their click listeners only
     * while it is set.
     */
    public interface CallBackListener {
        /**
         * Called from both the grid cards and the own-course rows with the course bound to the
         * clicked view.
         */
        void onItemClick(LiveCourse _liveCourse);

        /**
         * Receives whatever AdPlayer.getCurrentAdLink returns at the moment of the click.
         */
        void onAdPlayerClick(String _url);

        void onMyCoursehourBookingClick(MyCoursehourBooking _myCoursehourBooking);

        void onMyYuYueClick();
    }

    /**
     * Stops the tracked ad player and clears its ID; an ad holder created before the most recent
     * one is not reached, and nothing happens if no ad row was ever created.
     */
    public void destroy() {
        Log.info("destroy");
        if (adPlayerViewHolder != null) {
            adPlayerViewHolder.destroy();
        }
    }
}
