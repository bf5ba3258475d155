/*
 * Wraps one cached picture: its source path or URL, a cache file name, file and pixel metadata,
 * and a softly held decoded bitmap. The constructor normalises the URL and picks the file name;
 * getMyBitmap must then succeed so options holds the image bounds, which setImageView,
 * setImageViews, getBitmap and getOriginalBitmap all need. Decoding goes through file2Bitmap,
 * which subsamples toward a pixel budget, and setImageView and setImageViews keep the result in
 * mBitmap with imageSize set to 1.2 times the area decoded for, so later requests up to that size
 * reuse it. Bitmaps reach views through _imagetSetImageBitmap, which posts to the view when called
 * off the main thread.
 */
package com.syterix.libImageCache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syterix.mylibbase.file.MediaFile;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理Bitmap对象
 */
class PictureFile{
	private static Logger Log = Logger.getLogger(PictureFile.class);
	
	/**
	 * Lower-case hex digits indexed by a 4-bit value for convertURL2Filename.
	 */
	private static final byte[] mHexhars = new byte[] {
		'0','1','2','3','4','5','6','7','8','9',
		'a','b','c','d','e','f'
	};
	
	/**
	 * 图片地址获取的是否是网络地址
	 */
	protected boolean isNetworkURL = true;
	/**
	 * 原地址 
	 */
	protected String compareURL = null;
	/**
	 * 根据原地址生成的独立文件名
	 */
	protected String saveFileName = null;
	/**
	 * 文件大小 
	 **/
	protected long fileSize = 0;
	/**
	 * 文件下载日期 
	 **/
	protected long downloadDate = 0;
	/**
	 * 文件失效日期 
	 **/
	protected long expireDate = 0;
	/**
	 * 图片Bitmap对象
	 */
	private SoftReference<Bitmap> mBitmap = null;
	/**
	 * 图片像素占用内存大小
	 */
	protected long bitmapSize = 0 ;
	/**
	 * 图片大小(像素数)
	 */
	protected  long imageSize = 0;
	/**
	 * 图片参数
	 */
	private BitmapFactory.Options options = null;
	
	/**
	 * Pixel budget used when a view has no usable size; shared by all instances and set to
	 * 1920*1080 by either constructor while still non-positive.
	 */
	protected static int maxSize = 0;
	
	protected PictureFile(){
		if(maxSize<=0){
			maxSize = 1920*1080;
		}
	}
	/**
	 * 
	 * @param compareURL 绝对路径加文件名
	 */
	protected PictureFile(String compareURL) throws Exception{
		// An empty argument leaves every field at its default, including a null compareURL and
		// saveFileName.
		if(TextUtils.isEmpty(compareURL)) return;
		try {
			if(maxSize<=0){
				maxSize = 1920*1080;
			}
			// For a URL with that path and a query, everything from the first '?' is dropped, so
			// query variants share one compareURL.
			if(compareURL.contains("/aqua/rest/cdmi") && compareURL.contains("?")){
				this.compareURL = compareURL.substring(0, compareURL.indexOf("?"));
			}else{
				this.compareURL = compareURL;
			}
			// A value not starting with "http" is a local file read in place, keeping only the
			// name after the last '/'. Network files get the SHA-1 hex plus System.nanoTime(), so
			// two objects built from one URL get different names.
			if(!this.compareURL.startsWith("http")){
				isNetworkURL = false;
				this.saveFileName = this.compareURL.substring(this.compareURL.lastIndexOf("/")+1);
			}else{
				this.saveFileName = convertURL2Filename(this.compareURL)+"_"+System.nanoTime()+".jpg";
			}
		}catch (Exception e) {
			// Runtime exceptions reach the caller; checked ones are only logged, leaving the
			// object partly filled.
			if(e instanceof RuntimeException){
				throw e;
			}else{
				ConfigureLog4J.printStackTrace(e,Log);
			}
		}
	}
	
