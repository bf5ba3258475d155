/*
 * Groups cached pictures that share one compareURL, kept sorted by imageSize from smallest to
 * largest. MemoryCacheManagement.memorySize is kept in step with the entries: adding an entry adds
 * its bitmapSize, and dropping a vanished bitmap or handing one out subtracts it. getPictureFile
 * gives out the smallest entry that fits the target view and removes it from the group. The list
 * is changed under synchronized(this).
 */
package com.syterix.libImageCache;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BitmapLink {

	/**
	 * The group key; the constructor adds its first entry without adding its size to memorySize.
	 */
	String compareURL = null;
	final ArrayList<_BitmapLink> bitmapLinks = new ArrayList<_BitmapLink>();

	public BitmapLink(PictureFile bitmapSource) {
		compareURL = bitmapSource.compareURL;
		bitmapLinks.add(new _BitmapLink(bitmapSource));
	}

	protected boolean setBitmapLink(PictureFile bitmapSource) {
		boolean result = false;
		synchronized (this) {
			// i advances only when nothing was removed, since removal shifts later entries down.
			for (int i = 0; i < bitmapLinks.size();) {
				if (!bitmapLinks.get(i).pictureFile.checkBitmapExist()) {
					MemoryCacheManagement.memorySize -= bitmapLinks.get(i).pictureFile.bitmapSize;
					bitmapLinks.remove(i);
				} else {
					i++;
				}
			}
			// A different URL returns false and adds nothing, though the pruning above has already
			// run.
			if (bitmapSource.compareURL.equals(compareURL)) {
				MemoryCacheManagement.memorySize += bitmapSource.bitmapSize;
				bitmapLinks.add(new _BitmapLink(bitmapSource));
				Collections.sort(bitmapLinks, new Comparator<_BitmapLink>() {
					public int compare(_BitmapLink first, _BitmapLink second) {
						// The order is ascending, so the first fitting entry found in
						// getPictureFile is the smallest.
						return (int) (first.pictureFile.imageSize - second.pictureFile.imageSize);
					}
				});
				result = true;
			}
		}
		return result;
	}

	protected boolean checkBitmapIsEmpty() {
		// An empty list returns true without taking the lock.
		if (bitmapLinks.size() > 0) {
			synchronized (this) {
				for (int i = 0; i < bitmapLinks.size();) {
					if (!bitmapLinks.get(i).pictureFile.checkBitmapExist()) {
						MemoryCacheManagement.memorySize -= bitmapLinks.get(i).pictureFile.bitmapSize;
						bitmapLinks.remove(i);
					} else {
						i++;
					}
				}
			}
			if (bitmapLinks.size() > 0) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	protected PictureFile getPictureFile(String targetURL, ImageView imageView) {
		PictureFile result = null;
		if (targetURL.equals(compareURL)) {
			synchronized (this) {
				if (bitmapLinks.size() > 0) {
					// The area is 0 when the view has not been laid out yet.
					int imageSize = imageView.getWidth()
							* imageView.getHeight();
					// If the area is still 5 or less, layout params are used, e.g. 100 by 50 gives
					// 5000; failing that, maxSize applies.
					if (imageSize <= 5) {
						ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
						if (layoutParams != null) {
							imageSize = layoutParams.width * layoutParams.height;
						}
					}
					if (imageSize <= 5) {
						imageSize = PictureFile.maxSize;
					}
					for (int i = 0; i < bitmapLinks.size(); i++) {
						// For example, with entries of 2000, 6000 and 9000 and a need of 5000, the
						// 6000 entry is returned.
						if (bitmapLinks.get(i).pictureFile.imageSize >= imageSize) {
							if (bitmapLinks.get(i).pictureFile.checkBitmapExist()) {
								result = bitmapLinks.get(i).pictureFile;
								// The caller takes the picture over, so it leaves the group and
								// the memory count; null means none fits.
								MemoryCacheManagement.memorySize -= result.bitmapSize;
								bitmapLinks.remove(i);
								return result;
							}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		bitmapLinks.clear();
		super.finalize();
	}

	/**
	 * timestanp is set when the entry is created and is not read here.
	 */
	protected static class _BitmapLink {

		long timestanp = System.nanoTime();
		PictureFile pictureFile;

		public _BitmapLink(PictureFile bitmapFile) {
			pictureFile = bitmapFile;
		}
	}
}
