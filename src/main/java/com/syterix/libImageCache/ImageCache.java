/*
 * Loads images with Glide, either into an ImageView or as a standalone Bitmap, and reports each
 * outcome to a caller-supplied Handler as message what 0 (loaded) or 1 (failed). Addresses
 * starting with "http" go through DatabaseHelper, which returns a downloadURL holding the address
 * to load and a cache signature; other strings go to Glide unchanged. displayImage builds its
 * request on a single background executor, then posts the into() call to the main looper. The
 * listeners retry with secondImageUrl or with a refreshed DatabaseHelper address before reporting
 * failure. Every static loader reads the shared mContext, so nothing loads until an ImageCache has
 * been constructed.
 */
package com.syterix.libImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {
	private static Logger Log = Logger.getLogger(ImageCache.class);
	/**
	 * Set by the first construction, so DatabaseHelper creation and the picture-folder cleanup run
	 * once; later constructions only replace mContext.
	 */
	private static boolean haveNewInstance = false;

	/**
	 * The context from the most recent construction, shared by all static loaders. While it is
	 * null, displayImage, getBitmapFromURL and the resource-id loader return without doing
	 * anything.
	 */
	private static Context mContext = null;

	/**
	 * A single worker runs queued displayImage jobs one at a time in submission order, which keeps
	 * DatabaseHelper lookups off the caller's thread.
	 */
	private static final ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("ImageCache"));
	
	private static final ExecutorService getBitmapThread = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory(
			"ImageCache:getBitmapThread"));

	/**
	 * Stores the context for the static loaders. On the first call it also creates DatabaseHelper
	 * and starts a background thread that empties and removes the picture folder.
	 */
	public ImageCache(Context context) {
		mContext = context;
		if (!haveNewInstance) {
			haveNewInstance = true;
			new DatabaseHelper(context);
			// 删除picture目录
			(new Thread(new MyRunnable(context) {
				@Override
				public void run() {
					Context context = (Context) obj;
					// The folder path is root storage path / package name / picture /.
					String strPicFolderPath = StoragePathHelper.getRootFilePath() + File.separator + context.getPackageName() + File.separator
							+ "picture" + File.separator;
					File picFolder = new File(strPicFolderPath);
					if (picFolder.exists()) {
						// File.delete removes a directory only once it is empty, so its entries
						// are deleted first; listFiles returns null when the folder cannot be
						// listed, which the loop guard tolerates.
						File[] files = picFolder.listFiles();
						for (int i = 0; files != null && i < files.length; i++) {
							files[i].delete();
						}
						picFolder.delete();
						Log.debug("picFolder delete!!!");
					}
				}
			})).start();
		}
	}

	/**
	 * Listener for requests built by netDisplay. On failure it chooses between the second URL, a
	 * refreshed address, and a failure message.
	 */
	private static class netFileListener implements RequestListener<String, GlideDrawable> {
		DisplayParameter param = null;

		netFileListener(DisplayParameter param) {
			this.param = param;
		}

		@Override
		public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
			Log.info("onException:isFirstResource=" + isFirstResource + ";model=" + model);
			ConfigureLog4J.printStackTrace(e, Log);
			param.getImageView();
			if (!TextUtils.isEmpty(model)) {
				if (model.contentEquals(param.imageUrl)) {
					if (!TextUtils.isEmpty(param.secondImageUrl)) {
						// The second URL and thumbnail are promoted and then cleared, so the
						// fallback runs at most once. Because timestamp is already set, the logged
						// time covers both attempts.
						param.imageUrl = param.secondImageUrl;
						param.thumbnailUrl = param.secondThumbnailUrl;
						param.secondImageUrl = null;
						param.secondThumbnailUrl = null;
						displayImage(param);
					} else {
						// Failure message: what 1, with the weak ImageView reference as obj so the
						// receiver can tell which view failed.
						Message message = new Message();
						message.obj = param.wImageView;
						message.what = 1;
						param.wHandler.sendMessage(message);
						Log.info("=====ImageCache start=====\nurl:" + param.imageUrl + "\nload failed\ndepend time:"
								+ (System.currentTimeMillis() - param.timestamp) + "ms" + "\n=======ImageCache end======");
					}
				} else {
					downloadURL url = DatabaseHelper.updateUrl(param.imageUrl, param.periodOfValidity);
					param.thumbnailUrl = null;
					netDisplay(url, null, param);
				}
			}
			// Returning false leaves Glide's own handling in place, such as showing the error
			// drawable.
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
			Log.info("onResourceReady:isFirstResource=" + isFirstResource + ";isFromMemoryCache=" + isFromMemoryCache + ";model=" + model);
			Log.info("=====ImageCache start=====\n" + "url:" + param.imageUrl + "\n" + (isFromMemoryCache ? "load FromMemoryCache\n" : "")
					+ "depend time:" + (System.currentTimeMillis() - param.timestamp) + "ms" + "\n=======ImageCache end======");
			// Success message: what 0, with the same weak view reference as obj.
			Message message = new Message();
			message.obj = param.wImageView;
			message.what = 0;
			param.wHandler.sendMessage(message);
			return false;
		}
	}

	/**
	 * Listener for non-http loads. Failure only falls back to secondImageUrl while the ImageView
	 * is still reachable; there is no refreshed-address branch.
	 */
	private static class localeFileListener implements RequestListener<String, GlideDrawable> {
		DisplayParameter param = null;

		localeFileListener(DisplayParameter param) {
			this.param = param;
		}

		@Override
		public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
			Log.info("onException:isFirstResource=" + isFirstResource + ";model=" + model);
			ConfigureLog4J.printStackTrace(e, Log);
			ImageView imageView = param.getImageView();
			if (!TextUtils.isEmpty(param.secondImageUrl) && imageView != null) {
				param.imageUrl = param.secondImageUrl;
				param.thumbnailUrl = param.secondThumbnailUrl;
				param.secondImageUrl = null;
				param.secondThumbnailUrl = null;
				displayImage(param);
			} else {
				Message message = new Message();
				message.obj = param.wImageView;
				message.what = 1;
				param.wHandler.sendMessage(message);
				Log.info("=====ImageCache start=====\nurl:" + param.imageUrl + "\nload failed\ndepend time:"
						+ (System.currentTimeMillis() - param.timestamp) + "ms" + "\n=======ImageCache end======");
			}
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
			Log.info("=====ImageCache start=====\n" + "url:" + param.imageUrl + "\n" + (isFromMemoryCache ? "load FromMemoryCache\n" : "")
					+ "depend time:" + (System.currentTimeMillis() - param.timestamp) + "ms" + "\n=======ImageCache end======");
			Message message = new Message();
			message.obj = param.wImageView;
			message.what = 0;
			param.wHandler.sendMessage(message);
			return false;
		}
	}

	/**
	 * The address actually handed to Glide, plus the signature that keys it in Glide's caches.
	 * DatabaseHelper produces it for http URLs.
	 */
	static class downloadURL {
		String url;
		StringSignature sign;
	}

	/**
	 * Listener for getBitmapFromURL. It holds the original url so that a retry compares against
	 * that url rather than the resolved address.
	 */
	private static class netBitmapListener implements RequestListener<String, GlideDrawable> {
		String url = null;
		WeakHandler wHandler = new WeakHandler();

		netBitmapListener(String url, Handler hander) {
			this.url = url;
			wHandler.setHandler(hander);
		}

		@Override
		public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
			Log.info("onException:isFirstResource=" + isFirstResource + ";model=" + model);
			ConfigureLog4J.printStackTrace(e, Log);
			if (!TextUtils.isEmpty(model)) {
				// The retry asks updateUrl with a validity of 0. It attaches a new listener
				// carrying the same url and handler, so a second failure on the original address
				// ends with what 1.
				if (model.contentEquals(url)) {
					Message message = new Message();
					message.what = 1;
					wHandler.sendMessage(message);
					Log.info("=====ImageCache start=====\n" + "url:" + url + "\nload failed" + "\n=======ImageCache end======");
				} else {
					downloadURL durl = DatabaseHelper.updateUrl(url, 0L);
					DrawableTypeRequest<String> drawableTypeRequest = Glide.with(mContext).load(durl.url);
					drawableTypeRequest.signature(durl.sign);
					drawableTypeRequest.asBitmap();
					drawableTypeRequest.listener(new netBitmapListener(url, wHandler.getHander()));
					drawableTypeRequest.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
				}
			}
			return false;
		}

		@Override
		public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
			Log.info("onResourceReady:isFirstResource=" + isFirstResource + ";isFromMemoryCache=" + isFromMemoryCache + ";model=" + model);
			Log.info("=====ImageCache start=====\n" + "url:" + model + "\n" + (isFromMemoryCache ? "load FromMemoryCache\n" : "")
					+ "=======ImageCache end======");
			Message message = new Message();
			message.what = 0;
			// The drawable is rendered into a new ARGB_4444 bitmap at its intrinsic size. For
			// example, 200x100 gives 200x100 at 2 bytes per pixel, which is 40,000 bytes. A
			// drawable without a positive size still sends what 0, but obj is null.
			if (resource != null && resource.getIntrinsicHeight() > 0 && resource.getIntrinsicWidth() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(resource.getIntrinsicWidth(), resource.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
				Canvas bitmapCanvas = new Canvas(bitmap);
				resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
				resource.draw(bitmapCanvas);
				message.obj = bitmap;
			}
			wHandler.sendMessage(message);
			return false;
		}
	}

	/**
	 * Mutable request description. The listeners rewrite its URL fields during fallback, so one
	 * instance carries state across attempts.
	 */
	public static class DisplayParameter {
		public String imageUrl = null;
		public String thumbnailUrl = null;
		public String secondImageUrl = null;
		public String secondThumbnailUrl = null;
		/**
		 * Held weakly so queued jobs and listeners do not keep the view alive.
		 */
		private WeakReference<ImageView> wImageView = null;
		/**
		 * Resource ids are applied only when they are greater than 0, so the default 0 means none.
		 */
		public int errorResId = 0;
		public int loaderResId = 0;
		private WeakHandler wHandler = new WeakHandler();
		/**
		 * Passed to DatabaseHelper.getUrl when an http address is resolved.
		 */
		public boolean canLoadFromSDCard = false;
		/**
		 * Passed to DatabaseHelper. A negative value also makes netDisplay load the thumbnail with
		 * both memory and disk caching off.
		 */
		public long periodOfValidity = 0;
		/**
		 * 0 means unset. displayImage stamps it once, and the log lines report the elapsed
		 * milliseconds.
		 */
		public long timestamp = 0;
		public BitmapTransformation bitmapTransformation = null;

		public ImageView getImageView() {
			if (wImageView != null)
				return wImageView.get();
			else
				return null;
		}

		public void setImageView(ImageView imageView) {
			if (imageView != null)
				wImageView = new WeakReference<ImageView>(imageView);
			else
				wImageView = null;
		}

		public Handler getHandler() {
			return wHandler.getHander();
		}

		public void setHandler(Handler handler) {
			wHandler.setHandler(handler);
		}
	}

	/**
	 * Builds the Glide request for a resolved address. It runs either on the executor or from a
	 * listener callback, so into() is always posted to the main looper.
	 */
	private static void netDisplay(downloadURL url, downloadURL thumbnailUrl, DisplayParameter param) {
		RequestManager requestManager = Glide.with(mContext);
		DrawableRequestBuilder<String> drawableRequestBuilder = null;
		// A thumbnail is attached only when a target view exists.
		if (param.getImageView() != null && thumbnailUrl != null) {
			drawableRequestBuilder = Glide.with(mContext).load(thumbnailUrl.url);
			// The cache policy applies only to a signed thumbnail, meaning one resolved by
			// DatabaseHelper; an unsigned thumbnail keeps Glide's defaults. The main request is
			// never affected.
			if (thumbnailUrl.sign != null) {
				drawableRequestBuilder.signature(thumbnailUrl.sign);
				if (param.periodOfValidity < 0) {
					drawableRequestBuilder.skipMemoryCache(true);
					drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
				} else {
					drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
				}
			}
		}
		DrawableTypeRequest<String> drawableTypeRequest = requestManager.load(url.url);
		drawableTypeRequest.signature(url.sign);
		if (param.loaderResId > 0)
			drawableTypeRequest.placeholder(param.loaderResId);
		if (param.errorResId > 0)
			drawableTypeRequest.error(param.errorResId);
		if (drawableRequestBuilder != null) {
			drawableTypeRequest.thumbnail(drawableRequestBuilder);
		}
		if (param.imageUrl.toLowerCase(Locale.getDefault()).endsWith(".gif"))
			drawableTypeRequest.asGif();
		else
			drawableTypeRequest.asBitmap();
		drawableTypeRequest.dontAnimate();
		drawableTypeRequest.listener(new netFileListener(param));
		if (param.bitmapTransformation != null)
			drawableTypeRequest.transform(new BitmapTransformation[] { param.bitmapTransformation });
		// With no view, the image is fetched at original size only to fill the caches; the
		// listener still reports the result.
		if (param.getImageView() == null) {
			_IntoImageView intoImageView = new _IntoImageView();
			intoImageView.drawableTypeRequest = drawableTypeRequest;
			new Handler(Looper.getMainLooper()).post(new MyRunnable(intoImageView) {
				@Override
				public void run() {
					_IntoImageView intoImageView = (_IntoImageView) obj;
					intoImageView.drawableTypeRequest.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
				}
			});
		} else {
			_IntoImageView intoImageView = new _IntoImageView();
			intoImageView.drawableTypeRequest = drawableTypeRequest;
			intoImageView.imageView = param.wImageView;
			// The weak reference is read again when the runnable runs. If the view has been
			// collected by then, nothing is loaded, the listener never fires, and no message is
			// sent.
			new Handler(Looper.getMainLooper()).post(new MyRunnable(intoImageView) {
				@Override
				public void run() {
					_IntoImageView intoImageView = (_IntoImageView) obj;
					if (intoImageView.imageView != null) {
						ImageView imageView = intoImageView.imageView.get();
						if (imageView != null) {
							intoImageView.drawableTypeRequest.into(imageView);
						}
					}
				}
			});
		}
	}

	/**
	 * Bundles the request and target view so they can travel through MyRunnable's obj.
	 */
	private static class _IntoImageView {
		WeakReference<ImageView> imageView;
		DrawableTypeRequest<String> drawableTypeRequest;
	}

	/**
	 * Returns immediately; the work runs on the executor. An empty imageUrl sends nothing at all.
	 * A non-http address without a view sends what 1 with no obj.
	 */
	public static void displayImage(final DisplayParameter param) {
		if (param.timestamp == 0)
			param.timestamp = System.currentTimeMillis();
		if (mContext != null)
			fixedThreadPool.execute(new MyRunnable(param) {
				@Override
				public void run() {
					DisplayParameter param = (DisplayParameter) obj;
					if (!TextUtils.isEmpty(param.imageUrl)) {
						downloadURL url;
						downloadURL thumbnailUrl = null;
						if (param.imageUrl.toLowerCase(Locale.getDefault()).startsWith("http")) {
							url = DatabaseHelper.getUrl(param.imageUrl, param.canLoadFromSDCard, param.periodOfValidity);
							if (param.getImageView() != null && !TextUtils.isEmpty(param.thumbnailUrl)) {
								thumbnailUrl = new downloadURL();
								// A thumbnail that does not start with http is used as given,
								// without a signature.
								thumbnailUrl.url = param.thumbnailUrl;
								if (param.thumbnailUrl.toLowerCase().startsWith("http"))
									thumbnailUrl = DatabaseHelper.getUrl(param.thumbnailUrl, param.canLoadFromSDCard, param.periodOfValidity);
							}
							netDisplay(url, thumbnailUrl, param);
						} else if (param.getImageView() != null) {
							DrawableTypeRequest<String> drawableTypeRequest = Glide.with(mContext).load(param.imageUrl);
							if (param.loaderResId > 0)
								drawableTypeRequest.placeholder(param.loaderResId);
							if (param.errorResId > 0)
								drawableTypeRequest.error(param.errorResId);
							if (param.imageUrl.toLowerCase(Locale.getDefault()).endsWith(".gif"))
								drawableTypeRequest.asGif();
							drawableTypeRequest.dontAnimate();
							drawableTypeRequest.listener(new localeFileListener(param));
							if (param.bitmapTransformation != null)
								drawableTypeRequest.transform(new BitmapTransformation[] { param.bitmapTransformation });
							_IntoImageView intoImageView = new _IntoImageView();
							intoImageView.drawableTypeRequest = drawableTypeRequest;
							intoImageView.imageView = param.wImageView;
							new Handler(Looper.getMainLooper()).post(new MyRunnable(intoImageView) {
								@Override
								public void run() {
									_IntoImageView intoImageView = (_IntoImageView) obj;
									if (intoImageView.imageView != null) {
										ImageView imageView = intoImageView.imageView.get();
										if (imageView != null) {
											intoImageView.drawableTypeRequest.into(imageView);
										}
									}
								}
							});
						} else {
							param.wHandler.sendEmptyMessage(1);
						}
					}
				}
			});
	}

	/**
	 * No view is set, so netDisplay only downloads into the caches. Non-http addresses take the
	 * failure branch.
	 */
	public static void loadImageToSDCard(String imageUrl, boolean canLoadFromSDCard, long periodOfValidity) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.canLoadFromSDCard = canLoadFromSDCard;
		param.periodOfValidity = periodOfValidity;
		displayImage(param);
	}

	public static void loadImageToSDCard(String imageUrl, android.os.Handler handler, boolean canLoadFromSDCard, long periodOfValidity) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.setHandler(handler);
		param.canLoadFromSDCard = canLoadFromSDCard;
		param.periodOfValidity = periodOfValidity;
		displayImage(param);
	}

	/**
	 * The convenience overloads default canLoadFromSDCard to true and periodOfValidity to 0 unless
	 * they take those as arguments.
	 */
	public static void displayImage(String imageUrl, ImageView imageView) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.setImageView(imageView);
		param.canLoadFromSDCard = true;
		displayImage(param);
	}

	public static void displayImage(String imageUrl, ImageView imageView, int loaderResId) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.setImageView(imageView);
		param.loaderResId = loaderResId;
		param.canLoadFromSDCard = true;
		displayImage(param);
	}

	public static void displayImage(String imageUrl, ImageView imageView, int loaderResId, android.os.Handler handler) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.setImageView(imageView);
		param.loaderResId = loaderResId;
		param.setHandler(handler);
		param.canLoadFromSDCard = true;
		displayImage(param);
	}

	public static void displayImage(String imageUrl, ImageView imageView, int loaderResId, android.os.Handler handler, boolean canLoadFromSDCard,
			long periodOfValidity) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.setImageView(imageView);
		param.loaderResId = loaderResId;
		param.setHandler(handler);
		param.canLoadFromSDCard = canLoadFromSDCard;
		param.periodOfValidity = periodOfValidity;
		displayImage(param);
	}

	public static void displayImage(String imageUrl, String secondImageUrl, ImageView imageView) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.secondImageUrl = secondImageUrl;
		param.setImageView(imageView);
		param.canLoadFromSDCard = true;
		displayImage(param);
	}

	public static void displayImage(String imageUrl, String secondImageUrl, ImageView imageView, int loaderResId) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.secondImageUrl = secondImageUrl;
		param.setImageView(imageView);
		param.loaderResId = loaderResId;
		param.canLoadFromSDCard = true;
		displayImage(param);
	}

	public static void displayImage(String imageUrl, String secondImageUrl, ImageView imageView, int loaderResId, android.os.Handler handler) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.secondImageUrl = secondImageUrl;
		param.setImageView(imageView);
		param.loaderResId = loaderResId;
		param.setHandler(handler);
		param.canLoadFromSDCard = true;
		displayImage(param);
	}

	public static void displayImage(String imageUrl, String secondImageUrl, ImageView imageView, int loaderResId, android.os.Handler handler,
			boolean canLoadFromSDCard, long periodOfValidity) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.secondImageUrl = secondImageUrl;
		param.setImageView(imageView);
		param.loaderResId = loaderResId;
		param.setHandler(handler);
		param.canLoadFromSDCard = canLoadFromSDCard;
		param.periodOfValidity = periodOfValidity;
		displayImage(param);
	}

	/**
	 * The only short overload that sets a thumbnail; it has no second URL and no handler.
	 */
	public static void displayImageHaveThumbnail(String imageUrl, String thumbnailUrl, ImageView imageView, int loaderResId) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.thumbnailUrl = thumbnailUrl;
		param.setImageView(imageView);
		param.loaderResId = loaderResId;
		param.canLoadFromSDCard = true;
		displayImage(param);
	}

	/**
	 * The full form: every DisplayParameter field except errorResId and bitmapTransformation.
	 */
	public static void displayImage(String imageUrl, String thumbnailUrl, String secondImageUrl, String secondThumbnailUrl, ImageView imageView, int loaderResId,
			android.os.Handler handler, boolean canLoadFromSDCard, long periodOfValidity) {
		DisplayParameter param = new DisplayParameter();
		param.imageUrl = imageUrl;
		param.thumbnailUrl = thumbnailUrl;
		param.secondImageUrl = secondImageUrl;
		param.secondThumbnailUrl = secondThumbnailUrl;
		param.setImageView(imageView);
		param.loaderResId = loaderResId;
		param.setHandler(handler);
		param.canLoadFromSDCard = canLoadFromSDCard;
		param.periodOfValidity = periodOfValidity;
		displayImage(param);
	}

	/**
	 * Runs synchronously on the caller's thread, unlike the URL loaders, so it must be called
	 * where Glide accepts into(view). The size override is applied only when both dimensions are
	 * positive, and GIFs cache their source data on disk. Exceptions are logged, not thrown.
	 */
	public static void displayImage(int resource, int width, int height, ImageView imageView, boolean isGif) {
		if (imageView != null && resource > 0 && mContext != null)
			try {
				DrawableTypeRequest<Integer> drawableTypeRequest;
				drawableTypeRequest = Glide.with(mContext).load(resource);
				if (isGif) {
					drawableTypeRequest.asGif();
					drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
				} else
					drawableTypeRequest.asBitmap();
				if (width > 0 && height > 0)
					drawableTypeRequest.override(width, height);
				drawableTypeRequest.into(imageView);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
	}

	/**
	 * Resolves and starts the load on the caller's thread, with canLoadFromSDCard true and
	 * validity 0. The handler later receives what 0 with a Bitmap (or null) as obj, or what 1.
	 */
	public static void getBitmapFromURL(final String url, Handler handler) {
		if (!TextUtils.isEmpty(url) && mContext != null) {
			if (url.toLowerCase().startsWith("http")) {
				downloadURL durl = DatabaseHelper.getUrl(url, true, 0);
				DrawableTypeRequest<String> drawableTypeRequest = Glide.with(mContext).load(durl.url);
				drawableTypeRequest.signature(durl.sign);
				drawableTypeRequest.asBitmap();
				drawableTypeRequest.listener(new netBitmapListener(url, handler));
				drawableTypeRequest.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			} else {
				DrawableTypeRequest<String> drawableTypeRequest = Glide.with(mContext).load(url);
				drawableTypeRequest.asBitmap();
				drawableTypeRequest.listener(new netBitmapListener(url, handler));
				drawableTypeRequest.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			}
		}
	}
}
