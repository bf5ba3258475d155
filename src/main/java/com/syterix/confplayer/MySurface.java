/*
 * Keeps the child views of one video tile, found by tag inside a container view, and binds that
 * tile's Surface to a peer through ConfPlayer.mTIFPlayer. setView fills the fields and makes sure
 * a SurfaceView exists, and removeView drops them again. The static helpers work on the tiles held
 * in ConfPlayer.mTeacherVideo, ConfPlayer.mVideoList and ConfPlayer.mMyVideo: they pick a tile for
 * a peer, call bindSourceSurface with its surface (or with null to unbind), record the outcome in
 * isBinded, and toggle the placeholder background and icons to match. When a log view is present,
 * a per-tile Timer builds status text every second and posts it to a Handler, which writes it into
 * the log TextView. Every call on mTIFPlayer is made while holding a lock on that object, with a
 * null check both before and inside the lock.
 */
package com.syterix.confplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterix.confplayer.data.Peer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance per video tile; its fields are public because the static helpers below reach into
 * other tiles' fields directly.
 */
public class MySurface {
	private static Logger Log = Logger.getLogger(MySurface.class);
	/**
	 * Layouts mark their child views with these tag strings so that setView can find them with
	 * findViewWithTag.
	 */
	public static String VIEW_CONTAINER_TAG_SURFACE = "surface";
	public static String VIEW_CONTAINER_TAG_BAN_ICON = "banIcon";
	public static String VIEW_CONTAINER_TAG_MUTE_ICON = "muteIcon";
	public static String VIEW_CONTAINER_TAG_DEFAULT_BACKGROUND = "defaultBackground";
	public static String VIEW_CONTAINER_TAG_NAME = "name";
	public static String VIEW_CONTAINER_TAG_LOG = "log";
	/**
	 * Given to a SurfaceView this class creates itself, so that a later setView or removeView can
	 * find and remove it.
	 */
	public static String VIEW_CONTAINER_TAG_SELF_CREATE_SURFACE_VIEW = "self_create_surface_view";
	public static String VIEW_CONTAINER_TAG_SPEAK = "speak_now";

	/**
	 * Cast to ViewGroup whenever the self-created SurfaceView is added or removed, so it must be a
	 * ViewGroup if no child is tagged "surface".
	 */
	public View mViewContainer = null;
	public TextView mDisplayName = null;
	public TextView mLogTxt = null;
	/**
	 * At most one running timer per tile, because startTimer cancels any previous one first.
	 */
	public Timer mLogTimer = null;
	public View mBackground = null;
	public View mBanIcon = null;
	public View mMuteIcon = null;
	public View mSpeakNowIcon = null;
	public SurfaceView mSurfaceView = null; // 对外提供的surfaceView
	/**
	 * Passed to bindSourceSurface; binding is skipped while this is null.
	 */
	public Surface mSurface = null;
	/**
	 * Null marks the tile as free. bindSurfaceByPeer matches this by reference (==), while the
	 * unbind helper matches by getPeerIDToLong.
	 */
	public Peer mConfPeer = null;
	/**
	 * True only after bindSourceSurface returned true. It decides whether unbinding sends null and
	 * whether the background stays hidden.
	 */
	public boolean isBinded = false;
	/**
	 * Makes the log timer query id 0 instead of the peer's id.
	 */
	public boolean isMyVideo = false;

	/**
	 * Created only when the container has a view tagged "log"; otherwise the timer has nowhere to
	 * post.
	 */
	private Handler mHandler = null;

