/*
 * A RecyclerView adapter that draws a mixed list of FirstPageData entries as one of five row
 * kinds: an ad player, a spacer line, a section title, a "my course" card or an "all course" grid
 * cell. Each entry's view type picks the holder built in onCreateViewHolder, and onBindViewHolder
 * casts the entry's payload to what that holder expects: a string ad id, a TitleData or a
 * LiveCourse. The GridLayoutManager given to the constructor is asked for span indexes so that
 * grid cells can set their side margins by column. Clicks are reported through an optional
 * CallBackListener, and the owner calls destroy to stop the most recently created ad player.
 */
package com.syterix.libenglishcorner.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZhiShiHeXinAdapter extends RecyclerView.Adapter {
    private static Logger Log = Logger.getLogger(ZhiShiHeXinAdapter.class);

    private Context context;

    /**
     * The constructor stores the caller's list reference as is, so later changes to that list show
     * up here, and the positions sent to onItemClick index into it.
     */
    private ArrayList<FirstPageData> data;

    private CallBackListener callBackListener = null;

    /**
     * Only getSpanIndex reads this, and it does not check for null, so binding an all-course cell
     * needs a non-null layout manager.
     */
    private GridLayoutManager gridLayoutManager;

    public void setCallBackListener(CallBackListener _callBackListener) {
        callBackListener = _callBackListener;
    }

    public ZhiShiHeXinAdapter(Context _context, ArrayList<FirstPageData> _data, GridLayoutManager _gridLayoutManager) {
        this.context = _context;
        this.data = _data;
        this.gridLayoutManager = _gridLayoutManager;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        if (data != null && data.size() > 0) {
            return data.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int _position) {
        FirstPageData firstPageData = getItemData(_position);
        if (firstPageData != null) {
            return firstPageData.getViewType();
        }
        // -1 stands for a position with no entry and matches no case in onCreateViewHolder.
        return -1;
    }

    public FirstPageData getItemData(int index) {
        // The bounds check turns a null list or an out-of-range index into a null result instead
        // of an exception.
        if (data != null && data.size() > 0 && index >= 0 && index < data.size()) {
            return data.get(index);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int _viewType) {
        // Every layout is inflated with attachToRoot false so the RecyclerView can add the view
        // itself; spacer rows get a holder here but have nothing to bind later.
        switch (_viewType) {
            case FirstPageData.VIEW_TYPE_ADPLAYER:
                return new AdPlayerViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_adplayer_item, viewGroup, false));
            case FirstPageData.VIEW_TYPE_SPACE:
                return new SpaceViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_dividing_line_item, viewGroup, false));
            case FirstPageData.VIEW_TYPE_TITLE:
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_title_item, viewGroup, false));
            case FirstPageData.VIEW_TYPE_MY_LIVE_COURSE:
                return new MyCourseViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_my_course_item, viewGroup, false));
            case FirstPageData.VIEW_TYPE_ALL_LIVE_COURSE:
                return new AllCourseViewHolder(LayoutInflater.from(context).inflate(R.layout.modm_ecfp_rv_all_course_item, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int _position) {
        FirstPageData firstPageData = getItemData(_position);
        if (firstPageData != null) {
            Object object = firstPageData.getData();
            // A null payload skips binding completely, so a recycled holder keeps whatever it
            // showed before.
            if (object != null) {
                int viewType = getItemViewType(_position);
                switch (viewType) {
                    // The ad payload goes through String.valueOf, so any payload object is used as
                    // an ad id in its string form.
                    case FirstPageData.VIEW_TYPE_ADPLAYER:
                        ((AdPlayerViewHolder) viewHolder).setData(String.valueOf(object));
                        break;
                    case FirstPageData.VIEW_TYPE_TITLE:
                        ((TitleViewHolder) viewHolder).setData((TitleData) object);
                        break;
                    case FirstPageData.VIEW_TYPE_MY_LIVE_COURSE:
                        ((MyCourseViewHolder) viewHolder).setData((LiveCourse) object, _position);
                        break;
                    case FirstPageData.VIEW_TYPE_ALL_LIVE_COURSE:
                        ((AllCourseViewHolder) viewHolder).setData((LiveCourse) object, _position);
                        break;
                }
            }
        }
    }

    /**
     * Returns the item's column within the grid, or -1 when the layout manager has no span size
     * lookup; for example, with span count 3 and every earlier item one span wide, position 7
     * gives 7 % 3 = 1, while full-width items earlier in the list shift the result.
     */
    private int getSpanIndex(int _position) {
        GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
        int result = -1;
        if (spanSizeLookup != null) {
            result = spanSizeLookup.getSpanIndex(_position, gridLayoutManager.getSpanCount());
        }
        Log.info("getSpanIndex(" + _position + ")=" + result);
        return result;
    }

    /**
     * Set in the AdPlayerViewHolder constructor, so it always points at the last ad holder
     * created, and destroy reaches only that one.
     */
    private AdPlayerViewHolder adPlayerViewHolder;

    public void destroy() {
        Log.info("destroy");
        if (adPlayerViewHolder != null) {
            adPlayerViewHolder.destroy();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the adapter position, so an item's id changes whenever rows are inserted
        // or removed before it.
        return position;
    }

    /**
     * onAdPlayerClick receives the link of the ad showing at click time; onItemClick receives the
     * adapter position of a course card.
     */
    public interface CallBackListener {
        void onAdPlayerClick(String _adLink);

        void onItemClick(int _position);
    }

    public class AdPlayerViewHolder extends RecyclerView.ViewHolder {
        AdPlayer adplayer_ap;
        String adID;

        AdPlayerViewHolder(View itemView) {
            super(itemView);
            // Registers this holder with the adapter so destroy can stop its player later.
            adPlayerViewHolder = this;
            adplayer_ap = (AdPlayer) itemView.findViewById(R.id.modm_ecfprv_adi_adplayer_ap);
            ViewUtils.setViewLayoutParams(adplayer_ap, -1, 328);
            adplayer_ap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBackListener != null) {
                        // The link is read when the click happens, so it belongs to whichever ad
                        // is playing then, not to one fixed at bind time.
                        callBackListener.onAdPlayerClick(adplayer_ap.getCurrentAdLink());
                    }
                }
            });
        }

        public void setData(final String _adID) {
            Log.info("AdPlayerViewHolder setData _adID=" + _adID);
            // Skip when the ad id is empty or unchanged
            if ((!TextUtils.isEmpty(_adID) && !TextUtils.isEmpty(adID) && _adID.compareTo(adID) == 0) || TextUtils.isEmpty(_adID)) {
                return;
            }
            // Only a new, non-empty id gets this far; storing it makes a later bind with the same
            // id return early, which avoids a second request.
            adID = _adID;
            // A fresh strategy is built for each new id, with an empty JSON object as its extra
            // parameters.
            AdStrategy adStrategy = new AdStrategy(context, adID, new JSONObject());
            adStrategy.setOnResponseListener(new IAdStrategyResponseListener() {
                @Override
                public void onResponse(AdStrategy _adStrategy, ArrayList<AdItem> _adList) {
                    // Only the first returned ad is played and any others are ignored; an empty or
                    // null list leaves the player as it was, and so does onError, whose body is
                    // empty.
                    if (_adList != null && _adList.size() > 0) {
                        adplayer_ap.play(_adList.get(0).Id);
                    }
                }

                @Override
                public void onError(AdStrategy _adStrategy, int _errorCode, String _errorMessage) {

                }
            });
            // The strategy is attached to the player before request() is issued.
            adplayer_ap.setAdStrategy(adStrategy);
            adStrategy.request();
        }

        void destroy() {
            Log.info("adPlayerViewHolder destroy");
            // Clearing the id means the next setData with the same id is not skipped and starts a
            // new request.
            adID = null;
            if (adplayer_ap != null) {
                adplayer_ap.stop();
            }
        }
    }

    private class SpaceViewHolder extends RecyclerView.ViewHolder {
        View space_v = null;

        SpaceViewHolder(View itemView) {
            super(itemView);
            this.space_v = itemView.findViewById(R.id.modm_ecfprv_dli_space_v);
            ViewUtils.setViewLayoutParams(space_v, -1, 8);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_iv = null;
        TextView title_tv = null;

        TitleViewHolder(View itemView) {
            super(itemView);
            LinearLayout root_ll = (LinearLayout) itemView.findViewById(R.id.modm_ecfprv_ti_root_ll);
            ViewUtils.setViewLayoutParams(root_ll, -1, 80);
            // The side padding of 19 converted by widthpx2px matches the 19-unit outer spacers
            // that AllCourseViewHolder gives its edge columns.
            root_ll.setPadding((int) DisplayUtil.widthpx2px(19), 0, (int) DisplayUtil.widthpx2px(19), 0);
            icon_iv = (ImageView) itemView.findViewById(R.id.modm_ecfprv_ti_icon_iv);
            ViewUtils.setViewLayoutParams(icon_iv, 7, 31);
            title_tv = (TextView) itemView.findViewById(R.id.modm_ecfprv_ti_title_tv);
            ViewUtils.setViewLayoutParams(title_tv, -1, -1, new float[]{12});
            title_tv.setTextSize(DisplayUtil.px2sp(30));
        }

        void setData(TitleData _titleData) {
            Log.info("TitleViewHolder setData titleData=" + _titleData);
            if (_titleData != null) {
                icon_iv.setImageResource(_titleData.iconRes);
                title_tv.setText(_titleData.title);
            }
        }
    }

    private class MyCourseViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root_ll = null;
        ImageView poster_iv = null;
        TextView name_tv = null;

        /**
         * Saved at bind time and read when clicked, so the callback gets the position from the
         * latest bind.
         */
        int position = -1;

        MyCourseViewHolder(View itemView) {
            super(itemView);
            root_ll = (LinearLayout) itemView.findViewById(R.id.modm_ecfprv_mci_root_ll);
            root_ll.setPadding((int) DisplayUtil.widthpx2px(19), 0, (int) DisplayUtil.widthpx2px(19), 0);
            poster_iv = (ImageView) itemView.findViewById(R.id.modm_ecfprv_mci_poster_iv);
            ViewUtils.setViewLayoutParams(poster_iv, -1, 218);
            name_tv = (TextView) itemView.findViewById(R.id.modm_ecfprv_mci_name_tv);
            ViewUtils.setViewLayoutParams(name_tv, -1, 57);
            name_tv.setTextSize(DisplayUtil.px2sp(26));
        }

        void setData(final LiveCourse _liveCourse, final int _position) {
            Log.info("MyCourseViewHolder setData liveCourse=" + _liveCourse + "; _position=" + _position);
            if (_liveCourse != null) {
                position = _position;
                String imageUrl = _liveCourse.getPosterURL1();
                if (!TextUtils.isEmpty(imageUrl)) {
                    // ImageCache loads the first poster URL into the card.
                    ImageCache.displayImage(imageUrl, poster_iv);
                } else {
                    // Resource 0 clears the image, so a recycled card with no URL does not keep
                    // the previous course's poster.
                    poster_iv.setImageResource(0);
                }
                name_tv.setText(_liveCourse.coursename);
                // A new listener replaces the old one on every bind; it reads the position field
                // rather than the parameter.
                root_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBackListener != null) {
                            callBackListener.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    private class AllCourseViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root_ll = null;
        View leftSpace_v = null, rightSpace_v = null;
        LinearLayout contentRoot_ll = null;
        ImageView poster_iv = null;
        TextView name_tv = null;

        int position = -1;

        AllCourseViewHolder(View itemView) {
            super(itemView);
            root_ll = (LinearLayout) itemView.findViewById(R.id.modm_ecfprv_aci_root_ll);
            leftSpace_v = itemView.findViewById(R.id.modm_ecfprv_aci_leftSpace_v);
            // These constructor widths are only starting values, because setData sets both spacers
            // again for each column.
            ViewUtils.setViewLayoutParams(leftSpace_v, 19, 1);
            rightSpace_v = itemView.findViewById(R.id.modm_ecfprv_aci_rightSpace_v);
            ViewUtils.setViewLayoutParams(rightSpace_v, 19, 1);
            contentRoot_ll = (LinearLayout) itemView.findViewById(R.id.modm_ecfprv_aci_contentRoot_ll);
            // Card content gets a fixed 224 by 370 size, with a 300-high poster area framed by
            // thin left, right and bottom image strips.
            ViewUtils.setViewLayoutParams(contentRoot_ll, 224, 370);
            ViewUtils.setViewLayoutParams((RelativeLayout) itemView.findViewById(R.id.modm_ecfprv_aci_posterRoot_rl), -1, 300);
            ViewUtils.setViewLayoutParams((ImageView) itemView.findViewById(R.id.modm_ecfprv_aci_posterLeft_iv), 2, -1);
            ViewUtils.setViewLayoutParams((ImageView) itemView.findViewById(R.id.modm_ecfprv_aci_posterRight_iv), 2, -1);
            ViewUtils.setViewLayoutParams((ImageView) itemView.findViewById(R.id.modm_ecfprv_aci_posterBottom_iv), -1, 5);
            poster_iv = (ImageView) itemView.findViewById(R.id.modm_ecfprv_aci_poster_iv);
            name_tv = (TextView) itemView.findViewById(R.id.modm_ecfprv_aci_name_tv);
            ViewUtils.setViewLayoutParams(name_tv, -1, 70);
            name_tv.setTextSize(DisplayUtil.px2sp(25));
        }

        void setData(final LiveCourse _liveCourse, final int _position) {
            Log.info("AllCourseViewHolder setData liveCourse=" + _liveCourse + "; _position=" + _position);
            if (_liveCourse != null) {
                position = _position;
                // Outer columns get a wide margin on their outer side
                int spanIndex = getSpanIndex(_position) % 3;
                // The span index is taken modulo 3, which assumes a three-column grid: index 0
                // gives 19 left and 2 right, index 2 gives 2 left and 19 right, and index 1 gives
                // 2 on each side; -1 from a missing lookup stays -1 under Java's % and also takes
                // the 2 and 2 branch.
                if (spanIndex == 0) {
                    ViewUtils.setViewLayoutParams(leftSpace_v, 19, 1);
                    ViewUtils.setViewLayoutParams(rightSpace_v, 2, 1);
                } else if (spanIndex == 2) {
                    ViewUtils.setViewLayoutParams(leftSpace_v, 2, 1);
                    ViewUtils.setViewLayoutParams(rightSpace_v, 19, 1);
                } else {
                    ViewUtils.setViewLayoutParams(leftSpace_v, 2, 1);
                    ViewUtils.setViewLayoutParams(rightSpace_v, 2, 1);
                }
                // Grid cells use the second poster URL, while the my-course card uses the first.
                String imageUrl = _liveCourse.getPosterURL2();
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageCache.displayImage(imageUrl, poster_iv);
                } else {
                    // Clears the poster when there is no URL, so a recycled cell does not show a
                    // stale image.
                    poster_iv.setImageResource(0);
                }
                name_tv.setText(_liveCourse.coursename);
                // The listener is set on the content block and not on the outer row, so taps on
                // the side spacers do not report a click.
                contentRoot_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBackListener != null) {
                            // Reports the position stored at the last bind, which is an index into
                            // the adapter's list.
                            callBackListener.onItemClick(position);
                        }
                    }
                });
            }
        }
    }
}
