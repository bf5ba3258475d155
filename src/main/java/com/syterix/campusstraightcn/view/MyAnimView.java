/*
 * Plays a queue of reward animations over the app's content: broadcasts add Bundles to actionData,
 * and the head entry is the one on screen. startAnim picks one of three paths for that head: a
 * full-screen medal frame animation when it carries a non-empty courseHourId, an IntegralDialog
 * when action_name is LOGIN_APP_ONCE, or else a chest that slides up, plays its frames, shows a
 * plus sign and digit images for points_change, then shrinks away. Each finish or user skip runs
 * the same step: stopAnim, drop the head, start the new head if one exists. animationIsRunning
 * stops the receiver from starting a second entry while one is showing, and destroy must be called
 * to unregister the receiver that the constructor registers.
 */
package com.syterix.campusstraightcn.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syterix.campusstraightcn.InitCampusStraight;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.campusstraightcn.R;
import com.syterix.campusstraightcn.dialog.IntegralDialog;
import com.syterix.mycontrol.driftview.AnimationImage;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class MyAnimView extends FrameLayout {
    private static Logger Log = Logger.getLogger(MyAnimView.class);
    /**
     * Kept from the constructor for registerReceiver, unregisterReceiver and DisplayUtil, so
     * destroy unregisters from the same context that was used to register.
     */
    private Context context = null;
    private FrameLayout animRoot_fl = null;
    private LinearLayout animRoot_ll = null;
    private LinearLayout animImgAndBtn_ll = null;
    private AnimationImage animImg_aiv = null;
    private LinearLayout animBtn_ll = null;
    private View animTopSpace_v = null;
    private FrameLayout animBaoXiangAndBtnRoot_fl = null;
    //将要显示增加的积分值
    private int credit_change = 0;
    /**
     * Replaced by a new dialog for each LOGIN_APP_ONCE entry; only the latest one is referenced.
     */
    private IntegralDialog integralDialog = null;
    private FrameLayout medalAnimRoot_fl = null;
    /**
     * Rebuilt for every medal entry, because stopAnim removes all children of medalAnimRoot_fl.
     */
    private AnimationImage medalAnimImg_aiv = null;
    //需要执行的动画任务
    private ArrayList<Bundle> actionData = new ArrayList<Bundle>();
    /**
     * Set true by each startAnim path that puts something on screen, and set false only in
     * stopAnim; the receiver reads it to decide whether a new entry starts now or waits behind the
     * head.
     */
    private boolean animationIsRunning = false;//表示当前动画是否正在执行

    /**
     * Inflates app_points_anim_view with this view as parent, wires the skip and completion
     * handlers, then registers the broadcast receiver; the registration lasts until destroy runs.
     */
    public MyAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.info("PointsAnimView");
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.app_points_anim_view, this);
        animRoot_fl = (FrameLayout) view.findViewById(R.id.activity_main_animRoot_fl);
        animRoot_ll = (LinearLayout) view.findViewById(R.id.activity_main_animRoot_ll);
        // Touching the chest layer skips the current entry, but only when the app start layer
        // reported by MainActivity is not VISIBLE; while it is visible the handler returns false
        // and the touch is not consumed. Only ACTION_DOWN advances, so one tap drops one entry
        // rather than one per move event.
        animRoot_ll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean results = false;
                int appStartVisibility = MainActivity.getAppStartFramLayoutVisibility();
                if (appStartVisibility != View.VISIBLE) {//如果APP欢迎页面显示则不允许点击
                    results = true;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        stopAnim();
                        // Advance step shared by every finish and skip path: the head is the entry
                        // being shown, so it is removed before the new head starts. With a queue
                        // of [A, B], skipping A leaves [B] and starts B.
                        if (actionData.size() > 0) {
                            actionData.remove(0);
                        }
                        if (actionData.size() > 0) {
                            startAnim(actionData.get(0));
                        }
                    }
                }
                return results;
            }
        });
        animImgAndBtn_ll = (LinearLayout) view.findViewById(R.id.activity_main_animImgAndBtn_ll);
        animImg_aiv = (AnimationImage) view.findViewById(R.id.activity_main_animImg_aiv);
        // The chest sequence plays once per run; startAnim calls drawPage(0) to rewind it before
        // each run.
        animImg_aiv.setAnimation(true, 350, 309, 9, 7, 0);
        animImg_aiv.setLoop(false);
        animImg_aiv.setImageSourceID(R.drawable.activity_main_bx_anim, false);
        animImg_aiv.setOnAnimationListenner(new AnimationImage.IAnimationListener() {
            @Override
            public void onDrawPage(int pageIndex) {
                // The digit row is rebuilt each time the chest reaches page 6, using the
                // credit_change value set by startAnim; removeAllViews comes first so digits from
                // earlier runs do not pile up.
                if (pageIndex == 6) {
                    animBtn_ll.removeAllViews();
                    ImageView imageView = null;
                    LinearLayout.LayoutParams layoutParams = null;
                    //+号
                    imageView = new ImageView(getContext());
                    layoutParams = new LinearLayout.LayoutParams(
                            (int) DisplayUtil.widthpx2px(35.0F),
                            (int) DisplayUtil.heightpx2px(35.0F));
                    layoutParams.rightMargin = (int) DisplayUtil.widthpx2px(10.0F);
                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_jiahao);
                    animBtn_ll.addView(imageView, layoutParams);
                    //数字
                    String tempStr = String.valueOf(credit_change);
                    // split("") breaks the number into single characters, so 125 gives "1", "2",
                    // "5". The isEmpty check skips any empty element the split can produce, so
                    // only digits reach Integer.valueOf. credit_change is either 0 or a value from
                    // 1 to 9999 set by startAnim, so there is never a minus sign to parse.
                    String[] strs = tempStr.split("");
                    if (strs.length > 0) {
                        for (int i = 0; i < strs.length; i++) {
                            String str = strs[i];
                            if (!TextUtils.isEmpty(str)) {
                                imageView = new ImageView(getContext());
                                layoutParams = new LinearLayout.LayoutParams(
                                        (int) DisplayUtil.widthpx2px(25.0F),
                                        (int) DisplayUtil.heightpx2px(35.0F));
                                // Each digit maps to its own drawable; for 125 the finished row
                                // reads plus, 1, 2, 5.
                                int digit = Integer.valueOf(str);
                                if (digit == 0) {
                                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_0);
                                } else if (digit == 1) {
                                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_1);
                                } else if (digit == 2) {
                                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_2);
                                } else if (digit == 3) {
                                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_3);
                                } else if (digit == 4) {
                                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_4);
                                } else if (digit == 5) {
                                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_5);
                                } else if (digit == 6) {
                                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_6);
                                } else if (digit == 7) {
                                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_7);
                                } else if (digit == 8) {
                                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_8);
                                } else if (digit == 9) {
                                    imageView.setImageResource(R.drawable.activity_main_anim_ccbtn_9);
                                }
                                animBtn_ll.addView(imageView, layoutParams);
                            }
                        }
                    }
                    // startAnim hid this row when the chest run began; it becomes visible and
                    // clickable only from this page on.
                    animBtn_ll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {
                // Runs only while animRoot_ll still holds the slide-in animation; stopAnim clears
                // it, so after a skip the shrink does not start.
                if (animRoot_ll.getAnimation() != null) {
                    // Shrinks the chest and button row to nothing around their centre. It waits
                    // 1500 ms after the frames end and then takes 600 ms, so the final frame and
                    // digits stay visible for about 1.5 s.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0F, 1.0f, 0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                            0.5F);
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.setDuration(600);
                    animationSet.setStartOffset(1500);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Advances the queue only while animImgAndBtn_ll still reports an
                            // animation; stopAnim clears that animation.
                            if (animImgAndBtn_ll.getAnimation() != null) {
                                stopAnim();
                                if (actionData.size() > 0) {
                                    actionData.remove(0);
                                }
                                if (actionData.size() > 0) {
                                    startAnim(actionData.get(0));
                                }
                            }
                        }
                    });
                    animImgAndBtn_ll.startAnimation(animationSet);
                }
            }
        });
        animBtn_ll = (LinearLayout) view.findViewById(R.id.activity_main_animBtn_ll);
        // Tapping the digit row skips to the next entry without waiting for the shrink; unlike the
        // touch handlers, it does not check the app start layer.
        animBtn_ll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                stopAnim();
                if (actionData.size() > 0) {
                    actionData.remove(0);
                }
                if (actionData.size() > 0) {
                    startAnim(actionData.get(0));
                }
            }
        });
        animTopSpace_v = view.findViewById(R.id.activity_main_animTopSpace_v);
        animBaoXiangAndBtnRoot_fl = (FrameLayout) view.findViewById(R.id.activity_main_animBaoXiangAndBtnRoot_fl);
        medalAnimRoot_fl = (FrameLayout) view.findViewById(R.id.activity_main_medalAnimRoot_fl);
        // Same skip rule as the chest layer, applied to the medal layer: a tap made after the app
        // start layer is gone drops the medal entry without waiting for its 500 ms end delay.
        medalAnimRoot_fl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean results = false;
                int appStartVisibility = MainActivity.getAppStartFramLayoutVisibility();
                if (appStartVisibility != View.VISIBLE) {//如果APP欢迎页面显示则不允许点击
                    results = true;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        stopAnim();
                        if (actionData.size() > 0) {
                            actionData.remove(0);
                        }
                        if (actionData.size() > 0) {
                            startAnim(actionData.get(0));
                        }
                    }
                }
                return results;
            }
        });
        // Both actions are handled by the receiver field. That field is already assigned at this
        // point, because field initializers run before the constructor body.
        IntentFilter localintentFilter = new IntentFilter();
        localintentFilter.addAction("com.syterix.unionlogin.aquapass.action.executeActionResponse");
        localintentFilter.addAction("action_get_medal");
        context.registerReceiver(receiver, localintentFilter);
    }

    /**
     * Chains to the three-argument constructor with null attributes and style 0, so all setup
     * happens in one place.
     */
    public MyAnimView(Context context) {
        this(context, null);
    }

    public MyAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Hides everything and empties the queue after unregistering. It must run only once per
     * construction, because unregisterReceiver throws IllegalArgumentException for a receiver that
     * is not registered.
     */
    public void destroy() {
        Log.info("destroy");
        context.unregisterReceiver(receiver);
        stopAnim();
        actionData.clear();
    }

    /**
     * A receiver registered this way runs onReceive on the main thread, so it reads and changes
     * actionData and the views on the same thread as the touch and animation callbacks.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                Log.info("action=" + action);
                if (!TextUtils.isEmpty(action)) {
                    // compareTo(...) == 0 is a plain equality test. Points entries are queued only
                    // when points_change is above 0; a missing key counts as 0, so those
                    // broadcasts are dropped.
                    if (action.compareTo("com.syterix.unionlogin.aquapass.action.executeActionResponse") == 0) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null && bundle.containsKey("action_name")) {
                            String action_name = bundle.getString("action_name");
                            Log.info("BroadcastReceiver onReceive() action_name=" + action_name);
                            if (!TextUtils.isEmpty(action_name)) {
                                int points_change = 0;
                                if (bundle.containsKey("points_change")) {
                                    points_change = bundle.getInt("points_change", 0);
                                }
                                Log.info("BroadcastReceiver onReceive() credit_change=" + points_change);
                                if (points_change > 0) {
                                    // The whole extras Bundle is queued, so startAnim later reads
                                    // action_name, points_change and courseHourId from it.
                                    actionData.add(bundle);
                                    // A new entry starts at once only when nothing is playing;
                                    // otherwise it waits for the advance step. With A playing and
                                    // B arriving, the queue becomes [A, B], and B starts after A
                                    // ends.
                                    if (!animationIsRunning) {
                                        startAnim(actionData.get(0));
                                    }
                                }
                            }
                        }
                    } else if (action.compareTo("action_get_medal") == 0) {
                        Bundle bundle = intent.getExtras();
                        // Medal entries need a non-empty courseHourId, which is also the value
                        // startAnim tests when it picks the medal path.
                        if (bundle != null && bundle.containsKey("courseHourId")) {
                            if (!TextUtils.isEmpty(bundle.getString("courseHourId"))) {
                                actionData.add(bundle);
                                if (!animationIsRunning) {
                                    startAnim(actionData.get(0));
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 开始增库加金币豆动画
     */
    private void startAnim(Bundle bundle) {
        Log.info("startAnim bundle=" + bundle);
        // courseHourId is checked first, so an entry carrying both courseHourId and action_name
        // plays the medal. A bundle that matches no branch changes nothing and leaves
        // animationIsRunning as it was.
        if (bundle != null) {
            String courseHourId = bundle.getString("courseHourId");
            Log.info("startAnim action_name=" + courseHourId);
            if (!TextUtils.isEmpty(courseHourId)) {//执行勋章动画
                animationIsRunning = true;
                // Layout weights and the DisplayUtil reference size are reset for the current
                // orientation before anything is shown.
                changeAnimLayoutSize();
                //创建勋章动画
                medalAnimRoot_fl.removeAllViews();
                medalAnimImg_aiv = new AnimationImage(getContext());
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                medalAnimRoot_fl.addView(medalAnimImg_aiv, layoutParams);
                //计算屏幕方向然后选择各自状态下的动画资源
                final DisplayMetrics dMetrics = getResources().getDisplayMetrics();
                // Orientation comes from the display pixel counts: 1280 by 720 counts as landscape
                // and uses the _h frames, while 720 by 1280 uses the _v frames.
                if (dMetrics.widthPixels > dMetrics.heightPixels) {//横向
                    //1280x720
                    medalAnimImg_aiv.setAnimation(true, 1280, 720, 10, 7, 0);
                    medalAnimImg_aiv.setImageSourceID(R.drawable.medal_anim_img_h, false);
                } else {//纵向
                    //720X1280
                    medalAnimImg_aiv.setAnimation(true, 720, 1280, 11, 7, 0);
                    medalAnimImg_aiv.setImageSourceID(R.drawable.medal_anim_img_v, false);
                }
                medalAnimImg_aiv.setLoop(false);
                medalAnimImg_aiv.setOnAnimationListenner(new AnimationImage.IAnimationListener() {
                    @Override
                    public void onDrawPage(int pageIndex) {
                        Log.info("medalAnimImg_aiv onDrawPage pageIndex=" + pageIndex);
                    }

                    @Override
                    public void onComplete() {
                        Log.info("medalAnimImg_aiv onComplete");
                        // new Handler() binds to the looper of the thread that runs onComplete;
                        // the last medal frame stays for 500 ms before the usual advance step.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopAnim();
                                if (actionData.size() > 0) {
                                    actionData.remove(0);
                                }
                                if (actionData.size() > 0) {
                                    startAnim(actionData.get(0));
                                }
                            }
                        }, 500);
                    }
                });
                // Posting with a 0 delay runs the show-and-play block on a later pass of the
                // looper, after the new view has been added. The chest layer is hidden so only the
                // medal shows.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animRoot_ll.setVisibility(View.INVISIBLE);
                        medalAnimRoot_fl.setVisibility(View.VISIBLE);
                        animRoot_fl.setVisibility(View.VISIBLE);
                        medalAnimImg_aiv.drawPage(0);
                        medalAnimImg_aiv.startAnimation();
                    }
                }, 0);
            } else {
                //根据动作名处理
                String action_name = bundle.getString("action_name");
                Log.info("startAnim action_name=" + action_name);
                if (!TextUtils.isEmpty(action_name)) {
                    // Login entries show IntegralDialog over InitCampusStraight.mainInterface.
                    // This branch leaves the queue alone; the dialog's receiveReward callback
                    // passes a Bundle back into startAnim, which dispatches it like any queue
                    // head.
                    if (action_name.compareTo("LOGIN_APP_ONCE") == 0) {//登录积分弹窗
                        animationIsRunning = true;
                        changeAnimLayoutSize();
                        integralDialog = new IntegralDialog(InitCampusStraight.mainInterface, bundle, new IntegralDialog.OnCallBackListener() {
                            @Override
                            public void receiveReward(Bundle bundle) {
                                startAnim(bundle);
                            }
                        });
                        integralDialog.show();
                    } else {
                        // Set before the chest starts, because onDrawPage turns this value into
                        // digit images at page 6.
                        credit_change = 0;
                        if (bundle.containsKey("points_change")) {
                            credit_change = bundle.getInt("points_change", 0);
                        }
                        Log.info("startAnim credit_change=" + credit_change);
                        // Only 1 to 9999 plays the chest animation, so the digit row never has
                        // more than four images. A value outside that range starts nothing here;
                        // the head entry is dropped and the next one starts.
                        if (credit_change > 0 && credit_change < 10000) {
                            animationIsRunning = true;
                            changeAnimLayoutSize();
                            // Rewinds the chest to its first frame and hides the digit row and
                            // medal layer before the layer slides in.
                            animImg_aiv.drawPage(0);
                            animBtn_ll.setVisibility(View.INVISIBLE);
                            medalAnimRoot_fl.setVisibility(View.INVISIBLE);
                            animRoot_ll.setVisibility(View.VISIBLE);
                            animRoot_fl.setVisibility(View.VISIBLE);
                            // Moves animRoot_ll up from one full parent height below into place
                            // over 800 ms; setFillAfter keeps it at the end position.
                            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                    0.0f,
                                    Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.addAnimation(translateAnimation);
                            animationSet.setDuration(800);
                            animationSet.setFillAfter(true);
                            animationSet.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The chest frames start only after the slide ends and only
                                    // while the slide is still attached; from then on, onDrawPage
                                    // and onComplete on animImg_aiv drive the run.
                                    if (animRoot_ll.getAnimation() != null) {
                                        animImg_aiv.startAnimation();
                                    }
                                }
                            });
                            //执行动画
                            animRoot_ll.startAnimation(animationSet);
                        } else {
                            // The nested startAnim call can fall into this branch again, so a run
                            // of consecutive out-of-range entries is drained in one call chain
                            // until an entry shows something or the queue is empty.
                            stopAnim();
                            if (actionData.size() > 0) {
                                actionData.remove(0);
                            }
                            if (actionData.size() > 0) {
                                startAnim(actionData.get(0));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets state and hides every layer but leaves actionData untouched; every caller that
     * advances removes the head itself.
     */
    private void stopAnim() {
        Log.info("stopAnim");
        animationIsRunning = false;
        credit_change = 0;
        animImgAndBtn_ll.clearAnimation();
        animRoot_ll.clearAnimation();
        animRoot_ll.setVisibility(View.INVISIBLE);
        medalAnimRoot_fl.setVisibility(View.INVISIBLE);
        animRoot_fl.setVisibility(View.INVISIBLE);
        // Drops the medal view so the next medal entry builds a new one.
        medalAnimRoot_fl.removeAllViews();
    }

    /**
     * Picks a reference screen size and two weights based on orientation and on whether the main
     * window's system UI visibility flags are all clear. It then applies the weights to the spacer
     * and the chest container and sizes the button row through DisplayUtil.
     */
    private void changeAnimLayoutSize() {
        Log.info("changeAnimLayoutSize");
        final DisplayMetrics dMetrics = getResources().getDisplayMetrics();
        int screenWidth = dMetrics.widthPixels;
        int screenHeight = dMetrics.heightPixels;
        int topSpaceWeight = 1;
        int animBaoXiangAndBtnRootWeight = 1;
        // Landscape with flags equal to 0 uses 1280x671 with weights 168 and 234; any other flag
        // value uses 1280x720 with 180 and 250. Portrait always uses weights 468 and 532 and
        // changes only the reference height.
        if (screenWidth > screenHeight) {//横向
            int uiOptions = InitCampusStraight.mainInterface.getWindow().getDecorView().getSystemUiVisibility();
            if (uiOptions == 0) {
                //1280x671
                new DisplayUtil(context, 1280, 671);
                topSpaceWeight = 168;
                animBaoXiangAndBtnRootWeight = 234;
            } else {
                //1280x720
                new DisplayUtil(context, 1280, 720);
                topSpaceWeight = 180;
                animBaoXiangAndBtnRootWeight = 250;
            }
        } else {//纵向
            int uiOptions = InitCampusStraight.mainInterface.getWindow().getDecorView().getSystemUiVisibility();
            if (uiOptions == 0) {
                //720X1231
                new DisplayUtil(context, 720, 1231);
            } else {
                //720X1280
                new DisplayUtil(context, 720, 1280);
            }
            topSpaceWeight = 468;
            animBaoXiangAndBtnRootWeight = 532;
        }
        LinearLayout.LayoutParams layoutParams = null;
        //顶部间距
        layoutParams = (LinearLayout.LayoutParams) animTopSpace_v.getLayoutParams();
        layoutParams.weight = topSpaceWeight;
        animTopSpace_v.setLayoutParams(layoutParams);
        //宝箱动画和按钮
        layoutParams = (LinearLayout.LayoutParams) animBaoXiangAndBtnRoot_fl.getLayoutParams();
        layoutParams.weight = animBaoXiangAndBtnRootWeight;
        animBaoXiangAndBtnRoot_fl.setLayoutParams(layoutParams);
        //按钮
        layoutParams = (LinearLayout.LayoutParams) animBtn_ll.getLayoutParams();
        // The button row is 69 units tall with 15 units above it, measured in the reference size
        // just passed to DisplayUtil.
        layoutParams.height = (int) DisplayUtil.heightpx2px(69.0F);
        layoutParams.topMargin = (int) DisplayUtil.heightpx2px(15.0F);
        animBtn_ll.setLayoutParams(layoutParams);
    }
}
