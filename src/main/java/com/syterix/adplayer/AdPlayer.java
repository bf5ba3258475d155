/*
 * Plays advertisements inside a FrameLayout. It shows the ADDecision taken from an AdStrategy as a
 * flipping series of images, a scrolling subtitle over an optional background image, or a chain of
 * video clips with a seconds countdown and a link prompt. Callers attach a listener and a
 * strategy, then call prepare(id), which loads images or sets the first video source and reports
 * onPrepared or onError, and play(id), which puts the content on screen. When play finds nothing
 * it can show, it falls back to the default ad set through the setDefault methods. Message
 * handlers, the marquee listener and the media player listener carry playback forward: they
 * advance images, tick the countdown, move to the next clip and report exposure and completion.
 * These paths share adDecision, curAdItemId, placementIndex, isPlaying and isShowDefault, which
 * stop(boolean) resets, and they take locks in the order adStrategy, then adDecision, then the
 * listener.
 */
package com.syterix.adplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syterix.data_aquapaas_adv.ADDecision;
import com.syterix.data_aquapaas_adv.ADPlacement;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mycontrol.textview.MarqueeText;
import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.mymediaplayer.VideoCallBackListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Public entry points lock adStrategy and then adDecision before touching playback state. The
 * handler and listener callbacks lock only adDecision, and they take the listener's lock around
 * each call into it.
 */
public final class AdPlayer extends FrameLayout{
	/**
	 * View.setTag(int, Object) needs an application resource id as its key, so an existing
	 * resource id serves as the key. Under it each image view carries its ImageTag, leaving the
	 * view's plain tag free.
	 */
	private static final int ImageTagKey = com.syterix.campusstraightcn.R.bool.abc_action_bar_embed_tabs;
	private static final Logger Log = Logger.getLogger(AdPlayer.class);
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_SUBTITLE = 2;
	
	/**
	 * Records whether video mode is active. videoView's own visibility can't serve for this,
	 * because setVisibility copies the player's visibility onto it.
	 */
	private boolean _isVideoShow = false;

	private final MyMediaPlayer videoView;
	private final TextView countdownTextView;
	private final TextView haveLinkTextView;
	private final ViewFlipper viewFlipper;
	private final ImageView backgroundImageView;
	private final MarqueeText marqueeText;
	private final Typeface defaultTypeface;

	/**
	 * Default ad source. Each setDefault method clears the other sources, so at most one of
	 * resource id, file path or subtitle is set at a time; 0 and "" mean unset.
	 */
	private int defaultAdResourceID = 0;
	private String defaultAdFileURL = "";
	private String defaultAdSubTitle = "";
	private int defaultAdSubTitleBackgroundResourceID = 0;
	/**
	 * Built on demand by playDefaultAD and reused across default plays. Every setDefault call sets
	 * it back to null so the next default play rebuilds it with the new image.
	 */
	private ImageView defaultImageView = null;
	/**
	 * True while a default ad is on screen. playDefaultAD does nothing while it is true, and
	 * stop(true) leaves the default showing.
	 */
	private boolean isShowDefault = false;
	private int defaultAdType = TYPE_IMAGE;

	/**
	 * The strategy supplies adDecision. prepare and play reread strategy.adDecision each time, so
	 * the field below always holds the decision last taken from it.
	 */
	private AdStrategy adStrategy = null;
	private ADDecision adDecision = null;
	private IAdPlayerCallbackListener adPlayerCallbackListener = null;
	/**
	 * Id given to prepare or play for image and video ads, and set to null by every stop. For
	 * video it is the id of the patch's first placement, which is how the callbacks find the
	 * active patch again.
	 */
	private String curAdItemId = null;
	/**
	 * Gates the playback callbacks. Image advance, scroll events, clip completion and media errors
	 * are ignored while this is false.
	 */
	private boolean isPlaying = false;
	/**
	 * Index of the current clip in the active patch's listOfPlacement, or -1 when no video chain
	 * is running. The countdown and media callbacks check it is at least 0.
	 */
	private int placementIndex = -1;
	/**
	 * Link of the current clip and the broadcaster that ADLinkSendBroadcast.getInstance returned
	 * for it. When the link is non-empty but the broadcaster is null, the on-screen link prompt is
	 * shown instead.
	 */
	private String curVideoADLink = null;
	private ADLinkSendBroadcast adLinkSendBroadcast = null;
	/**
	 * Seconds left in the chain: the sum of the size values of the clips still to play. Clips of
	 * 15 and 30 give 45, and the countdown shows this value minus the current position in seconds.
	 */
	private int curRemainingTime = 0;
	/**
	 * Length in seconds of the current clip. The countdown moves to the next clip once the
	 * playback position reaches it; 0 turns that check off.
	 */
	private int curADLength = 0;
	/**
	 * When true, a finished video chain starts again from its first clip, a default video restarts
	 * on completion, and showVideo hides the countdown.
	 */
	private boolean isLoop = false;

	public AdPlayer(Context context) {
		this(context, null);
	}

	public AdPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the six children once. The players then switch modes by changing the visibility of
	 * these children and never add or remove them.
	 */
	public AdPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A failure to set up logging or the image cache is only logged, so the view is still
		// built.
		try {
			new ConfigureLog4J(getContext());
			new ImageCache(getContext());
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		Log.info("AdPlayer version:1.0.0.22");
		Log.info("AdPlayer.Create()");
		// Children are added in the order video, countdown, link prompt, flipper, background,
		// marquee. FrameLayout draws later children above earlier ones, so the marquee sits above
		// its background image.
		videoView = new MyMediaPlayer(context);
		videoView.setCallBackListener(videoCallBackListener);
		FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		videoView.setVisibility(View.GONE);
		addView(videoView, videoLayoutParams);

		countdownTextView = new TextView(context);
		FrameLayout.LayoutParams countdownTextViewLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		countdownTextViewLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		// Margins and padding here are raw pixels, not scaled for screen density.
		countdownTextViewLayoutParams.setMargins(0, 50, 50, 0);
		countdownTextView.setPadding(20, 3, 20, 5);
		countdownTextView.setBackgroundColor(0xE0666666);
		countdownTextView.setTextColor(0xFFFFFFFF);
		countdownTextView.setVisibility(View.GONE);
		addView(countdownTextView, countdownTextViewLayoutParams);
		
		haveLinkTextView = new TextView(context);
		FrameLayout.LayoutParams haveLinkTextViewLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		haveLinkTextViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		haveLinkTextViewLayoutParams.setMargins(50, 0, 0, 50);
		haveLinkTextView.setPadding(20, 3, 20, 5);
		haveLinkTextView.setBackgroundColor(0xE0666666);
		haveLinkTextView.setTextColor(0xFFFFFFFF);
		// The prompt text is built from HTML so that its arrow takes the given font color.
		haveLinkTextView.setText(Html.fromHtml("按确定键了解详情<font color='#2ea9e5'> > </font>"));
		haveLinkTextView.setVisibility(View.GONE);
		addView(haveLinkTextView, haveLinkTextViewLayoutParams);
		
		_isVideoShow = false;

		viewFlipper = new ViewFlipper(context);
		FrameLayout.LayoutParams flipperLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		viewFlipper.setVisibility(View.GONE);
		addView(viewFlipper, flipperLayoutParams);
		// Installs the slide animations for mode 0. The mode is set only here, since setPicMode is
		// private.
		setPicMode(0);

		backgroundImageView = new ImageView(context);
		backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		backgroundImageView.setVisibility(View.GONE);
		FrameLayout.LayoutParams backgroundImageViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(backgroundImageView, backgroundImageViewLayoutParams);
		
		marqueeText = new MarqueeText(context);
		marqueeText.setCallBackListener(marqueeTextCallBackListener);
		// Taken before any ad font is applied, so that play can fall back to it when an ad names
		// no font or one that cannot be created.
		defaultTypeface = marqueeText.getTypeface();
		FrameLayout.LayoutParams marqueeTextLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The marquee is hidden with INVISIBLE rather than GONE. isSubTitleShow treats any state
		// other than VISIBLE as hidden.
		marqueeText.setVisibility(View.INVISIBLE);
		addView(marqueeText, marqueeTextLayoutParams);
	}

	/**
	 * 设置回调方法
	 * 
	 * @param listener
	 */
	public void setIAdPlayerCallbackListener(IAdPlayerCallbackListener listener) {
		// Locking the old listener makes the swap wait for a callback that is running under that
		// same lock. The first assignment has nothing to lock.
		Log.info("AdPlayer.setIAdPlayerCallbackListener()");
		if (adPlayerCallbackListener != null) {
			synchronized (adPlayerCallbackListener) {
				adPlayerCallbackListener = listener;
			}
		} else {
			adPlayerCallbackListener = listener;
		}
	}

	/**
	 * 设置广告策略实现
	 * 
	 * @param as
	 *            策略实现
	 */
	public void setAdStrategy(AdStrategy as) {
		// Stops current playback, keeping a default ad on screen, while holding the old strategy's
		// and decision's locks, and then swaps the strategy. adDecision is not cleared; the next
		// prepare or play rereads it from the new strategy.
		Log.info("AdPlayer.setAdStrategy(" + as + ")");
		if (adStrategy != null) {
			synchronized (adStrategy) {
				if (adDecision != null) {
					synchronized (adDecision) {
						stop(true);
					}
				} else {
					stop(true);
				}
				adStrategy = as;
			}
		} else {
			stop(true);
			adStrategy = as;
		}
	}

	/**
	 * 获取广告策略实现
	 * 
	 * @return 策略实现
	 */
	public AdStrategy getAdStrategy() {
		return adStrategy;
	}