	/**
	 * A field is assigned only when its tag is found, so for tags missing from a new container the
	 * field keeps the view from the previous container.
	 */
	protected void setView(View view) {
		if (view == null) {
			return;
		}
		// A new container's surface has not been bound yet.
		isBinded = false;
		this.mViewContainer = view;
		if (view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_BAN_ICON) != null) {
			mBanIcon = view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_BAN_ICON);
		}
		if (view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_MUTE_ICON) != null) {
			mMuteIcon = view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_MUTE_ICON);
		}

		if (view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_LOG) != null) {
			mLogTxt = (TextView) view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_LOG);
			if (ConfPlayerDefaultValue.mShowLogView) {
				mLogTxt.setVisibility(View.VISIBLE);
			} else {
				mLogTxt.setVisibility(View.INVISIBLE);
			}
			// Creating the Handler here ties it to the looper of the thread that calls setView, so
			// log text is set on that thread.
			createHandler();
		}

		if (view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_DEFAULT_BACKGROUND) != null) {
			mBackground = view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_DEFAULT_BACKGROUND);
			// Starts in the unbound look: the placeholder is shown, and the name and speaking icon
			// are hidden.
			mBackground.setVisibility(View.VISIBLE);
		}

		if (view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_NAME) != null) {
			mDisplayName = (TextView) view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_NAME);
			mDisplayName.setVisibility(View.INVISIBLE);
		}
		if (view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_SPEAK) != null) {
			mSpeakNowIcon = view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_SPEAK);
			mSpeakNowIcon.setVisibility(View.INVISIBLE);
		}
		// A SurfaceView supplied by the layout is used as is and is never removed by this class.
		if (mViewContainer.findViewWithTag(VIEW_CONTAINER_TAG_SURFACE) != null) {
			mSurfaceView = (SurfaceView) view.findViewWithTag(MySurface.VIEW_CONTAINER_TAG_SURFACE);

		} else {
			// Removing the earlier self-created view first means repeated setView calls on one
			// container leave only one generated surface.
			if (mViewContainer.findViewWithTag(VIEW_CONTAINER_TAG_SELF_CREATE_SURFACE_VIEW) != null) {
				((ViewGroup) view).removeView(view.findViewWithTag(VIEW_CONTAINER_TAG_SELF_CREATE_SURFACE_VIEW));
			}
			// The new surface fills the container and is inserted at child index 0, so it is drawn
			// beneath the other children.
			mSurfaceView = new SurfaceView(view.getContext());
			mSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mSurfaceView.setTag(VIEW_CONTAINER_TAG_SELF_CREATE_SURFACE_VIEW);
			((ViewGroup) view).addView(mSurfaceView, 0);
		}

	}

	/**
	 * Removes only the self-created surface. mLogTxt, mHandler and mConfPeer are left as they are,
	 * so a peer assignment outlives the view.
	 */
	protected void removeView() {
		if (mViewContainer != null && mViewContainer.findViewWithTag(VIEW_CONTAINER_TAG_SELF_CREATE_SURFACE_VIEW) != null) {
			((ViewGroup) mViewContainer).removeView(mViewContainer.findViewWithTag(VIEW_CONTAINER_TAG_SELF_CREATE_SURFACE_VIEW));
		}
		// Stopped before the fields are cleared, so the task stops posting.
		stopTimer();
		mViewContainer = null;
		mSurface = null;
		isBinded = false;
		mBackground = null;
		mBanIcon = null;
		mMuteIcon = null;
		mDisplayName = null;
		mSpeakNowIcon = null;
		mSurfaceView = null;
	}

	/**
	 * Reads the "info" string from the message bundle and shows it. Returning false lets
	 * Handler.handleMessage run as well.
	 */
	private void createHandler() {
		mHandler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				if(mLogTxt != null && msg.getData() != null){
					String msgStr = msg.getData().getString("info");
					mLogTxt.setText(msgStr);
				}
				return false;
			}});
	}

	/**
	 * Dereferences mConfPeer, so the caller must have assigned a peer first. The task first runs
	 * after 1000 ms and then every 1000 ms.
	 */
	private void startTimer() {
		stopTimer();
		if (ConfPlayerDefaultValue.mShowLogView && mLogTxt != null && mConfPeer.getPeerIDToLong() != 0) {
			mLogTimer = new Timer();
			mLogTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// Checked again on each tick because the flag, the log view or the peer
						// can change after scheduling.
						if (ConfPlayerDefaultValue.mShowLogView && mLogTxt != null && mConfPeer.getPeerIDToLong() != 0) {
							String info = "";
							if(ConfPlayer.mTIFPlayer != null){
								synchronized (ConfPlayer.mTIFPlayer) {
									if(ConfPlayer.mTIFPlayer != null){
										if (!isMyVideo) {
											// Integer division by 1000L drops the remainder; for
											// example, 2500 is shown as 2.
											info += "  音频延时 : " + ConfPlayer.mTIFPlayer.getAudioTimediff(mConfPeer.getPeerIDToLong())/1000L;
											info += "\n  视频延时 : " + ConfPlayer.mTIFPlayer.getVideoTimediff(mConfPeer.getPeerIDToLong())/1000L;
										} else {
											// The own-video tile queries id 0, the same id that
											// bindMyVideoSurface binds with.
											info += "  音频延时 : " + ConfPlayer.mTIFPlayer.getAudioTimediff(0)/1000L;
											info += "\n  视频延时 : " + ConfPlayer.mTIFPlayer.getVideoTimediff(0)/1000L;
										}
									}
								}
							}
							// The text stays empty when mTIFPlayer is null, so nothing is posted.
							if(!TextUtils.isEmpty(info)){
								if(mHandler != null){
									// The TimerTask runs on the Timer's own thread, so the text
									// travels through the Handler instead of touching the TextView
									// here.
									Message msg = new Message();
									Bundle infoBundle = new Bundle();
									infoBundle.putString("info", info);
									msg.setData(infoBundle);
									mHandler.sendMessage(msg);
								}
							}
						}
					} catch (NullPointerException e) {
						// An exception that escapes a TimerTask would end the Timer's thread, so
						// the exception is logged here and later ticks continue.
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Can be called repeatedly. Setting the field to null lets startTimer and the null check here
	 * see that no timer is running.
	 */
	protected void stopTimer() {
		if (mLogTimer != null) {
			mLogTimer.cancel();
			mLogTimer.purge();
			mLogTimer = null;
		}
	}

	/**
	 * Stops a timer that is still running when the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		stopTimer();
		super.finalize();
	}

	/**
	 * Shows the ban icon and the placeholder background on the teacher tile and on every non-null
	 * tile in the list.
	 */
	protected static void showBanIcon() {
		if (ConfPlayer.mTeacherVideo != null) {
			if (ConfPlayer.mTeacherVideo.mBanIcon != null) {
				ConfPlayer.mTeacherVideo.mBanIcon.setVisibility(View.VISIBLE);
			}
			if (ConfPlayer.mTeacherVideo != null && ConfPlayer.mTeacherVideo.mBackground != null) {
				ConfPlayer.mTeacherVideo.mBackground.setVisibility(View.VISIBLE);
			}
		}
		if (ConfPlayer.mVideoList != null) {
			for (int i = 0; i < ConfPlayer.mVideoList.size(); i++) {
				if (ConfPlayer.mVideoList.get(i) != null && ConfPlayer.mVideoList.get(i).mBanIcon != null) {
					ConfPlayer.mVideoList.get(i).mBanIcon.setVisibility(View.VISIBLE);
				}
				if (ConfPlayer.mVideoList.get(i) != null && ConfPlayer.mVideoList.get(i).mBackground != null) {
					ConfPlayer.mVideoList.get(i).mBackground.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Shows the mute icon on the teacher tile and on every listed tile; the own tile is handled by
	 * showMyVideoMuteIcon.
	 */
	protected static void showMuteIcon() {
		if (ConfPlayer.mTeacherVideo != null && ConfPlayer.mTeacherVideo.mMuteIcon != null) {
			ConfPlayer.mTeacherVideo.mMuteIcon.setVisibility(View.VISIBLE);
		}
		if (ConfPlayer.mVideoList != null) {
			for (int i = 0; i < ConfPlayer.mVideoList.size(); i++) {
				if (ConfPlayer.mVideoList.get(i) != null && ConfPlayer.mVideoList.get(i).mMuteIcon != null) {
					ConfPlayer.mVideoList.get(i).mMuteIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Affects only the own-video tile.
	 */
	protected static void showMyVideoMuteIcon() {
		if (ConfPlayer.mMyVideo != null && ConfPlayer.mMyVideo.mMuteIcon != null) {
			ConfPlayer.mMyVideo.mMuteIcon.setVisibility(View.VISIBLE);
		}
	}

	protected static void hiddenMyVideoMuteIcon() {
		if (ConfPlayer.mMyVideo != null && ConfPlayer.mMyVideo.mMuteIcon != null) {
			ConfPlayer.mMyVideo.mMuteIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The background is hidden only on tiles where isBinded is true, so unbound tiles keep their
	 * placeholder.
	 */
	protected static void hiddenBanIcon() {
		if (ConfPlayer.mTeacherVideo != null) {
			if (ConfPlayer.mTeacherVideo.mBanIcon != null) {
				ConfPlayer.mTeacherVideo.mBanIcon.setVisibility(View.INVISIBLE);
			}
			if (ConfPlayer.mTeacherVideo != null && ConfPlayer.mTeacherVideo.isBinded && ConfPlayer.mTeacherVideo.mBackground != null) {
				ConfPlayer.mTeacherVideo.mBackground.setVisibility(View.INVISIBLE);
			}
		}
		if (ConfPlayer.mVideoList != null) {
			for (int i = 0; i < ConfPlayer.mVideoList.size(); i++) {
				if (ConfPlayer.mVideoList.get(i) != null && ConfPlayer.mVideoList.get(i).mBanIcon != null) {
					ConfPlayer.mVideoList.get(i).mBanIcon.setVisibility(View.INVISIBLE);
				}
				if (ConfPlayer.mVideoList.get(i) != null && ConfPlayer.mVideoList.get(i).isBinded && ConfPlayer.mVideoList.get(i).mBackground != null) {
					ConfPlayer.mVideoList.get(i).mBackground.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Mirror of showMuteIcon for the teacher tile and the listed tiles.
	 */
	protected static void hiddenMuteIcon() {
		if (ConfPlayer.mTeacherVideo != null && ConfPlayer.mTeacherVideo.mMuteIcon != null) {
			ConfPlayer.mTeacherVideo.mMuteIcon.setVisibility(View.INVISIBLE);
		}
		if (ConfPlayer.mVideoList != null) {
			for (int i = 0; i < ConfPlayer.mVideoList.size(); i++) {
				if (ConfPlayer.mVideoList.get(i) != null && ConfPlayer.mVideoList.get(i).mMuteIcon != null) {
					ConfPlayer.mVideoList.get(i).mMuteIcon.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Picks a tile in this order: the teacher tile if it already holds this peer; the teacher tile
	 * if it is free and ConfPlayer.teacherConfPeer is null; the first listed tile holding the
	 * peer; otherwise the first free listed tile, which claims the peer. For example, with list
	 * peers [A, null, null], binding B fails the first loop and claims index 1. Returns true only
	 * when a bind happens and succeeds on this call; an already bound tile returns false.
	 */
	protected static boolean bindSurfaceByPeer(Peer peer) {
		boolean result = false;
		if (peer != null) {
			MySurface view = null;
			if (ConfPlayer.mTeacherVideo != null && ConfPlayer.mTeacherVideo.mConfPeer == peer) {
				view = ConfPlayer.mTeacherVideo;
				Log.info("ConfPlayer.mTIFPlayer.bindSourceSurface  mTeacherVideo ready bindSourceSurface!");
			} else if (ConfPlayer.mTeacherVideo != null && ConfPlayer.mTeacherVideo.mConfPeer == null && ConfPlayer.teacherConfPeer == null) {
				ConfPlayer.mTeacherVideo.mConfPeer = peer;
				view = ConfPlayer.mTeacherVideo;
				Log.info("ConfPlayer.mTIFPlayer.bindSourceSurface  mTeacherVideo ready bindSourceSurface!");
			} else if (ConfPlayer.mVideoList != null) {
				for (int i = 0; i < ConfPlayer.mVideoList.size(); i++) {
					// List entries are dereferenced without a null check, so the list must not
					// contain nulls here.
					if (ConfPlayer.mVideoList.get(i).mConfPeer == peer) {
						view = ConfPlayer.mVideoList.get(i);
						Log.info("ConfPlayer.mTIFPlayer.bindSourceSurface  mVideoList(" + i + ") ready bindSourceSurface!");
						break;
					}
				}
				if (view == null) {
					for (int i = 0; i < ConfPlayer.mVideoList.size(); i++) {
						if (ConfPlayer.mVideoList.get(i).mConfPeer == null) {
							ConfPlayer.mVideoList.get(i).mConfPeer = peer;
							view = ConfPlayer.mVideoList.get(i);
							Log.info("ConfPlayer.mTIFPlayer.bindSourceSurface  mVideoList(" + i + ") ready bindSourceSurface!");
							break;
						}
					}
				}
			}
			// A tile without a container is left untouched, although it may already have claimed
			// the peer above.
			if (view != null && view.mViewContainer != null) {
				if (peer.mPeerDisplayName != null && view.mDisplayName != null) {
					view.mDisplayName.setText(peer.mPeerDisplayName);
				}
				// The timer is restarted even when the tile is already bound; startTimer cancels
				// the old one.
				if (ConfPlayerDefaultValue.mShowLogView && view.mLogTxt != null && view.mConfPeer.getPeerIDToLong() != 0) {
					view.startTimer();
				}
				// Binds only when not yet bound, the surface exists and the peer id is non-zero.
				if (!view.isBinded && view.mSurface != null && view.mConfPeer.getPeerIDToLong() != 0) {
					if(ConfPlayer.mTIFPlayer != null){
						synchronized(ConfPlayer.mTIFPlayer){
							if(ConfPlayer.mTIFPlayer != null){
								ConfPlayer.printSurface(view.mSurface);
								view.isBinded = ConfPlayer.mTIFPlayer.bindSourceSurface(view.mConfPeer.getPeerIDToLong(), view.mSurface);
								Log.info("ConfPlayer.mTIFPlayer.bindSourceSurface  peerId=" + view.mConfPeer.getPeerIDToLong() + ";return:" + view.isBinded);
							}
						}
					}
					result = view.isBinded;
					// Even after a successful bind, the placeholder stays up unless the
					// download-video switch is on.
					if (result && view.mBackground != null && ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_ON) {
						view.mBackground.setVisibility(View.INVISIBLE);
					}
				}
				// Any tile left unbound shows its placeholder.
				if (!view.isBinded && view.mBackground != null) {
					view.mBackground.setVisibility(View.VISIBLE);
				}
			}
		}
		return result;
	}

	/**
	 * Looks up the tile by peer id, checking the teacher tile first and then the first matching
	 * listed tile; id 0 is ignored. With clearPeer set, the tile is freed for reuse by
	 * bindSurfaceByPeer, and its name and speaking icon are cleared.
	 */
	protected static void unbindSurfaceByByPeerId(long peerId, boolean clearPeer) {
		if (peerId != 0) {
			MySurface view = null;
			if (ConfPlayer.mTeacherVideo != null && ConfPlayer.mTeacherVideo.mConfPeer != null && ConfPlayer.mTeacherVideo.mConfPeer.getPeerIDToLong() == peerId) {
				view = ConfPlayer.mTeacherVideo;
				if (clearPeer) {
					ConfPlayer.mTeacherVideo.mConfPeer = null;
				}
				Log.info("ConfPlayer.mTIFPlayer.unbindSurfaceByByPeerId  mTeacherVideo ready unbindSourceSurface" + (clearPeer ? " and set view.mConfPeer is null" : "")
						+ "!");
			} else if (ConfPlayer.mVideoList != null) {
				for (int i = 0; i < ConfPlayer.mVideoList.size(); i++) {
					if (ConfPlayer.mVideoList.get(i).mConfPeer != null && ConfPlayer.mVideoList.get(i).mConfPeer.getPeerIDToLong() == peerId) {
						view = ConfPlayer.mVideoList.get(i);
						if (clearPeer) {
							ConfPlayer.mVideoList.get(i).mConfPeer = null;
						}
						Log.info("ConfPlayer.mTIFPlayer.unbindSurfaceByByPeerId  mVideoList(" + i + ") ready unbindSourceSurface!"
								+ (clearPeer ? " and set view.mConfPeer is null" : "") + "!");
						break;
					}
				}
			}
			if (view != null) {
				// The timer is stopped first so it no longer queries this peer.
				view.stopTimer();
				if(ConfPlayer.mTIFPlayer != null){
					synchronized(ConfPlayer.mTIFPlayer){
						if(ConfPlayer.mTIFPlayer != null){
							if (view.isBinded) {
								// Only a tile that was bound sends null. The log line that follows
								// still shows the old isBinded value.
								ConfPlayer.mTIFPlayer.bindSourceSurface(peerId, null);
								Log.info("ConfPlayer.mTIFPlayer.unbindSurfaceByByPeerId  peerId=" + peerId + ";return:" + view.isBinded);
							}
						}
					}
				}
				// Reset even when mTIFPlayer is null, so the tile can be bound again later.
				view.isBinded = false;
				if (view.mBackground != null) {
					view.mBackground.setVisibility(View.VISIBLE);
				}
				if (clearPeer) {
					if (view.mDisplayName != null) {
						view.mDisplayName.setText("");
					}
					if (view.mSpeakNowIcon != null) {
						view.mSpeakNowIcon.setVisibility(View.INVISIBLE);
					}
				}

			}
		}
	}

	/**
	 * Binds the own tile with id 0. The ban icon is hidden whether or not the bind succeeds.
	 */
	protected static void bindMyVideoSurface() {
		if (ConfPlayer.mMyVideo != null && ConfPlayer.mMyVideo.mBanIcon != null) {
			ConfPlayer.mMyVideo.mBanIcon.setVisibility(View.INVISIBLE);
		}
		if (ConfPlayerDefaultValue.mShowLogView && ConfPlayer.mMyVideo != null && ConfPlayer.mMyVideo.mLogTxt != null && ConfPlayer.mMyVideo.mConfPeer != null
				&& ConfPlayer.mMyVideo.mConfPeer.getPeerIDToLong() != 0) {
			ConfPlayer.mMyVideo.startTimer();
		}
		if (ConfPlayer.mMyVideo != null && !ConfPlayer.mMyVideo.isBinded && ConfPlayer.mMyVideo.mSurface != null) {
			if(ConfPlayer.mTIFPlayer != null){
				synchronized(ConfPlayer.mTIFPlayer){
					if(ConfPlayer.mTIFPlayer != null){
						ConfPlayer.printSurface(ConfPlayer.mMyVideo.mSurface);
						ConfPlayer.mMyVideo.isBinded = ConfPlayer.mTIFPlayer.bindSourceSurface(0, ConfPlayer.mMyVideo.mSurface);
						Log.info("ConfPlayer.mTIFPlayer.bindSourceSurface(0, mMyVideo.mSurface) return " + ConfPlayer.mMyVideo.isBinded);
					}
				}
			}
			if (ConfPlayer.mMyVideo.isBinded && ConfPlayer.mMyVideo.mBackground != null) {
				ConfPlayer.mMyVideo.mBackground.setVisibility(View.INVISIBLE);
			}
		}
		if (ConfPlayer.mMyVideo != null && !ConfPlayer.mMyVideo.isBinded && ConfPlayer.mMyVideo.mBackground != null) {
			ConfPlayer.mMyVideo.mBackground.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * isBinded is cleared before the null bind, even if mTIFPlayer is null. The ban icon and
	 * background are shown afterwards.
	 */
	protected static void unbindMyVideoSurface() {
		if (ConfPlayer.mMyVideo != null) {
			ConfPlayer.mMyVideo.stopTimer();
		}
		if (ConfPlayer.mMyVideo != null && ConfPlayer.mMyVideo.mBanIcon != null) {
			ConfPlayer.mMyVideo.mBanIcon.setVisibility(View.VISIBLE);
		}
		if (ConfPlayer.mMyVideo != null && ConfPlayer.mMyVideo.isBinded && ConfPlayer.mMyVideo.mSurface != null) {
			ConfPlayer.mMyVideo.isBinded = false;
			if(ConfPlayer.mTIFPlayer != null){
				synchronized(ConfPlayer.mTIFPlayer){
					if(ConfPlayer.mTIFPlayer != null){
						boolean result = ConfPlayer.mTIFPlayer.bindSourceSurface(0, null);
						Log.info("ConfPlayer.mTIFPlayer.bindSourceSurface(0, null) return " + result);
					}
				}
			}
		}
		if (ConfPlayer.mMyVideo != null && !ConfPlayer.mMyVideo.isBinded && ConfPlayer.mMyVideo.mBackground != null) {
			ConfPlayer.mMyVideo.mBackground.setVisibility(View.VISIBLE);
		}
	}
}
