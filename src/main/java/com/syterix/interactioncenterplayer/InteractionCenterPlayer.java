/*
 * Extends the shared class-joining flow with conference-server login, conference join and a
 * receive-only video player, and ties them to leaving the class. joinClassInThread runs the parent
 * join, then logs in, joins the conference and applies the server profile, each step only if the
 * previous one succeeded. Any failure sets an error code and tears down through
 * leaveClassInThread. Success stores courseHourJoined, which startConfPlayer and the talk timer
 * read. startTalk sends a volume-reduce message every five seconds while talking, and finishTalk
 * cancels that and sends a restore message.
 */
package com.syterix.interactioncenterplayer;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.confplayer.ConfPlayer;
import com.syterix.confplayer.data.Peer;
import com.syterix.forcedToRejectCalls.ForcedToRejectCalls;
import com.syterix.interactioncenter.CourseHourMessage;
import com.syterix.interactioncenter.InteractionCenter;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibbase.timer.MyTimer;

public class InteractionCenterPlayer extends InteractionCenter{
	private static final InteractionCenterPlayer instance = new InteractionCenterPlayer();
	
	public static InteractionCenterPlayer getInstance() {
        return instance;
    }

    public InteractionCenterPlayer() {
        super();
        // Every message sent below goes through this helper, which is built around this instance.
        mCourseHourMessage = new CourseHourMessage(this);
    }

	/**
	 * 启动视频播放
	 */
	public boolean startConfPlayer() {
		boolean result = false;
		CourseHour courseHour = courseHourJoined;
		// The player starts only for a joined class that is not already interactive; otherwise
		// this returns false without touching the player.
		if (courseHour != null && courseHour.isJoinClass() && !courseHour.isInteractive) {
			// Self-view, uploads and downloads are all switched off before start.
			ConfPlayer.setCurentMyVideoScreenMode(ConfPlayer.MY_VIDEO_SCREEN_MODE_LANDSCAPE);
			ConfPlayer.setShowMyVideoSwitch(ConfPlayer.SWITCH_OFF);
			ConfPlayer.setUploadVideoSwitch(ConfPlayer.SWITCH_OFF);
			ConfPlayer.setUploadAudioSwitch(ConfPlayer.SWITCH_OFF);
			ConfPlayer.setDownloadAudioSwitch(ConfPlayer.SWITCH_OFF);
			ConfPlayer.setDownloadVideoSwitch(ConfPlayer.SWITCH_OFF);
			result = ConfPlayer.start(courseHour.mJoinClass.mcuIP,
					courseHour.mMcu.mcuVersion, courseHour.mJoinClass.conference, 1,
					courseHour.mUser.userId, Peer.getPeerIDStringToLong(courseHour.mMcu.mPeer.mPeerID),
					courseHour.teacherID, 0L, courseHour.teacherName);
			// Clearing the flag after stopping lets a later call try again.
			if (!result) {
				ConfPlayer.stop();
				courseHour.isInteractive = false;
			} else {
				// The result becomes the outcome of the conf.join notice, but isInteractive is set
				// true either way, so false here can mean the player runs while the notice failed.
				result = mCourseHourMessage.sendMessage(courseHour.mJoinClass.exchangeStudentToTeacher, courseHour.mJoinClass.myQueue, courseHour.mJoinClass.teacherRoutingKey,
						"conf.join", courseHour.mUser.userId);
				
				courseHour.isInteractive = true;
			}
		}
		return result;
	}

	/**
	 * 停止正在播放的视频
	 * 
	 * @param courseHour
	 *            正在播放视频的课时
	 */
	public void stopConfPlayer(CourseHour courseHour) {
		ConfPlayer.stop();
		// A null course hour is allowed; then only the player is stopped.
		if (courseHour != null) {
			courseHour.isInteractive = false;
		}
	}

