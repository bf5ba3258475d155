/*
 * Cuts a bitmap into equal tiles, either directly or on a single-thread executor that reports the
 * tiles through a handler message.
 */
package com.syterix.libImageCache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUtils {
	private static Logger Log =  Logger.getLogger(ImageUtils.class);
	private static final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("ImageUtils"));
	
	/**
	 * Returns false without scheduling when the bitmap is recycled or a size is not positive,
	 * which keeps the worker from dividing by zero; otherwise the Bitmap[] arrives later in obj of
	 * message what 0, null when no tile fits.
	 */
	public static boolean cutBitmp(Bitmap bitmap, int cutWidth, int cutHeight, Handler handler)
	{
		boolean result = false;
		if (!bitmap.isRecycled() 
				&& cutWidth > 0 && cutHeight > 0) {
			class Param{
				Bitmap bitmap;
				int cutWidth;
				int cutHeight;
			}
			Param mParam = new Param();
			mParam.bitmap = bitmap;
			mParam.cutWidth = cutWidth;
			mParam.cutHeight = cutHeight;
			singleThreadPool.execute(new MyRunnable(mParam, handler) {
				
				@Override
				public void run() {
					Param mParam = (Param)obj;
					Bitmap[] bitmaps = cutBitmp(mParam.bitmap, mParam.cutWidth, mParam.cutHeight);
					Message mMessage = new Message();
					mMessage.what = 0;
					mMessage.obj = bitmaps;
					wHandler.sendMessage(mMessage);
				}
			});
			result = true;
		}
		return result;
	}
	
	/**
	 * Tiles run row by row and leftover edges are dropped: 250x120 cut into 100x50 gives 2x2
	 * tiles, tile 3 starting at (100, 50). The source is then recycled, even when null is
	 * returned, unless the first tile is the source itself.
	 */
	public static Bitmap[] cutBitmp(Bitmap bitmap, int cutWidth, int cutHeight)
	{
		Bitmap[] result = null;
		int bitmapWidth = 0;
		int bitmapHeight = 0;
		int widthNumbers = 0;
		int heightNumbers = 0;
		if (!bitmap.isRecycled()) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			widthNumbers = bitmapWidth / cutWidth;
			heightNumbers = bitmapHeight / cutHeight;
			if (widthNumbers > 0 && heightNumbers > 0) {
				int numbers = widthNumbers * heightNumbers;
				result = new Bitmap[numbers];
				for (int i = 0; i < numbers; i++)
				{
					result[i] = Bitmap.createBitmap(bitmap, (i % widthNumbers) * cutWidth, (i / widthNumbers) * cutHeight, cutWidth, cutHeight);
				}
			}
			if (!bitmap.isRecycled() && (result == null || result[0] != bitmap))
			{
				bitmap.recycle();
			}
		}
		return result;
	}
	
}
