/*
 * Shows one picture full screen with a title bar that hides itself. The constructor inflates a
 * layout holding a zoomable image, a progress bar and a title bar with a back button. setData
 * sizes the bar, picks a source (a URL or path string first, else a JSON-encoded attachment file)
 * and starts the load through ImageCache with myImageLoaderHandler, which clears the spinner and
 * turns on scale-and-drag. Tapping the image toggles the bars; showBars schedules an automatic
 * hide that hideBars and destroy cancel, so owners should call destroy when the view goes away.
 */
package com.syterix.picorvideofullscreen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syterix.aqua.object.attachmentFile;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libcontrolscreenpoorhandwriting.ScaleAndDragImageView;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.picorvideofullscreen.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureView extends FrameLayout {
    private static Logger Log = Logger.getLogger(PictureView.class);
    /**
     * 皮肤参数
     */
    public static final String PARAM_SKIN = "param_skin";
    /**
     * 图片路径参数
     */
    public static final String PARAM_PICTURE_URL = "param_picture_url";
    /**
     * 图片文件参数
     */
    public static final String PARAM_PICTURE_FILE = "param_picture_file";
    /**
     * 标题参数
     */
    public static final String PARAM_TITLE = "param_title";
    /**
     * 皮肤变量，正常
     */
    public static final String SKIN_NORMAL = "skin_normal";//Normal

    /**
     * Host hooks: back runs on a back-button tap, and barsVisibility gets the new state on every
     * showBars or hideBars call.
     */
    public interface PictureViewCallBack {
        public void back();

        public void barsVisibility(boolean isShow);
    }

    private Context mContext = null;
    private ScaleAndDragImageView picture_sadiv = null;
    private ProgressBar pictureProgressBar_pb = null;
    private LinearLayout titleBarRoot_ll = null;
    private ImageView titleBarBack_iv = null;
    private TextView title_tv = null;
    private PictureViewCallBack pictureViewCallBack = null;
    private String skin = SKIN_NORMAL;
    private String pictureUrl = null;// 图片地址
    private File pictureFile = null;// 图片文件
    /**
     * 15 * 1000 = 15000 ms, so the bars hide 15 seconds after the latest showBars.
     */
    private final long hideBarsTimeLength = 15 * 1000;//自动隐藏栏的延时
    /**
     * Read by the image tap listener to choose between hideBars and showBars.
     */
    private boolean isShowBars = true;
    @SuppressLint("HandlerLeak")
    private Handler myImageLoaderHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.info("myImageLoaderHandler");
            if (msg != null) {
                switch (msg.what) {
                    // Only what 0 is handled; any other value is ignored and leaves the progress
                    // bar visible.
                    case 0:
                        pictureProgressBar_pb.setVisibility(View.GONE);
                        // Zoom and drag are switched on one second after the spinner is hidden,
                        // not at once.
                        picture_sadiv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                picture_sadiv.setCanScaleAndDrag(true);
                            }
                        }, 1000);

                        break;
                }
            }
        }
    };
    /**
     * Fires the delayed hide posted by showBars; both bar methods and destroy call cancel before
     * any state change.
     */
    private MyRunLastHandler hideBarsWaitHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("hideBarsWaitHandler");
            hideBars();
            return false;
        }
    });

    public PictureView(Context context) {
        this(context, null);
    }

    public PictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("InflateParams")
    public PictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with this as root attaches the layout to this FrameLayout, so the ids below
        // are looked up in the inflated children.
        View view = inflater.inflate(R.layout.lfspv_picture_view, this);
        picture_sadiv = (ScaleAndDragImageView) view.findViewById(R.id.lfspv_pic_picture_sadiv);
        picture_sadiv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowBars) {
                    hideBars();
                } else {
                    showBars();
                }
            }
        });
        pictureProgressBar_pb = (ProgressBar) view.findViewById(R.id.lfspv_pic_pictureProgressBar_pb);
        titleBarRoot_ll = (LinearLayout) view.findViewById(R.id.lfspv_pic_titleBarRoot_ll);
        titleBarBack_iv = (ImageView) view.findViewById(R.id.lfspv_pic_titleBarBack_iv);
        titleBarBack_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set the back button does nothing.
                if (pictureViewCallBack != null) pictureViewCallBack.back();
            }
        });
        title_tv = (TextView) view.findViewById(R.id.lfspv_pic_title_tv);
    }

    public void setPictureViewCallBack(PictureViewCallBack pictureViewCallBack) {
        this.pictureViewCallBack = pictureViewCallBack;
    }

    @SuppressLint("DefaultLocale")
    public void setData(String _skin, String _pictureUrl, String _pictureFileStr, String _title) {
        Log.info("setData _skin=" + _skin + "; _pictureUrl=" + _pictureUrl + "; _pictureFileStr=" + _pictureFileStr + "; _title=" + _title);
        if (!TextUtils.isEmpty(_skin)) {
            skin = _skin;
        }
        title_tv.setText(_title);
        // With no title the bar background is removed (resource 0) and a plain back icon is used.
        if (TextUtils.isEmpty(_title)) {
            titleBarRoot_ll.setBackgroundResource(0);
            titleBarBack_iv.setImageResource(R.drawable.lfspv_pv_back_btn_icon_normal);
        }
        changeWindowSize();

        if (!TextUtils.isEmpty(_pictureUrl)) {
            showPicture(_pictureUrl);
        } else if (!TextUtils.isEmpty(_pictureFileStr)) {
            try {
                // The string must be a JSON object that attachmentFile can read; invalid JSON is
                // only logged and no picture is loaded.
                JSONObject pictureFileJson = new JSONObject(_pictureFileStr);
                attachmentFile af = new attachmentFile(pictureFileJson);
                showPicture(af.file);
            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
        showBars();
    }

    /**
     * 显示图片
     *
     * @param _file：图片file
     */
    public void showPicture(File _file) {
        Log.info("showPicture _file = " + _file);
        // The file is stored even when it is null or missing; in that case nothing loads and the
        // progress bar keeps its current visibility.
        pictureFile = _file;
        if (pictureFile != null && pictureFile.exists()) {
            pictureProgressBar_pb.setVisibility(View.VISIBLE);
            ImageCache.displayImage(pictureFile.getAbsolutePath(), picture_sadiv, 0, myImageLoaderHandler);
        }
    }

    /**
     * 显示图片
     *
     * @param url：图片路径
     */
    public void showPicture(String url) {
        Log.info("showPicture path = " + url);
        // An empty url is stored too, but no load starts and the spinner stays unchanged.
        pictureUrl = url;
        if (!TextUtils.isEmpty(pictureUrl)) {
            pictureProgressBar_pb.setVisibility(View.VISIBLE);
            ImageCache.displayImage(pictureUrl, picture_sadiv, 0, myImageLoaderHandler);
        }
    }

    /**
     * Called from setData before loading. It resizes the title bar and back button from fixed
     * values (80 high, 93 wide, 10 right padding) converted through DisplayUtil.
     */
    public void changeWindowSize() {
        Log.info("changeWindowSize");
        LayoutParams rootLp = (LayoutParams) titleBarRoot_ll.getLayoutParams();
        rootLp.height = (int) DisplayUtil.heightpx2px(80);
        titleBarRoot_ll.setLayoutParams(rootLp);
        titleBarRoot_ll.setPadding(0, 0, (int) DisplayUtil.widthpx2px(10), 0);

        LinearLayout.LayoutParams backLp = (LinearLayout.LayoutParams) titleBarBack_iv.getLayoutParams();
        backLp.width = (int) DisplayUtil.widthpx2px(93);
        backLp.height = (int) DisplayUtil.heightpx2px(80);
        titleBarBack_iv.setLayoutParams(backLp);

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int width = wm.getDefaultDisplay().getWidth();
        title_tv.setMaxWidth(width);
        title_tv.setTextSize((int) DisplayUtil.px2sp(30));
    }

    /**
     * 显示控制tools栏
     */
    public void showBars() {
        Log.info("showBars");
        // Cancelling first keeps an older pending hide from firing before the new 15 second delay
        // runs out.
        hideBarsWaitHandler.cancel();
        isShowBars = true;
        titleBarRoot_ll.setVisibility(View.VISIBLE);
        if (pictureViewCallBack != null)
            pictureViewCallBack.barsVisibility(true);
        // The delayed message has what 0; hideBarsWaitHandler's callback ignores what and just
        // calls hideBars.
        hideBarsWaitHandler.sendEmptyMessageDelayed(0, hideBarsTimeLength);
    }

    /**
     * 隐藏控制tools栏
     */
    public void hideBars() {
        Log.info("hideBars");
        // Cancelling stops a pending timeout from calling hideBars again after a manual hide.
        hideBarsWaitHandler.cancel();
        isShowBars = false;
        titleBarRoot_ll.setVisibility(View.GONE);
        if (pictureViewCallBack != null)
            pictureViewCallBack.barsVisibility(false);
    }

    /**
     * 销毁
     */
    public void destroy() {
        Log.info("destroy");
        // Only the pending auto-hide is cancelled; the image load and the one-second
        // scale-and-drag post are left running.
        hideBarsWaitHandler.cancel();
    }

}
