/*
 * Keeps every cached size of one image, found by its compare URL, and tracks which ImageViews show
 * each size. Each ImageLink pairs one PictureFile with weak references to its views, and the list
 * is kept sorted by imageSize, smallest first. drawImageView and setImageLink first detach a view
 * from every link, so a view belongs to at most one link at a time. Links left with no live views
 * or no bitmap are dropped, and their PictureFile goes to MemoryCacheManagement.setMemoryLink.
 * Each public path locks on this object, while each ImageLink locks on itself.
 */
package com.syterix.libImageCache;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 特定图片的缓存
 */
public class PictureFileHaveLink {
	/**
	 * Copied from the first PictureFile; later files and draw requests are accepted only when
	 * their compare URL equals it.
	 */
	String compareURL = null;
	final ArrayList<ImageLink> imageLinks = new ArrayList<PictureFileHaveLink.ImageLink>();
	/**
	 * 特定图片的缓存构造函数
	 * @param _pictureFile 第一个缓存图片
	 * @param _wImageViews 关联的ImageView
	 */
	public PictureFileHaveLink(PictureFile _pictureFile, ArrayList<ImageView> _wImageViews) {
		compareURL = _pictureFile.compareURL;
		imageLinks.add(new ImageLink(_pictureFile, _wImageViews));
	}
	/**
	 * 为该图片添加特定的缓存。
	 * @param _pictureFile 要添加的缓存图片
	 * @param _wImageViews 关联的ImageView
	 * @return 添加成功返回true
	 */
	protected boolean setImageLink(PictureFile _pictureFile, ArrayList<ImageView> _wImageViews) {
		boolean result = false;
		synchronized (this) {
			// Every given view is detached from every link before the new link is added, even if
			// the URL check below then fails.
			for (int i = 0; i < _wImageViews.size(); i++) {
				for (int j = 0; j < imageLinks.size(); j++) {
					imageLinks.get(j).deleteImageView(_wImageViews.get(i));
					// A link that ends up empty is handed to memory cache management and removed;
					// j is stepped back so the shifted element is not skipped.
					if (imageLinks.get(j).checkImageViewIsEmpty()) {
						MemoryCacheManagement.setMemoryLink(imageLinks.get(j).pictureFile);
						imageLinks.remove(j);
						j--;
					}
				}
			}
			if (_pictureFile.compareURL.equals(compareURL)) {
				imageLinks.add(new ImageLink(_pictureFile, _wImageViews));
				// Keeping the list ascending by imageSize lets drawImageView take the first
				// adequate entry as the smallest that fits.
				Collections.sort(imageLinks, new Comparator<ImageLink>() {
					@Override
					public int compare(ImageLink lhs, ImageLink rhs) {
						return (int)(lhs.pictureFile.imageSize - rhs.pictureFile.imageSize);
					}
				});
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 检查该缓存是否需要删除
	 * @return 需要删除返回true
	 */
	protected boolean checkImageLinkIsEmpty() {
		// An empty list counts as needing removal without taking the lock.
		if (imageLinks.size() > 0) {
			synchronized (this) {
				for (int i = 0; i < imageLinks.size(); i++) {
					if (imageLinks.get(i).checkImageViewIsEmpty()) {
						MemoryCacheManagement.setMemoryLink(imageLinks.get(i).pictureFile);
						imageLinks.remove(i);
						i--;
					}
				}
			}
			// Returns false only if at least one link still has a live view and an existing bitmap
			// after pruning.
			if (imageLinks.size() > 0) return false;
		}
		return true;
	}
	
	/**
	 * 为一个ImageView绘制图片
	 * @param _compareUrl 对比图片的URL
	 * @param _imageView 要绘制图片的 ImageView
	 * @return 绘制成功返回true
	 */
	protected boolean drawImageView(String _compareUrl, ImageView _imageView) {
		boolean result = false;
		if (_compareUrl.equals(compareURL)) {
			int size = 0;
			synchronized (this) {
				for (int i = 0; i < imageLinks.size(); i++) {
					// The view is detached first, so it can end up in a new link without staying
					// in an old one.
					imageLinks.get(i).deleteImageView(_imageView);
				}
				if (imageLinks.size() > 0) {
					// The target area is the view's measured pixel area; for example a 0x0 view
					// not yet laid out gives 0, so the layout params are tried next, then
					// PictureFile.maxSize.
					size = (_imageView.getWidth() * _imageView.getHeight());
					if (size <= 5) {
						ViewGroup.LayoutParams lp = _imageView.getLayoutParams();
						if (lp != null)
							size = (lp.width * lp.height);
					}
					if (size <= 5) {
						size = PictureFile.maxSize;
					}
					// Because the list is sorted ascending, this picks the smallest cached size
					// with imageSize at least the target area.
					for (int i = 0; i < imageLinks.size(); i++) {
						if (imageLinks.get(i).drawImageView(size, _imageView)) {
							result = true;
							break;
						}
					}
					// When no size is large enough, the first link with an existing bitmap is
					// cloned, drawn into the view and added as a new sorted link.
					if (!result && imageLinks.size() > 0) {
						for (int i = 0; i < imageLinks.size(); i++) {
							if (imageLinks.get(i).pictureFile.checkBitmapExist()) {
								PictureFile pf = imageLinks.get(i).pictureFile.clone();
								pf.setImageView(_imageView);
								ArrayList<ImageView> list = new ArrayList<ImageView>();
								list.add(_imageView);
								imageLinks.add(new ImageLink(pf, list));
								// Clearing is possible because the ImageLink constructor has
								// already copied the views into its own weak references.
								list.clear();
								Collections.sort(imageLinks, new Comparator<ImageLink>() {
									@Override
									public int compare(ImageLink lhs, ImageLink rhs) {
										return (int)(lhs.pictureFile.imageSize - rhs.pictureFile.imageSize);
									}
								});
								result = true;
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	protected static class ImageLink {
		PictureFile pictureFile = null;
		/**
		 * Weak references let views be collected; cleared entries are pruned during deletes and
		 * emptiness checks.
		 */
		final ArrayList<WeakReference<ImageView>> wImageViews;
		public ImageLink(PictureFile _pictureFile, ArrayList<ImageView> _wImageViews) {
			wImageViews = new ArrayList<WeakReference<ImageView>>();
			pictureFile = _pictureFile;
			if (_wImageViews != null) {
				for (int i = 0; i < _wImageViews.size(); i++) {
					wImageViews.add(new WeakReference<ImageView>(_wImageViews.get(i)));
				}
			}
		}
		/**
		 * @param _wImageView 删除该ImageView 对 与该对象关联的图片的引用
		 * @return 删除成功返回true
		 */
		protected boolean deleteImageView(ImageView _wImageView) {
			boolean result = false;
			synchronized (this) {
				ImageView iv = null;
				for (int i = 0; i < wImageViews.size(); i++) {
					iv = wImageViews.get(i).get();
					if (iv == null) {
						wImageViews.remove(i);
						i--;
						continue;
					}
					if (iv.equals(_wImageView)) {
						wImageViews.remove(i);
						result = true;
						break;
					}
				}
			}
			return result;
		}
		/**
		 * 检查该对象关联的图片是否已经没有ImageView引用，如果没有返回true
		 * @return 没有引用或图片不存在时返回true
		 */
		protected boolean checkImageViewIsEmpty () {
			// Returns true at once when there are no views or the bitmap is gone; otherwise prunes
			// collected views and checks again.
			if (wImageViews.size() > 0 && pictureFile.checkBitmapExist()) {
				synchronized (this) {
					for (int i = 0; i < wImageViews.size(); i++) {
						ImageView iv = wImageViews.get(i).get();
						if (iv == null) {
							wImageViews.remove(i);
							i--;
						}
					}
				}
				if (wImageViews.size() > 0 && pictureFile.checkBitmapExist())
					return false;
			}
			return true;
		}
		/**
		 * 
		 * @param _compareSize 对比的图片大小
		 * @param _wImageView 给指定的 ImageView 设置该对象关联的图片
		 * @return 设置成功返回true
		 */
		protected boolean drawImageView(long _compareSize, ImageView _wImageView) {
			boolean result = false;
			// Draws only if this size covers the requested area and its bitmap still exists, then
			// records the view against this link.
			if (pictureFile.imageSize >= _compareSize && pictureFile.checkBitmapExist()) {
				synchronized (this) {
					pictureFile.setImageView(_wImageView);
					wImageViews.add(new WeakReference<ImageView>(_wImageView));
					result = true;
				}
			}
			return result;
		}
		@Override
		protected void finalize() throws Throwable {
			wImageViews.clear();
			super.finalize();
		}
	}
	@Override
	protected void finalize() throws Throwable {
		imageLinks.clear();
		super.finalize();
	}
}
