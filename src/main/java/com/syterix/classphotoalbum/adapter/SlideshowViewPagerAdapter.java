/*
 * Pager adapter for a slideshow of photo records. instantiateItem builds a fresh MyItemView for
 * the position, adds it to the pager and returns the view itself as the page key, so
 * isViewFromObject compares identity and destroyItem removes that same view. MyItemView inflates
 * its layout into itself, walks the record's attachments to fill the image, voice icon and
 * description, records the voice and video URLs, and stops its media player when it leaves the
 * window.
 */
package com.syterix.classphotoalbum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.classphotoalbum.R;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mymediaplayer.MyMediaPlayer;

import java.util.ArrayList;

public class SlideshowViewPagerAdapter extends PagerAdapter {

	ArrayList<photo> photos;
	Context mContext;
	
	public SlideshowViewPagerAdapter(ArrayList<photo> photos, Context mContext) {
		super();
		this.photos = photos;
		this.mContext = mContext;
	}

	@Override
	public Object instantiateItem(ViewGroup viewGroup, int position) {
		// Pages are never reused: each call inflates a new view for the photo at this position.
		MyItemView myItemView = new MyItemView(viewGroup.getContext(),photos.get(position));
		// The page's position is kept as its tag.
		myItemView.setTag(position);
		viewGroup.addView(myItemView);
		return myItemView;
	}

	@Override
	public void destroyItem(ViewGroup viewGroup, int position, Object object) {
		viewGroup.removeView((View) object);
	}

	@Override
	public int getCount() {
		return (photos==null)?0:photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view as its key, so a page matches only its own view.
		return view == object;
	}
	
	public static class MyItemView extends FrameLayout{
		public photo mPhoto;
		public ImageView sildeshowPageImg;
		public MyMediaPlayer sildeshowPageVideo;
		public String vedio_url;
		public boolean isVideo = false;
		public TextView slideshowPageTxt;
		public ImageView slideshowPageAudio;
		public String voice_url;
		public MyItemView(Context context,photo v) {
			super(context);
			mPhoto = v;
			LayoutInflater.from(context).inflate(R.layout.slideshow_viewpage_item_layout, this);
			initView();
		}
		private void initView(){
			sildeshowPageImg=(ImageView) findViewById(R.id.sildeshow_page_img);
			sildeshowPageVideo=(MyMediaPlayer) findViewById(R.id.sildeshow_page_video);
			slideshowPageTxt=(TextView) findViewById(R.id.slideshow_page_txt);
			slideshowPageAudio=(ImageView) findViewById(R.id.slideshow_page_audio);
			// A null record leaves the freshly inflated views at their layout defaults, including
			// the description text.
			if(mPhoto==null){
				return;
			}
			// Attachments are applied in list order, so a later image or "vedio" entry replaces
			// the picture shown for an earlier one, and only the last voice or video URL is kept.
			for (aquaAttachmentObject tmp : mPhoto.attachmentObjects) {
				// Switching on a String needs a non-null attachmentType; unmatched types fall
				// through and are ignored.
				switch (tmp.attachmentType) {
				case "voice":
					slideshowPageAudio.setVisibility(View.VISIBLE);
					voice_url = tmp.getURL();
					break;
				case "image":
					ImageCache.displayImageHaveThumbnail(tmp.getURL(), tmp.getThumbnailURL(), sildeshowPageImg,0);
					break;
				case "vedio":
					ImageCache.displayImage(tmp.getThumbnailURL(), sildeshowPageImg);
					vedio_url = tmp.getURL();
					isVideo = true;
					break;
				}
			}
			slideshowPageTxt.setText(mPhoto.description);
		}
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Stopping the player on detach halts playback when the pager removes this page.
			if(sildeshowPageVideo!=null){
				sildeshowPageVideo.stop();
			}
		}
		
		
	}
}
