/*
 * Shows a list of photos as rows of four thumbnails, each row optionally headed by a date title
 * built from the first photo's albumName. getCount and getView both index the shared photo list in
 * blocks of four, and getView redraws every cell of a recycled row. Each cell's click either
 * toggles selection or opens the large image, depending on the edit flag.
 * changeStatusNotifyDataSetChanged sets the edit and thumbnail flags and triggers a redraw.
 * Selections build up in a comma-delimited ID string that getSelecePhotos maps back to photo
 * objects, and clearSelectIDs empties it.
 */
package com.syterix.classphotoalbum.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.fragment.ClassPhotoHomePage;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassPhotoHomeListAdapter extends BaseAdapter {

	private static final Logger Log = Logger
			.getLogger(ClassPhotoHomeListAdapter.class);
	public Context mContext = null;
	/**
	 * The list is held by reference, so changes made by the caller appear after the next
	 * notifyDataSetChanged.
	 */
	public List<photo> mData = null;

	/** 上一行和当前行首张照片的相册名（日期） */
	private String lastTime;
	/**
	 * Both are kept between getView calls, so when the first photo of a row is null the date from
	 * whichever row was drawn before is reused.
	 */
	private String currTime;

	/** 是否处于编辑状态 */
	private boolean isEdit = false;
	/**
	 * When false, getView leaves each image view's current bitmap untouched instead of requesting
	 * the thumbnail.
	 */
	private boolean isLoadThumb = true;
	/**
	 * 选择图片的id串
	 */
	private String selectIDs = "";

	/**
	 * Its Id and checkIsTeacher decide which photos can be selected in edit mode.
	 */
	AppUser iecsAppUser = null;

	public ClassPhotoHomeListAdapter(Context context, AppUser iecsAppUser_,
			List<photo> mData) {
		mContext = context;
		this.iecsAppUser = iecsAppUser_;
		this.mData = mData;
	}

	/**
	 * View holder stored as the row's tag, so a recycled row skips the findViewById lookups and
	 * size setup.
	 */
	public class MyItemView {
		public TextView tmc_tv_list_title = null;
		public LinearLayout cpa_ll_list_oneLine_1 = null;
	}

	/**
	 * Leaving edit mode does not clear selectIDs; clearSelectIDs must be called for that.
	 */
	public void changeStatusNotifyDataSetChanged(boolean isEdit, boolean isLoadThumb_){
		this.isEdit = isEdit;
		setIsLoadThumb(isLoadThumb_);
		notifyDataSetChanged();
	}
	public void setIsLoadThumb(boolean isLoadThumb_){
		this.isLoadThumb = isLoadThumb_;
	}

	public void clearSelectIDs() {
		selectIDs = "";
	}

	@Override
	public int getCount() {
		int itemCount = 0;
		// Integer division drops the remainder, so 10 photos give 2 rows covering indexes 0 to 7;
		// this keeps every index 4*position+i read in getView below the list size.
		if (mData != null && mData.size() > 0) {
			/** 照片数量除以4,list中每项item放四张照片 */
			itemCount = mData.size() / 4;
		}
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (mData != null && mData.size() > 0) {
			// Here position indexes a single photo in mData, and anything outside the list yields
			// null.
			if (position < mData.size())
				obj = mData.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	// position表示item在列表中的位置
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.info("getView position=" + position);
		View rowView = convertView;
		MyItemView itemview = null;// 自定义的一个类，用于加载控件
		// Size and margin setup runs only on inflation, because recycled rows keep the values
		// already applied.
		if (convertView == null) {
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.cpa_home_list_item, null);
			itemview = new MyItemView();
			itemview.tmc_tv_list_title = (TextView) rowView
					.findViewById(R.id.tmc_tv_list_title);	
			
			LinearLayout.LayoutParams layoutParam1 = (LinearLayout.LayoutParams) itemview.tmc_tv_list_title
					.getLayoutParams();
			layoutParam1.setMargins((int) (DisplayUtil.widthpx2px(20)),
					(int) (DisplayUtil.heightpx2px(30)), 0, (int) (DisplayUtil.heightpx2px(20)));
			itemview.tmc_tv_list_title.setTextSize(DisplayUtil.px2sp(27));
			
			itemview.cpa_ll_list_oneLine_1 = (LinearLayout) rowView
					.findViewById(R.id.cpa_ll_list_oneLine_1);
			itemview.cpa_ll_list_oneLine_1.getLayoutParams().height = (int)DisplayUtil.heightpx2px(180);

			rowView.setTag(itemview);
		} else {
			itemview = (MyItemView) convertView.getTag();
		}
		// currTime keeps its previous value when this photo is null.
		if (mData.get(4 * position) != null) {
			currTime = mData.get(4 * position).albumName;
		}
		long now = TimeUtil.aquaCurrentTimeMillis();
		// The two spaces in the pattern don't move the date fields, so characters 0-4, 5-7 and
		// 8-10 are year, month and day. albumName is parsed at the same offsets, so it must start
		// with a date laid out as yyyy-MM-dd.
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		Date nowDate = new Date(now);
		String nowTime = sdformat.format(nowDate);
		int nowyear = Integer.parseInt(nowTime.substring(0, 4));
		int nowmonth = Integer.parseInt(nowTime.substring(5, 7));
		int nowday = Integer.parseInt(nowTime.substring(8, 10));

		int curryear = Integer.parseInt(currTime.substring(0, 4));
		int currmonth = Integer.parseInt(currTime.substring(5, 7));
		int currday = Integer.parseInt(currTime.substring(8, 10));
		// A title appears only where the date changes from the previous row, so consecutive rows
		// of the same day sit under a single heading.
		if (position > 0) {
			if (mData.get(4 * (position - 1)) != null) {
				lastTime = mData.get(4 * (position - 1)).albumName;
			}
			int lastyear = Integer.parseInt(lastTime.substring(0, 4));
			int lastmonth = Integer.parseInt(lastTime.substring(5, 7));
			int lastday = Integer.parseInt(lastTime.substring(8, 10));
			if (curryear == lastyear && currmonth == lastmonth
					&& currday == lastday) {
				// The text is cleared as well as hidden, so a recycled row shows no stale heading.
				itemview.tmc_tv_list_title.setVisibility(View.GONE);
				itemview.tmc_tv_list_title.setText(null);
			} else {
				// Yesterday is detected only within the same year and month. Day 6 after day 5
				// gives 昨天, but the last day of the previous month falls through to the
				// month-and-day text.
				if (nowyear == curryear && nowmonth == currmonth
						&& nowday == currday) {
					itemview.tmc_tv_list_title.setVisibility(View.VISIBLE);
					itemview.tmc_tv_list_title.setText("今天");
					System.out.println("position" + position);
				} else if (nowyear == curryear && nowmonth == currmonth
						&& nowday - currday == 1) {
					itemview.tmc_tv_list_title.setVisibility(View.VISIBLE);
					itemview.tmc_tv_list_title.setText("昨天");
				} else {
					itemview.tmc_tv_list_title.setVisibility(View.VISIBLE);
					itemview.tmc_tv_list_title.setText(currmonth + "月" + currday
							+ "日");
				}
			}
		} else if (position == 0) {
			if (nowyear == curryear && nowmonth == currmonth
					&& nowday == currday) {
				itemview.tmc_tv_list_title.setVisibility(View.VISIBLE);
				itemview.tmc_tv_list_title.setText("今天");
			} else if (nowyear == curryear && nowmonth == currmonth
					&& nowday - currday == 1) {
				itemview.tmc_tv_list_title.setVisibility(View.VISIBLE);
				itemview.tmc_tv_list_title.setText("昨天");
			} else {
				itemview.tmc_tv_list_title.setVisibility(View.VISIBLE);
				itemview.tmc_tv_list_title.setText(currmonth + "月" + currday
						+ "日");
			}
		}
		

		// 4张照片为一组
		for (int i = 0; i < 4; i++) {
			// Cell i of the row shows photo 4*position+i; row 2 shows indexes 8 to 11.
			final photo mPhoto = mData.get(4 * position + i);
			RelativeLayout photoCell = (RelativeLayout) itemview.cpa_ll_list_oneLine_1
					.getChildAt(i);
			// Each cell's children are ordered photo, selection marker, video marker.
			final ImageView photo_view = (ImageView) photoCell.getChildAt(0);
			photo_view.getLayoutParams().height = (int)DisplayUtil.heightpx2px(178);	
			photo_view.getLayoutParams().width = (int)DisplayUtil.widthpx2px(178);	
			final ImageView selectView = (ImageView) photoCell.getChildAt(1);
			selectView.getLayoutParams().height = (int)DisplayUtil.heightpx2px(65);	
			selectView.getLayoutParams().width = (int)DisplayUtil.widthpx2px(65);	
			final ImageView isVideoIv = (ImageView) photoCell.getChildAt(2);
			// The tag and listener are reset first because the row may be recycled. Otherwise a
			// cell without a selectable photo would keep the previous cell's ID and click action.
			photo_view.setTag(R.id.tag_first_class_photo, "");
			photo_view.setOnClickListener(null);
			if (mPhoto != null) {
				isVideoIv.setVisibility(View.GONE);
				if (mPhoto.attachmentObjects != null
						&& mPhoto.attachmentObjects.size() > 0) {
					final aquaAttachmentObject photoAttachment = mPhoto.attachmentObjects.get(0);
					// In edit mode a photo is selectable when it has a thumbnail URL and either
					// its owner string starts with the user's Id followed by "@" or the user is a
					// teacher.
					if (isEdit) {
						/** 可编辑状态 */
						if ((!TextUtils.isEmpty(mPhoto.cdmi_owner) && mPhoto.cdmi_owner
								.startsWith(iecsAppUser.Id + "@"))
								|| (iecsAppUser.checkIsTeacher())) {
							/** 1.应该是自己的;2.老师可以删除班级相册的所有照片 */
							if(!TextUtils.isEmpty(photoAttachment.getThumbnailURL())){
								selectView.setVisibility(View.VISIBLE);
								photo_view.setTag(R.id.tag_first_class_photo, mPhoto.objectID);
								// Each ID is stored wrapped in commas, so "1" does not match
								// inside ",12,".
								if (selectIDs.contains("," + mPhoto.objectID + ",")) {
									selectView
											.setImageResource(R.drawable.uligi_select);
								} else {
									selectView
											.setImageResource(R.drawable.uligi_select_bg);
								}
								photo_view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The ID is read from the tag at click time, and the
										// marker toggled is the selectView of this same cell.
										String photo_id = (String) ((ImageView) v)
												.getTag(R.id.tag_first_class_photo);
										if (selectIDs.contains("," + photo_id + ",")) {
											selectView
													.setImageResource(R.drawable.uligi_select_bg);
											selectIDs = selectIDs
													.replace("," + photo_id + ",", "");
										} else {
											selectView
													.setImageResource(R.drawable.uligi_select);
											// Selecting a then b yields ",a,,b,"; deselecting a
											// removes ",a," and leaves ",b,".
											selectIDs = selectIDs + "," + photo_id + ",";
										}
									}
								});
							}else{
								selectView.setVisibility(View.GONE);
								selectView.setImageBitmap(null);
							}
						} else {
							selectView.setVisibility(View.GONE);
							selectView.setImageBitmap(null);
						}
					} else {
						/** 查看状态下 */
						selectView.setVisibility(View.GONE);
						selectView.setImageBitmap(null);
						// In view mode a tap opens the large image only when the class photo
						// activity's current page is ClassPhotoHomePage; otherwise it does
						// nothing.
						if (photoAttachment != null && !TextUtils.isEmpty(photoAttachment.getThumbnailURL())) {
							photo_view
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											SingleActivityPageManager singleActivityPageManager = ActivityPageManager
													.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
											if (singleActivityPageManager != null) {
												SingleActivityPage singleActivityPage_tmp = singleActivityPageManager
														.getCurrentPageLink();
												if (singleActivityPage_tmp != null
														&& singleActivityPage_tmp
																.getPageName() != null
														&& singleActivityPage_tmp
																.getPageName()
																.compareTo(ClassPhotoHomePage.class
																		.getName()) == 0) {
													// The fragment is looked up by class name and the
													// container key "R.id.mainFrameLayout".
													ClassPhotoHomePage mClassPhotoHomePage = (ClassPhotoHomePage) singleActivityPage_tmp
															.getFragment(
																	ClassPhotoHomePage.class
																			.getName(),
																	"R.id.mainFrameLayout");
													if (mClassPhotoHomePage != null) {
														mClassPhotoHomePage.showBigImage(mPhoto);
													}
												}
											}
										}
									});
						}
					}
					// The video marker is shown only when attachmentType is exactly "vedio"; it
					// was already hidden earlier for every non-null photo.
					if (photoAttachment != null
							&& !TextUtils.isEmpty(photoAttachment.attachmentType)
							&& photoAttachment.attachmentType.compareTo("vedio") == 0) {

						isVideoIv.setVisibility(View.VISIBLE);
					}

					if (photoAttachment != null && !TextUtils.isEmpty(photoAttachment.getThumbnailURL())) {
						// With isLoadThumb false no request is made, and the view keeps whatever
						// it displayed before.
						if(isLoadThumb){
							ImageCache.displayImage(photoAttachment.getThumbnailURL(),
									photo_view, 0);
						}
					} else {
						// Without a thumbnail URL the cell is blanked entirely, which undoes any
						// selection marker set above.
						photo_view.setImageBitmap(null);
						selectView.setVisibility(View.GONE);
						selectView.setImageBitmap(null);
						isVideoIv.setVisibility(View.GONE);
					}

				} else {
					photo_view.setImageBitmap(null);
					selectView.setVisibility(View.GONE);
					selectView.setImageBitmap(null);
					isVideoIv.setVisibility(View.GONE);
				}

			} else {
				photo_view.setImageBitmap(null);
				selectView.setVisibility(View.GONE);
				selectView.setImageBitmap(null);
				isVideoIv.setVisibility(View.GONE);
			}
		}

		return rowView;
	}

	public ArrayList<photo> getSelecePhotos() {
		ArrayList<photo> selecPhotoArrays = new ArrayList<photo>();
		if (!TextUtils.isEmpty(selectIDs) && selectIDs.indexOf(",") >= 0) {
			// Splitting ",a,,b," gives "", "a", "", "b". Each piece is compared with every photo's
			// objectID, so results follow selection order and a photo is added once per match.
			String[] idArr = selectIDs.split(",");
			for (int i = 0; i < idArr.length; i++) {
				if (idArr[i] != null) {
					for (int j = 0; j < mData.size(); j++) {
						if (idArr[i].equals(mData.get(j).objectID)) {
							selecPhotoArrays.add(mData.get(j));
						}
					}
				}
			}
		}
		return selecPhotoArrays;
	}

}
