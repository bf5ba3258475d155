/*
 * Wraps two BaseMediaPlayer2 views, one for the main video and one for ads, plus a countdown
 * label, and switches between them so ad patches play before, during or after the main video.
 * Loading a source optionally starts an ADDecision request whose reply reaches adHandler, which
 * may start a pre-roll patch ("0") or begins main playback. While the main video plays, a 5-second
 * heartbeat turns fractional offsets into positions, preloads an ad shortly before its point and
 * fires it once the point is crossed. playAd steps through a patch's placements, driven by ad
 * completion, errors and a one-second countdown; main-video completion triggers a "1" post-roll
 * patch. nowPlayPatch is the shared state: non-null means an ad is showing, and most public calls
 * then report cached main-video values or route to the ad player.
 */
package com.syterix.mymediaplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syterix.data_aquapaas_adv.ADDecision;
import com.syterix.data_aquapaas_adv.ADPatch;
import com.syterix.data_aquapaas_adv.ADPlacement;
import com.syterix.data_aquapaas_adv.ADRequest;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.tools.M3UParser;
import com.syterix.mylibxhr.xhr;
import com.syterix.mymediaplayer.base.BaseMediaPlayer2;
import com.syterix.mymediaplayer.base.BaseVideoCallBackListener2;

import org.json.JSONObject;

public class MyMediaPlayer extends FrameLayout implements BaseVideoCallBackListener2 {
    private static Logger Log = Logger.getLogger(MyMediaPlayer.class);
    public static final int STATE_NONE = 0;
    public static final int STATE_SET_DATA = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_PLAY = 4;
    public static final int STATE_PAUSE = 5;
    /**
     * Resolves to 6; getState reports it while any ad patch is on screen instead of the main
     * player's own state.
     */
    public static final int STATE_AD_PLAY = STATE_PAUSE + 1;

    /**
     * Outside listener; every event it receives is reported with this wrapper as the source, never
     * the inner players.
     */
    private VideoCallBackListener _adVideoCallBackListener = null;

    /**
     * Starts with the no-argument request; startAdDecision skips ad lookup unless
     * setADServerAddress has given it a non-empty server address.
     */
    private ADRequest _adRequest = null;
    /**
     * Ad decision for the current source; set when the request starts, nulled by release or by
     * adHandler when the reply is unusable.
     */
    private ADDecision _adDecision = null;
    /**
     * Non-null exactly while an ad patch is being shown; also used as the monitor object for
     * synchronized blocks, so each block locks whichever patch is current when it is entered.
     */
    private ADPatch nowPlayPatch = null;

    private BaseMediaPlayer2 adPlayer = null;
    private BaseMediaPlayer2 filmPlayer = null;
    private TextView countdownTextView = null;

    /**
     * Cached main-video duration and position; they stop updating while an ad plays, so callers
     * see the main video frozen at the point the ad began.
     */
    private int duration = 0;
    private int currentPosition = 0;

    /**
     * When true, the main video is not pre-prepared while the ad decision is pending; it is
     * prepared only once the decision outcome is known.
     */
    private boolean supportOnlyMediaPlayer = false;
    /**
     * Set when a decision request starts and cleared by stop, so a reply arriving after stop or a
     * new setDataSource is ignored.
     */
    private boolean adDecisionPending = false;