	/**
	 * 设置默认广告文件(无法获取到新广告时,会播放默认广告.)
	 * 
	 * @param resId
	 *            图片或视频的ID,不能为空
	 * @param type
	 *            TYPE_IMAGE,TYPE_VIDEO
	 */
	public void setDefaultAd(int resId, int type) {
		// Takes effect the next time playDefaultAD runs. A default ad already on screen is not
		// replaced, because playDefaultAD returns early while isShowDefault is true.
		Log.info("AdPlayer.setDefaultAd(resId=" + resId + ",type=" + type + ")");
		if (defaultImageView != null) {
			synchronized (defaultImageView) {
				defaultImageView = null;
			}
		}
		defaultAdFileURL = "";
		defaultAdSubTitle = "";
		defaultAdSubTitleBackgroundResourceID = 0;
		defaultAdResourceID = resId;
		defaultAdType = type;
	}

	/**
	 * 设置默认广告文件(无法获取到新广告时,会播放默认广告.)
	 * 
	 * @param path
	 *            文件在存储器中的路径,不能为空
	 * @param type
	 *            TYPE_IMAGE,TYPE_VIDEO
	 */
	public void setDefaultAd(String path, int type) {
		// The path is checked with File.exists only for an image default. For a video default it
		// goes to setDataSource unchecked.
		Log.info("AdPlayer.setDefaultAd(path=" + path + ",type=" + type + ")");
		if (defaultImageView != null) {
			synchronized (defaultImageView) {
				defaultImageView = null;
			}
		}
		defaultAdResourceID = 0;
		defaultAdSubTitle = "";
		defaultAdSubTitleBackgroundResourceID = 0;
		defaultAdFileURL = path;
		defaultAdType = type;
	}

	/**
	 * 设置默认字幕广告(无法获取到新广告时,会播放默认广告.)
	 * 
	 * @param subTitle
	 *            字幕内容
	 * @param backgroundResourceID
	 *            字幕背景图片的ID
	 */
	public void setDefaultAdSubTitle(String subTitle, int backgroundResourceID) {
		// Forces the type to TYPE_SUBTITLE; a backgroundResourceID of 0 means the subtitle plays
		// with no background image.
		Log.info("AdPlayer.setDefaultAdSubTitle(subTitle=" + subTitle + ",backgroundResourceID=" + backgroundResourceID
				+ ")");
		if (defaultImageView != null) {
			synchronized (defaultImageView) {
				defaultImageView = null;
			}
		}
		defaultAdResourceID = 0;
		defaultAdSubTitle = subTitle;
		defaultAdSubTitleBackgroundResourceID = backgroundResourceID;
		defaultAdFileURL = "";
		defaultAdType = AdPlayer.TYPE_SUBTITLE;
	}

