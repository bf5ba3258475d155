/*
 * Supplies a ViewPager with one inflated page per ImageTypeData entry, each page holding a
 * full-screen image, an optional text line and a corner thumbnail frame with a toggle button.
 * instantiateItem builds a BPBP_MyItemView holder for each page and keeps it in myItemViewList
 * keyed by pager position; destroyItem drops it and getMyItemView looks it up. A single
 * adapter-wide smallImageSizeStatus is shared by every page. It moves from none to shouQi when the
 * first page with an image attachment is built, and the toggle button flips it between shouQi and
 * zhanKai. changeSmallImageSizeByStatus applies the chosen status to one holder.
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
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class BPBP_ImageTypeViewPagerAdapter extends PagerAdapter {
	private static Logger Log = Logger.getLogger(BPBP_ImageTypeViewPagerAdapter.class);
	
	private Context mContext = null;
	private ArrayList<BrowsePictureBookPage.ImageTypeData> mData = null;
	/**
	 * Holder of the most recently instantiated page; each instantiateItem call overwrites it.
	 */
	private BPBP_MyItemView myItemView = null;
	/**
	 * Holders of pages created and not yet destroyed, searched linearly by position; the click
	 * handler relies on it to reach the current page and its neighbours.
	 */
	private ArrayList<BPBP_MyItemView> myItemViewList = new ArrayList<>();
	/**
	 * May be null if no page manager is registered under the activity name, in which case the
	 * toggle button does nothing.
	 */
	private SingleActivityPageManager manager = null;
	
	/**
	 * none hides the thumbnail frame, zhanKai shows the large thumbnail and shouQi shrinks the
	 * frame to the button alone.
	 */
	public enum SmallImageSizeStatus {
		none, zhanKai, shouQi
	}
	/**
	 * Shared by all pages, so a page built later adopts whatever status the user last chose.
	 */
	public SmallImageSizeStatus smallImageSizeStatus = SmallImageSizeStatus.none;
	
	public BPBP_ImageTypeViewPagerAdapter(Context context, ArrayList<BrowsePictureBookPage.ImageTypeData> data){
		super();
		mContext = context;
		mData = data;
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
	}
	
	@Override
	public int getCount() {
		int count = 0 ;
		// A null or empty list yields zero pages.
		if(mData != null && mData.size() > 0){
			count = mData.size();
		}
		return count;
	}
	
	/**
	 * Always resets the text size, padding and button size first, then sets the frame for the
	 * given status; the casts assume these views sit inside FrameLayouts. Outside none, the frame
	 * is shown only when the holder's attachmentFileType is exactly "image"; otherwise it stays
	 * GONE.
	 */
	public void changeSmallImageSizeByStatus(BPBP_MyItemView _myItemView , SmallImageSizeStatus _smallImageSizeStatus){
		Log.info("changeSmallImageSizeByStatus _smallImageSizeStatus="+_smallImageSizeStatus);
		//老师释义字号
		_myItemView.exegesisTip_tv.setTextSize((int) DisplayUtil.px2sp(20));
		//老师释义pading
		_myItemView.exegesisTip_tv.setPadding((int) DisplayUtil.widthpx2px(20), 0, (int) DisplayUtil.widthpx2px(20), 0);
		//缩小图片按钮的大小
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _myItemView.zhanKaiOrShouQiBtn_iv.getLayoutParams(); 
		layoutParams.width = (int) DisplayUtil.widthpx2px(80);
		layoutParams.height = (int) DisplayUtil.heightpx2px(80);
		_myItemView.zhanKaiOrShouQiBtn_iv.setLayoutParams(layoutParams);
		
		if(_smallImageSizeStatus == SmallImageSizeStatus.none){
			_myItemView.smallImageRoot_fl.setVisibility(View.GONE);
			_myItemView.fullScreenImage_iv.setVisibility(View.VISIBLE);
		}else if(_smallImageSizeStatus == SmallImageSizeStatus.zhanKai){
			// 小图片的大小
			FrameLayout.LayoutParams viewGroupLayoutParams = (FrameLayout.LayoutParams) _myItemView.smallImageRoot_fl.getLayoutParams(); 
			// Large thumbnail of 437 by 246 design units, converted separately for width and
			// height by DisplayUtil.
			viewGroupLayoutParams.width = (int) DisplayUtil.widthpx2px(437);
			viewGroupLayoutParams.height = (int) DisplayUtil.heightpx2px(246);
			viewGroupLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(38);
			viewGroupLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(28);
			_myItemView.smallImageRoot_fl.setLayoutParams(viewGroupLayoutParams);
			// 显示小图
			_myItemView.smallImage_iv.setVisibility(View.VISIBLE);
			// 收起按钮
			_myItemView.zhanKaiOrShouQiBtn_iv.setImageResource(R.drawable.lpb_bpbp_shou_qi_btn);
			
			// compareTo equal to zero is an exact, case-sensitive match on "image".
			if(!TextUtils.isEmpty(_myItemView.attachmentFileType) && _myItemView.attachmentFileType.compareTo("image") == 0){
				_myItemView.smallImageRoot_fl.setVisibility(View.VISIBLE);
				_myItemView.fullScreenImage_iv.setVisibility(View.VISIBLE);
			}else{
				_myItemView.smallImageRoot_fl.setVisibility(View.GONE);
				_myItemView.fullScreenImage_iv.setVisibility(View.VISIBLE);
			}
			
		}else if(_smallImageSizeStatus == SmallImageSizeStatus.shouQi){
			// 小图片的大小
			FrameLayout.LayoutParams viewGroupLayoutParams = (FrameLayout.LayoutParams) _myItemView.smallImageRoot_fl.getLayoutParams(); 
			// The frame shrinks to the button's own 80 by 80 size while keeping the same margins,
			// so the button stays anchored in the same corner.
			viewGroupLayoutParams.width = (int) DisplayUtil.widthpx2px(80);
			viewGroupLayoutParams.height = (int) DisplayUtil.heightpx2px(80);
			viewGroupLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(38);
			viewGroupLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(28);
			_myItemView.smallImageRoot_fl.setLayoutParams(viewGroupLayoutParams);
			// 隐藏小图
			_myItemView.smallImage_iv.setVisibility(View.GONE);
			// 展开按钮
			_myItemView.zhanKaiOrShouQiBtn_iv.setImageResource(R.drawable.lpb_bpbp_zhan_kai_btn);
			
			if(!TextUtils.isEmpty(_myItemView.attachmentFileType) && _myItemView.attachmentFileType.compareTo("image") == 0){
				_myItemView.smallImageRoot_fl.setVisibility(View.VISIBLE);
				_myItemView.fullScreenImage_iv.setVisibility(View.VISIBLE);
			}else{
				_myItemView.smallImageRoot_fl.setVisibility(View.GONE);
				_myItemView.fullScreenImage_iv.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Log.info("instantiateItem position="+position);
		View view = null;
		myItemView = new BPBP_MyItemView();
		myItemView.position = position;
		view = LayoutInflater.from(mContext).inflate(R.layout.lpb_bpbp_itvp_item, container, false);
		myItemView.fullScreenImage_iv = (ImageView) view.findViewById(R.id.lpb_bpbp_itvpi_fullScreenImage_iv);
		myItemView.exegesisTip_tv = (TextView) view.findViewById(R.id.lpb_bpbp_itvpi_exegesisTip_tv);
		myItemView.smallImageRoot_fl = (FrameLayout) view.findViewById(R.id.lpb_bpbp_itvpi_smallImageRoot_fl);
		myItemView.smallImage_iv = (ImageView) view.findViewById(R.id.lpb_bpbp_itvpi_smallImage_iv);
		myItemView.zhanKaiOrShouQiBtn_iv = (ImageView) view.findViewById(R.id.lpb_bpbp_itvpi_zhanKaiOrShouQiBtn_iv);
		
		// Acts on the fragment's current imageTypeDataIndex rather than this page's position, and
		// only flips the status when it is already shouQi or zhanKai; with none, nothing changes.
		myItemView.zhanKaiOrShouQiBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.info("myItemView.zhanKaiOrShouQiBtn_iv onClick");
				if(manager != null){
					SingleActivityPage currentPageLink = manager.getCurrentPageLink();
					if(currentPageLink != null && currentPageLink.getPageName() != null){
						String pageName = currentPageLink.getPageName(); 
						if(pageName != null && pageName.length() > 0){
							// Only a current page whose name equals BrowsePictureBookPage's class
							// name is handled.
							if(pageName.compareTo(BrowsePictureBookPage.class.getName()) == 0){					
								BrowsePictureBookPage browsePictureBookPage = (BrowsePictureBookPage) currentPageLink
										.getFragment(BrowsePictureBookPage.class.getName(), "R.id.mainFrameLayout3");
								if (browsePictureBookPage != null) {
									// Flips the shared status and re-lays out the current page
									// first, so the neighbours below receive the new status.
									BPBP_MyItemView myItemViewTemp = getMyItemView(browsePictureBookPage.imageTypeDataIndex);
									if(myItemViewTemp != null){
										if(smallImageSizeStatus == SmallImageSizeStatus.shouQi){
											smallImageSizeStatus = SmallImageSizeStatus.zhanKai;
											changeSmallImageSizeByStatus(myItemViewTemp, smallImageSizeStatus);
										}else if(smallImageSizeStatus == SmallImageSizeStatus.zhanKai){
											smallImageSizeStatus = SmallImageSizeStatus.shouQi;
											changeSmallImageSizeByStatus(myItemViewTemp, smallImageSizeStatus);
										}
									}
									// The neighbouring pages the pager keeps alive get the same
									// status. For example, at index 3 of 6 the holders at 3, 4 and
									// 2 are updated; at index 0 only 0 and 1.
									if(browsePictureBookPage.imageTypeDataIndex+1 < browsePictureBookPage.imageTypeDatas.size()){
										myItemViewTemp = getMyItemView(browsePictureBookPage.imageTypeDataIndex+1);
										if(myItemViewTemp != null){
											if(smallImageSizeStatus == SmallImageSizeStatus.shouQi){
												changeSmallImageSizeByStatus(myItemViewTemp, smallImageSizeStatus);
											}else if(smallImageSizeStatus == SmallImageSizeStatus.zhanKai){
												changeSmallImageSizeByStatus(myItemViewTemp, smallImageSizeStatus);
											}
										}
									}
									if(browsePictureBookPage.imageTypeDataIndex-1 >= 0){
										myItemViewTemp = getMyItemView(browsePictureBookPage.imageTypeDataIndex-1);
										if(myItemViewTemp != null){
											if(smallImageSizeStatus == SmallImageSizeStatus.shouQi){
												changeSmallImageSizeByStatus(myItemViewTemp, smallImageSizeStatus);
											}else if(smallImageSizeStatus == SmallImageSizeStatus.zhanKai){
												changeSmallImageSizeByStatus(myItemViewTemp, smallImageSizeStatus);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		});
		
		// Starts each page with the text hidden and the thumbnail frame gone, then turns them on
		// below only when the data supports it.
		myItemView.exegesisTip_tv.setVisibility(View.GONE);
		changeSmallImageSizeByStatus(myItemView, SmallImageSizeStatus.none);
		
		// mData is non-null here because getCount returned a positive count for this position.
		BrowsePictureBookPage.ImageTypeData itemData = mData.get(position);
		
		if(itemData != null){
			if (!TextUtils.isEmpty(itemData.studentComment)){
				myItemView.exegesisTip_tv.setVisibility(View.VISIBLE);
				myItemView.exegesisTip_tv.setText(itemData.studentComment);
			}
			Log.info("itemData.pictureFileImageUrl="+itemData.pictureFileImageUrl);
			if(!TextUtils.isEmpty(itemData.pictureFileImageUrl)){
				// Both views first show the picture file. A matching attachment then replaces the
				// full-screen image, leaving the thumbnail on the picture file.
				ImageCache.displayImage(itemData.pictureFileImageUrl, myItemView.fullScreenImage_iv, R.drawable.full_screen_backgroud_image);
				ImageCache.displayImage(itemData.pictureFileImageUrl, myItemView.smallImage_iv, R.drawable.full_screen_backgroud_image);
			}else{
				myItemView.fullScreenImage_iv.setImageResource(R.drawable.full_screen_backgroud_image);
				myItemView.smallImage_iv.setImageResource(R.drawable.full_screen_backgroud_image);
			}
			// Only the first attachment is examined.
			if(itemData.comment != null && itemData.comment.attachmentObjects != null && itemData.comment.attachmentObjects.size() > 0 ){
				aquaAttachmentObject attachmentObject = itemData.comment.attachmentObjects.get(0);
				if(attachmentObject != null && !TextUtils.isEmpty(attachmentObject.attachmentType) && attachmentObject.attachmentType.compareTo("image") == 0){
					myItemView.attachmentFileType = attachmentObject.attachmentType;
					String imageUrl = attachmentObject.getURL();
					Log.info("imageUrl="+imageUrl);
					if(!TextUtils.isEmpty(imageUrl)) {
						ImageCache.displayImage(imageUrl, myItemView.fullScreenImage_iv, R.drawable.full_screen_backgroud_image);
						// The first page with an image attachment moves the shared status from
						// none to shouQi; later pages keep the status already chosen.
						if(smallImageSizeStatus == SmallImageSizeStatus.none){
							smallImageSizeStatus = SmallImageSizeStatus.shouQi;
						}
						changeSmallImageSizeByStatus(myItemView, smallImageSizeStatus);
					}
				}
			}
		}
		
		// The holder is registered before the view is added, so getMyItemView can find it as soon
		// as the page exists.
		myItemViewList.add(myItemView);
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.info("destroyItem position = "+position);
		if(container != null && object != null){
			if(myItemViewList != null && myItemViewList.size() > 0){
				for(int i = 0 ; i < myItemViewList.size(); i++){
					BPBP_MyItemView child = myItemViewList.get(i);
					if(child != null && child.position == position){
						myItemViewList.remove(i);
						break;
					}
				}
			}
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
    	Log.info("isViewFromObject");
		// The object returned by instantiateItem is the page view itself, so identity comparison
		// suffices.
		return view.equals(object);
	}
	
	@Override
    public int getItemPosition(Object object){
    	Log.info("getItemPosition");
		// Reporting POSITION_NONE for every object makes the pager rebuild all pages on
		// notifyDataSetChanged.
		return POSITION_NONE;
    }
    @Override
    public void restoreState(Parcelable state, ClassLoader loader){
    	Log.info("restoreState");
    }
    @Override
    public Parcelable saveState(){
    	Log.info("saveState");
		return null;
    }
    @Override
    public void startUpdate(View container){
    	Log.info("startUpdate");
    }
    @Override
    public void finishUpdate(View container){
    	Log.info("finishUpdate");
    }
    
    /**
     * Per-page references used to re-lay out a page after creation.
     */
    public class BPBP_MyItemView {
    	public ImageView fullScreenImage_iv = null;
		public TextView exegesisTip_tv = null;
    	public FrameLayout smallImageRoot_fl = null;
    	public ImageView smallImage_iv = null;
    	public ImageView zhanKaiOrShouQiBtn_iv = null;
    	
    	/**
    	 * Pager position used as the lookup key in myItemViewList.
    	 */
    	public int position = 0;
    	
    	/**
    	 * Set to "image" only when the page's first attachment is an image; otherwise it stays
    	 * null and the thumbnail frame remains hidden.
    	 */
    	public String attachmentFileType = null;
    }

	/**
	 * Returns the first holder with the given position, or null when that page is not currently
	 * instantiated.
	 */
	public BPBP_MyItemView getMyItemView(int position){
		if(myItemViewList != null && myItemViewList.size() > 0){
			for(int i = 0 ; i < myItemViewList.size(); i++){
				if(position == myItemViewList.get(i).position){
					return myItemViewList.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Drops the holder references only; pages already added to the pager are left in place.
	 */
	public void destroy(){
		Log.info("destroy");
		if(myItemViewList != null && myItemViewList.size() > 0){
			myItemViewList.clear();
		}
	}

}
