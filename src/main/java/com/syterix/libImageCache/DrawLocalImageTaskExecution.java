/*
 * First step of an image load, which tries the local copy through DatabaseHelper. In the
 * background it looks up the picture file and, when a view is waiting, decodes the bitmap and adds
 * it to the memory cache. On the UI thread it shows a hit in the view. On a miss it shows the
 * placeholder resource and passes the same task to DrawNetworkImageTaskExecution on
 * ImageCache.executorDrawNetworkImage. A task leaves ImageCache.taskList only when nothing further
 * is pending for it.
 */
package com.syterix.libImageCache;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.syterix.mylibprintlog.Logger;

public class DrawLocalImageTaskExecution extends
		AsyncTask<ImageTask, Integer, ImageTask> {
	private static Logger Log = Logger
			.getLogger(DrawLocalImageTaskExecution.class);

	protected ImageTask doInBackground(ImageTask... p) {
		ImageTask task = p[0];
		// Work is done only if there is a view to fill or caching was requested, and a picture
		// file exists.
		if (task != null && (task.mWeakImageView != null || task.needCatch)
				&& task.pictureFile != null) {
			// A local hit clears needCatch, so the network step is not scheduled just for caching.
			// The bitmap is decoded only when a view is waiting.
			if (DatabaseHelper.getPictureFile(task.pictureFile)) {
				task.needCatch = false;
				if (task.mWeakImageView != null) {
					task.pictureFile.getMyBitmap();
					ImageCache.setPictureFileInMemory(task.pictureFile);
				}
			}
		}
		return task;
	}

	protected void onPostExecute(ImageTask task) {
		if (task.mWeakImageView != null) {
			if (task.pictureFile == null || task.pictureFile.mBitmap == null
					|| task.pictureFile.mBitmap.isEmpty()) {
				// The placeholder is drawn only for a positive resource id. The network fetch is
				// queued either way.
				if (task.resId > 0) {
					synchronized (task) {
						if (task.mWeakImageView != null) {
							ImageView imgPv = task.mWeakImageView.get();
							if (imgPv != null) {
								imgPv.setImageResource(task.resId);
							}
						}
					}
				}
				new DrawNetworkImageTaskExecution()
						.executeOnExecutor(ImageCache.executorDrawNetworkImage,
								task);
			} else {
				// The view reference is checked again under the task lock before it is used.
				// Clearing it afterwards marks the view as served, which the removal check below
				// relies on.
				synchronized (task) {
					if (task.mWeakImageView != null) {
						ImageView imgPv = task.mWeakImageView.get();
						if (imgPv != null) {
							// 发送消息
							task.sendHandlerMsg(0);
							Log.info("888-setImageBitmap:"
									+ task.pictureFile.mBitmap
											.getBitmapByteCount());
							imgPv.setImageBitmap(task.pictureFile.mBitmap.mBitmap);
						}
					}
					task.mWeakImageView = null;
				}
			}
		} else if (task.needCatch) {
			new DrawNetworkImageTaskExecution()
					.executeOnExecutor(ImageCache.executorDrawNetworkImage,
							task);
		}
		// The task is removed only if it has no view, no pending cache request and no handler,
		// checked again under the list lock.
		if (task.mWeakImageView == null && !task.needCatch) {
			synchronized (ImageCache.taskList) {
				if (task.mWeakHandler == null && !task.needCatch) {
					// 从列表中移除任务
					ImageCache.taskList.remove(task);
				}
			}
		}
	}

}