    /**
     * Receives the ad decision reply; msg.what 200 marks success, and any other code drops the
     * decision.
     */
    private MyRunLastHandler adHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!adDecisionPending) {
                return false;
            }
            adDecisionPending = false;
            if (msg.what == 200) {
                // A successful reply is still discarded unless its type is exactly "video" and it
                // holds at least one patch.
                if (_adDecision != null && (_adDecision.type == null || _adDecision.type.compareTo("video") != 0 || _adDecision.adPatchs.size() == 0)) {
                    _adDecision = null;
                }
            } else {
                _adDecision = null;
            }
            if (_adDecision != null) {
                boolean playAd = false;
                // Only the first patch with offset "0" is played as a pre-roll; other patches stay
                // in the decision for the heartbeat and for completion.
                for (int i = 0; i < _adDecision.adPatchs.size(); i++) {
                    if (_adDecision.adPatchs.get(i).relativeOffset.compareTo("0") == 0) {
                        playAd = true;
                        playAd(_adDecision.adPatchs.get(i));
                        break;
                    }
                }
                // No pre-roll: start the main video, resuming the copy paused in setDataSource, or
                // preparing it now when it was never prepared.
                if (!playAd) {
                    showFilmPlayer();
                    if (!supportOnlyMediaPlayer) {
                        filmPlayer.playerResume();
                    } else {
                        filmPlayer.prepareAsync();
                    }
                }
            } else {
                showFilmPlayer();
                if (!supportOnlyMediaPlayer) {
                    filmPlayer.playerResume();
                } else {
                    filmPlayer.prepareAsync();
                }
            }
            return false;
        }
    });
    /**
     * Main-video position seen on the previous heartbeat tick; with the new position it forms the
     * window an ad point must fall inside.
     */
    private int lastGetPosition = 0;
    /**
     * Patch already handed to prepareAd, so each heartbeat tick in the preload window does not
     * reload the same URL.
     */
    private ADPatch alreadyPreparePatch = null;
    /**
     * Runs every 5000 ms while no ad is showing and stops rescheduling itself once an ad starts;
     * showFilmPlayer starts it again.
     */
    private MyRunLastHandler filmPlayerHeartbeatHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (nowPlayPatch == null) {
                boolean playAd = false;
                int newPosition = filmPlayer.getCurrentPosition();
                // A backward seek makes newPosition smaller, so that tick checks nothing and only
                // records the new position below.
                if (lastGetPosition <= newPosition) {
                    if (duration > 0 && _adDecision != null) {
                        int noPlayPosition;
                        for (int i = 0; i < _adDecision.adPatchs.size(); i++) {
                            // Patches whose placements have all finished are marked isPlacement
                            // and never fire again.
                            if (_adDecision.adPatchs.get(i).isPlacement) continue;
                            // A patch that left the screen less than 60000 ms ago is skipped, so
                            // resuming just past its point does not replay it.
                            if (_adDecision.adPatchs.get(i).leaveTime < System.currentTimeMillis() - 60000) {
                                // Offsets "0" and "1" belong to pre-roll and post-roll, which
                                // adHandler and onCompletion handle; only fractional offsets are
                                // handled here.
                                if (_adDecision.adPatchs.get(i).relativeOffset.compareTo("1") != 0 && _adDecision.adPatchs.get(i).relativeOffset.compareTo("0") != 0) {
                                    noPlayPosition = -1;
                                    String RelativeOffset = _adDecision.adPatchs.get(i).relativeOffset;
                                    if (_adDecision.adPatchs.get(i).relativeOffset.compareTo("1") != 0) {
                                        // 相对位置格式为 "分子/分母"
                                        String[] splits = RelativeOffset.split("/");
                                        if (splits.length == 2) {
                                            // Example: duration 600000 ms and offset "1/2" give
                                            // 600000 * 1 / 2 = 300000 ms; a string without exactly
                                            // one slash leaves -1 and the patch is skipped.
                                            noPlayPosition = duration * Integer.parseInt(splits[0]) / Integer.parseInt(splits[1]);
                                        }
                                    } else {
                                        noPlayPosition = duration;
                                    }
                                    if (noPlayPosition < 0) {
                                        continue;
                                    }
                                    // Fires when the ad point lies between the last and current
                                    // tick, e.g. 300000 with lastGetPosition 298000 and
                                    // newPosition 303000; a point equal to the full duration is
                                    // excluded.
                                    if (_adDecision.adPatchs.get(i).leaveTime < System.currentTimeMillis() - 60000 && noPlayPosition != duration && noPlayPosition >= lastGetPosition && noPlayPosition <= newPosition) {
                                        playAd(_adDecision.adPatchs.get(i));
                                        playAd = true;
                                        break;
                                    }
                                    // 插播点前一分钟内预先加载广告
                                    if (newPosition > noPlayPosition - 60000 && noPlayPosition > newPosition) {
                                        if (alreadyPreparePatch == null || alreadyPreparePatch != _adDecision.adPatchs.get(i)) {
                                            alreadyPreparePatch = _adDecision.adPatchs.get(i);
                                            prepareAd(_adDecision.adPatchs.get(i));
                                        }
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                    }
                }
                lastGetPosition = newPosition;
                // When an ad started, the heartbeat is not rescheduled; it restarts once the main
                // video is shown again.
                if (!playAd) {
                    filmPlayerHeartbeatHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }
            return false;
        }
    });
    /**
     * Ticks each second during an ad: when the ad player has played curADLength seconds it moves
     * on to the next placement, otherwise it updates the label with the seconds left in the whole
     * patch.
     */
    private MyRunLastHandler countdownHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean playNext = false;
            if (nowPlayPatch != null) {
                synchronized (nowPlayPatch) {
                    if (nowPlayPatch != null) {
                        if (nowPlayPatch.curADLength > 0 && nowPlayPatch.curADLength <= adPlayer.getCurrentPosition() / 1000) {
                            playNext = true;
                        } else {
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                            // Example: curRemainingTime 45 and ad position 10000 ms show "35秒".
                            countdownTextView.setText((nowPlayPatch.curRemainingTime - adPlayer.getCurrentPosition() / 1000) + "秒");
                        }
                    }
                }
            }
            if (playNext) {
                playAd(null);
            }
            return false;
        }
    });


    /**
     * Builds the children in stacking order: main player, ad player above it, then the countdown
     * label pinned to the top right; both players report to this object.
     */
    public MyMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _adRequest = new ADRequest();
        filmPlayer = new BaseMediaPlayer2(context, attrs, defStyleAttr);
        filmPlayer.setIsShowLodingIcon(true);
        filmPlayer.setIsShowBufferText(true);
        filmPlayer.setCallBackListener(this);
        filmPlayer.setVisibility(this.getVisibility());
        this.addView(filmPlayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        adPlayer = new BaseMediaPlayer2(context, attrs, defStyleAttr);
        adPlayer.setIsShowBufferText(true);
        adPlayer.setIsShowLodingIcon(true);
        adPlayer.setCallBackListener(this);
        adPlayer.setVisibility(this.getVisibility());
        this.addView(adPlayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        countdownTextView = new TextView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.setMargins(0, 50, 50, 0);
        countdownTextView.setPadding(20, 3, 20, 5);
        countdownTextView.setBackgroundColor(0xe0666666);
        countdownTextView.setTextColor(Color.WHITE);
        countdownTextView.setVisibility(GONE);
        this.addView(countdownTextView, layoutParams);
    }

    /**
     * Replaces the default request; only a non-empty address lets later setDataSource calls ask
     * for ad decisions.
     */
    public void setADServerAddress(String adServerAddress, String urlPath, String sign) {
        _adRequest = new ADRequest(adServerAddress, urlPath, sign);
    }

    public void setIsShowBufferText(boolean bShow) {
        filmPlayer.setIsShowBufferText(bShow);
    }

    public void setIsShowLodingIcon(boolean bShow) {
        filmPlayer.setIsShowLodingIcon(bShow);
    }

    /**
     * The flag is pushed to both players and also kept here, because adHandler, playAd and
     * setDataSource choose between resume and prepareAsync by it.
     */
    public void setSupportOnlyMediaPlayer(boolean supportOnlyMediaPlayer) {
        filmPlayer.setSupportOnlyMediaPlayer(supportOnlyMediaPlayer);
        adPlayer.setSupportOnlyMediaPlayer(supportOnlyMediaPlayer);
        this.supportOnlyMediaPlayer = supportOnlyMediaPlayer;
    }

    public MyMediaPlayer(Context context) {
        this(context, null);
    }

    public MyMediaPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Scales the label text with the view width against a 1920-pixel reference: a
            // 1280-pixel-wide view gets two thirds of the size computed for 1920.
            float size = (right - left) * DisplayUtil.px2sp(getContext(), 1920, 1080, 36.0F) / 1920.0F;
            countdownTextView.setTextSize(size);
        }
    }

    public void setActivity(Activity activity) {
        filmPlayer.setActivity(activity);
        adPlayer.setActivity(activity);
    }

    public void setUseSelfRTSP(boolean bUseSelfRTSPPlayer) {
        filmPlayer.setUseSelfRTSP(bUseSelfRTSPPlayer);
        adPlayer.setUseSelfRTSP(bUseSelfRTSPPlayer);
    }

    public void addTimedTextSource(String path) {
        filmPlayer.addTimedTextSource(path);
    }

    public void setCallBackListener(VideoCallBackListener listener) {
        _adVideoCallBackListener = listener;
    }

    public void setLooping(boolean looping) {
        filmPlayer.setLooping(looping);
    }

    public void setMute(boolean mute) {
        filmPlayer.setMute(mute);
        adPlayer.setMute(mute);
    }

    public boolean getMute() {
        return filmPlayer.getMute();
    }

    /**
     * Returns whether the main source was accepted and, when it was prepared here, whether
     * preparing started; a negative rawid returns false without loading anything.
     */
    public boolean setDataSource(int rawid, String record_id, JSONObject addata) {
        release();
        // The network layer is started only when an ad record id is given, since only then can an
        // ad request follow.
        if (!xhr.isStart() && !TextUtils.isEmpty(record_id)) {
            xhr.start(getContext());
        }
        boolean ret = false;
        if (rawid >= 0) {
            ret = filmPlayer.setDataSource(rawid, false);
            if (ret) {
                _adDecision = startAdDecision(record_id, addata);
                if (_adDecision == null) {
                    showFilmPlayer();
                    ret = filmPlayer.prepareAsync();
                } else if (!supportOnlyMediaPlayer) {
                    ret = filmPlayer.prepareAsync();
                    if (ret) {
                        filmPlayer.playerPause();
                    }
                }
            }
        }
        return ret;
    }

    public boolean setDataSource(int rawid) {
        return setDataSource(rawid, null, null);
    }

    /**
     * 本地视频资源   url/file path 播放
     *
     * @param path_url url or path for video
     * @param record_id 广告视频定位id
     * @param addata 广告接口获取数据字段在addata对象中
     * @return 是否设置成功
     */
    public boolean setDataSource(String path_url, String record_id, JSONObject addata) {
        release();
        if (!xhr.isStart() && !TextUtils.isEmpty(record_id)) {
            xhr.start(getContext());
        }
        boolean ret = false;
        if (path_url != null && path_url.length() > 0) {
            ret = filmPlayer.setDataSource(path_url, false);
            if (ret) {
                _adDecision = startAdDecision(record_id, addata);
                if (_adDecision == null) {
                    showFilmPlayer();
                    ret = filmPlayer.prepareAsync();
                } else if (!supportOnlyMediaPlayer) {
                    ret = filmPlayer.prepareAsync();
                    if (ret) {
                        filmPlayer.playerPause();
                    }
                }
            }
        }
        return ret;
    }

    public boolean setDataSource(String path_url) {
        return setDataSource(path_url, null, null);
    }

    /**
     * Playlist sources never request an ad decision; the main player is not shown or prepared here
     * either.
     */
    public boolean setDataSource(M3UParser m3u, int id) {
        release();
        if (m3u != null && m3u.successParser) {
            return filmPlayer.setDataSource(m3u, id);
        }
        return false;
    }

    /**
     * Always returns false; the main player is restarted only when stop left it in STATE_SET_DATA,
     * no ad is showing, and there is no decision or the decision has an id.
     */
    public boolean restart() {
        Log.info("restart()");
        stop();
        if (filmPlayer.getState() == STATE_SET_DATA && this.nowPlayPatch == null && (_adDecision == null || _adDecision.id != null)) {
            filmPlayer.restart();
            filmPlayerHeartbeatHandler.sendEmptyMessageDelayed(0, 5000);
        }
        return false;
    }

    /**
     * While an ad shows, STATE_AD_PLAY hides the main player's real state from callers.
     */
    public int getState() {
        int _state = STATE_NONE;
        if (nowPlayPatch == null) {
            _state = filmPlayer.getState();
        } else {
            _state = STATE_AD_PLAY;
        }
        return _state;
    }

    public int getScale() {
        int _scale = 0;
        if (nowPlayPatch == null) {
            _scale = filmPlayer.getScale();
        } else {
            _scale = 0;
        }
        return _scale;
    }

    /**
     * During an ad the last cached main-video duration is returned, not the ad's.
     */
    public int getDuration() {
        if (nowPlayPatch == null) {
            duration = filmPlayer.getDuration();
        }
        return duration;
    }

    /**
     * During an ad this returns the main-video position saved by playAd when the ad began.
     */
    public int getCurrentPosition() {
        if (nowPlayPatch == null) {
            currentPosition = filmPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    public int play(int msec) {
        int ret = -1;
        // Allowed when no ad is showing and the main player is past STATE_SET_DATA, or whenever
        // the main player is exactly in STATE_SET_DATA, even during an ad.
        if ((nowPlayPatch == null && filmPlayer.getState() > STATE_SET_DATA) || (filmPlayer.getState() == STATE_SET_DATA)) {
            ret = filmPlayer.play(msec);
        }
        Log.info("play(msec=" + msec + ") return " + ret + ".");
        return ret;
    }

    public int play(float scale, int msec) {
        int ret = -1;
        if ((nowPlayPatch == null && filmPlayer.getState() > STATE_SET_DATA) || (filmPlayer.getState() == STATE_SET_DATA)) {
            ret = filmPlayer.play(scale, msec);
        }
        Log.info("play(scale=" + scale + ",msec=" + msec + ") return " + ret + ".");
        return ret;
    }

    public int pause() {
        Log.info("pause()");
        int ret = -1;
        if ((nowPlayPatch == null && filmPlayer.getState() > STATE_SET_DATA) || (filmPlayer.getState() == STATE_SET_DATA)) {
            ret = filmPlayer.pause();
        }
        Log.info("pause() return " + ret + ".");
        return ret;
    }

    public void stop() {
        stop(true);
    }

    /**
     * Stops both players and ends any ad; the countdown handler is not cancelled here but ends
     * itself because it finds nowPlayPatch null.
     */
    public void stop(boolean isKeepLastFrame) {
        Log.info("stop(keepLastFrame=" + isKeepLastFrame + ")");
        // Cleared first so a decision reply still in flight is ignored by adHandler.
        adDecisionPending = false;
        filmPlayerHeartbeatHandler.cancel();
        adPlayer.stop();
        filmPlayer.stop();
        this.duration = 0;
        currentPosition = 0;
        if (nowPlayPatch != null) {
            synchronized (nowPlayPatch) {
                nowPlayPatch = null;
            }
        }
    }

    /**
     * Stops playback and forgets the decision; each setDataSource calls this before loading.
     */
    private void release() {
        stop();
        _adDecision = null;
    }

    public void playerPause() {
        Log.info("playerPause()");
        if (nowPlayPatch == null) {
            filmPlayer.playerPause();
        } else {
            adPlayer.playerPause();
        }
    }

    public void playerResume() {
        Log.info("playerResume()");
        if (nowPlayPatch == null) {
            filmPlayer.playerResume();
        } else {
            adPlayer.playerResume();
        }
    }

    /**
     * Returns null without any request when the server address or record id is empty; otherwise
     * the returned decision is filled asynchronously and reported through adHandler.
     */
    private ADDecision startAdDecision(String record_id, JSONObject addata) {
        ADDecision adDecision = null;
        if (_adRequest.adServerAddress != null && _adRequest.adServerAddress.length() > 0 && record_id != null && record_id.length() > 0) {
            adDecision = new ADDecision(_adRequest, record_id, addata, adHandler);
            adDecisionPending = true;
            adDecision.start();
        }
        return adDecision;
    }

    /**
     * Loads the first not-yet-played placement into the ad player ahead of time, so playAd can
     * start it without loading the URL again.
     */
    private void prepareAd(ADPatch adPatch) {
        if (adPatch != null && nowPlayPatch == null) {
            // Placements that failed earlier are reset to PLAY_STATE_NONE so they count as
            // unplayed and are retried.
            for (int j = 0; j < adPatch.listOfPlacement.size(); j++) {
                if (adPatch.listOfPlacement.get(j).playState == ADPlacement.PLAY_STATE_ERROR) {
                    adPatch.listOfPlacement.get(j).playState = ADPlacement.PLAY_STATE_NONE;
                }
            }
            for (int j = 0; j < adPatch.listOfPlacement.size(); j++) {
                if (adPatch.listOfPlacement.get(j).playState == ADPlacement.PLAY_STATE_NONE) {
                    if (nowPlayPatch == null) {
                        Log.info("准备" + adPatch.name + "插" + adPatch.relativeOffset);
                        Log.info("准备第" + j + "个广告");
                        adPlayer.setDataSource(adPatch.listOfPlacement.get(j).url);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 开始播放广告片段；传入null时结束当前广告并播放片段中的下一个广告
     *
     * @param adPatch 广告浮层实体类
     */
    private void playAd(ADPatch adPatch) {
        // With a patch, the ad session begins and the main position is saved; with null, the
        // current placement ends and the next unplayed one in nowPlayPatch is chosen.
        if (adPatch != null) {
            if (nowPlayPatch != null) {
                synchronized (nowPlayPatch) {
                    nowPlayPatch = adPatch;
                }
            } else {
                nowPlayPatch = adPatch;
            }
            _onInfo(9006, "INFO_AD_PLAY_START");
            // Saved so getCurrentPosition keeps returning the main-video position while the ad
            // shows.
            currentPosition = filmPlayer.getCurrentPosition();
        }
        if (nowPlayPatch != null) {
            synchronized (nowPlayPatch) {
                if (nowPlayPatch != null) {
                    int nextIndex = -1;
                    if (adPatch == null) {
                        // On null, the ad player is stopped and the placement marked
                        // PLAY_STATE_PLAYING has start() called on it before the next unplayed
                        // placement is chosen.
                        adPlayer.stop();
                        for (int j = 0; j < nowPlayPatch.listOfPlacement.size(); j++) {
                            if (nowPlayPatch.listOfPlacement.get(j).playState == ADPlacement.PLAY_STATE_PLAYING) {
                                nowPlayPatch.listOfPlacement.get(j).start();
                                break;
                            }
                        }
                    } else {
                        for (int j = 0; j < nowPlayPatch.listOfPlacement.size(); j++) {
                            if (nowPlayPatch.listOfPlacement.get(j).playState == ADPlacement.PLAY_STATE_ERROR) {
                                nowPlayPatch.listOfPlacement.get(j).playState = ADPlacement.PLAY_STATE_NONE;
                            }
                        }
                        // Pre-roll leaves the main player alone, post-roll stops it because it has
                        // already finished, and mid-roll only pauses it so it can resume at the
                        // same point.
                        if (!nowPlayPatch.relativeOffset.contentEquals("0")) {
                            if (!nowPlayPatch.relativeOffset.contentEquals("1")) {
                                filmPlayer.playerPause();
                            } else {
                                filmPlayer.stop();
                            }
                        }
                    }
                    // Sums the sizes of all unplayed placements as the countdown total; e.g.
                    // unplayed sizes 15 and 30 give curRemainingTime 45 and, for the first,
                    // curADLength 15.
                    int allRemainingTime = 0;
                    for (int j = 0; j < nowPlayPatch.listOfPlacement.size(); j++) {
                        if (nowPlayPatch.listOfPlacement.get(j).playState == ADPlacement.PLAY_STATE_NONE) {
                            if (nextIndex < 0) {
                                nextIndex = j;
                            }
                            allRemainingTime += nowPlayPatch.listOfPlacement.get(j).size;
                        }
                    }
                    nowPlayPatch.curRemainingTime = allRemainingTime;

                    // No unplayed placement is left: the patch ends and playback returns to the
                    // main video according to the patch offset.
                    if (nextIndex < 0) {
                        showFilmPlayer();
                        if (nowPlayPatch.relativeOffset.compareTo("0") == 0) {
                            if (!supportOnlyMediaPlayer) {
                                filmPlayer.playerResume();
                            } else {
                                filmPlayer.prepareAsync();
                            }
                        } else if (nowPlayPatch.relativeOffset.compareTo("1") == 0) {
                            // A post-roll ends the whole playback, so completion is reported
                            // instead of resuming.
                            _onCompletion();
                        } else {
                            filmPlayer.playerResume();
                        }
                        // leaveTime starts the 60-second block checked by the heartbeat before
                        // this patch can fire again.
                        nowPlayPatch.leaveTime = System.currentTimeMillis();
                        // The patch counts as done only when every placement reached
                        // PLAY_STATE_FINISH; a failed placement keeps it eligible for a later
                        // retry.
                        boolean bIsPlacement = true;
                        for (int j = 0; j < nowPlayPatch.listOfPlacement.size(); j++) {
                            if (nowPlayPatch.listOfPlacement.get(j).playState != ADPlacement.PLAY_STATE_FINISH) {
                                bIsPlacement = false;
                                break;
                            }
                        }
                        if (bIsPlacement) {
                            nowPlayPatch.isPlacement = true;
                        }
                        nowPlayPatch = null;

                        _onInfo(9007, "INFO_AD_PLAY_FINISH");
                    } else {
                        // The chosen placement's size, in seconds, becomes the length the
                        // countdown waits for before moving on.
                        nowPlayPatch.curADLength = nowPlayPatch.listOfPlacement.get(nextIndex).size;

                        showAdPlayer();
                        Log.info("播放第" + nextIndex + "个广告");
                        String url = (String)adPlayer.getCurrentDataSource();
                        // Reuses the source preloaded by prepareAd when the ad player already
                        // holds the same URL and is past STATE_SET_DATA; otherwise the URL is
                        // loaded now.
                        if (adPlayer.getState() > STATE_SET_DATA && url != null && url.compareTo(nowPlayPatch.listOfPlacement.get(nextIndex).url) == 0) {
                            adPlayer.play(-1);
                        } else {
                            adPlayer.setDataSource(nowPlayPatch.listOfPlacement.get(nextIndex).url);
                            adPlayer.play(-1);
                        }
                        nowPlayPatch.listOfPlacement.get(nextIndex).playState = ADPlacement.PLAY_STATE_PLAYING;
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        }
    }

    /**
     * Must be called with nowPlayPatch set, since it reads the patch name, offset and remaining
     * time.
     */
    private void showAdPlayer() {
        Log.info("播放" + nowPlayPatch.name + "插" + nowPlayPatch.relativeOffset);
        Log.info("正片播放位置" + (currentPosition / 1000) + "秒");
        // The heartbeat is stopped so no new ad point is checked while this ad shows.
        filmPlayerHeartbeatHandler.cancel();
        alreadyPreparePatch = null;
        // Child views are switched only while this view is visible; setVisibility calls this again
        // once the view becomes visible.
        if (this.getVisibility() == VISIBLE) {
            if (filmPlayer.getVisibility() == VISIBLE) {
                filmPlayer.setVisibility(GONE);
            }
            if (adPlayer.getVisibility() != VISIBLE) {
                adPlayer.setVisibility(VISIBLE);
            }
            countdownTextView.setText(nowPlayPatch.curRemainingTime + "秒");
            if (countdownTextView.getVisibility() != VISIBLE) {
                countdownTextView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Also starts the heartbeat again, which is what resumes ad point checks after an ad or a
     * decision reply.
     */
    private void showFilmPlayer() {
        Log.info("播放正片从" + (currentPosition / 1000) + "秒的位置.");
        alreadyPreparePatch = null;

        filmPlayerHeartbeatHandler.sendEmptyMessageAtTime(0, 5000);

        if (this.getVisibility() == VISIBLE) {
            if (adPlayer.getVisibility() == VISIBLE) {
                adPlayer.setVisibility(GONE);
            }
            if (countdownTextView.getVisibility() == VISIBLE) {
                countdownTextView.setVisibility(GONE);
            }
            if (filmPlayer.getVisibility() != VISIBLE) {
                filmPlayer.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onPrepared(BaseMediaPlayer2 mediaPlayer) {
        // Only main-player preparation is reported outward, and not while an ad is showing.
        if (mediaPlayer == filmPlayer) {
            duration = mediaPlayer.getDuration();
            if (nowPlayPatch == null && _adVideoCallBackListener != null) {
                _adVideoCallBackListener.onPrepared(this);
            }
        }
    }

    @Override
    public void onBufferingUpdate(BaseMediaPlayer2 mediaPlayer, int percent) {
        if (_adVideoCallBackListener != null) {
            _adVideoCallBackListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onCompletion(BaseMediaPlayer2 mediaPlayer) {
        // An ad finishing moves on to the next placement; the main video finishing starts the
        // first unplayed post-roll patch, or reports completion when there is none.
        if (mediaPlayer == adPlayer && nowPlayPatch != null) {
            playAd(null);
        } else if (mediaPlayer == filmPlayer && nowPlayPatch == null) {
            if (_adDecision != null) {
                boolean playAd = false;
                for (int i = 0; i < _adDecision.adPatchs.size(); i++) {
                    if (!_adDecision.adPatchs.get(i).isPlacement && _adDecision.adPatchs.get(i).relativeOffset.compareTo("1") == 0) {
                        playAd = true;
                        playAd(_adDecision.adPatchs.get(i));
                        break;
                    }
                }
                if (!playAd) {
                    _onCompletion();
                }
            } else {
                _onCompletion();
            }
        }
    }

    @Override
    public void onPlayResponse(BaseMediaPlayer2 mediaPlayer, boolean success, int cseq) {
        if (mediaPlayer == filmPlayer) {
            if (success) {
                duration = mediaPlayer.getDuration();
            }
            if (_adVideoCallBackListener != null) {
                _adVideoCallBackListener.onPlayResponse(this, success, cseq);
            }
        }
    }

    @Override
    public void onPauseResponse(BaseMediaPlayer2 mediaPlayer, boolean success, int cseq) {
        if (mediaPlayer == filmPlayer) {
            if (success) {
                duration = mediaPlayer.getDuration();
            }
            if (_adVideoCallBackListener != null) {
                _adVideoCallBackListener.onPauseResponse(this, success, cseq);
            }
        }
    }

    @Override
    public boolean onInfo(BaseMediaPlayer2 mediaPlayer, int info, String message) {
        if (mediaPlayer == filmPlayer && _adVideoCallBackListener != null) {
            _adVideoCallBackListener.onInfo(this, info, message);
        }
        return false;
    }

    @Override
    public boolean onError(BaseMediaPlayer2 mediaPlayer, int error, String message) {
        // Any failing player is stopped first; an ad error then marks the playing placement
        // PLAY_STATE_ERROR and skips to the next one, while a main-video error is reported only
        // when a listener is set.
        mediaPlayer.stop();
        if (mediaPlayer == adPlayer && nowPlayPatch != null) {
            synchronized (nowPlayPatch) {
                if (nowPlayPatch != null) {
                    for (int j = 0; j < nowPlayPatch.listOfPlacement.size(); j++) {
                        if (nowPlayPatch.listOfPlacement.get(j).playState == ADPlacement.PLAY_STATE_PLAYING) {
                            nowPlayPatch.listOfPlacement.get(j).playState = ADPlacement.PLAY_STATE_ERROR;
                            break;
                        }
                    }
                }
            }
            playAd(null);
        } else if (mediaPlayer == filmPlayer && _adVideoCallBackListener != null) {
            Log.error("ERROR:" + error + "::" + message);
            _adVideoCallBackListener.onError(this, error, message);
        }

        return false;
    }

    /**
     * Posts the callback instead of calling it directly, so it runs after the current call chain;
     * the listener is checked again when the post runs.
     */
    private void _onCompletion() {
        Log.debug("onCompletion");
        if (_adVideoCallBackListener != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (_adVideoCallBackListener != null) {
                        _adVideoCallBackListener.onCompletion(MyMediaPlayer.this);
                    }
                }
            });
        }
    }

    /**
     * Reports ad start (9006) and finish (9007) through the listener's onInfo, posted the same way
     * as completion.
     */
    private void _onInfo(final int what, final String msg) {
        Log.debug("INFO:" + what + "::" + msg);
        if (_adVideoCallBackListener != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (_adVideoCallBackListener != null) {
                        _adVideoCallBackListener.onInfo(MyMediaPlayer.this, what, msg);
                    }
                }
            });
        }
    }

    public void setFilmNGBMediaPlayerBox(int x, int y, int width, int height) {
        if (filmPlayer != null) {
            filmPlayer.setNGBMediaPlayerBox(x, y, width, height);
        }
    }

    /**
     * Stops both players and drops the decision and listener when the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.info("finalize()");
        release();
        _adVideoCallBackListener = null;
        super.finalize();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible re-shows whichever player is active; any other visibility is copied to
        // both players, while the countdown label keeps its own state.
        if (this.getVisibility() == VISIBLE) {
            if (nowPlayPatch == null) {
                showFilmPlayer();
            } else {
                synchronized (nowPlayPatch) {
                    if (nowPlayPatch != null) {
                        showAdPlayer();
                    }
                }
            }
        } else {
            if (filmPlayer.getVisibility() != visibility) {
                filmPlayer.setVisibility(visibility);
            }
            if (adPlayer.getVisibility() != visibility) {
                adPlayer.setVisibility(visibility);
            }
        }
    }
}
