/*
 * Downloads one image URL with OkHttp, saves it as a file and delivers it to the views or handlers
 * that asked for that URL while the download was running. A static task list, guarded by its own
 * lock, lets addToTaskList merge a request into an unfinished task with the same compare URL
 * instead of starting a second download. The HTTP callback writes the body to disk, then a pool
 * job sets the expiry, updates the database and hands the views on to the memory cache. Every
 * outcome ends in deleteFromTaskList, which removes the task, notifies its entries and clears
 * them.
 */
package com.syterix.libImageCache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class ImageTask {
	private static Logger Log =  Logger.getLogger(ImageTask.class);
	/**
	 * Within this file it is only read or changed inside synchronized (taskList).
	 */
	protected static final ArrayList<ImageTask> taskList = new ArrayList<ImageTask>();
	private static final OkHttpClient okHttpClient = new OkHttpClient();
	protected long createTime = 0;
	protected String url = null;
	/**
	 * One requester: a weakly held view, or a handler-only entry when wImageView is null; every
	 * loop below branches on that null and prunes entries whose target has been collected.
	 */
	private static class imageViewHandler{
		WeakReference<ImageView> wImageView = null;
		WeakHandler wHandler = null;
		String secondImageUrl = null;
		int resId = 0;
		boolean canLoadFromSDCard = false;
		
		/**
		 * wHandler is created even around a null handler, so getHander may later return null but
		 * wHandler itself is never null.
		 */
		public imageViewHandler(String secondImageUrl, ImageView imageView, int resId,
				Handler handler, boolean canLoadFromSDCard) {
			if (imageView != null) {
				this.wImageView = new WeakReference<ImageView>(imageView);
			}
			this.resId = resId;
			this.canLoadFromSDCard = canLoadFromSDCard;
			this.secondImageUrl = secondImageUrl;
			this.wHandler = new WeakHandler(handler);
		}
	}
	protected final ArrayList<imageViewHandler> mWeakImageViewHandlers = new ArrayList<imageViewHandler>();
	protected long periodOfValidity = 0;
	/**
	 * Set once the download has succeeded or failed; addToTaskList then stops merging new requests
	 * into this task.
	 */
	protected boolean drawFinished = false;
	
	protected PictureFile pictureFile = null;
	
	/**
	 * An empty url leaves url and pictureFile null and stores no entry. Runtime exceptions
	 * propagate; checked ones are only logged, which can leave later fields unset. An entry is
	 * stored only when a view or handler is given.
	 */
	protected ImageTask(String url, String secondImageUrl, ImageView imageView, int resId, Handler handler,
			boolean canLoadFromSDCard, long periodOfValidity) throws Exception {
		if (!TextUtils.isEmpty(url))
		{
			try {
				createTime = System.currentTimeMillis();
				this.url = url;
				this.periodOfValidity = periodOfValidity;
				pictureFile = new PictureFile(url);
				if (imageView != null || handler != null) {
					mWeakImageViewHandlers.add(new imageViewHandler(secondImageUrl, imageView, resId, handler, canLoadFromSDCard));
				}
				Log.info("=====ImageCacheOld(ImageTask builder) start=====\n"+
							"url:" + this.url + "\n" +
							"imageView:" + imageView + "\n" +
							"canLoadFromSDCard:" + canLoadFromSDCard + "\n" +
							"periodOfValidity:" + periodOfValidity + "\n" +
							"=====ImageCacheOld(ImageTask builder) end=====");
			} catch (Exception e) {
				if (e instanceof RuntimeException) {
					throw e;
				} else {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}
	
	/**
	 * Returns live views whose flag equals the argument and prunes collected views and
	 * handler-only entries whose handler is gone; each removal is followed by i-- so the element
	 * shifted into slot i is not skipped. Live handler-only entries are kept but never returned.
	 */
	protected ArrayList<ImageView> getImageViews(boolean canLoadFromSDCard) {
		ArrayList<ImageView> result = new ArrayList<ImageView>();
		for (int i = 0; i < mWeakImageViewHandlers.size(); i++) {
			imageViewHandler mWeakImageViewHandler = mWeakImageViewHandlers.get(i);
			if (mWeakImageViewHandler.wImageView != null) {
				ImageView imageView = mWeakImageViewHandler.wImageView.get();
				if (imageView != null) {
					if (mWeakImageViewHandler.canLoadFromSDCard == canLoadFromSDCard) {
						result.add(imageView);
					}
				}
				else
				{
					mWeakImageViewHandlers.remove(i);
					i--;
				}
			} else {
				if (mWeakImageViewHandler.wHandler.getHander() == null) {
					mWeakImageViewHandlers.remove(i);
					i--;
				}
			}
		}
		return result;
	}
	
	/**
	 * Removes only the first entry showing this view and returns at once; dead entries after it
	 * are left for a later pass.
	 */
	protected void deleteImageView(ImageView imageView) {
		for (int i = 0; i < mWeakImageViewHandlers.size(); i++)
		{
			imageViewHandler mWeakImageViewHandler = mWeakImageViewHandlers.get(i);
			if (mWeakImageViewHandler.wImageView != null) {
				ImageView mImageView = mWeakImageViewHandler.wImageView.get();
				if (mImageView != null) {
					if (mImageView.equals(imageView)) {
						mWeakImageViewHandlers.remove(i);
						return;
					}
				}
				else
				{
					mWeakImageViewHandlers.remove(i);
					i--;
				}
			} else {
				if (mWeakImageViewHandler.wHandler.getHander() == null) {
					mWeakImageViewHandlers.remove(i);
					i--;
				}
			}
		}
	}
	
	/**
	 * A view already registered keeps a single entry whose fallback URL, resId, handler and flag
	 * are overwritten; matching uses equals and stops at the first hit, otherwise a new entry is
	 * appended.
	 */
	protected void addImageView(String secondImageUrl, ImageView imageView, int resId,
			Handler handler, boolean canLoadFromSDCard) {
		boolean find = false;
		for (int i = 0; i < mWeakImageViewHandlers.size(); i++)
		{
			imageViewHandler mWeakImageViewHandler = mWeakImageViewHandlers.get(i);
			if (mWeakImageViewHandler.wImageView != null) {
				ImageView mImageView = mWeakImageViewHandler.wImageView.get();
				if (mImageView != null) {
					if (mImageView.equals(imageView)) {
						mWeakImageViewHandler.secondImageUrl = secondImageUrl;
						mWeakImageViewHandler.resId = resId;
						mWeakImageViewHandler.wHandler.setHandler(handler);
						mWeakImageViewHandler.canLoadFromSDCard = canLoadFromSDCard;
						find = true;
						break;
					}
				}
				else
				{
					mWeakImageViewHandlers.remove(i);
					i--;
				}
			} else {
				if (mWeakImageViewHandler.wHandler.getHander() == null) {
					mWeakImageViewHandlers.remove(i);
					i--;
				}
			}
		}
		if (!find) {
			mWeakImageViewHandlers.add(new imageViewHandler(secondImageUrl, imageView, resId, handler, canLoadFromSDCard));
		}
	}
	
	/**
	 * Unlike deleteImageView, removes every handler-only entry holding this same handler object
	 * (==), and never removes an entry that has a view.
	 */
	protected void deleteHandler(Handler handler) {
		for (int i = 0; i < mWeakImageViewHandlers.size(); i++)
		{
			imageViewHandler mWeakImageViewHandler = mWeakImageViewHandlers.get(i);
			if (mWeakImageViewHandler.wImageView != null) {
				ImageView mImageView = mWeakImageViewHandler.wImageView.get();
				if (mImageView == null) {
					mWeakImageViewHandlers.remove(i);
					i--;
				}
			} else {
				if (mWeakImageViewHandler.wHandler.getHander() != null) {
					if (mWeakImageViewHandler.wHandler.getHander() == handler) {
						mWeakImageViewHandlers.remove(i);
						i--;
					}
				} else {
					mWeakImageViewHandlers.remove(i);
					i--;
				}
			}
		}
	}
	
	/**
	 * Handler-only counterpart of addImageView, matched by equals; the stored handler is kept
	 * since it already equals the argument.
	 */
	protected void addHandler(String secondImageUrl, int resId, Handler handler, boolean canLoadFromSDCard) {
		boolean find = false;
		for (int i = 0; i < mWeakImageViewHandlers.size(); i++)
		{
			imageViewHandler mWeakImageViewHandler = mWeakImageViewHandlers.get(i);
			if (mWeakImageViewHandler.wImageView != null) {
				ImageView mImageView = mWeakImageViewHandler.wImageView.get();
				if (mImageView == null) {
					mWeakImageViewHandlers.remove(i);
					i--;
				}
			} else {
				if (mWeakImageViewHandler.wHandler.getHander() != null) {
					if (mWeakImageViewHandler.wHandler.getHander().equals(handler)) {
						mWeakImageViewHandler.secondImageUrl = secondImageUrl;
						mWeakImageViewHandler.resId = resId;
						mWeakImageViewHandler.canLoadFromSDCard = canLoadFromSDCard;
						find = true;
						break;
					}
				} else {
					mWeakImageViewHandlers.remove(i);
					i--;
				}
			}
		}
		if (!find) {
			mWeakImageViewHandlers.add(new imageViewHandler(secondImageUrl, null, resId, handler, canLoadFromSDCard));
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		pictureFile = null;
		mWeakImageViewHandlers.clear();
		super.finalize();
	}

	/**
	 * Run on a newly built task under the list lock. Each unfinished task with the same compare
	 * URL absorbs this requester and takes this periodOfValidity, so no second download starts;
	 * unfinished tasks with another URL lose this view or handler, so a reused view is not later
	 * drawn with an older image. Only when nothing matched does this task start its download and
	 * join the list.
	 */
	protected void addToTaskList(String secondImageUrl, ImageView imageView, int resId,
			Handler handler, boolean canLoadFromSDCard)
	{
		synchronized (taskList) {
			boolean addNewTask = true;
			for (int i = 0; i < taskList.size(); i++)
			{
				ImageTask mImageTask = taskList.get(i);
				// The pool job delivers results inside synchronized (ImageTask.this), so holding
				// the task's monitor keeps its entries steady while they are merged or removed.
				synchronized (mImageTask) {
					if (!mImageTask.drawFinished)
					{
						if (pictureFile.compareURL.equals(mImageTask.pictureFile.compareURL))
						{
							if (imageView != null) {
								mImageTask.addImageView(secondImageUrl, imageView, resId, handler, canLoadFromSDCard);
							} else if (handler != null) {
								mImageTask.addHandler(secondImageUrl, resId, handler, canLoadFromSDCard);
							}
							mImageTask.periodOfValidity = periodOfValidity;
							addNewTask = false;
						} else {
							if (imageView != null) {
								mImageTask.deleteImageView(imageView);
							}
							else if (handler != null) {
								mImageTask.deleteHandler(handler);
							}
						}
					}
				}
			}
			if (addNewTask)
			{
				ImageTask mTaskInfo = this;
				mTaskInfo.getBitmapFromServer();
				taskList.add(mTaskInfo);
			}
		}
	}
	
	/**
	 * sendWhat 0 means success, anything else failure. The message carries the WeakReference
	 * itself in obj, not the view. A fallback goes through ImageCacheOld.displayImage with the
	 * entry's resId and flag and this task's periodOfValidity; a view entry whose view is gone
	 * still gets the failure message, and a handler-only entry whose handler is gone gets nothing.
	 * Entries are cleared at the end so each is told once.
	 */
	protected void deleteFromTaskList(int sendWhat)
	{
		synchronized (taskList) {
			taskList.remove(this);
		}
		for (int i = 0; i < mWeakImageViewHandlers.size(); i++)
		{
			Message mMessage = new Message();
			mMessage.obj = mWeakImageViewHandlers.get(i).wImageView;
			mMessage.what = sendWhat;
			// on failure, fall back to the second image URL if one was given
			if (sendWhat != 0) {
				if (mWeakImageViewHandlers.get(i).secondImageUrl != null) {
					Handler handler = mWeakImageViewHandlers.get(i).wHandler.getHander();
					if (mWeakImageViewHandlers.get(i).wImageView != null) {
						ImageView imageView = mWeakImageViewHandlers.get(i).wImageView.get();
						if (imageView != null) {
							ImageCacheOld.displayImage(mWeakImageViewHandlers.get(i).secondImageUrl, imageView,
									mWeakImageViewHandlers.get(i).resId, handler, mWeakImageViewHandlers.get(i).canLoadFromSDCard, periodOfValidity);
						} else {
							mWeakImageViewHandlers.get(i).wHandler.sendMessage(mMessage);
						}
					} else {
						if (handler != null) {
							ImageCacheOld.displayImage(mWeakImageViewHandlers.get(i).secondImageUrl, null,
									mWeakImageViewHandlers.get(i).resId, handler, mWeakImageViewHandlers.get(i).canLoadFromSDCard, periodOfValidity);
						}
					}
				} else {
					mWeakImageViewHandlers.get(i).wHandler.sendMessage(mMessage);
				}
			} else {
				mWeakImageViewHandlers.get(i).wHandler.sendMessage(mMessage);
			}
		}
		if (sendWhat == 0) {
			Log.info("=====ImageCacheOld start=====\n" +
					"url:" + url + "\n" + 
					"bitmapSize:" + pictureFile.bitmapSize + "\n" +
					"fileSize:" + pictureFile.fileSize + "\n" + 
					"Draw from NetWork" + "\n" + 
					"depend time:" + (System.currentTimeMillis() - createTime) + "ms\n" + 
					"=======ImageCacheOld end======");
		} else {
			Log.error("=====ImageCacheOld start=====\n" + 
					"url:" + url + "\n\n" + 
					"Draw from NetWork failed!" + "\n" + 
					"depend time:" + (System.currentTimeMillis() - createTime) + "ms\n" + 
					"=======ImageCacheOld end======");
		}
		mWeakImageViewHandlers.clear();
	}
	
	/**
	 * Returns true once the request is queued, not when it succeeds; the outcome arrives later in
	 * httpCallBack. An empty url queues nothing and returns false.
	 */
	protected boolean getBitmapFromServer() {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			Request request = new Request.Builder()
				.url(url)
				.build();
			okHttpClient.newCall(request).enqueue(httpCallBack);
			result = true;
		} 
		return result;
	}
	
	private Callback httpCallBack = new Callback()
	{

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			// Any status outside 200 to 299 goes to onFailure with a null exception.
			if (response.code() >= 200 && response.code() < 300)
			{
				File bitmapFile = new File(ImageCacheOld.picFolder.getAbsolutePath() + "/" + pictureFile.saveFileName);
				if (bitmapFile.exists()) {
					bitmapFile.delete();
				}
				int byteNumbers = 0;
				// Copies in 2048-byte chunks until read returns -1; an error sets failed, and
				// finally still closes both streams and the response.
				byte[] tempBytes = new byte[2048];
				InputStream inputStream = null;
				FileOutputStream fos = null;
				boolean failed = false;
				try {
					inputStream = response.body().byteStream();
					fos = new FileOutputStream(bitmapFile);
					while((byteNumbers = inputStream.read(tempBytes)) != -1){
						fos.write(tempBytes,0, byteNumbers);
					}
					fos.flush();
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
					failed = true;
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					if (fos != null) {
						fos.close();
					}
					response.close();
				}
				boolean deleteTempFile = true;
				// The file must copy without error and pass getMyBitmap, and clearStorage must
				// then make room for fileSize; any false result counts as failure.
				if (pictureFile.getMyBitmap() && !failed)
				{
					pictureFile.downloadDate = System.currentTimeMillis();
					if (DatabaseHelper.clearStorage(pictureFile.fileSize)) {
						ImageCacheOld.singleThreadPool.execute(new Runnable() {
							
							@Override
							public void run() {
								if (pictureFile.getMyBitmap()) {
									synchronized (ImageTask.this) {
										drawFinished = true;
										// A positive period is added to downloadDate, zero uses
										// ImageCacheDefaultValue.PeriodOfValidity and a negative
										// one gives 30 seconds; for example period 60000 with
										// downloadDate 1000 gives expireDate 61000.
										if (periodOfValidity >= 0) {
											if (periodOfValidity > 0) {
												pictureFile.expireDate = pictureFile.downloadDate + periodOfValidity;
											}
											else {
												pictureFile.expireDate = pictureFile.downloadDate + ImageCacheDefaultValue.PeriodOfValidity;
											}
										}
										else {
											pictureFile.expireDate = pictureFile.downloadDate + 30 * 1000;
										}
										DatabaseHelper.updatePicture(pictureFile);
										// Views that accept SD-card loading are first offered to
										// MemoryCacheManagement.drawImageView; views it draws are
										// dropped with i--, and only the rest go to pictureFile
										// and the memory manager.
										ArrayList<ImageView> imageViews = getImageViews(true);
										if (imageViews.size() > 0) {
											for (int i = 0; i < imageViews.size(); i++)
											{
												if (MemoryCacheManagement.drawImageView(pictureFile.compareURL, imageViews.get(i))) {
													imageViews.remove(i);
													i--;
												}
											}
											if (pictureFile.setImageViews(imageViews)) {
												MemoryCacheManagement.setInMemoryManagement(pictureFile, imageViews);
											}
											imageViews.clear();
										}
										// Views with the flag false skip the memory-cache lookup
										// and are handed to pictureFile directly.
										imageViews = getImageViews(false);
										if (imageViews.size() > 0) {
											pictureFile.setImageViews(imageViews);
											imageViews.clear();
										}
									}
									deleteFromTaskList(0);
								} else {
									synchronized (this) {
										drawFinished = true;
										deleteFromTaskList(1);
									}
								}
							}
						});
						// The file now belongs to the pool job, so the cleanup below must leave
						// it.
						deleteTempFile = false;
					} else {
						onFailure(call, null);
					}
				} else {
					onFailure(call, null);
				}
				// Paths that never reached the pool remove the downloaded file; if that fails it
				// is removed when the JVM exits.
				if (deleteTempFile && bitmapFile.exists()) {
					if (!bitmapFile.delete())
					{
						bitmapFile.deleteOnExit();
					}
				}
			} else {
				onFailure(call, null);
			}
		}

		@Override
		public void onFailure(Call call, IOException e) {
			if (e != null) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					synchronized (this) {
						drawFinished = true;
						deleteFromTaskList(1);
					}
				}
			});
		}
		
	};
}
