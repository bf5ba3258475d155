/*
 * Keeps two static registries tying decoded pictures to the views that show them and to a running
 * memory total, each list locked by synchronizing on itself. setMemoryLink charges a picture's
 * byte size to memorySize and evicts the entries with the smallest timestamps while the total is
 * over the cap. setInMemoryManagement records which views display a picture, and drawImageView
 * looks a URL up in the memory links first and falls back to the view links. These entry points
 * call cancel on the shared clearHandler before touching the lists and post to it again 5000 ms
 * later; the handler prunes empty links and posts to itself again.
 */
package com.syterix.libImageCache;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.syterix.mylibbase.handler.MyRunLastHandler;

import java.util.ArrayList;

public class MemoryCacheManagement{
	
	/**
	 * Sum of bitmapSize for pictures given a new BitmapLink; it goes up once per new link, goes
	 * down per evicted entry, and is checked against MaxStorageForMemory.
	 */
	protected static long memorySize = 0;
	
	private static final ArrayList<PictureFileHaveLink> pictureFileHaveLinks = new ArrayList<PictureFileHaveLink>();
	private static final ArrayList<BitmapLink> MemoryLinks = new ArrayList<BitmapLink>();
	
	/**
	 * Does nothing unless the picture's bitmap is unexpired and still reachable and at least one
	 * view is given. A single pass offers the picture to existing links and prunes empty ones;
	 * after one link accepts it, later entries are only pruned, and if none accepts, a new
	 * PictureFileHaveLink is appended.
	 */
	protected static void setInMemoryManagement(PictureFile pictureFile,ArrayList<ImageView> imageViews){
		if(pictureFile.checkBitmapExist() && imageViews!=null && imageViews.size()>0){
			clearHandler.cancel();
			synchronized (pictureFileHaveLinks) {
				boolean isAddImageView = false;
				if(pictureFileHaveLinks.size()>0){
					for(int i=0;i<pictureFileHaveLinks.size();i++){
						if(!isAddImageView){
							if(pictureFileHaveLinks.get(i).setImageLink(pictureFile, imageViews)){
								isAddImageView = true;
							}else if(pictureFileHaveLinks.get(i).checkImageLinkIsEmpty()){
								pictureFileHaveLinks.remove(i);
								// Removal shifts later elements left, so stepping i back keeps the
								// next one from being skipped.
								i--;
							}
						}else{
							if(pictureFileHaveLinks.get(i).checkImageLinkIsEmpty()){
								pictureFileHaveLinks.remove(i);
								i--;
							}
						}
					}
				}
				if(!isAddImageView){
					pictureFileHaveLinks.add(new PictureFileHaveLink(pictureFile, imageViews));
				}
			}
			clearHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}
	
	/**
	 * Only pictures with a positive size below BitmapMaxByteCountInMemory and a reachable bitmap
	 * are tracked. A picture taken by an existing BitmapLink adds no bytes to memorySize.
	 */
	protected static void setMemoryLink(PictureFile pictureFile){
		if(pictureFile == null ) return;
		if(pictureFile.bitmapSize <= 0 || pictureFile.bitmapSize >= ImageCacheDefaultValue.BitmapMaxByteCountInMemory){
			return;
		}
		if(!pictureFile.checkBitmapExist()) return;
		synchronized (MemoryLinks) {
			boolean isAdd = false;
			if(MemoryLinks.size()>0){
				for(int i=0;i<MemoryLinks.size();i++){
					if(!isAdd){
						if(MemoryLinks.get(i).setBitmapLink(pictureFile)){
							isAdd = true;
						}else if(MemoryLinks.get(i).checkBitmapIsEmpty()){
							MemoryLinks.remove(i);
							i--;
						}
					}else{
						if(MemoryLinks.get(i).checkBitmapIsEmpty()){
							MemoryLinks.remove(i);
							i--;
						}
					}
				}
			}
			if(!isAdd){
				memorySize += pictureFile.bitmapSize;
				MemoryLinks.add(new BitmapLink(pictureFile));
			}
			
			// evict the oldest bitmaps until the memory limit is respected
			while(memorySize > ImageCacheDefaultValue.MaxStorageForMemory){
				// Finds the nested entry with the smallest timestamp; 0 means none found yet, so
				// an entry stamped 0 is never picked. Example: stamps 300, 100, 200 pick 100,
				// subtract its bitmapSize, and the loop tests the total again.
				long theOldestPictureTimestamp = 0;
				int theOldestIndex = 0;
				int theOldestBitmapLinkIndex = 0;
				for(int i=0;i<MemoryLinks.size();i++){
					for(int j=0;j<MemoryLinks.get(i).bitmapLinks.size();j++){
						if(theOldestPictureTimestamp==0 || theOldestPictureTimestamp > MemoryLinks.get(i).bitmapLinks.get(j).timestanp){
							theOldestPictureTimestamp = MemoryLinks.get(i).bitmapLinks.get(j).timestanp;
							theOldestIndex = j;
							theOldestBitmapLinkIndex = i;
						}
					}
				}
				if(theOldestPictureTimestamp > 0){
					synchronized (MemoryLinks.get(theOldestBitmapLinkIndex)) {
						memorySize -= MemoryLinks.get(theOldestBitmapLinkIndex).bitmapLinks.get(theOldestIndex).pictureFile.bitmapSize;
						MemoryLinks.get(theOldestBitmapLinkIndex).bitmapLinks.remove(theOldestIndex);
					}
				}else{
					// No positive-stamped entry is left, so the loop stops even if memorySize is
					// still over the cap, instead of spinning.
					break;
				}
			}
		}
	}
	
	/**
	 * Returns false for a null or empty URL or a null view. A memory-link hit draws through
	 * PictureFile.setImageView and registers the view; only without a hit are the view links
	 * asked, and all of them are asked, so several may draw into one view.
	 */
	protected static boolean drawImageView(String compareURL,ImageView imageView){
		boolean isdrew = false;
		if(compareURL==null || compareURL.length()<=0 || imageView == null){
			return isdrew;
		}
		clearHandler.cancel();
		boolean hasPictureFileInMemory = false;
		synchronized (MemoryLinks) {
			PictureFile pictureFile;
			if(MemoryLinks.size()>0){
				for(int i=0;i<MemoryLinks.size();i++){
					if((pictureFile = MemoryLinks.get(i).getPictureFile(compareURL, imageView))!=null){
						hasPictureFileInMemory = true;
						pictureFile.setImageView(imageView);
						ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
						imageViews.add(imageView);
						setInMemoryManagement(pictureFile, imageViews);
						imageViews.clear();
						isdrew = true;
						break;
					}
				}
			}
		}
		if(!hasPictureFileInMemory){
			synchronized (pictureFileHaveLinks) {
				if(pictureFileHaveLinks.size()>0){
					for(int i=0;i<pictureFileHaveLinks.size();i++){
						if(pictureFileHaveLinks.get(i).drawImageView(compareURL, imageView)){
							isdrew = true;
						}
					}
				}
			}
		}
		clearHandler.sendEmptyMessageDelayed(0, 5000);
		
		return isdrew;
	}
	
	// periodically drops links whose bitmaps or image views are gone
	private static MyRunLastHandler clearHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Each list is pruned under its own lock, one after the other, never both held
			// together.
			clearHandler.cancel();
			synchronized (MemoryLinks) {
				if(MemoryLinks.size()>0){
					for(int i=0;i<MemoryLinks.size();i++){
						if(MemoryLinks.get(i).checkBitmapIsEmpty()){
							MemoryLinks.remove(i);
							i--;
						}
					}
				}
			}
			synchronized (pictureFileHaveLinks) {
				if(pictureFileHaveLinks.size()>0){
					for(int i=0;i<pictureFileHaveLinks.size();i++){
						if(pictureFileHaveLinks.get(i).checkImageLinkIsEmpty()){
							pictureFileHaveLinks.remove(i);
							i--;
						}
					}
				}
			}
			clearHandler.sendEmptyMessageDelayed(0, 5000);
			return false;
		}
	});
}
