/*
 * Shows images in ImageViews or reports them to a Handler, trying an in-memory cache first, then a
 * local picture file known to a database, and otherwise queuing the ImageTask for loading. Every
 * displayImage overload ends in the seven-argument version, which builds an ImageTask, checks
 * memory on the calling thread, and hands the local lookup to one shared background thread. That
 * thread either draws the decoded file, retries once with a second URL, or passes the task to
 * addTaskList, which sets a placeholder and queues it. A Handler gets a Message with what 0 on
 * success, or 1 when a non-network file cannot be decoded and there is no second URL; obj carries
 * a weak reference to the view. The first constructor call with a Context sets up the shared
 * static state: the bitmap size limit, the database helper, xhr, and the picture folder with its
 * cleanup.
 */
package com.syterix.libImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCacheOld {
    private static Logger Log = Logger.getLogger(ImageCacheOld.class);
    /**
     * One worker thread, so local-file lookups run one at a time, in the order they were
     * submitted, away from the caller's thread.
     */
    protected final static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("imageCache"));
    /**
     * Set on the first constructor call that gets a Context, so the database, xhr and folder setup
     * runs only once; later instances only update PictureFile.maxSize.
     */
    private static boolean haveNewInstance = false;
    /**
     * Set by the first constructor call; stays null until then.
     */
    protected static File picFolder;

    /**
     * Passes no view and resId -1, so no placeholder is set and only the handler hears the result.
     */
    public static void loadImageToSDCard(String imageURL, Handler handler, boolean canLoadFromSDCard, long periodOfValidity) {
        displayImage(imageURL, (ImageView) null, -1, handler, canLoadFromSDCard, periodOfValidity);
    }

    /**
     * With neither a view nor a handler, addTaskList logs and drops the task, so this overload
     * only ever decodes an existing local file and never queues a load.
     */
    public static void loadImageToSDCard(String imageURL, boolean canLoadFromSDCard, long periodOfValidity) {
        displayImage(imageURL, (ImageView) null, -1, (Handler) null, canLoadFromSDCard, periodOfValidity);
    }

    /**
     * 设置默认图片并加入加载任务列表
     *
     * @param secondImageUrl    备用图片地址
     * @param imageView
     * @param resId             默认图片资源
     * @param handler           加载完成或失败时向此handler发送消息
     * @param canLoadFromSDCard 是否可以从SDCard加载
     */
    private static void addTaskList(final String secondImageUrl, ImageView imageView, final int resId, Handler handler, boolean canLoadFromSDCard,
                                    final ImageTask task) {
        // Placeholders are set only for positive resource ids; the -1 and 0 passed by the
        // overloads skip this.
        if (imageView != null && resId > 0) {
            // setImageResource must run on the main thread; worker-thread callers, such as the
            // background job below, post the change to the view instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                imageView.setImageResource(resId);
            } else {
                // The view travels as a WeakReference inside the JSONObject given to MyRunnable,
                // so the posted job holds it only weakly.
                JSONObject imageViewJS = new JSONObject();
                try {
                    imageViewJS.put("imageView", new WeakReference<ImageView>(imageView));
                    imageViewJS.put("resId", resId);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                imageView.post(new MyRunnable(imageViewJS) {
                    @Override
                    public void run() {
                        JSONObject obj = (JSONObject) this.obj;
                        if (obj != null) {
                            try {
                                // The reference is cleared if the view was collected before the
                                // post ran, hence the null check.
                                ImageView imageView = ((WeakReference<ImageView>) obj.get("imageView")).get();
                                int resId = obj.getInt("resId");
                                if (imageView != null && resId > 0) {
                                    imageView.setImageResource(resId);
                                }
                            } catch (JSONException e) {
                                ConfigureLog4J.printStackTrace(e, Log);
                            }
                        }
                    }
                });
            }
        }
        // A task is queued only when a view or handler can take its result; otherwise the request
        // is logged with its age since task.createTime and dropped.
        if (imageView != null || handler != null) {
            task.addToTaskList(secondImageUrl, imageView, resId, handler, canLoadFromSDCard);
        } else {
            Log.debug("=====ImageCacheOld start=====\n" +
                    "DrawImageTask url:" + task.pictureFile.compareURL + "\n" +
                    "Draw failed\n" +
                    "DrawImageTask depend time:" + (System.currentTimeMillis() - task.createTime) + "ms\n" +
                    "=======ImageCacheOld end======");
        }
    }

    public static void displayImage(final String imageURL, final String secondImageUrl, final ImageView imageView, final int resId, final Handler handler,
                                    final boolean canLoadFromSDCard, final long periodOfValidity) {
        try {
            // The task's pictureFile.compareURL is the key for the memory lookup and for every log
            // line below.
            final ImageTask task = new ImageTask(imageURL, secondImageUrl, imageView, resId, handler, canLoadFromSDCard, periodOfValidity);
            // When local loading is not allowed, both memory and the local file are skipped and
            // the task goes straight to addTaskList.
            if (canLoadFromSDCard) {
                // A memory hit draws synchronously on the calling thread; without a view this
                // lookup is skipped, even though a handler was given.
                if (imageView != null && MemoryCacheManagement.drawImageView(task.pictureFile.compareURL, imageView)) {
                    Log.info("=====ImageCacheOld start=====\n" +
                            "DrawImageTask url:" + task.pictureFile.compareURL + "\n" +
                            "Draw from Memory!" +
                            "Memory Leave space:" + MemoryCacheManagement.memorySize + "\n" +
                            "DrawImageTask depend time:" + (System.currentTimeMillis() - task.createTime) + "ms\n" +
                            "=======ImageCacheOld end======");
                    if (handler != null) {
                        Message message = new Message();
                        if (imageView != null) {
                            message.obj = new WeakReference<ImageView>(imageView);
                        }
                        // what 0 marks success on every path in this method.
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                } else {
                    // Everything the worker needs is packed into one JSONObject for MyRunnable;
                    // the view and handler are wrapped weakly, so a job waiting in the queue holds
                    // neither strongly.
                    JSONObject parameterJS = new JSONObject();
                    try {
                        parameterJS.put("task", task);
                        parameterJS.put("imageUrl", imageURL);
                        parameterJS.put("secondImageUrl", secondImageUrl);
                        parameterJS.put("imageView", new WeakReference<ImageView>(imageView));
                        parameterJS.put("resId", resId);
                        parameterJS.put("handler", new WeakHandler(handler));
                        parameterJS.put("canLoadFromSDCard", canLoadFromSDCard);
                        // periodOfValidity is carried only for the fallback call to displayImage;
                        // the task already holds its own copy.
                        parameterJS.put("periodOfValidity", periodOfValidity);
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                    singleThreadPool.execute(new MyRunnable(parameterJS) {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            JSONObject obj = (JSONObject) this.obj;
                            if (obj != null) {
                                try {
                                    ImageTask task = (ImageTask) obj.get("task");
                                    String imageUrl = null;
                                    // JSONObject.put with a null value removes the key, so a null
                                    // URL shows up as a missing key; both checks leave the local
                                    // variable null.
                                    if (obj.has("imageUrl") && !obj.isNull("imageUrl"))
                                        imageUrl = obj.getString("imageUrl");
                                    String secondImageUrl = null;
                                    if (obj.has("secondImageUrl") && !obj.isNull("secondImageUrl"))
                                        secondImageUrl = obj.getString("secondImageUrl");
                                    // May be null if the view was collected while queued; the
                                    // branches below then behave as if no view was given.
                                    ImageView imageView = ((WeakReference<ImageView>) obj.get("imageView")).get();
                                    int resId = obj.getInt("resId");
                                    Handler handler = ((WeakHandler) obj.get("handler")).getHander();
                                    boolean canLoadFromSDCard = obj.getBoolean("canLoadFromSDCard");
                                    long periodOfValidity = obj.getLong("periodOfValidity");
                                    // A network URL needs a database record before its file is
                                    // decoded; any other URL is decoded directly.
                                    if (task.pictureFile.isNetworkURL) {
                                        if (DatabaseHelper.getPictureFile(task.pictureFile)) {
                                            // A record whose file cannot be decoded is treated
                                            // like a miss, and the task is queued.
                                            if (!task.pictureFile.getMyBitmap()) {
                                                addTaskList(secondImageUrl, imageView, resId, handler, canLoadFromSDCard, task);
                                            } else {
                                                // Only after the bitmap is set on the view is it
                                                // registered with the memory cache, paired with a
                                                // one-element list holding that view.
                                                if (imageView != null && task.pictureFile.setImageView(imageView)) {
                                                    ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
                                                    imageViews.add(imageView);
                                                    MemoryCacheManagement.setInMemoryManagement(task.pictureFile, imageViews);
                                                    imageViews.clear();
                                                }
                                                if (handler != null) {
                                                    Message message = new Message();
                                                    if (imageView != null) {
                                                        message.obj = new WeakReference<ImageView>(imageView);
                                                    }
                                                    message.what = 0;
                                                    handler.sendMessage(message);
                                                }
                                                Log.info("=====ImageCacheOld start=====\n" +
                                                        "url:" + task.pictureFile.compareURL + "\n" +
                                                        "bitmapSize:" + task.pictureFile.bitmapSize + "\n" +
                                                        "fileSize:" + task.pictureFile.fileSize + "\n" +
                                                        "Draw from SDCard\n" +
                                                        "depend time:" + (System.currentTimeMillis() - task.createTime) + "ms\n" +
                                                        "=======ImageCacheOld end======");
                                            }
                                        } else {
                                            // No database record for the URL, so the task is
                                            // queued.
                                            addTaskList(secondImageUrl, imageView, resId, handler, canLoadFromSDCard, task);
                                        }
                                    } else {
                                        // Non-network URLs are never queued: either the file
                                        // decodes here or the second URL or a failure message is
                                        // used.
                                        if (task.pictureFile.getMyBitmap()) {
                                            if (imageView != null && task.pictureFile.setImageView(imageView)) {
                                                ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
                                                imageViews.add(imageView);
                                                MemoryCacheManagement.setInMemoryManagement(task.pictureFile, imageViews);
                                                imageViews.clear();
                                            }
                                            if (handler != null) {
                                                Message message = new Message();
                                                if (imageView != null) {
                                                    message.obj = new WeakReference<ImageView>(imageView);
                                                }
                                                message.what = 0;
                                                handler.sendMessage(message);
                                            }
                                            Log.info("=====ImageCacheOld start=====\n" +
                                                    "url:" + task.pictureFile.compareURL + "\n" +
                                                    "bitmapSize:" + task.pictureFile.bitmapSize + "\n" +
                                                    "fileSize:" + task.pictureFile.fileSize + "\n" +
                                                    "Draw from SDCard\n" +
                                                    "depend time:" + (System.currentTimeMillis() - task.createTime) + "ms\n" +
                                                    "=======ImageCacheOld end======");
                                        } else {
                                            // Retries once through the six-argument overload,
                                            // which passes no second URL, so the chain stops after
                                            // one fallback. The call runs on this worker thread,
                                            // so its memory check runs here too and any
                                            // placeholder is posted.
                                            if (secondImageUrl != null) {
                                                displayImage(secondImageUrl, imageView, resId, handler, canLoadFromSDCard, periodOfValidity);
                                            } else {
                                                if (handler != null) {
                                                    Message message = new Message();
                                                    if (imageView != null) {
                                                        message.obj = new WeakReference<ImageView>(imageView);
                                                    }
                                                    // what 1 marks failure; this is the only place it is
                                                    // sent.
                                                    message.what = 1;
                                                    handler.sendMessage(message);
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    ConfigureLog4J.printStackTrace(e, Log);
                                }
                            }
                        }
                    });
                }
            } else {
                addTaskList(secondImageUrl, imageView, resId, handler, canLoadFromSDCard, task);
            }
        } catch (Exception e) {
            // Any exception, for example while building the ImageTask, is logged and no message
            // reaches the handler.
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    public static void displayImage(final String imageURL, final ImageView imageView, final int resId, Handler handler, final boolean canLoadFromSDCard,
                                    final long periodOfValidity) {
        // No second URL, so a failed lookup has nothing to fall back on.
        displayImage(imageURL, null, imageView, resId, handler, canLoadFromSDCard, periodOfValidity);
    }

    public static void displayImage(final String imageURL, final ImageView imageView, final int resId, Handler handler) {
        // Defaults: local loading allowed and periodOfValidity 0.
        displayImage(imageURL, imageView, resId, handler, true, 0);
    }

    public static void displayImage(final String imageURL, final String secondImageUrl, final ImageView imageView, final int resId, Handler handler) {
        displayImage(imageURL, secondImageUrl, imageView, resId, handler, true, 0);
    }

    public static void displayImage(final String imageURL, final ImageView imageView, final int resId) {
        // No handler, so the only result is what appears in the view.
        displayImage(imageURL, imageView, resId, null, true, 0);
    }

    public static void displayImage(final String imageURL, final String secondImageUrl, final ImageView imageView, final int resId) {
        displayImage(imageURL, secondImageUrl, imageView, resId, null, true, 0);
    }

    public static void displayImage(final String imageURL, final ImageView imageView) {
        // resId 0 means no placeholder is shown while loading.
        displayImage(imageURL, imageView, 0, null, true, 0);
    }

    public static void displayImage(final String imageURL, final String secondImageUrl, final ImageView imageView) {
        displayImage(imageURL, secondImageUrl, imageView, 0, null, true, 0);
    }

    /**
     * 直接从此函数获得从本地加载的位图
     *
     * @param imageURL
     */
    public static Bitmap getBitmapFromSDCard(String imageURL) {
        // Runs synchronously on the caller's thread and skips the memory cache. It returns null
        // when the database has no record, the file cannot be decoded, or an exception is thrown.
        Bitmap returnValue = null;
        try {
            PictureFile picture = new PictureFile(imageURL);
            if (DatabaseHelper.getPictureFile(picture)) {
                if (picture.getMyBitmap()) {
                    // Returns getOriginalBitmap rather than the bitmap prepared for a view.
                    returnValue = picture.getOriginalBitmap();
                }
            }
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        return returnValue;
    }

    /*
     * ImageCacheOld构造函数
     */
    public ImageCacheOld(Context context) {
        if (context != null) {
            try {
                // The pixel count of the screen becomes the shared size limit for every
                // PictureFile; a 1080 by 1920 screen gives 2,073,600. It is reapplied on every
                // construction, not only the first.
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                float screenWidth = dm.widthPixels;
                float screenHeight = dm.heightPixels;
                if (screenWidth > 0 && screenHeight > 0) {
                    PictureFile.maxSize = (int) (screenWidth * screenHeight);
                }
                if (!haveNewInstance) {
                    haveNewInstance = true;
                    // Only the constructor's side effect is needed; the instance is not kept, and
                    // later code uses DatabaseHelper's static methods.
                    new DatabaseHelper(context);
                    xhr.start(context);
                    // The folder is the storage root plus the package name plus "picture", for a
                    // root "/r" and package "a.b" giving "/r/a.b/picture/".
                    String path = StoragePathHelper.getRootFilePath() + File.separator + context.getPackageName() + File.separator + "picture" + File.separator;
                    Log.info("path=" + path);
                    picFolder = new File(path);
                    if (!picFolder.exists()) {
                        boolean mkdirs = picFolder.mkdirs();
                        Log.info("picFolder.mkdirs=" + mkdirs);
                    }
                    // With no picture records, no file in the folder can be matched, so every
                    // entry is deleted on a separate thread. listFiles is not recursive, and
                    // delete fails on a non-empty subfolder.
                    if (DatabaseHelper.getTableCount(DatabaseHelper.SQL_PICTURE_TABLE) == 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (picFolder.exists()) {
                                    File[] fs = picFolder.listFiles();
                                    Log.debug("picFolder delete!!!");
                                    for (int i = 0; fs != null && i < fs.length; i++) {
                                        fs[i].delete();
                                    }
                                }
                            }
                        }).start();
                    } else {
                        // With records present, DatabaseHelper decides which files in the folder
                        // to remove.
                        DatabaseHelper.clearPictureFolder();
                    }
                }
            } catch (Exception e) {
                // Runtime exceptions reach the caller; checked ones are only logged.
                // haveNewInstance is already true by then, so the one-time setup does not run
                // again on a later call.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }
}