	/**
	 * Returns 40 lower-case hex characters of the SHA-1 of the URL's UTF-8 bytes, or null if
	 * anything throws. Masking before the shift stops sign extension: byte 0xa7 gives 'a' then
	 * '7'.
	 */
	private static String convertURL2Filename(String URL) {
		String sha1 = null;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(URL.getBytes("UTF-8"));
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] buffer = new byte[1024];
			int length = 0;
			while (-1 != (length = in.read(buffer))) {
				digest.update(buffer, 0, length);
			}
			byte[] sha1Data = digest.digest();
			if(sha1Data!=null && sha1Data.length>0){
				int len; 
	            StringBuilder buf = new StringBuilder(len = sha1Data.length * 2); 
	            for (int j = 0; j < len / 2; j++) { 
	                buf.append((char) mHexhars[(sha1Data[j] & 0xf0) >> 4]); 
	                buf.append((char) mHexhars[(sha1Data[j] & 0x0f)]); 
	            }
	            sha1 = buf.toString();
			}
		}catch (Exception e) {}
		return sha1;
	}
	
	/**
	 * Fills options with bounds only, decoding no pixels: the file is the cache folder plus
	 * saveFileName for network pictures, or compareURL for local ones, and fileSize is recorded.
	 * Returns true at once if bounds are already known; false if the file is missing, empty or
	 * undecodable, and options is then reset to null so a later call retries.
	 */
	protected boolean getMyBitmap(){
		boolean isOK = true;
		if(options==null || options.outWidth<=0 || options.outHeight<=0){
			if(saveFileName!=null && ImageCacheOld.picFolder!=null){
				File picFile;
				if(isNetworkURL){
					picFile = new File(ImageCacheOld.picFolder.getAbsolutePath(), saveFileName);
				}else{
					picFile = new File(compareURL);
				}
				if(picFile.exists()){
					fileSize = picFile.length();
					if(fileSize<=0) isOK = false;
				}else{
					isOK = false;
				}
				if(isOK){
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picFile.getAbsolutePath(), options);
					// When bound decoding gives no size for a local video, a thumbnail is built
					// only to read its size and then recycled.
					if((options.outWidth<=0 || options.outHeight<=0) && !isNetworkURL && MediaFile.isVideoFileType(saveFileName)){
						Bitmap thumb = ThumbnailUtils.createVideoThumbnail(compareURL, 2);
						if(thumb!=null){
							options.outWidth = thumb.getWidth();
							options.outHeight = thumb.getHeight();
							thumb.recycle();
						}
					}
					if(options.outWidth<=0 || options.outHeight<=0){
						isOK = false;
						options = null;
					}
				}
			}else{
				isOK = false;
			}
		}
		return isOK;
	}
	
	protected boolean delete(){
		if(saveFileName==null || saveFileName.length()<=0){
			return true;
		}else{
			if(!isNetworkURL){
				return true;
			}else{
				File picFile = new File(ImageCacheOld.picFolder.getAbsolutePath(), saveFileName);
				if(picFile.exists()){
					return picFile.delete();
				}else{
					return true;
				}
			}
		}
	}
	
	/**
	 * Decodes in RGB_565 and needs options to hold bounds. Over budget, inSampleSize is the
	 * truncated square root of the truncated pixel ratio: 4000x3000 against 2073600 gives
	 * 12000000/2073600=5, sqrt 2.23 to 2, halving each side; ratios under 4 yield 1 and keep full
	 * size. Local videos always come from a thumbnail.
	 */
	private Bitmap file2Bitmap(int maxPixel){
		Bitmap bitmap;
		if(((options.outHeight*options.outWidth)>maxPixel)){
			BitmapFactory.Options tempOptions = new BitmapFactory.Options();
			int scaleValue = (int) Math.sqrt((options.outHeight*options.outWidth)/maxPixel);
			tempOptions.inSampleSize = scaleValue;
			tempOptions.inInputShareable = true;
			tempOptions.inPurgeable = true;
			tempOptions.inScaled = true;
			tempOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			tempOptions.inJustDecodeBounds = false;
			if(isNetworkURL){
				bitmap = BitmapFactory.decodeFile(ImageCacheOld.picFolder.getAbsolutePath() + "/"
				+ saveFileName, tempOptions);
			}else{
				if(MediaFile.isVideoFileType(saveFileName)){
					bitmap = ThumbnailUtils.createVideoThumbnail(compareURL, 2);
				}else{
					bitmap = BitmapFactory.decodeFile(compareURL, tempOptions);
				}
			}
		}else{
			BitmapFactory.Options tempOptions = new BitmapFactory.Options();
			tempOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			tempOptions.inJustDecodeBounds = false;
			if(isNetworkURL){
				bitmap = BitmapFactory.decodeFile(ImageCacheOld.picFolder.getAbsolutePath() + "/"
				+ saveFileName, tempOptions);
			}else{
				if(MediaFile.isVideoFileType(saveFileName)){
					bitmap = ThumbnailUtils.createVideoThumbnail(compareURL, 2);
				}else{
					bitmap = BitmapFactory.decodeFile(compareURL, tempOptions);
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * The target area is the view's measured size, then its layout params when that is 5 or less,
	 * then maxSize. The cached bitmap is reused only if imageSize covers the area and it is not
	 * recycled; otherwise the file is decoded again and imageSize becomes 1.2 times the area, so
	 * 100000 allows reuse up to 120000. False means unknown bounds or no bitmap.
	 */
	protected boolean setImageView (ImageView imageView){
		boolean isOK = true;
		if(imageView!=null && options!=null && options.outHeight>0 && options.outWidth>0){
			int areaSize;
			if((areaSize = imageView.getWidth() * imageView.getHeight())<= 5){
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				if(lp!=null){
					areaSize = lp.width * lp.width;
				}
			}
			if(areaSize <= 5){
				areaSize = maxSize;
			}
			Bitmap tempBitmap = null;
			if(mBitmap!=null && imageSize >= areaSize){
				tempBitmap = mBitmap.get();
				if(tempBitmap!=null && tempBitmap.isRecycled()){
					mBitmap.clear();
					mBitmap = null;
					imageSize = 0;
					tempBitmap = null;
				}
			}
			if(tempBitmap==null){
				tempBitmap = file2Bitmap(areaSize);
				if(tempBitmap !=null){
					if(mBitmap!=null){
						mBitmap.clear();
					}
					mBitmap = new SoftReference<Bitmap>(tempBitmap);
					bitmapSize = tempBitmap.getByteCount();
					imageSize = (long) (areaSize * 1.2F);
				}
			}
			if(tempBitmap!=null){
				_imagetSetImageBitmap(imageView, tempBitmap);
			}else{
				isOK = false;
			}
		}else{
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * Decodes once for the largest view area, or for maxSize as soon as any view lacks a usable
	 * size, then sets that bitmap on every view. The list and each element are dereferenced, so
	 * none may be null.
	 */
	protected boolean setImageViews (ArrayList<ImageView> imageViews){
		boolean isOK = false;
		int areaSize = 0;
		if(imageViews.size()>0 && options!=null && options.outHeight>0 && options.outWidth>0){
			for(int i=0;i<imageViews.size();i++){
				ImageView imageView = imageViews.get(i);
				int tempareaSize;
				if((tempareaSize = imageView.getWidth() * imageView.getHeight())<= 5){
					ViewGroup.LayoutParams lp = imageView.getLayoutParams();
					if(lp!=null){
						tempareaSize = lp.width * lp.width;
					}
				}
				if(tempareaSize <= 5){
					areaSize = maxSize;
					break;
				}else if(tempareaSize > areaSize){
					areaSize = tempareaSize;
				}
			}
			Bitmap tempBitmap = null;
			if(mBitmap!=null && imageSize >= areaSize){
				tempBitmap = mBitmap.get();
				if(tempBitmap!=null && tempBitmap.isRecycled()){
					mBitmap.clear();
					mBitmap = null;
					imageSize = 0;
					tempBitmap = null;
				}
			}
			if(tempBitmap==null){
				tempBitmap = file2Bitmap(areaSize);
				if(tempBitmap !=null){
					if(mBitmap!=null){
						mBitmap.clear();
					}
					mBitmap = new SoftReference<Bitmap>(tempBitmap);
					bitmapSize = tempBitmap.getByteCount();
					imageSize = (long) (areaSize * 1.2F);
				}
			}
			if(tempBitmap!=null){
				isOK = true;
				for(int i=0;i<imageViews.size();i++){
					_imagetSetImageBitmap(imageViews.get(i), tempBitmap);
				}
			}
		}
		return isOK;
	}
	
	/**
	 * On the main thread the bitmap is set directly; otherwise view and bitmap travel in a
	 * JSONObject inside a MyRunnable posted to the view, which holds the view only weakly.
	 * Recycled bitmaps are skipped on both paths.
	 */
	private static void _imagetSetImageBitmap(final ImageView view,final Bitmap bitmap){
		if(Looper.myLooper() == Looper.getMainLooper()){
			if(view != null && bitmap!=null && !bitmap.isRecycled()){
				view.setImageBitmap(bitmap);
			}
		}else{
			JSONObject obj = new JSONObject();
			try {
				obj.put("imageView", new WeakReference<ImageView>(view));
				obj.put("bitmap", bitmap);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
			view.post(new MyRunnable(obj) {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					JSONObject fromObj = (JSONObject) this.obj;
					if(fromObj != null){
						try {
							ImageView imageView = ((WeakReference<ImageView>)fromObj.get("imageView")).get();
							Bitmap bitmap = (Bitmap)fromObj.get("bitmap");
							if(imageView != null && bitmap!=null && !bitmap.isRecycled()){
								imageView.setImageBitmap(bitmap);
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e,Log);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Reuses the cached bitmap only if it was decoded for at least 1920*1080 pixels; otherwise
	 * decodes at that budget without storing the result in mBitmap. Null if bounds are unknown.
	 */
	protected Bitmap getBitmap(){
		Bitmap bitmap = null;
		if(mBitmap!=null && imageSize >= 1920*1080){
			bitmap = mBitmap.get();
		}
		if(bitmap == null && options!=null &&options.outHeight>0 && options.outWidth>0){
			bitmap = file2Bitmap(1920*1080);
		}
		return bitmap;
	}
	
	/**
	 * The budget equals the full pixel count, so file2Bitmap never subsamples; the result is not
	 * cached.
	 */
	protected Bitmap getOriginalBitmap(){
		Bitmap bitmap = null;
		if(options!=null &&options.outHeight>0 && options.outWidth>0){
			bitmap = file2Bitmap(options.outHeight * options.outWidth);
		}
		return bitmap;
	}
	
	protected boolean checkBitmapExist(){
		return (expireDate >= System.currentTimeMillis()) && mBitmap!=null && mBitmap.get()!=null;
	}
	
	/**
	 * Copies metadata and shares the same options object but not the bitmap, so checkBitmapExist
	 * is false on the copy until a bitmap is stored.
	 */
	@Override
	protected PictureFile clone(){
		PictureFile pictureFile = new PictureFile();
		pictureFile.bitmapSize = bitmapSize;
		pictureFile.compareURL = compareURL;
		pictureFile.saveFileName = saveFileName;
		pictureFile.options = options;
		pictureFile.imageSize = imageSize;
		pictureFile.fileSize = fileSize;
		pictureFile.downloadDate = downloadDate;
		pictureFile.expireDate = expireDate;
		pictureFile.isNetworkURL = isNetworkURL;
		return pictureFile;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if(mBitmap!=null){
			mBitmap.clear();
			mBitmap=null;
		}
		super.finalize();
	}
}
