/*
 * Second step of an image load, which fetches the picture from the server in the background. The
 * fetch happens only if the task must be cached or its view is still alive, and the result goes
 * into the memory cache only when a view target exists. On the UI thread a missing bitmap sends
 * handler message 1, while a loaded one sends message 0 and is shown in the view. The task is then
 * always removed from ImageCache.taskList.
 */
package com.syterix.libImageCache;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.syterix.mylibprintlog.Logger;

import java.lang.ref.WeakReference;

public class DrawNetworkImageTaskExecution extends
		AsyncTask<ImageTask, Integer, ImageTask> {
	private static Logger Log = Logger
			.getLogger(DrawNetworkImageTaskExecution.class);

	protected ImageTask doInBackground(ImageTask... p) {
		ImageTask task = p[0];
		if (task != null && (task.mWeakImageView != null || task.needCatch)
				&& task.pictureFile != null) {
			// Takes a local copy so the null check and get() use the same reference even if the
			// field is cleared meanwhile.
			WeakReference<ImageView> weakImageView = task.mWeakImageView;
			// The fetch runs while the view is still alive, or when the task only needs caching.
			if (task.needCatch || (weakImageView != null
					&& weakImageView.get() != null)) {
				Log.info("888-task.pictureFile.getBitmapFromServer()"
						+ task.pictureFile.saveFileName);
				task.pictureFile.getBitmapFromServer();
				if (task.mWeakImageView != null) {
					ImageCache.setPictureFileInMemory(task.pictureFile);
				}
			}
		}
		return task;
	}

	protected void onPostExecute(ImageTask task) {
		// Without a view target, nothing is drawn and no message is sent; the task is only removed
		// below.
		if (task.mWeakImageView != null) {
			if (task.pictureFile == null || task.pictureFile.mBitmap == null
					|| task.pictureFile.mBitmap.isEmpty()) {
				// 发送消息
				task.sendHandlerMsg(1);
			} else {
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
					// Cleared under the task lock after drawing, matching the local step, so the
					// view is not served twice.
					task.mWeakImageView = null;
				}
			}
		}
		// Unlike the local step, removal here is unconditional, whatever the state of the handler
		// or needCatch.
		synchronized (ImageCache.taskList) {
			// 从列表中移除任务
			ImageCache.taskList.remove(task);
		}
	}

}