	/**
	 * 加入课堂的主要操作
	 */
	@Override
	protected Message joinClassInThread(CourseHour courseHour, boolean isCreateClass) {
		Message msg = super.joinClassInThread(courseHour, isCreateClass);
		// The parent reports success as what == 0.
		boolean status = msg.what == 0 ? true : false;
		if (status) {
			status = courseHour.mMcu.Login(
					courseHour.mUser.userId,
					courseHour.mUser.userName, true);
			if (!status) {
				// Codes 5, 6 and 7 tell which stage failed: login, conference join or profile.
				msg.what = 5;
				Bundle bundle = new Bundle();
				bundle.putString("errorCode", "login mcu failed!");
				msg.setData(bundle);
				// The later stages are skipped because status stays false.
				leaveClassInThread(courseHour);
			}
		}
		if (status) {
			status = courseHour.mMcu.joinConf(courseHour.mJoinClass.conference, true);
			if (status) {
				courseHour.isJoinConf = status;
				joinConfStateChanged(courseHour.isJoinConf);
			} else {
				msg.what = 6;
				Bundle bundle = new Bundle();
				bundle.putString("errorCode", "mcu joinconf failed!");
				msg.setData(bundle);
				leaveClassInThread(courseHour);
			}
		}
		if (status) {
			String profile = courseHour.mMcu.getProfile(true);
			// A null or empty profile counts as a failure.
			if (!TextUtils.isEmpty(profile)) {
				status = ConfPlayer.setProfile(profile);
			} else {
				status = false;
			}
			if (!status) {
				msg.what = 7;
				Bundle bundle = new Bundle();
				bundle.putString("errorCode", "setProfile is failed!");
				msg.setData(bundle);
				leaveClassInThread(courseHour);
			}
		}
		if (status) {
			courseHourJoined = courseHour;
		}
		// what is still 0 only when every stage succeeded, so courseHourJoined is this course
		// hour. Priority 2 turns on call rejection, which leaveClassInThread turns off.
		if (msg.what == 0) {
			if (courseHourJoined.callPriority == 2) {
				ForcedToRejectCalls.setRejectCall(true);
			}
		}
		
		return msg;
	}

	/**
	 * 退出课堂的主要操作
	 */
	@Override
	protected Message leaveClassInThread(CourseHour courseHour) {
		ForcedToRejectCalls.setRejectCall(false);
		// mMcu is nulled after logout, so a repeated leave skips the logout.
		if (courseHour != null && courseHour.mMcu != null && courseHour.mMcu.mPeer != null) {
			courseHour.mMcu.Logout(true);
			courseHour.mMcu = null;
		}
		// Player stop and volume restore run before the parent's own leave logic.
		stopConfPlayer(courseHour);
		finishTalk(courseHour);
		return super.leaveClassInThread(courseHour);
	}
	private final MyTimer _startTalk = new MyTimer("startTalk");
	/**
	 * Each run sends a volume reduce and reschedules itself 5000 ms later. The chain ends once the
	 * joined course is no longer interactive or talking.
	 */
	final private MyRunnable _startTalkRunnable = new MyRunnable() {
		@Override
		public void run() {
			CourseHour courseHour = courseHourJoined;
			if (courseHour != null && courseHour.isInteractive && courseHour.isTalking) {
				mCourseHourMessage.sendMessage(courseHour.mJoinClass.exchangeStudentToTeacher,
						courseHour.mJoinClass.myQueue,
						courseHour.mJoinClass.myQueue,
						"set.volume.index", "volume.reduce");
				_startTalk.schedule(_startTalkRunnable, 5000L);
			}
		}
	};
	public void startTalk() {
		// The first reduce is sent at once.
		_startTalk.schedule(_startTalkRunnable, 0L);
	}
	public boolean finishTalk(CourseHour courseHour) {
		// This stops the repeating reduce timer. The restore message is sent to the course's own
		// queue, and the method returns false when there is no course hour or join info.
		_startTalk.cancel();
		boolean result = false;
		if (courseHour != null && courseHour.mJoinClass != null) {
			result = mCourseHourMessage.sendMessage(courseHour.mJoinClass.exchangeStudentToTeacher,
                    courseHour.mJoinClass.myQueue,
                    courseHour.mJoinClass.myQueue,
                    "set.volume.index", "volume.restore");
		}
		return result;
	}
	
}