	/**
	 * 准备相应广告
	 * 
	 * @param id
	 *            广告标识,必须是广告策略返回的唯一标识
	 * @return <strong>!!注意!!</strong>返回false可能出现的原因
	 *         <ul>
	 *         广告策略为空
	 *         </ul>
	 *         <ul>
	 *         广告标识ID,为空
	 *         </ul>
	 *         <ul>
	 *         广告内容为空
	 *         </ul>
	 * 
	 */
	public synchronized boolean prepare(String id) {
		// Matches id against the decision's content and gets it ready. For images and subtitles it
		// loads the bitmaps, and for video it resets the chain and sets the first clip's source.
		// It returns true when id matched: for images the whole set's adId or one placement's id,
		// for subtitles the adId, and for video a patch whose first placement has that id, with
		// the local file present when reading local storage. onPrepared reaches the listener
		// later, either posted or sent by a load handler or the media player.
		Log.info("AdPlayer.prepare(" +id+ ")");
		boolean ret = false;
		// With no strategy or an empty or null id, it only stops and returns false.
		if ((adStrategy != null) && (id != null) && (id.length() > 0)) {
			synchronized (adStrategy) {
				// On the first call there is no decision to lock yet, so the strategy's decision
				// is taken first. It is taken again after the stop below.
				if (adDecision == null) {
					adDecision = adStrategy.adDecision;
				}
				if (adDecision != null) {
					synchronized (adDecision) {
						// Stopping before the decision is replaced cancels pending image and
						// countdown messages that belong to the old content.
						stop(true);
						adDecision = adStrategy.adDecision;
						// Only a finished request with HTTP status 200 is used. Any other state
						// leaves ret false, with playback already stopped.
						if ((adDecision != null) && (adDecision.requestEnd == true)
								&& (adDecision.responseCode == 200)) {
							
							if(adDecision.type.equals("img") && (adDecision.imagePlacements.size()>0)){
								
								// Whole-set case: id equals the decision's adId, so every image
								// placement is prepared.
								if(adDecision.adId.equals(id) == true){
									curAdItemId = id;
									// These two locals are reused for every placement in the loop.
									File file1 = null;
									MyBitmap bitmap1 = null;
									boolean isLoadPending = false;
									for(int i=0;i<adDecision.imagePlacements.size();i++){
										// Each placement keeps its view and tag once they are
										// built, so a second prepare reuses images that already
										// loaded.
										if (adDecision.imagePlacements.get(i).imageView == null) {
											adDecision.imagePlacements.get(i).imageView = new ImageView(getContext());
											adDecision.imagePlacements.get(i).imageView.setAdjustViewBounds(true);
											adDecision.imagePlacements.get(i).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
											ImageTag tag = new ImageTag();
											tag.adDecision = adDecision;
											tag.id = adDecision.imagePlacements.get(i).id;
											tag.link = adDecision.imagePlacements.get(i).link;
											// With getIsCableConnect true, url is a file name
											// under getAdLocalDirectory and is decoded here
											// synchronously. A missing or unreadable file marks
											// the view failed, draws the default image into it and
											// reports -100.
											if (AdStrategy.getIsCableConnect() == true) {
												file1 = new File(AdStrategy.getAdLocalDirectory(), adDecision.imagePlacements.get(i).url);
												if (file1.exists() == true) {
													bitmap1 = new MyBitmap(file1);
													if (bitmap1.setImageView(adDecision.imagePlacements.get(i).imageView) == true) {
														tag.state = ImageTag.STATE_SUCCESS;
													}
												}
												if (tag.state == null) {
													tag.state = ImageTag.STATE_FAILED;
													Log.debug("AdPlayer.imagePrepare error.");
													drawImageDefault(adDecision.imagePlacements.get(i).imageView);
													if (adPlayerCallbackListener != null) {
														synchronized (adPlayerCallbackListener) {
															adPlayerCallbackListener.onError(AdPlayer.this,-100,"ERR_IMAGE_DOWNLOAD_FAILED");
														}
													}
												}
											}
											// In the network case the tag is attached with a null
											// state, which the load step below reads as not yet
											// loaded.
											adDecision.imagePlacements.get(i).imageView.setTag(ImageTagKey, tag);
										}
										// Otherwise images load through ImageCache. A view with no
										// result yet, or a failed one, is reset to null and loaded
										// again, and imagePrepareHandler reports the outcome.
										// isLoadPending records that such a load was started.
										if(AdStrategy.getIsCableConnect() == false){
											if ((((ImageTag) adDecision.imagePlacements.get(i).imageView.getTag(ImageTagKey)).state == null)
													|| (((ImageTag) adDecision.imagePlacements.get(i).imageView.getTag(ImageTagKey)).state
															.contentEquals(ImageTag.STATE_FAILED) == true)) {
												((ImageTag) adDecision.imagePlacements.get(i).imageView.getTag(ImageTagKey)).state = null;
												ImageCache.displayImage(adDecision.imagePlacements.get(i).url, adDecision.imagePlacements.get(i).imageView, 0, imagePrepareHandler, true, 0);
												isLoadPending = true;
											}
										}
									}
									// When no load was started, every image is already resolved.
									// onPrepared is then queued with post rather than called from
									// inside prepare.
									if(isLoadPending == false){
										post(new Runnable() {
											@Override
											public void run() {
												if (adPlayerCallbackListener != null) {
													synchronized (adPlayerCallbackListener) {
														adPlayerCallbackListener.onPrepared(AdPlayer.this);
													}
												}
											}
										});
									}
									ret = true;

								}else{
									// Single-image case: id names one placement. With no match ret
									// stays false and nothing is prepared.
									ADPlacement placement = null;
									for(int i=0;i<adDecision.imagePlacements.size();i++){
										if(adDecision.imagePlacements.get(i).id.contentEquals(id) == true){
											placement = adDecision.imagePlacements.get(i);
											break;
										}
									}
									if(placement != null){
										curAdItemId = id;
										if (placement.imageView == null) {
											placement.imageView = new ImageView(getContext());
											placement.imageView.setAdjustViewBounds(true);
											placement.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
											ImageTag tag = new ImageTag();
											tag.adDecision = adDecision;
											tag.id = placement.id;
											tag.link = placement.link;
											if (AdStrategy.getIsCableConnect() == true) {
												File file1 = new File(AdStrategy.getAdLocalDirectory(), placement.url);
												if (file1.exists() == true) {
													MyBitmap bitmap1 = new MyBitmap(file1);
													if (bitmap1.setImageView(placement.imageView) == true) {
														tag.state = ImageTag.STATE_SUCCESS;
													}
												}
												if (tag.state == null) {
													tag.state = ImageTag.STATE_FAILED;
													Log.debug("AdPlayer.imagePrepare error.");
													drawImageDefault(placement.imageView);
													if (adPlayerCallbackListener != null) {
														synchronized (adPlayerCallbackListener) {
															adPlayerCallbackListener.onError(AdPlayer.this,-100,"ERR_IMAGE_DOWNLOAD_FAILED");
														}
													}
												}
											}
											placement.imageView.setTag(ImageTagKey, tag);
										}
										// Same load step as above, for this single view, with
										// imagePrepareHandler reporting the result when a load
										// starts.
										boolean isLoadPending = false;
										if(AdStrategy.getIsCableConnect() == false){
											if ((((ImageTag) placement.imageView.getTag(ImageTagKey)).state == null)
													|| (((ImageTag) placement.imageView.getTag(ImageTagKey)).state
															.contentEquals(ImageTag.STATE_FAILED) == true)) {
												((ImageTag) placement.imageView.getTag(ImageTagKey)).state = null;
												ImageCache.displayImage(placement.url, placement.imageView, 0, imagePrepareHandler, true, 0);
												isLoadPending = true;
											}
										}
										if(isLoadPending == false){
											post(new Runnable() {
												@Override
												public void run() {
													if (adPlayerCallbackListener != null) {
														synchronized (adPlayerCallbackListener) {
															adPlayerCallbackListener.onPrepared(AdPlayer.this);
														}
													}
												}
											});
										}
										ret = true;
									}
								}
							}else if(adDecision.type.equals("subtitle") && (adDecision.imagePlacements.size()>0)){
								// Subtitle lines live in imagePlacements, so an empty list is not
								// accepted. This branch does not set curAdItemId.
								if(adDecision.adId.equals(id) == true){
									boolean isprepared = false;
									if ((adDecision.backgroundImageUrl != null)
											&& (adDecision.backgroundImageUrl.length() > 0)) {
										ImageTag tag = new ImageTag();
										tag.adDecision = adDecision;
										backgroundImageView.setTag(ImageTagKey, tag);
										if(AdStrategy.getIsCableConnect() == false){
											// In the network case onPrepared comes from
											// backgroundPrepareHandler after the load ends,
											// whether it succeeds or fails.
											ImageCache.displayImage(adDecision.backgroundImageUrl, backgroundImageView, 0, backgroundPrepareHandler);
										}else{
											File file1 = new File(AdStrategy.getAdLocalDirectory(), adDecision.backgroundImageUrl);
											if (file1.exists() == true) {
												MyBitmap bitmap1 = new MyBitmap(file1);
												if (bitmap1.setImageView(backgroundImageView) == true) {
													tag.state = ImageTag.STATE_SUCCESS;
												}
											}
											if (tag.state == null) {
												tag.state = ImageTag.STATE_FAILED;
												Log.debug("AdPlayer.imagePrepare error.");
												backgroundImageView.setVisibility(View.GONE);
												if (adPlayerCallbackListener != null) {
													synchronized (adPlayerCallbackListener) {
														adPlayerCallbackListener.onError(AdPlayer.this,-102,"ERR_SUBTITLE_BACKGROUND_DOWNLOAD_FAILED");
													}
												}
											}
											// In the local case the listener gets onError first on
											// failure, and onPrepared follows either way.
											isprepared = true;
										}
									}else{
										// With no background URL there is nothing to load, so the
										// subtitle counts as prepared at once.
										isprepared = true;
									}
									if(isprepared == true){
										post(new Runnable() {
											@Override
											public void run() {
												if (adPlayerCallbackListener != null) {
													synchronized (adPlayerCallbackListener) {
														adPlayerCallbackListener.onPrepared(AdPlayer.this);
													}
												}
											}
										});
									}
									ret = true;
								}
							}else if(adDecision.type.equals("video") && (adDecision.adPatchs.size()>0)){
								// Patches are matched by the id of their first placement; the
								// first matching patch is used.
								for(int i=0;i<adDecision.adPatchs.size();i++){
									if(adDecision.adPatchs.get(i).listOfPlacement.get(0).id.equals(id)){
										// Resets every clip's play state and adds their sizes.
										// Sizes 15, 30 and 10 give curRemainingTime 55.
										int length = 0;
										for(int j=0;j<adDecision.adPatchs.get(i).listOfPlacement.size();j++){
											adDecision.adPatchs.get(i).listOfPlacement.get(j).playState = ADPlacement.PLAY_STATE_NONE;
											length += adDecision.adPatchs.get(i).listOfPlacement.get(j).size;
										}
										curRemainingTime = length;
										curAdItemId = id;
										placementIndex = 0;
										
										curVideoADLink = adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).link;
										// This call may return null. play and playNextVideo then
										// show haveLinkTextView when the link is non-empty.
										adLinkSendBroadcast = ADLinkSendBroadcast.getInstance(getContext(), curVideoADLink);
										curADLength = adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).size;
										// A missing local file marks the first clip as failed,
										// reports -101 and leaves ret false. Otherwise onPrepared
										// arrives through videoCallBackListener.onPrepared once
										// the player is ready.
										if(AdStrategy.getIsCableConnect() == true){
											File file1 = new File(AdStrategy.getAdLocalDirectory(), adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).url);
											if (file1.exists() == true) {
												videoView.setDataSource(file1.getAbsolutePath());
												ret = true;
											}
											if(ret == false){
												adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).playState = ADPlacement.PLAY_STATE_ERROR;
												Log.info("AdPlayer video error");
												if (adPlayerCallbackListener != null) {
													synchronized (adPlayerCallbackListener) {
														adPlayerCallbackListener.onError(AdPlayer.this,-101,"ERR_VIDEO_PLAY_FAILED");
													}
												}
											}
										}else{
											// The URL goes to the player without a check, so ret
											// is true and a failure reaches the media callbacks.
											videoView.setDataSource(adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).url);
											ret = true;
										}
										break;
									}
								}
							}
						}
					}
				} else {
					stop(true);
				}
			}
		} else {
			stop(true);
		}
		return ret;
	}
	
	/**
	 * Tag carried by each ad image view. It links the view to the decision it was loaded for and
	 * holds the placement's id and link; state is null while pending and then "success" or
	 * "failed". Handlers compare adDecision with the player's current one to drop results for an
	 * ad that has since been replaced.
	 */
	private static class ImageTag {
		public static final String STATE_SUCCESS = "success";
		public static final String STATE_FAILED = "failed";
		public ADDecision adDecision = null;
		public String id = null;
		public String state = null;
		public String link = null;
	}
	
	/**
	 * Receives subtitle background load results. msg.obj is read as a WeakReference to the target
	 * view, and msg.what 0 means success. Results for a view that was collected, or for a decision
	 * other than the current one, are ignored.
	 */
	private final MyRunLastHandler backgroundPrepareHandler = new MyRunLastHandler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			if (msg.obj != null) {
				final ImageView tempIV = ((WeakReference<ImageView>) msg.obj).get();
				if (tempIV != null) {
					if(((ImageTag) tempIV.getTag(ImageTagKey)).adDecision != null && adDecision != null){
						synchronized(adDecision){
							if (adDecision == (((ImageTag) tempIV.getTag(ImageTagKey)).adDecision)) {
								if (msg.what == 0) {
									((ImageTag) tempIV.getTag(ImageTagKey)).state = ImageTag.STATE_SUCCESS;
									tempIV.setVisibility(View.VISIBLE);
									// diaphaneity 0 to 100 maps to alpha by dividing by 100, so 40
									// gives 0.4. Values outside that range give full opacity.
									if ((adDecision.diaphaneity >= 0) && (adDecision.diaphaneity <= 100)) {
										tempIV.setAlpha(((float) adDecision.diaphaneity / (float) 100));
									} else {
										tempIV.setAlpha(1.0f);
									}
								} else {
									((ImageTag) tempIV.getTag(ImageTagKey)).state = ImageTag.STATE_FAILED;
									Log.debug("AdPlayer.imagePrepare error.");
									tempIV.setVisibility(View.GONE);
									if (adPlayerCallbackListener != null) {
										synchronized (adPlayerCallbackListener) {
											adPlayerCallbackListener.onError(AdPlayer.this,-102,"ERR_SUBTITLE_BACKGROUND_DOWNLOAD_FAILED");
										}
									}
								}
								// A background loaded for a subtitle decision signals readiness
								// here whether it succeeded or failed, finishing the path prepare
								// started.
								if(adDecision.type.equals("subtitle")){
									Log.info("AdPlayer.backgroundPrepare OK.");
									if (adPlayerCallbackListener != null) {
										synchronized (adPlayerCallbackListener) {
											adPlayerCallbackListener.onPrepared(AdPlayer.this);
										}
									}
								}
							}
						}
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * Receives ad image load results. A result counts only when its tag's decision is the current
	 * one and the current item is either the whole set or this view's own placement id. A failure
	 * draws the default image into the view and reports -100.
	 */
	private final MyRunLastHandler imagePrepareHandler = new MyRunLastHandler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			if (msg.obj != null) {
				final ImageView tempIV = ((WeakReference<ImageView>) msg.obj).get();
				if (tempIV != null) {
					if(((ImageTag) tempIV.getTag(ImageTagKey)).adDecision != null && adDecision != null){
						synchronized(adDecision){
							if ((adDecision == (((ImageTag) tempIV.getTag(ImageTagKey)).adDecision)) && (curAdItemId != null && curAdItemId.length() > 0) && ((adDecision.adId.contentEquals(curAdItemId) == true) || (((ImageTag) tempIV.getTag(ImageTagKey)).id.contentEquals(curAdItemId) == true))) {
								if (msg.what == 0) {
									((ImageTag) tempIV.getTag(ImageTagKey)).state = ImageTag.STATE_SUCCESS;
								} else {
									((ImageTag) tempIV.getTag(ImageTagKey)).state = ImageTag.STATE_FAILED;
									Log.debug("AdPlayer.imagePrepare error.");
									drawImageDefault(tempIV);
									if (adPlayerCallbackListener != null) {
										synchronized (adPlayerCallbackListener) {
											adPlayerCallbackListener.onError(AdPlayer.this,-100,"ERR_IMAGE_DOWNLOAD_FAILED");
										}
									}
								}
								// An adId match means the whole set was prepared, so readiness
								// waits for every placement. Otherwise the message belongs to a
								// single prepared placement, and readiness follows this one load.
								if((curAdItemId != null && curAdItemId.length() > 0) && (adDecision.adId != null && adDecision.adId.length() >0 && adDecision.adId.contentEquals(curAdItemId) == true)){
									if(adDecision.type.equals("img")){
										boolean isLoadPending = false;
										for(int i=0;i<adDecision.imagePlacements.size();i++){
											// For a whole set, onPrepared is sent only once every
											// placement has a view with a non-null state, so each
											// load has either succeeded or failed. Here isLoadPending
											// means at least one load is still outstanding.
											if((adDecision.imagePlacements.get(i).imageView == null) || (adDecision.imagePlacements.get(i).imageView.getTag(ImageTagKey) == null) || (((ImageTag) adDecision.imagePlacements.get(i).imageView.getTag(ImageTagKey)).state == null)){
												isLoadPending = true;
												break;
											}
										}
										if(isLoadPending == false){
											Log.info("AdPlayer.imagePrepare OK.");
											if (adPlayerCallbackListener != null) {
												synchronized (adPlayerCallbackListener) {
													adPlayerCallbackListener.onPrepared(AdPlayer.this);
												}
											}
										}
									}
								}else if((curAdItemId != null && curAdItemId.length() > 0) && ((((ImageTag) tempIV.getTag(ImageTagKey)).id.contentEquals(curAdItemId) == true))){
									Log.info("AdPlayer.imagePrepare OK.");
									if (adPlayerCallbackListener != null) {
										synchronized (adPlayerCallbackListener) {
											adPlayerCallbackListener.onPrepared(AdPlayer.this);
										}
									}
								}
							}
						}
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * Receives events from the marquee while a subtitle ad plays. Both events are ignored when
	 * nothing is playing or the decision is not a subtitle.
	 */
	private MarqueeText.CallBackListener marqueeTextCallBackListener = new MarqueeText.CallBackListener() {
		
		@Override
		public void onScrollComplete() {
			if((adDecision != null) && (isPlaying == true)){
				synchronized(adDecision){
					if(adDecision.type.equals("subtitle")){
						Log.info("AdPlayer.subTitle onCompleted()");
						if (adPlayerCallbackListener != null) {
							synchronized (adPlayerCallbackListener) {
								adPlayerCallbackListener.onCompleted(AdPlayer.this);
							}
						}
					}
				}
			}
		}

		@Override
		public void onItemScrollComplete(int group, int position) {
			if((adDecision != null) && (isPlaying == true)){
				synchronized(adDecision){
					if(adDecision.type.equals("subtitle") && (position >= 0 && position<adDecision.imagePlacements.size())){
						if(adDecision.imagePlacements.get(position).alreadyPlacement == false){
							if((adDecision.imagePlacements.get(position).alreadyPlacement == false) && (adStrategy != null) && (TextUtils.isEmpty(adDecision.imagePlacements.get(position).id) == false)){
								adStrategy.galvizoOnExpose(adDecision.imagePlacements.get(position).id);
							}
						}
						adDecision.imagePlacements.get(position).start();
					}
				}
			}
		}
	};
	
	/**
	 * Fires when an image's display time runs out; msg.what carries that image's index. It reports
	 * exposure once per placement and then shows the next image. After the last image it sends
	 * onCompleted and starts again at 0: with 3 images, what 2 makes index 3, which equals the
	 * size, so the set wraps.
	 */
	private MyRunLastHandler playNextImageHandler = new MyRunLastHandler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int index = msg.what;
			if((adDecision != null) && (isPlaying == true)){
				synchronized(adDecision){
					if(adDecision.type.equals("img") && (adDecision != null) && (index >= 0) && (adDecision.imagePlacements.size()>0) && (index<adDecision.imagePlacements.size())){
						if(index >= 0){
							if(adDecision.imagePlacements.get(index).alreadyPlacement == false){
								if((adDecision.imagePlacements.get(index).alreadyPlacement == false) && (adStrategy != null) && (TextUtils.isEmpty(adDecision.imagePlacements.get(index).id) == false)){
									adStrategy.galvizoOnExpose(adDecision.imagePlacements.get(index).id);
								}
								adDecision.imagePlacements.get(index).start();
							}
						}
						index++;
						if(index < adDecision.imagePlacements.size()){
							playImage(index);
						}else{
							Log.info("AdPlayer.Image onCompleted()");
							if (adPlayerCallbackListener != null) {
								synchronized (adPlayerCallbackListener) {
									adPlayerCallbackListener.onCompleted(AdPlayer.this);
								}
							}
							playImage(0);
						}
					}
				}
			}
			return false;
		}
	});

	/**
	 * Ticks once a second while a video chain runs; the pending message is dropped by stop's
	 * cancel. Each tick reads the position in whole seconds and calls the link broadcast once the
	 * position reaches startTime. When the position reaches curADLength it moves to the next clip
	 * and does not reschedule, since playNextVideo sends a fresh tick. With curRemainingTime 45 at
	 * position 10, the text shows 35.
	 */
	private MyRunLastHandler countdownHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean next = false;
			if(curAdItemId != null && placementIndex >= 0){
				int position = videoView.getCurrentPosition()/1000;
				Log.info("video position ="+position);
                if((position>=0) && (adLinkSendBroadcast != null) && (adLinkSendBroadcast.startTime <= position)){
                	adLinkSendBroadcast.sendBroadCast();
    			}
                if((curADLength>0) && (curADLength<=(videoView.getCurrentPosition()/1000))){
                	next = true;
    			}else{
    				countdownHandler.sendEmptyMessageDelayed(0, 1000);
    				countdownTextView.setText(Html.fromHtml("广告 <font color='#2ea9e5'>"+(curRemainingTime-(videoView.getCurrentPosition()/1000))+"</font> 秒"));
    			}
			}
	        if(next){
	        	playNextVideo();
	        }
			return false;
		}
	});

	/**
	 * Media player events for the current clip or default video. Errors and completions advance
	 * the chain only while isPlaying is true and a patch whose first placement id equals
	 * curAdItemId still covers placementIndex.
	 */
	private VideoCallBackListener videoCallBackListener = new VideoCallBackListener() {

		@Override
		public void onPlayResponse(MyMediaPlayer mediaPlayer, boolean success, int what) {
			if(!success){
				boolean next = false;
				if((adDecision != null) && (isPlaying == true) && (curAdItemId != null && placementIndex >= 0)){
					synchronized(adDecision){
						if(adDecision.type.equals("video") && (adDecision.adPatchs.size()>0)){
							for(int i=0;i<adDecision.adPatchs.size();i++){
								if(adDecision.adPatchs.get(i).listOfPlacement.get(0).id.equals(curAdItemId)){
									if(adDecision.adPatchs.get(i).listOfPlacement.size()>placementIndex){
										adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).playState = ADPlacement.PLAY_STATE_ERROR;
										next = true;
										Log.info("AdPlayer video error=ERR_VIDEO_PLAY_FAILED");
										if (adPlayerCallbackListener != null) {
											synchronized (adPlayerCallbackListener) {
												adPlayerCallbackListener.onError(AdPlayer.this,-101,"ERR_VIDEO_PLAY_FAILED");
											}
										}
									}
									break;
								}
							}
						}
					}
				}
				if(next){
					playNextVideo();
				}
			}
		}

		@Override
		public void onPauseResponse(MyMediaPlayer mediaPlayer, boolean success, int what) {
			
		}

		@Override
		public boolean onInfo(MyMediaPlayer mediaPlayer, int what, String extra) {
			return false;
		}

		@Override
		public void onCompletion(MyMediaPlayer mp) {
			Log.info("mediaPlayer onCompletion.");
			boolean next = false;
			if((adDecision != null) && (isPlaying == true) && (curAdItemId != null && placementIndex >= 0)){
				synchronized(adDecision){
					if(adDecision.type.equals("video") && (adDecision.adPatchs.size()>0)){
						for(int i=0;i<adDecision.adPatchs.size();i++){
							if(adDecision.adPatchs.get(i).listOfPlacement.get(0).id.equals(curAdItemId)){
								if(adDecision.adPatchs.get(i).listOfPlacement.size()>placementIndex){
									next = true;
								}
								break;
							}
						}
					}
				}
			}
			if(next){
				playNextVideo();
			}else{
				if(isShowDefault){
					Log.info("AdPlayer default video Completed.");
					if (adPlayerCallbackListener != null) {
						synchronized (adPlayerCallbackListener) {
							adPlayerCallbackListener.onCompleted(AdPlayer.this);
						}
					}
					if(isLoop){
						mp.restart();
						mp.play(-1);
					}
				}
			}
		}

		@Override
		public void onPrepared(MyMediaPlayer mediaPlayer) {
			Log.info("AdPlayer video onPrepared.");
			if ((adPlayerCallbackListener != null) && (isPlaying == false) && (curAdItemId != null) && (placementIndex == 0)) {
				synchronized (adPlayerCallbackListener) {
					adPlayerCallbackListener.onPrepared(AdPlayer.this);
				}
			}
		}

		@Override
		public boolean onError(final MyMediaPlayer mp, final int what, final String extra) {
			boolean next = false;
			if((adDecision != null) && (isPlaying == true) && (curAdItemId != null && placementIndex >= 0)){
				synchronized(adDecision){
					if(adDecision.type.equals("video") && (adDecision.adPatchs.size()>0)){
						for(int i=0;i<adDecision.adPatchs.size();i++){
							if(adDecision.adPatchs.get(i).listOfPlacement.get(0).id.equals(curAdItemId)){
								if(adDecision.adPatchs.get(i).listOfPlacement.size()>placementIndex){
									adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).playState = ADPlacement.PLAY_STATE_ERROR;
									next = true;
									Log.info("AdPlayer video error="+extra);
									if (adPlayerCallbackListener != null) {
										synchronized (adPlayerCallbackListener) {
											adPlayerCallbackListener.onError(AdPlayer.this,what,extra);
										}
									}
								}
								break;
							}
						}
					}
				}
			}
			if(next){
				playNextVideo();
			}
			return false;
		}

		@Override
		public void onBufferingUpdate(MyMediaPlayer mediaPlayer, int percent) {

		}

	};
	
	/**
	 * 绘制默认图片至ImageView
	 * 
	 * @param iv
	 */
	private void drawImageDefault(ImageView iv) {
		if (defaultAdType == TYPE_IMAGE) {
			if (defaultAdResourceID > 0) {
				Log.info("AdPlayer.drawImageDefault(" + defaultAdResourceID + ")");
				iv.setImageResource(defaultAdResourceID);
			} else if ((defaultAdFileURL != null) && (defaultAdFileURL.length() > 0)) {
				Log.info("AdPlayer.drawImageDefault(" + defaultAdFileURL + ")");
				File file = new File(defaultAdFileURL);
				if (file.exists() == true) {
					iv.setImageURI(Uri.fromFile(file));
				}
			}
		}
	}

	/**
	 * 获取当前广告的跳转URL.
	 * 
	 * @return 返回null如果当前的广告无法跳转
	 */
	public String getCurrentAdLink(){
		String adLink = null;
		View child = null;
		if(adDecision != null && TextUtils.isEmpty(adDecision.type) == false && adDecision.type.equals("img") && isPlaying == true && adDecision.imagePlacements != null && adDecision.imagePlacements.size()>0){
			child = viewFlipper.getCurrentView();
			if(child != null && child.getTag(ImageTagKey) != null){
				adLink = ((ImageTag)child.getTag(ImageTagKey)).link;
			}
		}else if(adDecision != null && isPlaying == true && curAdItemId != null && placementIndex >= 0){
			adLink = curVideoADLink;
		}
		Log.info("AdPlayer.getCurrentAdLink("+adLink+")");
		return adLink;
	}
	
	/**
	 * 设置是否循环播放广告.
	 * @param loop
	 */
	public void setLoop(boolean loop){
		Log.debug("AdPlayer.setLoop("+loop+")");
		isLoop = loop;
	}
	
	/**
	 * 获取是否循环播放
	 * @return
	 */
	public boolean getLoop(){
		return isLoop;
	}
	
	/**
	 * 获取当前最新广告策略的播放广告类型.
	 * 
	 * @return 返回-1代表类型未知或没有广告,TYPE_IMAGE代表广告类型为图片,TYPE_VIDEO代表广告类型为视频,TYPE_SUBTITLE代表广告类型为字幕
	 */
	public int getCurrentAdDecisionType(){
		int type = -1;
		if(adDecision != null){
			synchronized(adDecision){
				if((adDecision != null) && (adDecision.requestEnd == true) && (adDecision.responseCode == 200)){
					if(adDecision.type.equals("img")){
						type = TYPE_IMAGE;
					}else if(adDecision.type.equals("video")){
						type = TYPE_VIDEO;
					}else if(adDecision.type.equals("subtitle")){
						type = TYPE_SUBTITLE;
					}
				}
			}
		}
		return type;
	}
	
	/**
	 * 播放相应广告
	 * 
	 * @param id
	 *            广告标识,必须是<strong>prepare()</strong>准备好的广告标识
	 * @return <strong>!!注意!!</strong>返回false时将播放默认广告,可能出现的原因
	 *         <ul>
	 *         广告策略为空
	 *         </ul>
	 *         <ul>
	 *         广告标识ID,为空
	 *         </ul>
	 *         <ul>
	 *         广告内容为空
	 *         </ul>
	 * 
	 */
	public synchronized boolean play(String id) {
		Log.info("AdPlayer.play(" +id+ ")");
		boolean ret = false;
		if ((adStrategy != null) && (id != null) && (id.length() > 0)) {
			synchronized (adStrategy) {
				if (adDecision == null) {
					adDecision = adStrategy.adDecision;
				}
				if (adDecision != null) {
					synchronized (adDecision) {
						stop(true);
						adDecision = adStrategy.adDecision;
						if ((adDecision != null) && (adDecision.requestEnd == true)
								&& (adDecision.responseCode == 200)) {
							if(adDecision.type.equals("img") && (adDecision.imagePlacements.size()>0)){
								if(adDecision.adId.equals(id) == true){
									isShowDefault = false;
									curAdItemId = id;
									// Whole image set: the flipper is emptied and refilled by
									// playImage, starting at index 0.
									viewFlipper.removeAllViews();
									showImage();
									// The player's layout params are null before it has a parent,
									// and that case is treated as WRAP_CONTENT. When a dimension
									// wraps and the ad gives a positive size, the flipper uses it:
									// a wrapping width with adWidth 640 gives a flipper 640 pixels
									// wide. Otherwise it fills the player.
									ViewGroup.LayoutParams layoutParams = getLayoutParams();
									if (layoutParams == null) {
										layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT);
									}
									FrameLayout.LayoutParams flipperLayoutParams = new FrameLayout.LayoutParams(
											LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
									if (layoutParams.width == LayoutParams.WRAP_CONTENT && adDecision.adWidth > 0) {
										flipperLayoutParams.width = adDecision.adWidth;
									}
									if (layoutParams.height == LayoutParams.WRAP_CONTENT && adDecision.adHeight > 0) {
										flipperLayoutParams.height = adDecision.adHeight;
									}
									viewFlipper.setLayoutParams(flipperLayoutParams);
									isPlaying = true;
									ret = true;
									playImage(0);
								}else{
									// Single placement: only this image is shown, and no advance
									// is scheduled for it.
									ADPlacement placement = null;
									for(int i=0;i<adDecision.imagePlacements.size();i++){
										if(adDecision.imagePlacements.get(i).id.contentEquals(id) == true){
											placement = adDecision.imagePlacements.get(i);
											break;
										}
									}
									if(placement != null){
										isShowDefault = false;
										curAdItemId = id;
										viewFlipper.removeAllViews();
										showImage();
										ViewGroup.LayoutParams layoutParams = getLayoutParams();
										if (layoutParams == null) {
											layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
													ViewGroup.LayoutParams.WRAP_CONTENT);
										}
										FrameLayout.LayoutParams flipperLayoutParams = new FrameLayout.LayoutParams(
												LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
										if (layoutParams.width == LayoutParams.WRAP_CONTENT && adDecision.adWidth > 0) {
											flipperLayoutParams.width = adDecision.adWidth;
										}
										if (layoutParams.height == LayoutParams.WRAP_CONTENT && adDecision.adHeight > 0) {
											flipperLayoutParams.height = adDecision.adHeight;
										}
										viewFlipper.setLayoutParams(flipperLayoutParams);
										isPlaying = true;
										ret = true;
										if(placement.imageView == null){
											placement.imageView = new ImageView(getContext());
											placement.imageView.setAdjustViewBounds(true);
											placement.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
											ImageTag tag = new ImageTag();
											tag.adDecision = adDecision;
											tag.id = placement.id;
											tag.link = placement.link;
											placement.imageView.setTag(ImageTagKey, tag);
											if (AdStrategy.getIsCableConnect() == true) {
												File file1 = new File(AdStrategy.getAdLocalDirectory(), placement.url);
												if (file1.exists() == true) {
													MyBitmap bitmap1 = new MyBitmap(file1);
													if (bitmap1.setImageView(placement.imageView) == true) {
														tag.state = ImageTag.STATE_SUCCESS;
													}
												}
												if (tag.state == null) {
													tag.state = ImageTag.STATE_FAILED;
													Log.debug("AdPlayer.imagePrepare error.");
													drawImageDefault(placement.imageView);
													if (adPlayerCallbackListener != null) {
														synchronized (adPlayerCallbackListener) {
															adPlayerCallbackListener.onError(AdPlayer.this,-100,"ERR_IMAGE_DOWNLOAD_FAILED");
														}
													}
												}
											}else{
												// Loaded with no result handler, so a failure here
												// sends no onError and the view stays as ImageCache
												// leaves it.
												ImageCache.displayImage(placement.url, placement.imageView, 0, null, true, 0);
											}
										}
										// The flipper was emptied a few lines above, so this adds
										// the placement's view.
										if (viewFlipper.getChildCount() < 1) {
											ViewGroup.LayoutParams vflp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
											// A View can have only one parent and addView throws
											// when the child already has one, so the view is first
											// detached from where it sits.
											if (placement.imageView.getParent() != null) {
												((ViewGroup) placement.imageView.getParent()).removeView(placement.imageView);
											}
											viewFlipper.addView(placement.imageView, vflp);
										}
										// Reports exposure and calls start() only for a placement
										// that has not yet been marked as placed.
										if(placement.alreadyPlacement == false){
											if((placement.alreadyPlacement == false) && (adStrategy != null) && (TextUtils.isEmpty(placement.id) == false)){
												adStrategy.galvizoOnExpose(placement.id);
											}
											placement.start();
										}
									}
								}
							}else if(adDecision.type.equals("subtitle") && (adDecision.imagePlacements.size()>0)){
								if(adDecision.adId.equals(id) == true){
									isShowDefault = false;
									showSubTitle();
									ViewGroup.LayoutParams layoutParams = getLayoutParams();
									if (layoutParams == null) {
										layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT);
									}
									FrameLayout.LayoutParams subtitleLayoutParams = new FrameLayout.LayoutParams(
											LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
									if (layoutParams.width == LayoutParams.WRAP_CONTENT && adDecision.adWidth > 0) {
										subtitleLayoutParams.width = adDecision.adWidth;
									}
									if (layoutParams.height == LayoutParams.WRAP_CONTENT && adDecision.adHeight > 0) {
										subtitleLayoutParams.height = adDecision.adHeight;
									}
									backgroundImageView.setLayoutParams(subtitleLayoutParams);
									marqueeText.setLayoutParams(subtitleLayoutParams);
									// Each placement's subtitleContent becomes one marquee item,
									// in list order, which is the order onItemScrollComplete
									// positions refer to.
									String[] subtitles = new String[adDecision.imagePlacements.size()];
									for(int i=0;i<adDecision.imagePlacements.size();i++){
										subtitles[i] = adDecision.imagePlacements.get(i).subtitleContent;
									}
									marqueeText.setText(subtitles);
									if(TextUtils.isEmpty(adDecision.font) == false){
										Typeface font =Typeface.create(adDecision.font, Typeface.NORMAL);
										if(font != null){
											marqueeText.setTypeface(font);
										}else{
											marqueeText.setTypeface(defaultTypeface);
										}
									}else{
										marqueeText.setTypeface(defaultTypeface);
									}
									if(adDecision.fontSize>0){
										DisplayMetrics dm = getResources().getDisplayMetrics();
										// fontSize is divided by the display's scaledDensity and
										// then 0.5 is added. A fontSize of 30 with scaledDensity
										// 1.5 gives 20.5.
										marqueeText.setTextSize(adDecision.fontSize/dm.scaledDensity+0.5f);
									}
									// Normalises the colour text in place. "0x33AAFF" loses its
									// prefix, gains an FF alpha prefix and is parsed as
									// "#FF33AAFF", while "#33AAFF" is parsed as it stands. Since
									// the result is written back into the decision, a later play
									// sees eight digits and adds nothing more. Text that
									// parseColor cannot read makes it throw out of play.
									if(TextUtils.isEmpty(adDecision.colour) == false){
										if(adDecision.colour.toLowerCase(Locale.getDefault()).startsWith("0x") == true){
											adDecision.colour = adDecision.colour.substring(2);
										}
										if(adDecision.colour.length() == 6){
											adDecision.colour = "FF"+adDecision.colour;
										}
										if(adDecision.colour.indexOf("#") == 0){
											marqueeText.setTextColor(Color.parseColor(adDecision.colour));
										}else{
											marqueeText.setTextColor(Color.parseColor("#"+adDecision.colour));
										}
									}
									marqueeText.setIntervalTime(adDecision.rollSpeed);
									marqueeText.setStep(adDecision.rollDistance);
									marqueeText.play(0);
									// The background is reloaded only when the view has no tag or
									// its tag belongs to another decision, so a background prepare
									// already loaded is reused.
									if ((adDecision.backgroundImageUrl != null)
											&& (adDecision.backgroundImageUrl.length() > 0)) {
										if ((backgroundImageView.getTag(ImageTagKey) == null)
												|| (((ImageTag) backgroundImageView.getTag(ImageTagKey)).adDecision != adDecision)) {
											ImageTag tag = new ImageTag();
											tag.adDecision = adDecision;
											backgroundImageView.setTag(ImageTagKey, tag);
											if(AdStrategy.getIsCableConnect() == false){
												ImageCache.displayImage(adDecision.backgroundImageUrl, backgroundImageView, 0, backgroundPrepareHandler);
											}else{
												File file1 = new File(AdStrategy.getAdLocalDirectory(), adDecision.backgroundImageUrl);
												if (file1.exists() == true) {
													MyBitmap bitmap1 = new MyBitmap(file1);
													if (bitmap1.setImageView(backgroundImageView) == true) {
														tag.state = ImageTag.STATE_SUCCESS;
													}
												}
												if (tag.state == null) {
													tag.state = ImageTag.STATE_FAILED;
													Log.debug("AdPlayer.imagePrepare error.");
													backgroundImageView.setVisibility(View.GONE);
													if (adPlayerCallbackListener != null) {
														synchronized (adPlayerCallbackListener) {
															adPlayerCallbackListener.onError(AdPlayer.this,-102,"ERR_SUBTITLE_BACKGROUND_DOWNLOAD_FAILED");
														}
													}
												}
											}
										}
										// It is shown at once only when already loaded. A pending
										// network load is made visible by backgroundPrepareHandler
										// when it finishes.
										if (ImageTag.STATE_SUCCESS.equals(((ImageTag) backgroundImageView.getTag(ImageTagKey)).state)) {
											showBackgroundImage();
										}
									}else{
										backgroundImageView.setVisibility(View.GONE);
									}
									isPlaying = true;
									ret = true;
								}
							}else if(adDecision.type.equals("video") && (adDecision.adPatchs.size()>0)){
								// Finds the patch whose first placement id equals id, as prepare
								// does.
								for(int i=0;i<adDecision.adPatchs.size();i++){
									if(adDecision.adPatchs.get(i).listOfPlacement.get(0).id.equals(id)){
										isShowDefault = false;
										showVideo();
										ViewGroup.LayoutParams layoutParams = getLayoutParams();
										if (layoutParams == null) {
											layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
													ViewGroup.LayoutParams.WRAP_CONTENT);
										}
										FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
												LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
										if (layoutParams.width == LayoutParams.WRAP_CONTENT && adDecision.adWidth > 0) {
											videoLayoutParams.width = adDecision.adWidth;
										}
										if (layoutParams.height == LayoutParams.WRAP_CONTENT && adDecision.adHeight > 0) {
											videoLayoutParams.height = adDecision.adHeight;
										}
										videoView.setLayoutParams(videoLayoutParams);
										isPlaying = true;
										ret = true;
										if(curAdItemId != null && curAdItemId.equals(id) == true && placementIndex == 0){
											countdownTextView.setText(Html.fromHtml("广告 <font color='#2ea9e5'>"+curRemainingTime+"</font> 秒"));
											if(!TextUtils.isEmpty(curVideoADLink) && adLinkSendBroadcast == null){
												haveLinkTextView.setVisibility(View.VISIBLE);
											}else{
												haveLinkTextView.setVisibility(View.GONE);
											}
											videoView.play(-1);
											adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).playState = ADPlacement.PLAY_STATE_PLAYING;
											countdownHandler.sendEmptyMessage(0);
											break;
										}else{
											// Builds the chain from the start: resets every clip
											// state, sums the sizes into the countdown, and points
											// the link fields and curADLength at the first clip.
											int length = 0;
											for(int j=0;j<adDecision.adPatchs.get(i).listOfPlacement.size();j++){
												adDecision.adPatchs.get(i).listOfPlacement.get(j).playState = ADPlacement.PLAY_STATE_NONE;
												length += adDecision.adPatchs.get(i).listOfPlacement.get(j).size;
											}
											curRemainingTime = length;
											countdownTextView.setText(Html.fromHtml("广告 <font color='#2ea9e5'>"+curRemainingTime+"</font> 秒"));
											
											curAdItemId = id;
											placementIndex = 0;
											
											curVideoADLink = adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).link;
											adLinkSendBroadcast = ADLinkSendBroadcast.getInstance(getContext(), curVideoADLink);
											if(!TextUtils.isEmpty(curVideoADLink) && adLinkSendBroadcast == null){
												haveLinkTextView.setVisibility(View.VISIBLE);
											}else{
												haveLinkTextView.setVisibility(View.GONE);
											}
											curADLength = adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).size;
											// A missing local file marks the first clip as failed,
											// reports -101 and posts playNextVideo to skip it. ret
											// is already true here, so play still reports success.
											if(AdStrategy.getIsCableConnect() == true){
												File file1 = new File(AdStrategy.getAdLocalDirectory(), adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).url);
												if (file1.exists() == false) {
													adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).playState = ADPlacement.PLAY_STATE_ERROR;
													Log.info("AdPlayer video error");
													if (adPlayerCallbackListener != null) {
														synchronized (adPlayerCallbackListener) {
															adPlayerCallbackListener.onError(AdPlayer.this,-101,"ERR_VIDEO_PLAY_FAILED");
														}
													}
													post(new Runnable() {
														@Override
														public void run() {
															playNextVideo();
														}
													});
													break;
												} else {
													videoView.setDataSource(file1.getAbsolutePath());
												}
											}else{
												videoView.setDataSource(adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).url);
											}
											// Starts playback, marks the clip as playing and sends
											// the first countdown tick, which then reschedules
											// itself every second.
											videoView.play(-1);
											adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).playState = ADPlacement.PLAY_STATE_PLAYING;
											countdownHandler.sendEmptyMessage(0);
											break;
										}
									}
								}
							}
						}
					}
				} else {
					stop(true);
				}
			}
		}
		// Reached for every unmatched or unusable case, including a missing strategy or an empty
		// id.
		if (!ret) {
			stop(true);
			playDefaultAD();
		}
		return ret;
	}

	/**
	 * Shows the configured default ad and sets isShowDefault, which the video completion callback
	 * and stop(true) rely on. It does nothing while a default is already showing, or when no
	 * usable source is set; an image file that does not exist counts as no source.
	 */
	private void playDefaultAD() {
		Log.info("AdPlayer.playDefaultAD()");
		if (isShowDefault == false) {
			if (defaultAdType == TYPE_IMAGE) {
				if (defaultAdResourceID > 0) {
					Log.info("AdPlayer.playDefaultAD Type Image(" + defaultAdResourceID + ").");
					// Removes children without an immediate layout pass; the addView below
					// requests layout again.
					viewFlipper.removeAllViewsInLayout();
					showImage();
					FrameLayout.LayoutParams flipperLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					viewFlipper.setLayoutParams(flipperLayoutParams);
					if (defaultImageView == null) {
						defaultImageView = new ImageView(getContext());
						synchronized (defaultImageView) {
							defaultImageView.setAdjustViewBounds(true);
							defaultImageView.setScaleType(ImageView.ScaleType.FIT_XY);
							defaultImageView.setImageResource(defaultAdResourceID);
						}
					}
					ViewGroup.LayoutParams vflp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					if (defaultImageView.getParent() != null) {
						((ViewGroup) defaultImageView.getParent()).removeView(defaultImageView);
					}
					viewFlipper.addView(defaultImageView, vflp);
					isPlaying = true;
					isShowDefault = true;
				} else if ((defaultAdFileURL != null) && (defaultAdFileURL.length() > 0)) {
					Log.info("AdPlayer.playDefaultAD Type Image(" + defaultAdFileURL + ").");
					File file = new File(defaultAdFileURL);
					if (file.exists() == true) {
						viewFlipper.removeAllViewsInLayout();
						showImage();
						FrameLayout.LayoutParams flipperLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						viewFlipper.setLayoutParams(flipperLayoutParams);
						if (defaultImageView == null) {
							defaultImageView = new ImageView(getContext());
							synchronized (defaultImageView) {
								defaultImageView.setAdjustViewBounds(true);
								defaultImageView.setScaleType(ImageView.ScaleType.FIT_XY);
								defaultImageView.setImageURI(Uri.fromFile(file));
							}
						}
						ViewGroup.LayoutParams vflp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						if (defaultImageView.getParent() != null) {
							((ViewGroup) defaultImageView.getParent()).removeView(defaultImageView);
						}
						viewFlipper.addView(defaultImageView, vflp);
						isPlaying = true;
						isShowDefault = true;
					}
				}
			} else if(defaultAdType == TYPE_SUBTITLE && (defaultAdSubTitle != null || defaultAdSubTitleBackgroundResourceID > 0)){
				showSubTitle();
				FrameLayout.LayoutParams subtitleLayoutParams = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				backgroundImageView.setLayoutParams(subtitleLayoutParams);
				marqueeText.setLayoutParams(subtitleLayoutParams);
				if(defaultAdSubTitleBackgroundResourceID > 0){
					backgroundImageView.setVisibility(View.VISIBLE);
					backgroundImageView.setImageResource(defaultAdSubTitleBackgroundResourceID);
				}else{
					backgroundImageView.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(defaultAdSubTitle)){
					marqueeText.setText(defaultAdSubTitle);
					marqueeText.play(0);
				}
				isPlaying = true;
				isShowDefault = true;
			} else if (defaultAdType == TYPE_VIDEO) {
				// The countdown and link prompt belong to ad chains, so they are hidden for a
				// default video. Completion is handled in videoCallBackListener.onCompletion
				// through isShowDefault.
				if ((defaultAdResourceID > 0) || ((defaultAdFileURL != null) && (defaultAdFileURL.length() > 0))) {
					showVideo();
					countdownTextView.setVisibility(View.GONE);
					haveLinkTextView.setVisibility(View.GONE);
					FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					videoView.setLayoutParams(videoLayoutParams);
					isPlaying = true;
					isShowDefault = true;
					if (defaultAdResourceID > 0) {
						Log.info("AdPlayer.playDefaultAD Type video(" + defaultAdResourceID + ").");
						videoView.setDataSource(defaultAdResourceID);
					} else {
						Log.info("AdPlayer.playDefaultAD Type video(" + defaultAdFileURL + ").");
						videoView.setDataSource(defaultAdFileURL);
					}
					videoView.play(-1);
				}
			}
		}
	}
	
	/**
	 * Makes sure the view for index exists, loading it the same way prepare does, and makes it the
	 * flipper's shown child. When playControlDelay is positive it then schedules
	 * playNextImageHandler with this index.
	 */
	private void playImage(final int index){
		Log.info("playImage"+index);
		if(adDecision != null && index >= 0 && index<adDecision.imagePlacements.size()){
			if (adDecision.imagePlacements.get(index).imageView == null) {
				adDecision.imagePlacements.get(index).imageView = new ImageView(getContext());
				adDecision.imagePlacements.get(index).imageView.setAdjustViewBounds(true);
				adDecision.imagePlacements.get(index).imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageTag tag = new ImageTag();
				tag.adDecision = adDecision;
				tag.id = adDecision.imagePlacements.get(index).id;
				tag.link = adDecision.imagePlacements.get(index).link;
				adDecision.imagePlacements.get(index).imageView.setTag(ImageTagKey, tag);
				if (AdStrategy.getIsCableConnect() == true) {
					File file1 = new File(AdStrategy.getAdLocalDirectory(), adDecision.imagePlacements.get(index).url);
					if (file1.exists() == true) {
						MyBitmap bitmap1 = new MyBitmap(file1);
						if (bitmap1.setImageView(adDecision.imagePlacements.get(index).imageView) == true) {
							tag.state = ImageTag.STATE_SUCCESS;
						}
					}
					if (tag.state == null) {
						tag.state = ImageTag.STATE_FAILED;
						Log.debug("AdPlayer.imagePrepare error.");
						drawImageDefault(adDecision.imagePlacements.get(index).imageView);
						if (adPlayerCallbackListener != null) {
							synchronized (adPlayerCallbackListener) {
								adPlayerCallbackListener.onError(AdPlayer.this,-100,"ERR_IMAGE_DOWNLOAD_FAILED");
							}
						}
					}
				}else{
					ImageCache.displayImage(adDecision.imagePlacements.get(index).url, adDecision.imagePlacements.get(index).imageView, 0, null, true, 0);
				}
			}
			// A single image with no display delay never reaches playNextImageHandler, so its
			// exposure and start() happen here instead.
			if(index == 0 && adDecision.imagePlacements.size() == 1 && adDecision.imagePlacements.get(0).alreadyPlacement == false && adDecision.playControlDelay <= 0){
				if((adDecision.imagePlacements.get(0).alreadyPlacement == false) && (adStrategy != null) && (TextUtils.isEmpty(adDecision.imagePlacements.get(0).id) == false)){
					adStrategy.galvizoOnExpose(adDecision.imagePlacements.get(0).id);
				}
				adDecision.imagePlacements.get(0).start();
			}
			// With two images both views stay in the flipper. The first pass adds view 0, then
			// adds view 1 and shows next; later passes just flip, index 0 with showPrevious and
			// index 1 with showNext.
			if(adDecision.imagePlacements.size()<3){
				if(adDecision.imagePlacements.size() == 1){
					if (viewFlipper.getChildCount() < 1) {
						ViewGroup.LayoutParams vflp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						if (adDecision.imagePlacements.get(index).imageView.getParent() != null) {
							((ViewGroup) adDecision.imagePlacements.get(index).imageView.getParent()).removeView(adDecision.imagePlacements.get(index).imageView);
						}
						viewFlipper.addView(adDecision.imagePlacements.get(index).imageView, vflp);
					}
				}else{
					if (viewFlipper.getChildCount() < 2) {
						ViewGroup.LayoutParams vflp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						if (adDecision.imagePlacements.get(index).imageView.getParent() != null) {
							((ViewGroup) adDecision.imagePlacements.get(index).imageView.getParent()).removeView(adDecision.imagePlacements.get(index).imageView);
						}
						viewFlipper.addView(adDecision.imagePlacements.get(index).imageView, vflp);
						if (index > 0) {
							viewFlipper.showNext();
						}
					} else {
						if (index == 0) {
							viewFlipper.showPrevious();
						}else if (index == 1) {
							viewFlipper.showNext();
						}
					}
				}
			}else{
				// With three or more images the oldest child is dropped once there are more than
				// two, so the flipper holds at most three. The new view is added at the end and
				// shown with showNext; the parent check covers a view that is still among the kept
				// children.
				if (viewFlipper.getChildCount() > 2) {
					viewFlipper.removeViewAt(0);
				}
				ViewGroup.LayoutParams vflp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if (adDecision.imagePlacements.get(index).imageView.getParent() != null) {
					((ViewGroup) adDecision.imagePlacements.get(index).imageView.getParent()).removeView(adDecision.imagePlacements.get(index).imageView);
				}
				viewFlipper.addView(adDecision.imagePlacements.get(index).imageView, vflp);
				if (viewFlipper.getChildCount() > 1) {
					viewFlipper.showNext();
				}
			}
			// The delay is in seconds, so a playControlDelay of 5 shows the next image after 5000
			// ms.
			if(adDecision.imagePlacements.size()>0 && adDecision.playControlDelay>0){
				playNextImageHandler.sendEmptyMessageDelayed(index, adDecision.playControlDelay*1000);
			}
		}
	}
	
	/**
	 * Ends the current clip and starts the next one in the active patch. It stops the player and
	 * reports exposure for the first clip found in the playing state. It then picks the first clip
	 * still in the NONE state and sums the NONE sizes for the countdown. Failed clips are skipped
	 * because only NONE counts: with states ERROR, NONE, NONE and sizes 10, 20, 30, vi is 1 and
	 * the remaining time is 50.
	 */
	private void playNextVideo(){
		Log.info("AdPlayer.playNextVideo()");
		if((adDecision != null) && (isPlaying == true) && (curAdItemId != null && placementIndex >= 0)){
			synchronized(adDecision){
				if(adDecision.type.equals("video") && (adDecision.adPatchs.size()>0)){
					for(int i=0;i<adDecision.adPatchs.size();i++){
						if(adDecision.adPatchs.get(i).listOfPlacement.get(0).id.equals(curAdItemId)){
							videoView.stop();
							for(int j=0;j<adDecision.adPatchs.get(i).listOfPlacement.size();j++){
								if(adDecision.adPatchs.get(i).listOfPlacement.get(j).playState == ADPlacement.PLAY_STATE_PLAYING){
									if((adDecision.adPatchs.get(i).listOfPlacement.get(j).alreadyPlacement == false) && (adStrategy != null) && (TextUtils.isEmpty(adDecision.adPatchs.get(i).listOfPlacement.get(j).id) == false)){
										adStrategy.galvizoOnExpose(adDecision.adPatchs.get(i).listOfPlacement.get(j).id);
									}
									adDecision.adPatchs.get(i).listOfPlacement.get(j).start();
									break;
								}
							}
							int vi = -1;
							int length = 0;
							for(int j=0;j<adDecision.adPatchs.get(i).listOfPlacement.size();j++){
								if(adDecision.adPatchs.get(i).listOfPlacement.get(j).playState == ADPlacement.PLAY_STATE_NONE){
									if(vi<0){
										vi = j;
									}
									length += adDecision.adPatchs.get(i).listOfPlacement.get(j).size;
								}
							}
							// With looping on and no clip left, every clip is reset to NONE,
							// failed ones included, and the chain restarts at 0.
							if((isLoop == true) && (vi<0) && (adDecision.adPatchs.get(i).listOfPlacement.size()>0)){
								length = 0;
								for(int j=0;j<adDecision.adPatchs.get(i).listOfPlacement.size();j++){
									adDecision.adPatchs.get(i).listOfPlacement.get(j).playState = ADPlacement.PLAY_STATE_NONE;
									length += adDecision.adPatchs.get(i).listOfPlacement.get(j).size;
								}
								vi = 0;
							}
							curRemainingTime = length;
							// With no clip left and no looping, it stops the chain, sets the
							// countdown to 0 through the view's queue and reports onCompleted
							// once. The stop clears curAdItemId, so later player events for this
							// chain are ignored.
							if(vi<0){
								stop(true);
								countdownTextView.post(new Runnable() {
									@Override
									public void run() {
										countdownTextView.setText(Html.fromHtml("广告 <font color='#2ea9e5'>0</font> 秒"));
									}
								});
								Log.info("AdPlayer video Completed.");
								if (adPlayerCallbackListener != null) {
									synchronized (adPlayerCallbackListener) {
										adPlayerCallbackListener.onCompleted(AdPlayer.this);
									}
								}
								break;
							}
							Log.info("AdPlayer.playNextVideo()placementIndex="+placementIndex);
							placementIndex = vi;
							curVideoADLink = adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).link;
							adLinkSendBroadcast = ADLinkSendBroadcast.getInstance(getContext(), curVideoADLink);
							if(!TextUtils.isEmpty(curVideoADLink) && adLinkSendBroadcast == null){
								haveLinkTextView.setVisibility(View.VISIBLE);
							}else{
								haveLinkTextView.setVisibility(View.GONE);
							}
							curADLength = adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).size;
							// A missing local file marks the clip as failed, reports -101 and
							// posts another playNextVideo, which moves on to the next NONE clip.
							if(AdStrategy.getIsCableConnect() == true){
								File file1 = new File(AdStrategy.getAdLocalDirectory(), adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).url);
								if (file1.exists() == false) {
									adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).playState = ADPlacement.PLAY_STATE_ERROR;
									Log.info("AdPlayer video error");
									if (adPlayerCallbackListener != null) {
										synchronized (adPlayerCallbackListener) {
											adPlayerCallbackListener.onError(AdPlayer.this,-101,"ERR_VIDEO_PLAY_FAILED");
										}
									}
									post(new Runnable() {
										@Override
										public void run() {
											playNextVideo();
										}
									});
									break;
								} else {
									videoView.setDataSource(file1.getAbsolutePath());
								}
							}else{
								videoView.setDataSource(adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).url);
							}
							videoView.play(-1);
							adDecision.adPatchs.get(i).listOfPlacement.get(placementIndex).playState = ADPlacement.PLAY_STATE_PLAYING;
							countdownHandler.sendEmptyMessage(0);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 停止当前播放, <strong>!!注意!!</strong>
	 * <ul>
	 * 此方法停止当前广告并同时停止正在播放的默认广告.
	 * </ul>
	 */
	public void stop() {
		Log.info("AdPlayer.stop()");
		if (adStrategy != null) {
			synchronized (adStrategy) {
				if (adDecision != null) {
					synchronized (adDecision) {
						stop(false);
					}
				} else {
					stop(false);
				}
			}
		} else {
			stop(false);
		}
	}

	/**
	 * 停止当前播放, <strong>!!注意!!</strong>
	 * <ul>
	 * 此方法停止当前广告,但如果当前正在播放默认广告,默认广告会继续显示
	 * </ul>
	 * 
	 * @param isKeepDefault
	 *            true保留默认广告播放
	 */
	private void stop(boolean isKeepDefault) {
		Log.info("AdPlayer.stop("+isKeepDefault+")");
		if (isKeepDefault && isShowDefault) {
			curAdItemId = null;
			curVideoADLink = null;
			adLinkSendBroadcast = null;
			placementIndex = -1;
			countdownHandler.cancel();
			playNextImageHandler.cancel();
			isPlaying = false;
		} else {
			videoView.stop(false);
			curVideoADLink = null;
			adLinkSendBroadcast = null;
			placementIndex = -1;
			curAdItemId = null;
			countdownHandler.cancel();
			viewFlipper.removeAllViewsInLayout();
			playNextImageHandler.cancel();
			hiddenAll();
			isPlaying = false;
			isShowDefault = false;
		}
	}
	
	/**
	 * 设置多张图片切换模式
	 * 
	 * @param mode
	 *            <ul>
	 *            0 向左
	 *            </ul>
	 *            <ul>
	 *            1 向右
	 *            </ul>
	 *            <ul>
	 *            2 向上
	 *            </ul>
	 *            <ul>
	 *            3 向下
	 *            </ul>
	 *            <ul>
	 *            4 旋转
	 *            </ul>
	 * 
	 */
	private void setPicMode(int mode) {
		if (mode == 0) {
			viewFlipper.setInAnimation(AnimationTools.leftInAnimation());
			viewFlipper.setOutAnimation(AnimationTools.leftOutAnimation());
		} else if (mode == 1) {
			viewFlipper.setInAnimation(AnimationTools.rightInAnimation());
			viewFlipper.setOutAnimation(AnimationTools.rightOutAnimation());
		} else if (mode == 2) {
			viewFlipper.setInAnimation(AnimationTools.upInAnimation());
			viewFlipper.setOutAnimation(AnimationTools.upOutAnimation());
		} else if (mode == 3) {
			viewFlipper.setInAnimation(AnimationTools.downInAnimation());
			viewFlipper.setOutAnimation(AnimationTools.downOutAnimation());
		} else if (mode == 4) {
			viewFlipper.setInAnimation(AnimationTools.rotateInAnimation());
			viewFlipper.setOutAnimation(AnimationTools.rotateOutAnimation());
		}
	}
	
	/**
	 * Has no effect when already in video mode. The video view takes the player's own visibility,
	 * so a hidden player keeps it hidden. The link prompt is left to the callers, which set it for
	 * each clip.
	 */
	private void showVideo(){
		if(isVideoShow() == false){
			if(isLoop == false){
				countdownTextView.setVisibility(View.VISIBLE);
			}else{
				countdownTextView.setVisibility(View.GONE);
			}
			videoView.setVisibility(getVisibility());
			viewFlipper.setVisibility(View.GONE);
			backgroundImageView.setVisibility(View.GONE);
			marqueeText.setVisibility(View.INVISIBLE);
			_isVideoShow = true;
		}
	}
	
	/**
	 * Keyed on the flipper's visibility, so repeated calls in image mode change nothing.
	 */
	private void showImage(){
		if(isImageShow() == false){
			viewFlipper.setVisibility(View.VISIBLE);
			countdownTextView.setVisibility(View.GONE);
			haveLinkTextView.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);
			backgroundImageView.setVisibility(View.GONE);
			marqueeText.setVisibility(View.INVISIBLE);
			_isVideoShow = false;
		}
	}
	
	/**
	 * Leaves the background image alone; play and playDefaultAD set its visibility themselves.
	 */
	private void showSubTitle(){
		if(isSubTitleShow() == false){
			marqueeText.setVisibility(View.VISIBLE);
			viewFlipper.setVisibility(View.GONE);
			countdownTextView.setVisibility(View.GONE);
			haveLinkTextView.setVisibility(View.GONE);
			videoView.setVisibility(View.GONE);
			_isVideoShow = false;
		}
	}
	
	/**
	 * Reads adDecision.diaphaneity with the same mapping as backgroundPrepareHandler: 100 gives
	 * 1.0 and out-of-range values give full opacity. It needs a non-null decision.
	 */
	private void showBackgroundImage(){
		backgroundImageView.setVisibility(View.VISIBLE);
		if ((adDecision.diaphaneity >= 0) && (adDecision.diaphaneity <= 100)) {
			backgroundImageView.setAlpha(((float) adDecision.diaphaneity / (float) 100));
		} else {
			backgroundImageView.setAlpha(1.0f);
		}
	}

	/**
	 * Hides every child, leaving the marquee INVISIBLE, and leaves video mode.
	 */
	private void hiddenAll(){
		viewFlipper.setVisibility(View.GONE);
		countdownTextView.setVisibility(View.GONE);
		haveLinkTextView.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		backgroundImageView.setVisibility(View.GONE);
		marqueeText.setVisibility(View.INVISIBLE);
		_isVideoShow = false;
	}
	
    private boolean isImageShow(){
    	return (viewFlipper.getVisibility() == View.VISIBLE);
    }
    
    private boolean isSubTitleShow(){
    	return (marqueeText.getVisibility() == View.VISIBLE);
    }
	
	private boolean isVideoShow(){
		return _isVideoShow;
	}

	@Override
	public void setVisibility(int visibility) {
		Log.info("AdPlayer.setVisibility("+visibility+")");
		if (visibility != View.VISIBLE) {
			videoView.setVisibility(visibility);
		} else {
			if(isVideoShow()){
				videoView.setVisibility(View.VISIBLE);
			}
		}
		super.setVisibility(visibility);
	}

	@Override
	protected void finalize() throws Throwable {
		if (adStrategy != null) {
			synchronized (adStrategy) {
				if (adDecision != null) {
					synchronized (adDecision) {
						stop(false);
					}
				} else {
					stop(false);
				}
			}
		} else {
			stop(false);
		}
		videoView.stop(false);
		adPlayerCallbackListener = null;
		super.finalize();
	}
}
