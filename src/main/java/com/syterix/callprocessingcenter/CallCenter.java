/*
 * Runs one call line for the local peer (MCURequest.mPeer) as a state machine kept entirely in
 * static fields: mLineStatus plus the peer, routing-key and call-record fields of the other party,
 * an optional transfer party and an optional called service. Local actions (call, answerCall,
 * rejectCall, releaseCall, transferBegin/Complete/Cancel) and handlers for incoming signalling
 * (the receive* methods) check the current status, send myCSCMessage commands through
 * MessageExecution.sendMsg, start or tear down the conference through MCURequest and ConfPlayer,
 * and move the status on. Each of these methods returns a Result whose code is 0 on success and
 * otherwise a per-method or per-failure code. They are synchronized on the class, so state changes
 * are serialized. An instance must be built first, because mContext and callWaitTimer are set only
 * by the constructor and the ring helpers use the context.
 */
package com.syterix.callprocessingcenter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.syterix.confplayer.ConfPlayer;
import com.syterix.confplayer.data.Peer;
import com.syterix.mylibbase.BroadcastNotice;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every instance shares the same single line; creating another instance
 * only swaps the stored context.
 */
public class CallCenter
{
	private static Logger			Log								= Logger.getLogger(CallCenter.class);
	/**
	 * Monitor and flag for transferComplete: it clears result, waits on this object for up to
	 * 15000 ms, and treats the transfer as unanswered unless result is true and the object is
	 * notified during that wait.
	 */
	protected static waitResult		callWaitAnswer					= new waitResult();

	/**
	 * The single looping ring or ringback player; null when nothing is playing.
	 */
	private static MediaPlayer		ringCall						= null;
	/**
	 * Set once playBall has run and cleared only by stopBall, so a second playBall call while
	 * ringing does nothing.
	 */
	private static boolean			isPlayRingCall					= false;

	/**
	 * Used by playBall and stopBall for MediaPlayer and AudioManager; null until the first
	 * constructor call.
	 */
	protected static Context		mContext						= null;

	/**
	 * Created by the first constructor and cancelled whenever a call is answered, rejected or
	 * released.
	 */
	protected static MyTimer		callWaitTimer					= null;

	/**
	 * One of the LINE_STATUS_* values below; changed only through setLineStatus and read through
	 * getLineStatus.
	 */
	private static int				mLineStatus						= 0;
	/**
	 * 0 is idle, 1 and 2 are ringing (outgoing and incoming), 3 and 4 are connected (as caller and
	 * as callee), and 5 to 9 are the steps of a transfer; receiveRelease relies on any value above
	 * 0 meaning an active line.
	 */
	protected static final int		LINE_STATUS_FREE				= 0;
	protected static final int		LINE_STATUS_CALL_WAITING_ON		= 1;
	protected static final int		LINE_STATUS_CALLED_WAITING_ON	= 2;
	protected static final int		LINE_STATUS_CALL_AND_CONNECTION	= 3;
	protected static final int		LINE_STATUS_CALLED_AND_CONNECTION	= 4;
	protected static final int		LINE_STATUS_TRANSFERRED_WAITING_ON	= 5;
	protected static final int		LINE_STATUS_TRANSFER_CALL_READY	= 6;
	protected static final int		LINE_STATUS_TRANSFER_CALL_WAITING_ON	= 7;
	protected static final int		LINE_STATUS_TRANSFER_CALL_AND_CONNECTION	= 8;
	protected static final int		LINE_STATUS_TRANSFER_WAITING_ON	= 9;

	// 当前通话的主持人信息，记录主持人的routingkey
	private static Peer				mCallee							= null;
	/**
	 * Set when a call goes out to a named peer and replaced by the answering peer's name in
	 * receiveAnswer; a non-null value means this side placed the call.
	 */
	private static String			mCalleeRoutingKey				= null;
	/**
	 * Record of the main call: created by call() or receiveTransferComplete, closed with an end
	 * time when a connected call ends, and dropped on every teardown.
	 */
	private static CallRecord		mCallRecord						= null;
	// 当前通话的访问人信息
	private static Peer				mCaller							= null;
	/**
	 * Filled by receiveCall for a non-transfer incoming call; a non-null mCaller makes teardowns
	 * leave the conference instead of destroying it.
	 */
	private static String			mCallerRoutingKey				= null;

	// 记录当前通话呼叫转接方信息，成功通话后为空
	private static Peer				mTransfer						= null;
	/**
	 * On the side running a transfer, the target being called; on the side that receives a
	 * transferred call, the peer that delivered it.
	 */
	private static String			mTransferRoutingKey				= null;
	/**
	 * Set instead of mTransferRoutingKey when the transfer leg goes to a service rather than a
	 * named peer.
	 */
	private static String			mTransferServiceRoutingKey		= null;

	// 记录当前呼叫转接时的呼叫记录
	private static CallRecord		mTranferCallRecord				= null;
	// 记录当前通话呼叫的服务
	private static String			mServiceRoutingKey				= null;
	/**
	 * True from a sent or received TransferBegin until the transfer completes or is cancelled;
	 * receiveCall also copies it from an incoming message, and it then decides whether the caller
	 * is stored in the caller fields or the transfer fields.
	 */
	private static boolean			curIsTransfer					= false;

	/**
	 * Mode values for playBall: the incoming ringtone and the outgoing ringback.
	 */
	private static int				RECEIVE_CALL_BALL				= 0;
	private static int				CALL_BALL						= 1;

	/**
	 * Stores the context for the static ring helpers; the timer is only built here, so any method
	 * that cancels it sees null until an instance exists.
	 */
	protected CallCenter(Context context)
	{
		mContext = context;
		// Only the first instance creates the timer; later instances reuse it, and its name comes
		// from the runtime class.
		if (callWaitTimer == null)
			callWaitTimer = new MyTimer(context, getClass().getName() + "_callWaitTimer");
	}

	/**
	 * Scans CallProcessingCenter.mServiceMap for the first entry whose serviceRoutingKey equals
	 * the key and copies it into result; returns the same result object, unchanged when the key,
	 * result or map is null or nothing matches. For a map [A, B] where only B holds "svc", the key
	 * "svc" stops at j = 1 and fills result from B.
	 */
	private static Result getServiceByServiceRoutingKey(String serviceRoutingKey, Result result)
	{
		if (result != null && serviceRoutingKey != null && CallProcessingCenter.mServiceMap != null)
		{
			for (int j = 0; j < CallProcessingCenter.mServiceMap.size(); j++)
			{
				if (CallProcessingCenter.mServiceMap.get(j).serviceRoutingKey != null && CallProcessingCenter.mServiceMap.get(j).serviceRoutingKey.compareTo(serviceRoutingKey) == 0)
				{
					result.CalleeService = CallProcessingCenter.mServiceMap.get(j);
					// CalleeService is always replaced on a match, but serviceCode is copied only
					// when positive and serviceName only when non-null, so earlier values in
					// result survive otherwise.
					if (CallProcessingCenter.mServiceMap.get(j).serviceCode > 0)
						result.serviceCode = CallProcessingCenter.mServiceMap.get(j).serviceCode;
					if (CallProcessingCenter.mServiceMap.get(j).serviceName != null)
						result.serviceName = CallProcessingCenter.mServiceMap.get(j).serviceName;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Starts a looping player only when none is active. RECEIVE_CALL_BALL tries the default
	 * ringtone, then alarm, then notification URI on one player until one prepares, and turns the
	 * speakerphone on; CALL_BALL plays the bundled raw callball resource. Called from call() and
	 * receiveCall.
	 */
	protected static void playBall(int mode)
	{
		// With the flag already set, a call here is ignored, so receiveCall's second playBall
		// while ringing does nothing.
		if (ringCall == null || isPlayRingCall != true)
		{
			boolean ret = false;
			if (mode == RECEIVE_CALL_BALL)
			{
				ringCall = new MediaPlayer();
				ringCall.setAudioStreamType(AudioManager.STREAM_RING);
				Uri[] notification = { RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) };
				// The loop ends on the first URI whose setDataSource and prepare both succeed; the
				// catch blocks only log, and the next URI is tried on the same player.
				for (int i = 0; i < notification.length && ret != true; i++)
				{
					try
					{
						ringCall.setDataSource(mContext, notification[i]);

						ringCall.prepare();
						ret = true;
					}
					catch (IllegalArgumentException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
					catch (SecurityException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
					catch (IllegalStateException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
					catch (IOException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				// The speakerphone stays on until stopBall, which turns it off only when a headset
				// is reported connected.
				if (ret == true)
				{
					AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					if (audioManager != null)
						audioManager.setSpeakerphoneOn(true);
				}
			}
			else if (mode == CALL_BALL)
			{
				try
				{
					// MediaPlayer.create returns null on failure, and then nothing starts even
					// though ret is true.
					ringCall = MediaPlayer.create(mContext, R.raw.callball);
					ret = true;
				}
				catch (IllegalArgumentException e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
				catch (IllegalStateException e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			// Looping playback continues until stopBall, which every answer, reject and release
			// path calls.
			if (ringCall != null && ret == true)
			{
				ringCall.setLooping(true);
				ringCall.start();
			}
			// The flag is set even when no source could be played, so further playBall calls are
			// skipped until stopBall runs.
			isPlayRingCall = true;
		}
	}

	/**
	 * Stops and releases any player, then clears the flag; with no player it only clears the flag,
	 * so callers invoke it unconditionally.
	 */
	protected static void stopBall()
	{
		if (ringCall != null)
		{
			ringCall.stop();
			ringCall.release();
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			// Turns the speakerphone off only when ConfPlayer.isHeadsetOn is true; otherwise the
			// setting from playBall remains.
			if (ConfPlayer.isHeadsetOn == true && audioManager != null)
				audioManager.setSpeakerphoneOn(false);
			ringCall = null;
		}
		isPlayRingCall = false;
	}

	protected static synchronized int getLineStatus()
	{
		return mLineStatus;
	}

	/**
	 * Readable Chinese label used only in the log lines; a value outside the constants gives an
	 * empty string.
	 */
	protected static synchronized String getLineStatusName()
	{
		String ret = "";
		switch (mLineStatus)
		{
		case LINE_STATUS_FREE:
			// 空闲
			ret = "空闲";
			break;
		case LINE_STATUS_CALL_WAITING_ON:
			// 呼叫方等待被叫方接通
			ret = "呼叫等待接通(呼叫方状态)";
			break;
		case LINE_STATUS_CALLED_WAITING_ON:
			// 被呼叫方等待接通
			ret = "被呼叫等待接通（被呼叫方状态）";
			break;
		case LINE_STATUS_CALL_AND_CONNECTION:
			// 呼叫方与被呼叫方已经接通，通话中（呼叫方状态）
			ret = "呼叫且接通（呼叫方状态）";
			break;
		case LINE_STATUS_CALLED_AND_CONNECTION:
			// 呼叫方与被呼叫方已经接通，通话中（被呼叫方状态）
			ret = "被呼叫且接通（被呼叫方状态）";
			break;
		case LINE_STATUS_TRANSFERRED_WAITING_ON:
			// 被转接方等待转接完成（被转接方状态）
			ret = "被转接等待（被转接方）";
			break;
		case LINE_STATUS_TRANSFER_CALL_READY:
			// 已通知被转接方准备开始转接
			ret = "已通知被转接方准备开始转接（转接操作方)";
			break;
		case LINE_STATUS_TRANSFER_CALL_WAITING_ON:
			// 转接操作方等待被转接方接起
			ret = "转接呼叫等待接通（转接操作方）";
			break;
		case LINE_STATUS_TRANSFER_CALL_AND_CONNECTION:
			ret = "转接呼叫且接通（转接操作方）";
			break;
		case LINE_STATUS_TRANSFER_WAITING_ON:
			// 转接等待
			ret = " 转接等待";
			break;
		}
		return ret;
	}

	/**
	 * Private, so every status change goes through the methods of this class while they hold the
	 * class lock.
	 */
	private synchronized static void setLineStatus(int lineStatus)
	{
		mLineStatus = lineStatus;
	}

	// 发送消息
	protected synchronized static Result sendUserMessage(Task task)
	{
		// Chooses the recipient in this order: the task's explicit key, then the transfer party,
		// then the callee, then the caller. While a transfer leg is up, for example, a message
		// without its own key goes to the transfer party. Code 0 with the text on success, 22 when
		// sending fails, 45 when the task has no message or no recipient is known.
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("sendUserMessage[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(45);
		if (task != null && task.mInfoMsg != null && task.mInfoMsg.mMessage != null)
		{
			if (task.mSendMessageRoutingKey != null)
			{
				task.mInfoMsg.toRoutingKey = task.mSendMessageRoutingKey;
			}
			else
			{
				// This fallback chain runs only when the task gives no key; if all three keys are
				// null, toRoutingKey is left as it was in the message.
				if (mTransferRoutingKey != null)
					task.mInfoMsg.toRoutingKey = mTransferRoutingKey;
				else if (mCalleeRoutingKey != null)
					task.mInfoMsg.toRoutingKey = mCalleeRoutingKey;
				else if (mCallerRoutingKey != null)
					task.mInfoMsg.toRoutingKey = mCallerRoutingKey;
			}
			if (task.mInfoMsg.toRoutingKey != null)
			{
				if (MessageExecution.sendMsg(task.mInfoMsg) == true)
				{
					ret.setCode(0);
					ret.userMessage = task.mInfoMsg.mMessage;
				}
				else
					ret.setCode(22);
			}
		}
		Log.info("sendUserMessage[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	// 接收消息
	protected synchronized static Result receiveSendUserMessage(Task task)
	{
		// Executes nothing: it only hands the received text back in the Result with code 0, or
		// code 46 when the task carries no message.
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("receiveSendUserMessage[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(46);
		if (task != null && task.mInfoMsg != null && task.mInfoMsg.mMessage != null)
		{
			// 返回结果不执行而是转发给接口
			ret.setCode(0);
			ret.userMessage = task.mInfoMsg.mMessage;
		}
		Log.info("receiveSendUserMessage[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	/**
	 * Starts a transfer from a connected call and requires the other party's key. It sends
	 * TransferBegin to that party, naming them in mCallerTrans, clears any leftover transfer
	 * fields and moves to TRANSFER_CALL_READY, where call() dials the transfer target into the
	 * current conference. Code 15 when sending fails, 40 when the line is not connected.
	 */
	protected synchronized static Result transferBegin()
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("transferBegin[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(40);
		if ((getLineStatus() == LINE_STATUS_CALLED_AND_CONNECTION && mCallerRoutingKey != null) // 当通话角色是访问人时
				|| (getLineStatus() == LINE_STATUS_CALL_AND_CONNECTION && mCalleeRoutingKey != null)) // 当通话角色是主持人时
		{
			myCSCMessage mMsg = new myCSCMessage();
			mMsg.mCommand = "TransferBegin";
			// As caller the other party is the callee; as callee it is the caller.
			if (getLineStatus() == LINE_STATUS_CALL_AND_CONNECTION)
			{
				mMsg.toRoutingKey = mCalleeRoutingKey;
				mMsg.mCallerTrans = mCallee;
			}
			else if (getLineStatus() == LINE_STATUS_CALLED_AND_CONNECTION)
			{
				mMsg.toRoutingKey = mCallerRoutingKey;
				mMsg.mCallerTrans = mCaller;
			}
			// Carries this peer and the current conference so the receiver can tell who started
			// the transfer.
			mMsg.mCaller = MCURequest.mPeer;
			mMsg.mConf = MCURequest.mConf;
			if (MessageExecution.sendMsg(mMsg) == true)
			{
				ret.setCode(0);
				// Set only after a successful send; on failure the status stays connected and the
				// transfer flag is unchanged.
				curIsTransfer = true;
				// TODO 是否需要清空
				mTransfer = null;
				mTransferRoutingKey = null;
				mTransferServiceRoutingKey = null;
				mTranferCallRecord = null;
				setLineStatus(LINE_STATUS_TRANSFER_CALL_READY);
			}
			else
			{
				ret.setCode(15);
			}
		}
		Log.info("transferBegin[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result receiveTransferBegin(Task task)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("receiveTransferBegin[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(1);
		if (task != null && task.type == Task.TYPE_RECEIVE_TRANSFER_BEGIN && task.mMsg != null)
		{
			// Accepted only while connected and when mCallerTrans names this peer (compared by
			// mPeerName with MCURequest.mPeer); otherwise code 1 and no change.
			if (task.mMsg.mCallerTrans != null && (getLineStatus() == LINE_STATUS_CALL_AND_CONNECTION || getLineStatus() == LINE_STATUS_CALLED_AND_CONNECTION)
					&& MCURequest.mPeer.mPeerName.compareTo(task.mMsg.mCallerTrans.mPeerName) == 0)
			{
				ret.setCode(0);
				curIsTransfer = true;
				// The other party is now preparing a transfer; receiveTransferComplete or
				// receiveTransferCancel ends this wait.
				setLineStatus(LINE_STATUS_TRANSFERRED_WAITING_ON);
			}
		}
		Log.info("receiveTransferBegin[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	/**
	 * Finishes a transfer once the transfer leg is connected. It sends Transfer to the target,
	 * then waits for up to 15 s on callWaitAnswer. If the wait ends without result set, the
	 * transfer leg is released (code 17). Otherwise TransferComplete goes to the original party,
	 * both records are closed, and this side leaves the conference and returns to FREE. The class
	 * lock stays held during the wait, so every other synchronized method of this class blocks
	 * until it ends.
	 */
	protected synchronized static Result transferComplete()
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("transferComplete[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(1);
		// In any other state, or without the transfer peer and key, the method returns code 1
		// without sending.
		if (getLineStatus() == LINE_STATUS_TRANSFER_CALL_AND_CONNECTION && mTransfer != null && mTransferRoutingKey != null)
		{
			synchronized (callWaitAnswer)
			{
				// Cleared before sending so that a true left over from an earlier transfer is not
				// taken as the answer.
				callWaitAnswer.result = false;
				myCSCMessage mMsg = new myCSCMessage();
				mMsg.mCommand = "Transfer";
				mMsg.toRoutingKey = mTransferRoutingKey;
				// Tells the target which original party it will be connected to, preferring the
				// caller when both fields are set.
				if (mCaller != null)
					mMsg.mCallerTrans = mCaller;
				else if (mCallee != null)
					mMsg.mCallerTrans = mCallee;
				mMsg.mCaller = MCURequest.mPeer;
				mMsg.mCallee = mTransfer;
				mMsg.mConf = MCURequest.mConf;
				if (MessageExecution.sendMsg(mMsg) == true)
				{
					// This status makes a releaseCall on timeout or failure release only the
					// transfer leg and return to TRANSFER_CALL_READY.
					setLineStatus(LINE_STATUS_TRANSFER_WAITING_ON);
					try
					{
						// TODO 需要定义一个释放呼叫的超时值
						callWaitAnswer.wait(15000);
					}
					catch (InterruptedException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
					// False after the wait means a timeout, an interrupt or a wake-up without the
					// flag set; all are handled as no response.
					if (callWaitAnswer.result == false)
					{
						// 被转接方没响应需要释放电话
						ret.setCode(17);
						releaseCall(ret.getMessage());
					}
					else
					{
						// The original party learns the target's identity and any transfer service
						// so it can continue the call with the target.
						myCSCMessage msg = new myCSCMessage();
						msg.mCommand = "TransferComplete";
						if (mCallerRoutingKey != null)
						{
							msg.toRoutingKey = mCallerRoutingKey;
							msg.mCallerTrans = mCaller;
						}
						else if (mCalleeRoutingKey != null)
						{
							msg.toRoutingKey = mCalleeRoutingKey;
							msg.mCallerTrans = mCallee;
						}
						msg.mCaller = MCURequest.mPeer;
						msg.mCallee = mTransfer;
						msg.mConf = MCURequest.mConf;
						if (mTransferServiceRoutingKey != null)
							msg.serviceRoutingKey = mTransferServiceRoutingKey;
						if (MessageExecution.sendMsg(msg) == true)
						{
							// Both records get an end time; when both exist,
							// ret.callRecordObjectID ends up holding the main record's ID.
							if (mTranferCallRecord != null)
							{
								mTranferCallRecord.mEndTime = TimeUtil.currentTimeMillis() + "";
								mTranferCallRecord.update();
								ret.callRecordObjectID = mTranferCallRecord.objectID;
							}
							if (mCallRecord != null)
							{
								mCallRecord.mEndTime = TimeUtil.currentTimeMillis() + "";
								mCallRecord.update();
								ret.callRecordObjectID = mCallRecord.objectID;
								mCallRecord = null;
							}
							ret.setCode(0);
							// This side only leaves the conference, since the original party and
							// the target continue in it.
							ConfPlayer.stop();
							MCURequest.leaveConf();
							setLineStatus(LINE_STATUS_FREE);
							mCallee = null;
							mCalleeRoutingKey = null;
							mServiceRoutingKey = null;
							mCaller = null;
							mCallerRoutingKey = null;
							mTransfer = null;
							mTransferRoutingKey = null;
							mTransferServiceRoutingKey = null;
							mCallRecord = null;
							mTranferCallRecord = null;
							curIsTransfer = false;
						}
						else
						{
							// 发送完成转接信令时如发送失败我们回到转接方等待被转接方
							setLineStatus(LINE_STATUS_TRANSFER_WAITING_ON);
							// The status set just above makes releaseCall take its transfer-leg
							// branch, so only the target is released and the line returns to
							// TRANSFER_CALL_READY.
							ret.setCode(18);
							// 发送完成转接信令时如发送失败我们需要释放电话
							releaseCall(ret.getMessage());
						}
					}
				}
				else
				{
					// The Transfer command could not be sent; the status stays
					// TRANSFER_CALL_AND_CONNECTION and nothing is released.
					ret.setCode(16);
				}
			}
		}
		Log.info("transferComplete[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result receiveTransferComplete(Task task)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("receiveTransferComplete[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(41);
		// Handled only on the side that placed the original call and is waiting in
		// TRANSFERRED_WAITING_ON, and only when the message comes from the current callee's queue;
		// otherwise code 41.
		if (task != null && task.mMsg != null && getLineStatus() == LINE_STATUS_TRANSFERRED_WAITING_ON && mCalleeRoutingKey != null && curIsTransfer == true
				&& task.mMsg.fromQueue.compareTo(mCalleeRoutingKey) == 0)
		{
			if (mCallRecord != null)
			{
				mCallRecord.mEndTime = TimeUtil.currentTimeMillis() + "";
				mCallRecord.update();
				ret.callRecordObjectID = mCallRecord.objectID;
				mCallRecord = null;
			}
			// The old conversation is closed: the caller fields are dropped and the peer in the
			// message's mCallee becomes the new callee.
			mCaller = null;
			mCallerRoutingKey = null;
			curIsTransfer = false;
			ret.isTransfer = curIsTransfer;

			mCallee = task.mMsg.mCallee;
			// The callee key is derived from the peer name, the same way receiveAnswer derives it.
			mCalleeRoutingKey = task.mMsg.mCallee.mPeerName;
			if (task.mMsg.serviceRoutingKey != null)
			{
				mServiceRoutingKey = task.mMsg.serviceRoutingKey;
			}
			// The earlier service key is kept unless the message brings a new one, so the lookup
			// may describe the original service.
			getServiceByServiceRoutingKey(mServiceRoutingKey, ret);
			if (mCallee.mPeerDisplayName != null)
				ret.CalleeName = mCallee.mPeerDisplayName;
			ConfPlayer.setTeacherPeerId(mCallee.getPeerIDToLong(), mCallee.mPeerName, mCallee.mPeerDisplayName);

			// A fresh record starts now with status CALLED, noting the peer that performed the
			// transfer (the message's mCaller).
			mCallRecord = new CallRecord(CallProcessingCenter.mAqua);
			mCallRecord.mStartTime = TimeUtil.currentTimeMillis() + "";
			if (mServiceRoutingKey != null)
			{
				mCallRecord.mCallRoutingKey = mServiceRoutingKey;
				mCallRecord.mCallName = ret.serviceName;
			}
			mCallRecord.mCallResponseRoutingKey = mCalleeRoutingKey;
			mCallRecord.mCallResponseName = mCallee.mPeerDisplayName;
			mCallRecord.mTransferRoutingKey = task.mMsg.mCaller.mPeerName; // 这时发起呼叫信息的人就是进行转接操作的人
			mCallRecord.mTransferName = task.mMsg.mCaller.mPeerDisplayName;
			mCallRecord.mCallStatus = CallRecord.STATUS_CALLED;
			// From here this side acts as the caller connected to the transfer target.
			setLineStatus(LINE_STATUS_CALL_AND_CONNECTION);
		}
		Log.info("receiveTransferComplete[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result receiveTransfer(Task task)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("receiveTransfer[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(42);
		// Handled on the transfer target: the call was received as a transfer, so
		// mTransferRoutingKey holds the transferring peer and the Transfer command must come from
		// that queue while connected; otherwise code 42.
		if (task != null && task.mMsg != null && curIsTransfer == true && mTransferRoutingKey != null && task.mMsg.fromQueue.compareTo(mTransferRoutingKey) == 0
				&& getLineStatus() == LINE_STATUS_CALLED_AND_CONNECTION)
		{
			myCSCMessage mMsg = new myCSCMessage();
			mMsg.mCommand = "TransferAccept";
			mMsg.toRoutingKey = mTransferRoutingKey;
			mMsg.mCallerTrans = task.mMsg.mCallerTrans;
			mMsg.mCaller = mTransfer;
			mMsg.mCallee = MCURequest.mPeer;
			mMsg.mConf = MCURequest.mConf;
			// The target confirms with TransferAccept and only then takes the original party,
			// passed in mCallerTrans, as its caller; if sending fails, nothing changes.
			if (MessageExecution.sendMsg(mMsg) == true)
			{
				ret.setCode(0);
				// 如果呼叫转接成功则变更访问人即为发起转接的人
				mCaller = task.mMsg.mCallerTrans;
				curIsTransfer = false;
				ret.isTransfer = false;
				if (mCaller.mPeerDisplayName != null)
					ret.CallerName = mCaller.mPeerDisplayName;
				// The caller key is derived from the peer name, so later Release and reply
				// messages go to the original party.
				mCallerRoutingKey = mCaller.mPeerName;
				// TODO 转呼叫时所呼的服务不能变？？？
				if (mTransferServiceRoutingKey != null)
					mServiceRoutingKey = mTransferServiceRoutingKey;
				// The service of the transfer leg replaces the earlier one only when the transfer
				// went through a service.
				getServiceByServiceRoutingKey(mServiceRoutingKey, ret);

				// ConfPlayer now treats the original party as the teacher peer instead of the
				// transferring peer.
				ConfPlayer.setTeacherPeerId(mCaller.getPeerIDToLong(), mCaller.mPeerName, mCaller.mPeerDisplayName);

				// 清空转接信息
				mTransfer = null;
				mTransferRoutingKey = null;
				mTransferServiceRoutingKey = null;
			}
		}
		Log.info("receiveTransfer[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result transferCancel()
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("transferCancel[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(43);
		// Because && binds tighter than ||, curIsTransfer is required only in TRANSFER_CALL_READY;
		// the three later transfer states pass on status alone.
		if (curIsTransfer == true && getLineStatus() == LINE_STATUS_TRANSFER_CALL_READY || getLineStatus() == LINE_STATUS_TRANSFER_CALL_WAITING_ON
				|| getLineStatus() == LINE_STATUS_TRANSFER_CALL_AND_CONNECTION || getLineStatus() == LINE_STATUS_TRANSFER_WAITING_ON)
		{
			// The key check applies only to TRANSFER_WAITING_ON. releaseCall in these states drops
			// only the transfer leg and sets TRANSFER_CALL_READY before the cancel notice is sent.
			if (getLineStatus() == LINE_STATUS_TRANSFER_CALL_WAITING_ON || getLineStatus() == LINE_STATUS_TRANSFER_CALL_AND_CONNECTION
					|| getLineStatus() == LINE_STATUS_TRANSFER_WAITING_ON && (mTransferRoutingKey != null || mTransferServiceRoutingKey != null))
			{
				// 会议呼叫别人时我们直接释放会议即可
				releaseCall("transferCancel");
			}
			myCSCMessage mMsg = new myCSCMessage();
			mMsg.mCommand = "TransferCancel";
			if (mCallerRoutingKey != null)
			{
				mMsg.toRoutingKey = mCallerRoutingKey;
				mMsg.mCallerTrans = mCaller;
			}
			else if (mCalleeRoutingKey != null)
			{
				mMsg.toRoutingKey = mCalleeRoutingKey;
				mMsg.mCallerTrans = mCallee;
			}
			// TransferCancel goes to the original party, preferring the caller key; on success the
			// status returns to connected as callee when mCaller is set, else as caller. On
			// failure the line stays in TRANSFER_CALL_READY with code 19.
			if (MessageExecution.sendMsg(mMsg) == true)
			{
				curIsTransfer = false;
				ret.setCode(0);
				setLineStatus(mCaller != null ? LINE_STATUS_CALLED_AND_CONNECTION : LINE_STATUS_CALL_AND_CONNECTION);
			}
			else
			{
				setLineStatus(LINE_STATUS_TRANSFER_CALL_READY);
				ret.setCode(19);
			}
		}
		Log.info("transferCancel[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result receiveTransferCancel(Task task)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("receiveTransferCancel[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(44);
		// Accepted only while waiting in TRANSFERRED_WAITING_ON and only from the queue of the
		// current callee or caller; otherwise code 44.
		if (task != null && task.mMsg != null && getLineStatus() == LINE_STATUS_TRANSFERRED_WAITING_ON
				&& ((mCalleeRoutingKey != null && task.mMsg.fromQueue.compareTo(mCalleeRoutingKey) == 0) || (mCallerRoutingKey != null && task.mMsg.fromQueue.compareTo(mCallerRoutingKey) == 0)))
		{
			curIsTransfer = false;
			ret.setCode(0);
			// The connected status is restored from whichever original party is recorded; with
			// neither set, the status stays TRANSFERRED_WAITING_ON even though code 0 is returned.
			if (mCaller != null)
				setLineStatus(LINE_STATUS_CALLED_AND_CONNECTION);
			else if (mCallee != null)
				setLineStatus(LINE_STATUS_CALL_AND_CONNECTION);
		}
		Log.info("receiveTransferCancel[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result call(Task task)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("call[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(2);
		ret.waitTimeout = task.mWaitTimeout;
		// Needs a callee or service key and an idle line or a line ready to transfer; in any other
		// case code 2 and nothing is sent.
		if (task != null && (task.mCalleeRoutingKey != null || task.mServiceRoutingKey != null)
				&& (getLineStatus() == LINE_STATUS_TRANSFER_CALL_READY || getLineStatus() == LINE_STATUS_FREE))
		{
			// Runs for every accepted call attempt, before the conference or message is set up.
			MonitorCenter.closeALL();
			getServiceByServiceRoutingKey(task.mServiceRoutingKey, ret);
			// The Initialize message is built on the task itself, so task.mMsg is replaced.
			task.mMsg = new myCSCMessage();
			task.mMsg.mCommand = "Initialize";
			task.mMsg.callType = task.mCallType;
			ret.callType = task.mCallType;
			if (task.mServiceRoutingKey != null)
			{
				task.mMsg.toRoutingKey = task.mServiceRoutingKey;
				task.mMsg.isCallService = true;
			}
			// A callee key overrides a service key: with both set, the message goes to the callee
			// with isCallService false.
			if (task.mCalleeRoutingKey != null)
			{
				task.mMsg.toRoutingKey = task.mCalleeRoutingKey;
				task.mMsg.isCallService = false;
				ret.CalleeRoutingKey = task.mCalleeRoutingKey;
			}
			task.mMsg.waitTimeout = task.mWaitTimeout;
			task.mMsg.isTransfer = curIsTransfer;
			ret.isTransfer = curIsTransfer;
			ret.CallerName = MCURequest.mPeer.mPeerDisplayName;
			ret.CallerRoutingKey = MCURequest.mPeer.mPeerName;
			// Transfer mode creates no conference; the message carries the current conference so
			// the target joins the existing one.
			if (getLineStatus() == LINE_STATUS_TRANSFER_CALL_READY)
			{
				// 当转接时我们直接给转接方进入当前会议并发起呼叫，会议呼叫就是转接呼叫
				task.mMsg.mCaller = MCURequest.mPeer;
				task.mMsg.mConf = MCURequest.mConf;
				if (MessageExecution.sendMsg(task.mMsg) == true)
				{
					// The transfer keys and record are stored only after a successful send; on
					// failure the line stays ready with code 10.
					if (task.mServiceRoutingKey != null)
						mTransferServiceRoutingKey = task.mServiceRoutingKey;
					if (task.mCalleeRoutingKey != null)
						mTransferRoutingKey = task.mCalleeRoutingKey;

					// The record has no start time yet; receiveAnswer fills in the start time,
					// status and answering peer.
					mTranferCallRecord = new CallRecord(CallProcessingCenter.mAqua);
					if (task.mServiceRoutingKey != null)
					{
						mTranferCallRecord.mCallRoutingKey = task.mServiceRoutingKey;
						mTranferCallRecord.mCallName = ret.serviceName;
					}
					else if (task.mCalleeRoutingKey != null)
					{
						mTranferCallRecord.mCallResponseRoutingKey = task.mCalleeRoutingKey;
						mTranferCallRecord.mCallResponseName = task.mCalleeName;
					}
					mTranferCallRecord.mTransferRoutingKey = MCURequest.mPeer.mPeerName;
					mTranferCallRecord.mTransferName = MCURequest.mPeer.mPeerDisplayName;
					ret.setCode(0);
					setLineStatus(LINE_STATUS_TRANSFER_CALL_WAITING_ON);
				}
				else
				{
					ret.setCode(10);
					setLineStatus(LINE_STATUS_TRANSFER_CALL_READY);
				}
			}
			else if (getLineStatus() == LINE_STATUS_FREE)
			{
				// From FREE, a new conference is created first; if that fails, its code is
				// returned and nothing else happens.
				Result createResult = MCURequest.createConf();
				if (createResult.getCode() == 0)
				{
					task.mMsg.mCaller = MCURequest.mPeer;
					task.mMsg.mConf = MCURequest.mConf;
					ret.ConfID = MCURequest.mConf.mConfID;
					ret.ConfName = MCURequest.mConf.mConfName;
					ret.ConfDisplayName = MCURequest.mConf.mConfDisplayName;
					// Unlike receiveCall, no remote peer identity is passed to ConfPlayer here.
					if (ConfPlayer.start(
							CallProcessingCenterDefaultValue.mcuIP,
							MCURequest.mcuVersion,
							MCURequest.mConf.mConfName,
							0,
							MCURequest.mPeer.mPeerName,
							MCURequest.mPeer.getPeerIDToLong(),
							null,
							0L,
							null) == false)
					{
						// Media start failed: the conference is destroyed, the status stays FREE
						// and code 9 is returned.
						ret.setCode(9);
						ConfPlayer.stop();
						MCURequest.destroyConf();
					}
					else
					{
						// On a failed send, the message is sent once more to
						// CallProcessingCenterDefaultValue.APNSRoutingKey with its result ignored,
						// and the call is torn down with code 10.
						if (MessageExecution.sendMsg(task.mMsg) == false)
						{
							task.mMsg.toRoutingKey = CallProcessingCenterDefaultValue.APNSRoutingKey;
							MessageExecution.sendMsg(task.mMsg);
							ret.setCode(10);
							mCallRecord = null;
							ConfPlayer.stop();
							MCURequest.destroyConf();
							setLineStatus(LINE_STATUS_FREE);
						}
						else
						{
							if (task.mServiceRoutingKey != null)
								mServiceRoutingKey = task.mServiceRoutingKey;
							if (task.mCalleeRoutingKey != null)
								mCalleeRoutingKey = task.mCalleeRoutingKey;

							// Callee or service keys are stored only after the send succeeds; the
							// record again lacks a start time until an answer arrives.
							mCallRecord = new CallRecord(CallProcessingCenter.mAqua);
							if (task.mServiceRoutingKey != null)
							{
								mCallRecord.mCallRoutingKey = task.mServiceRoutingKey;
								mCallRecord.mCallName = ret.serviceName;
							}
							else if (task.mCalleeRoutingKey != null)
							{
								mCallRecord.mCallResponseRoutingKey = task.mCalleeRoutingKey;
								mCallRecord.mCallResponseName = task.mCalleeName;
							}
							ret.setCode(0);
							setLineStatus(LINE_STATUS_CALL_WAITING_ON);
							// Ringback runs until receiveAnswer, receiveReject, releaseCall or
							// receiveRelease stops it.
							playBall(CALL_BALL);
						}
					}
				}
				else
				{
					ret.setCode(createResult.getCode());
				}
			}
		}
		Log.info("call[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : " + ret.getMessage());
		return ret;
	}

	protected synchronized static Result receiveAnswer(Task task)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("receiveAnswer[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(36);
		// Only the two outgoing ringing states accept an answer, and the message must name the
		// answering peer; otherwise code 36.
		if (task != null && task.mMsg != null && task.mMsg.mPeer != null && (getLineStatus() == LINE_STATUS_CALL_WAITING_ON || getLineStatus() == LINE_STATUS_TRANSFER_CALL_WAITING_ON))
		{
			ret.CallerName = MCURequest.mPeer.mPeerDisplayName;
			ret.CallerRoutingKey = MCURequest.mPeer.mPeerName;
			ret.callType = task.mMsg.callType;
			// For a service call any answerer is accepted; for a named callee, the answer must
			// come from that callee's queue.
			if (getLineStatus() == LINE_STATUS_CALL_WAITING_ON
					&& (mServiceRoutingKey != null || (mCalleeRoutingKey != null && mCalleeRoutingKey.compareTo(task.mMsg.fromQueue) == 0)))
			{
				if (callWaitTimer != null)
					callWaitTimer.cancel();
				stopBall();
				ret.isTransfer = curIsTransfer;
				// The answering peer becomes the callee, so for a service call the callee key
				// changes from empty to that peer's name and later messages are matched against
				// it.
				mCallee = task.mMsg.mPeer;
				mCalleeRoutingKey = mCallee.mPeerName;
				ret.CalleeName = mCallee.mPeerDisplayName;
				ret.CalleeRoutingKey = mCalleeRoutingKey;
				ConfPlayer.setTeacherPeerId(mCallee.getPeerIDToLong(), mCallee.mPeerName, mCallee.mPeerDisplayName);
				if (mCallRecord != null)
				{
					mCallRecord.mStartTime = TimeUtil.currentTimeMillis() + "";
					mCallRecord.mCallStatus = CallRecord.STATUS_CALLED;
					mCallRecord.mCallResponseRoutingKey = ret.CalleeRoutingKey;
					mCallRecord.mCallResponseName = ret.CalleeName;
				}
				setLineStatus(LINE_STATUS_CALL_AND_CONNECTION);
				ret.setCode(0);
			}
			else if (getLineStatus() == LINE_STATUS_TRANSFER_CALL_WAITING_ON
					&& (mTransferServiceRoutingKey != null || (mTransferRoutingKey != null && mTransferRoutingKey.compareTo(task.mMsg.fromQueue) == 0)))
			{
				// The same rules apply to the transfer leg; the answering peer becomes mTransfer
				// and the main call's fields are untouched.
				if (callWaitTimer != null)
					callWaitTimer.cancel();
				stopBall();
				ret.isTransfer = curIsTransfer;
				mTransfer = task.mMsg.mPeer;
				mTransferRoutingKey = mTransfer.mPeerName;
				ret.CalleeName = mTransfer.mPeerDisplayName;
				ret.CalleeRoutingKey = mTransferRoutingKey;
				if (mTranferCallRecord != null)
				{
					mTranferCallRecord.mStartTime = TimeUtil.currentTimeMillis() + "";
					mTranferCallRecord.mCallStatus = CallRecord.STATUS_CALLED;
					mTranferCallRecord.mCallResponseRoutingKey = ret.CalleeRoutingKey;
					mTranferCallRecord.mCallResponseName = ret.CalleeName;
				}
				setLineStatus(LINE_STATUS_TRANSFER_CALL_AND_CONNECTION);
				ret.setCode(0);
			}
		}
		Log.info("receiveAnswer[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result receiveReject(Task task)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("receiveReject[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(37);
		// ret.reason is copied from the message even when it matches no pending call, and the code
		// then stays 37.
		if (task != null && task.mMsg != null)
		{
			ret.reason = task.mMsg.mReason;
			ret.CallerName = MCURequest.mPeer.mPeerDisplayName;
			ret.CallerRoutingKey = MCURequest.mPeer.mPeerName;
			// The same match rules as receiveAnswer: any sender for a service call, otherwise only
			// the called peer's queue.
			if (getLineStatus() == LINE_STATUS_CALL_WAITING_ON
					&& (mServiceRoutingKey != null || (mCalleeRoutingKey != null && mCalleeRoutingKey.compareTo(task.mMsg.fromQueue) == 0)))
			{
				if (callWaitTimer != null)
					callWaitTimer.cancel();
				stopBall();
				if (mCalleeRoutingKey != null)
					ret.CalleeRoutingKey = mCalleeRoutingKey;
				getServiceByServiceRoutingKey(mServiceRoutingKey, ret);
				ret.isTransfer = curIsTransfer;
				if (mCallRecord != null)
				{
					// The record is saved without an end time, so a rejected call is stored with
					// no duration.
					mCallRecord.update();
					ret.callRecordObjectID = mCallRecord.objectID;
				}
				ConfPlayer.stop();
				MCURequest.destroyConf();
				mCallee = null;
				mCalleeRoutingKey = null;
				mServiceRoutingKey = null;
				mCallRecord = null;
				setLineStatus(LINE_STATUS_FREE);
				ret.setCode(0);
			}
			else if (getLineStatus() == LINE_STATUS_TRANSFER_CALL_WAITING_ON
					&& (mTransferServiceRoutingKey != null || (mTransferRoutingKey != null && mTransferRoutingKey.compareTo(task.mMsg.fromQueue) == 0)))
			{
				// A rejected transfer leg only clears the transfer fields and returns to
				// TRANSFER_CALL_READY, so call() can try another target while the original call
				// continues.
				if (callWaitTimer != null)
					callWaitTimer.cancel();
				stopBall();
				if (mTransferRoutingKey != null)
					ret.CalleeRoutingKey = mTransferRoutingKey;
				getServiceByServiceRoutingKey(mTransferServiceRoutingKey, ret);
				ret.isTransfer = curIsTransfer;
				if (mTranferCallRecord != null)
				{
					mTranferCallRecord.update();
					ret.callRecordObjectID = mTranferCallRecord.objectID;
				}
				mTranferCallRecord = null;
				mTransfer = null;
				mTransferRoutingKey = null;
				mTransferServiceRoutingKey = null;
				setLineStatus(LINE_STATUS_TRANSFER_CALL_READY);
				ret.setCode(0);
			}
		}
		Log.info("receiveReject[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result releaseCall(String reason)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("releaseCall[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(38);
		ret.reason = reason;
		// In the three states of an active transfer leg, only that leg is released: Release goes
		// to the target peer or service, and the line returns to TRANSFER_CALL_READY with the
		// original call kept. A target still ringing also gets a missed-call push message.
		if (getLineStatus() == LINE_STATUS_TRANSFER_CALL_WAITING_ON || getLineStatus() == LINE_STATUS_TRANSFER_CALL_AND_CONNECTION
				|| getLineStatus() == LINE_STATUS_TRANSFER_WAITING_ON)
		{
			// 只释放转接呼叫，回到准备转接状态
			if (callWaitTimer != null)
				callWaitTimer.cancel();
			// This branch fills Caller fields with this peer because this side placed the transfer
			// leg.
			stopBall();
			ret.CallerRoutingKey = MCURequest.mPeer.mPeerName;
			ret.CallerName = MCURequest.mPeer.mPeerDisplayName;
			myCSCMessage msg = new myCSCMessage();
			myAPNMessage APNMsg = new myAPNMessage();
			// A peer key is preferred over a service key as the Release destination; with neither,
			// toRoutingKey is not set here.
			if (mTransferRoutingKey != null)
			{
				msg.toRoutingKey = mTransferRoutingKey;
				APNMsg.Destination = mTransferRoutingKey;
				ret.CalleeRoutingKey = mTransferRoutingKey;
				if (mTransfer != null)
					ret.CalleeName = mTransfer.mPeerDisplayName;
			}
			else if (mTransferServiceRoutingKey != null)
			{
				msg.toRoutingKey = mTransferServiceRoutingKey;
				APNMsg.Destination = mTransferServiceRoutingKey;
			}
			if (mTransferServiceRoutingKey != null)
				getServiceByServiceRoutingKey(mTransferServiceRoutingKey, ret);
			msg.mCommand = "Release";
			msg.mPeer = MCURequest.mPeer;
			msg.mReason = reason;
			if (MessageExecution.sendMsg(msg) == false)
			{
				ret.setCode(11);
			}
			else
			{
				ret.setCode(0);
			}
			// While the target is still ringing, the record is saved without an end time as a
			// missed call; once connected, it gets an end time instead.
			if (mTranferCallRecord != null)
			{
				// ret.callRecordObjectID is read right after update() and then goes into the push
				// payload.
				if (getLineStatus() == LINE_STATUS_TRANSFER_CALL_WAITING_ON)
				{
					// 呼叫转接方时才记录为未接
					mTranferCallRecord.update();
					ret.callRecordObjectID = mTranferCallRecord.objectID;
					APNMsg.AlertMsg = "你收到了一个来自" + MCURequest.mPeer.mPeerDisplayName + "的未接呼叫";
					APNMsg.DataArea = new JSONObject();
					try
					{
						APNMsg.DataArea.put(myAPNMessage.MSG_DATATYPE, myAPNMessage.MSG_DATATYPE_MC);
						APNMsg.DataArea.put(myAPNMessage.MSG_DESTINATION, APNMsg.Destination);
						APNMsg.DataArea.put(myAPNMessage.MSG_MISSEDCALLID, ret.callRecordObjectID);
					}
					catch (JSONException e)
					{
						ConfigureLog4J.printStackTrace(e, Log);
					}
					MessageExecution.sendMsg(APNMsg);
				}
				if (getLineStatus() != LINE_STATUS_TRANSFER_CALL_WAITING_ON)
				{
					mTranferCallRecord.mEndTime = TimeUtil.currentTimeMillis() + "";
					mTranferCallRecord.update();
					ret.callRecordObjectID = mTranferCallRecord.objectID;
				}
			}
			// curIsTransfer stays true here because the transfer itself is not cancelled, only its
			// current leg.
			ret.isTransfer = curIsTransfer;
			setLineStatus(LINE_STATUS_TRANSFER_CALL_READY);
			mTranferCallRecord = null;
			mTransfer = null;
			mTransferRoutingKey = null;
			mTransferServiceRoutingKey = null;
		}
		else if (getLineStatus() == LINE_STATUS_CALL_WAITING_ON || getLineStatus() == LINE_STATUS_CALL_AND_CONNECTION || getLineStatus() == LINE_STATUS_CALLED_AND_CONNECTION
				|| getLineStatus() == LINE_STATUS_TRANSFER_CALL_READY || getLineStatus() == LINE_STATUS_TRANSFERRED_WAITING_ON)
		{
			// Ends the whole call from an outgoing ringing, connected or transfer-ready state, or
			// while waiting for a transfer. An incoming call still ringing (CALLED_WAITING_ON)
			// falls in neither branch and keeps code 38, because rejectCall handles it.
			if (callWaitTimer != null)
				callWaitTimer.cancel();
			stopBall();
			// An unanswered outgoing call's record is saved without an end time; any later state
			// stamps the end time first.
			if (mCallRecord != null)
			{
				if (getLineStatus() == LINE_STATUS_CALL_WAITING_ON)
				{
					mCallRecord.update();
					ret.callRecordObjectID = mCallRecord.objectID;
				}
				if (getLineStatus() != LINE_STATUS_CALL_WAITING_ON)
				{
					mCallRecord.mEndTime = TimeUtil.currentTimeMillis() + "";
					mCallRecord.update();
					ret.callRecordObjectID = mCallRecord.objectID;
				}
			}
			myCSCMessage msg = new myCSCMessage();
			myAPNMessage APNMsg = new myAPNMessage();
			// Without a transfer, Release goes to the callee, else to the caller, else to the
			// service. When this side was called, for example, ret names the remote peer as caller
			// and this peer as callee.
			if (!curIsTransfer)
			{
				if (mCalleeRoutingKey != null)
				{
					msg.toRoutingKey = mCalleeRoutingKey;
					APNMsg.Destination = mCalleeRoutingKey;
					ret.CalleeRoutingKey = mCalleeRoutingKey;
					if (mCallee != null)
						ret.CalleeName = mCallee.mPeerDisplayName;
					ret.CallerName = MCURequest.mPeer.mPeerDisplayName;
					ret.CallerRoutingKey = MCURequest.mPeer.mPeerName;
				}
				else if (mCallerRoutingKey != null)
				{
					msg.toRoutingKey = mCallerRoutingKey;
					APNMsg.Destination = mCallerRoutingKey;
					ret.CallerRoutingKey = mCallerRoutingKey;
					if (mCaller != null)
						ret.CallerName = mCaller.mPeerDisplayName;
					ret.CalleeName = MCURequest.mPeer.mPeerDisplayName;
					ret.CalleeRoutingKey = MCURequest.mPeer.mPeerName;
				}
				else if (mServiceRoutingKey != null)
				{
					msg.toRoutingKey = mServiceRoutingKey;
					APNMsg.Destination = mServiceRoutingKey;
					getServiceByServiceRoutingKey(mServiceRoutingKey, ret);
					ret.CallerName = MCURequest.mPeer.mPeerDisplayName;
					ret.CallerRoutingKey = MCURequest.mPeer.mPeerName;
				}
			}
			// With a transfer flagged, the transfer party replaces any destination chosen above;
			// its role in ret depends on whether this side is connected as callee.
			if (curIsTransfer)
			{
				if (mTransferRoutingKey != null)
				{
					msg.toRoutingKey = mTransferRoutingKey;
					APNMsg.Destination = mTransferRoutingKey;
					if (getLineStatus() == LINE_STATUS_CALLED_AND_CONNECTION)
					{
						ret.CallerRoutingKey = mTransferRoutingKey;
						if (mTransfer != null)
							ret.CallerName = mTransfer.mPeerDisplayName;
						ret.CalleeName = MCURequest.mPeer.mPeerDisplayName;
						ret.CalleeRoutingKey = MCURequest.mPeer.mPeerName;
					}
					else
					{
						ret.CalleeRoutingKey = mTransferRoutingKey;
						if (mTransfer != null)
							ret.CalleeName = mTransfer.mPeerDisplayName;
						ret.CallerName = MCURequest.mPeer.mPeerDisplayName;
						ret.CallerRoutingKey = MCURequest.mPeer.mPeerName;
					}

				}
				else if (mTransferServiceRoutingKey != null)
				{
					msg.toRoutingKey = mTransferServiceRoutingKey;
					APNMsg.Destination = mTransferServiceRoutingKey;
					getServiceByServiceRoutingKey(mTransferServiceRoutingKey, ret);
					ret.CallerName = MCURequest.mPeer.mPeerDisplayName;
					ret.CallerRoutingKey = MCURequest.mPeer.mPeerName;
				}
			}
			ret.isTransfer = curIsTransfer;
			msg.mCommand = "Release";
			msg.mPeer = MCURequest.mPeer;
			msg.mReason = reason;
			// The send result sets only the code; the local teardown below runs either way.
			if (MessageExecution.sendMsg(msg) == false)
			{
				ret.setCode(11);
			}
			else
			{
				ret.setCode(0);
			}
			// Only an outgoing call still ringing gets a missed-call push to the callee.
			if (getLineStatus() == LINE_STATUS_CALL_WAITING_ON)
			{
				APNMsg.AlertMsg = "你收到了一个来自" + MCURequest.mPeer.mPeerDisplayName + "的未接呼叫";
				APNMsg.DataArea = new JSONObject();
				try
				{
					APNMsg.DataArea.put(myAPNMessage.MSG_DATATYPE, myAPNMessage.MSG_DATATYPE_MC);
					APNMsg.DataArea.put(myAPNMessage.MSG_DESTINATION, APNMsg.Destination);
					APNMsg.DataArea.put(myAPNMessage.MSG_MISSEDCALLID, ret.callRecordObjectID);
				}
				catch (JSONException e)
				{
					ConfigureLog4J.printStackTrace(e, Log);
				}
				MessageExecution.sendMsg(APNMsg);
			}
			ConfPlayer.stop();
			// An incoming call sets mCaller in receiveCall after joinConf, while call() leaves it
			// null after createConf, so the first only leaves the conference and the second
			// destroys it.
			if (mCaller != null)
				MCURequest.leaveConf();
			else
				MCURequest.destroyConf();
			// All call fields are cleared and the line becomes FREE, whatever the send result.
			setLineStatus(LINE_STATUS_FREE);
			mCallee = null;
			mCalleeRoutingKey = null;
			mServiceRoutingKey = null;
			mCaller = null;
			mCallerRoutingKey = null;
			mTransfer = null;
			mTransferRoutingKey = null;
			mTransferServiceRoutingKey = null;
			mCallRecord = null;
			curIsTransfer = false;
		}
		Log.info("releaseCall[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result receiveRelease(Task task)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("receiveRelease[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(39);
		// While an incoming call is ringing, a broadcast with the new missed-call count and user
		// ID is sent before the Release is checked.
		if (getLineStatus() == LINE_STATUS_CALLED_WAITING_ON)
		{
			Intent intent = new BroadcastNotice(CallProcessingCenter.mContext);
			intent.setAction("com.syterix.callprocessingcenter.receiver.haveNewMissedCall");
			intent.putExtra("newMissedCallCount", CallProcessingCenter.callDatabase.getNewMissedCallCount());
			intent.putExtra("userID", CallProcessingCenter.user.Id);
			CallProcessingCenter.mContext.sendBroadcast(intent);
		}
		// Needs an active line and a Release command naming a peer; otherwise code 39. The mode
		// below stays 0, and nothing is done, when the sender matches none of the parties expected
		// for the current status.
		if (getLineStatus() > LINE_STATUS_FREE && task != null && task.mMsg != null && task.mMsg.mCommand.compareTo("Release") == 0 && task.mMsg.mPeer != null)
		{
			// 1：结束呼叫 2：释放转接呼叫并结束呼叫 3：只释放转接方
			int mode = 0;
			ret.reason = task.mMsg.mReason;
			// On the calling side, a Release from the callee ends the call; with no callee known
			// yet (a service call still ringing), any Release is accepted.
			if (getLineStatus() == LINE_STATUS_CALL_WAITING_ON || getLineStatus() == LINE_STATUS_CALL_AND_CONNECTION
					|| getLineStatus() == LINE_STATUS_TRANSFERRED_WAITING_ON)
			{
				if (mCallee != null)
				{
					if (mCallee.mPeerName.compareTo(task.mMsg.mPeer.mPeerName) == 0)
						mode = 1;
				}
				else
					mode = 1;
			}
			else if (getLineStatus() == LINE_STATUS_CALLED_AND_CONNECTION || getLineStatus() == LINE_STATUS_CALLED_WAITING_ON
					|| getLineStatus() == LINE_STATUS_TRANSFER_CALL_READY)
			{
				// On the called side, or while ready to transfer, a Release from the caller or the
				// transfer peer ends the call.
				if (mCaller != null && mCaller.mPeerName.compareTo(task.mMsg.mPeer.mPeerName) == 0 || mTransfer != null && mTransfer.mPeerName.compareTo(task.mMsg.mPeer.mPeerName) == 0)
					mode = 1;
			}
			else if (getLineStatus() == LINE_STATUS_TRANSFER_CALL_WAITING_ON || getLineStatus() == LINE_STATUS_TRANSFER_CALL_AND_CONNECTION
					|| getLineStatus() == LINE_STATUS_TRANSFER_WAITING_ON)
			{
				// During a transfer leg, a Release from an original party ends both legs (mode 2),
				// while one from the transfer peer drops only that leg (mode 3).
				if (mCaller != null && mCaller.mPeerName.compareTo(task.mMsg.mPeer.mPeerName) == 0 || mCallee != null && mCallee.mPeerName.compareTo(task.mMsg.mPeer.mPeerName) == 0)
					mode = 2;
				else if (mTransfer != null && mTransfer.mPeerName.compareTo(task.mMsg.mPeer.mPeerName) == 0)
					mode = 3;
			}

			// Mode 1 tears down the whole call with the same leave-or-destroy rule as releaseCall,
			// and sends nothing back.
			if (mode == 1)
			{
				ret.setCode(0);
				if (callWaitTimer != null)
					callWaitTimer.cancel();
				stopBall();
				// 结束呼叫
				if (mCallRecord != null && getLineStatus() != LINE_STATUS_CALL_WAITING_ON)
				{
					// Reached only when the call had been answered; an unanswered outgoing call's
					// record is dropped below without being saved.
					mCallRecord.mEndTime = TimeUtil.currentTimeMillis() + "";
					mCallRecord.update();
					ret.callRecordObjectID = mCallRecord.objectID;
					mCallRecord = null;
				}
				ret.isTransfer = false;
				ConfPlayer.stop();
				if (mCaller != null)
					MCURequest.leaveConf();
				else
					MCURequest.destroyConf();
				setLineStatus(LINE_STATUS_FREE);
				mCallee = null;
				mCalleeRoutingKey = null;
				mServiceRoutingKey = null;
				mCaller = null;
				mCallerRoutingKey = null;
				mTransfer = null;
				mTransferRoutingKey = null;
				mTransferServiceRoutingKey = null;
				mCallRecord = null;
				curIsTransfer = false;

			}
			else if (mode == 2)
			{
				// 释放转接呼叫
				if (callWaitTimer != null)
					callWaitTimer.cancel();
				stopBall();
				// The original party has left, so the transfer target is told with a Release
				// before local teardown; this message carries no reason.
				myCSCMessage msg = new myCSCMessage();
				if (mTransferRoutingKey != null)
					msg.toRoutingKey = mTransferRoutingKey;
				else if (mTransferServiceRoutingKey != null)
					msg.toRoutingKey = mTransferServiceRoutingKey;
				msg.mCommand = "Release";
				msg.mPeer = MCURequest.mPeer;
				// The transfer record is closed first; when a main record also exists, its ID
				// overwrites ret.callRecordObjectID below.
				if (mTranferCallRecord != null)
				{
					mTranferCallRecord.mEndTime = TimeUtil.currentTimeMillis() + "";
					mTranferCallRecord.update();
					ret.callRecordObjectID = mTranferCallRecord.objectID;
					mTranferCallRecord = null;
				}
				if (MessageExecution.sendMsg(msg) == false)
				{
					ret.setCode(11);
				}
				else
				{
					ret.setCode(0);
				}

				if (mCallRecord != null)
				{
					mCallRecord.mEndTime = TimeUtil.currentTimeMillis() + "";
					mCallRecord.update();
					ret.callRecordObjectID = mCallRecord.objectID;
					mCallRecord = null;
				}
				ret.isTransfer = false;
				ConfPlayer.stop();
				if (mCaller != null)
					MCURequest.leaveConf();
				else
					MCURequest.destroyConf();
				setLineStatus(LINE_STATUS_FREE);
				mCallee = null;
				mCalleeRoutingKey = null;
				mServiceRoutingKey = null;
				mCaller = null;
				mCallerRoutingKey = null;
				mTransfer = null;
				mTransferRoutingKey = null;
				mTransferServiceRoutingKey = null;
				mTranferCallRecord = null;
				mCallRecord = null;
				curIsTransfer = false;

			}
			else if (mode == 3)
			{
				// 释放转接方自已
				if (callWaitTimer != null)
					callWaitTimer.cancel();
				stopBall();
				if (mTranferCallRecord != null)
				{
					mTranferCallRecord.mEndTime = TimeUtil.currentTimeMillis() + "";
					mTranferCallRecord.update();
					ret.callRecordObjectID = mTranferCallRecord.objectID;
					mTranferCallRecord = null;
				}
				// Mode 3 keeps the original call and the transfer flag, so call() can dial another
				// target from TRANSFER_CALL_READY.
				ret.setCode(0);
				ret.isTransfer = curIsTransfer;
				mTransfer = null;
				mTransferRoutingKey = null;
				mTransferServiceRoutingKey = null;
				setLineStatus(LINE_STATUS_TRANSFER_CALL_READY);
			}
		}
		Log.info("receiveRelease[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result getReceiveCallResult()
	{
		Result ret = new Result(1);
		// Reports the current incoming call's caller and service without changing any state; code
		// 1 when no incoming call is ringing or connected.
		if (getLineStatus() == LINE_STATUS_CALLED_WAITING_ON || getLineStatus() == LINE_STATUS_CALLED_AND_CONNECTION)
		{
			ret.setCode(0);
			String serviceRoutingKey = null;
			// Reads mCaller for a plain call and mTransfer for a transferred one, so the field
			// matching curIsTransfer must be set.
			if (!curIsTransfer)
			{
				ret.CallerName = mCaller.mPeerDisplayName;
				if (mServiceRoutingKey != null)
					serviceRoutingKey = mServiceRoutingKey;
			}
			else
			{
				ret.CallerName = mTransfer.mPeerDisplayName;
				if (mTransferServiceRoutingKey != null)
					serviceRoutingKey = mTransferServiceRoutingKey;
			}
			// Same lookup as getServiceByServiceRoutingKey, except that CalleeService is not set.
			if (serviceRoutingKey != null)
			{
				if (CallProcessingCenter.mServiceMap != null)
				{
					for (int i = 0; i < CallProcessingCenter.mServiceMap.size(); i++)
					{
						if (CallProcessingCenter.mServiceMap.get(i).serviceRoutingKey != null
								&& CallProcessingCenter.mServiceMap.get(i).serviceRoutingKey.compareTo(serviceRoutingKey) == 0)
						{
							if (CallProcessingCenter.mServiceMap.get(i).serviceCode > 0)
								ret.serviceCode = CallProcessingCenter.mServiceMap.get(i).serviceCode;
							if (CallProcessingCenter.mServiceMap.get(i).serviceName != null)
								ret.serviceName = CallProcessingCenter.mServiceMap.get(i).serviceName;
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	protected synchronized static Result receiveCall(Task task)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("receiveCall[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		// Every ringing call to a named peer (waitTimeout above 0) is first stored as a new missed
		// call; answerCall and rejectCall remove it again by conference name.
		if (task != null && task.mMsg != null && task.mMsg.waitTimeout > 0 && task.mMsg.mCaller != null && task.mMsg.mConf != null && !task.mMsg.isCallService)
		{
			JSONObject obj = new JSONObject();
			try
			{
				obj.put("callTime", TimeUtil.currentTimeMillis());
				obj.put("callerRoutingKey", task.mMsg.mCaller.mPeerName);
				obj.put("callerName", task.mMsg.mCaller.mPeerDisplayName);
				obj.put("callConfName", task.mMsg.mConf.mConfName);
				CallProcessingCenter.callDatabase.addNewMissedCall(obj);
			}
			catch (JSONException e)
			{
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		Result ret = new Result(1);
		ret.callType = task.mMsg.callType;
		// A busy line answers at once with InitializeReject, using code 2's message as the reason;
		// code 13 when that reply fails.
		if (getLineStatus() != LINE_STATUS_FREE)
		{
			ret.setCode(2); // 当通话中呼叫时直接回复正在通话中
			myCSCMessage msg = new myCSCMessage();
			msg.toRoutingKey = task.mMsg.fromQueue;
			msg.mCommand = "InitializeReject";
			msg.mReason = ret.getMessage();
			if (MessageExecution.sendMsg(msg) == false)
			{
				ret.setCode(13);
			}
		}
		else if (task != null && task.mMsg != null && task.mMsg.mCaller != null && task.mMsg.mConf != null)
		{
			MonitorCenter.closeALL();
			// A null isTransfer leaves curIsTransfer as it was.
			if (task.mMsg.isTransfer != null)
				curIsTransfer = task.mMsg.isTransfer;
			ret.isTransfer = curIsTransfer;
			ret.CallerName = task.mMsg.mCaller.mPeerDisplayName;
			ret.CallerRoutingKey = task.mMsg.mCaller.mPeerName;
			ret.CalleeName = MCURequest.mPeer.mPeerDisplayName;
			ret.CalleeRoutingKey = MCURequest.mPeer.mPeerName;
			String serviceRoutingKey = null;
			// A plain call fills the caller fields and a transferred one the transfer fields; for
			// a service call the service's queue (fromQueue) is stored as the service key, so
			// replies go to the service.
			if (curIsTransfer == false)
			{
				if (task.mMsg.isCallService == true)
				{
					mServiceRoutingKey = task.mMsg.fromQueue;
					serviceRoutingKey = mServiceRoutingKey;
				}
				mCallerRoutingKey = task.mMsg.mCaller.mPeerName;
				mCaller = task.mMsg.mCaller;
			}
			else
			{
				if (task.mMsg.isCallService == true)
				{
					mTransferServiceRoutingKey = task.mMsg.fromQueue;
					serviceRoutingKey = mTransferServiceRoutingKey;
				}
				mTransfer = task.mMsg.mCaller;
				mTransferRoutingKey = mTransfer.mPeerName;
			}
			getServiceByServiceRoutingKey(serviceRoutingKey, ret);
			// The task is briefly relabelled TYPE_RECEIVE_CALL_START so the UI hears about the
			// call before the conference is joined, and then restored.
			if (task.mMsg.waitTimeout > 0)
			{
				playBall(RECEIVE_CALL_BALL);
				task.type = Task.TYPE_RECEIVE_CALL_START;
				ret.waitTimeout = task.mMsg.waitTimeout;
				task.mResult = ret;
				task.sendMsgToUI();
				task.type = Task.TYPE_RECEIVE_CALL;
			}
			// On a failed join the status is still FREE, so rejectCall takes its branch for a
			// recorded caller, sends InitializeReject and clears the fields.
			Result joinResult = MCURequest.joinConf(task.mMsg.mConf.mConfName);
			if (joinResult.getCode() != 0)
			{
				rejectCall(joinResult.getMessage());
				ret.setCode(joinResult.getCode());
			}
			else
			{
				// Unlike call(), the caller's peer name, ID and display name are passed to
				// ConfPlayer.
				if (ConfPlayer.start(CallProcessingCenterDefaultValue.mcuIP, MCURequest.mcuVersion, MCURequest.mConf.mConfName, 0, MCURequest.mPeer.mPeerName,
						MCURequest.mPeer.getPeerIDToLong(), task.mMsg.mCaller.mPeerName, task.mMsg.mCaller.getPeerIDToLong(), task.mMsg.mCaller.mPeerDisplayName) == false)
				{
					ret.setCode(9);
					rejectCall(ret.getMessage());
				}
				else
				{
					ret.setCode(0);
					ret.ConfID = MCURequest.mConf.mConfID;
					ret.ConfName = MCURequest.mConf.mConfName;
					ret.ConfDisplayName = MCURequest.mConf.mConfDisplayName;
					ret.waitTimeout = task.mMsg.waitTimeout;
					setLineStatus(LINE_STATUS_CALLED_WAITING_ON);
					// With waitTimeout 0 the call is answered at once, and answerCall's Result
					// replaces this one; a positive timeout keeps ringing until answerCall or
					// rejectCall.
					if (task.mMsg.waitTimeout == 0)
					{
						// 等待超时为0时自动接听
						Task _task = new Task();
						_task.type = Task.TYPE_ANSWER_CALL;
						_task.mCallType = ret.callType;
						ret = answerCall(_task);
					}
					else
					{
						playBall(RECEIVE_CALL_BALL);
					}
				}
			}
			// Any failure silences the ringtone started above.
			if (ret.getCode() != 0)
				stopBall();
		}
		Log.info("receiveCall[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result answerCall(Task task)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("answerCall[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(14);
		// The timer and ringing are stopped on every call, even when the status rules out
		// answering and code 14 is returned.
		if (callWaitTimer != null)
			callWaitTimer.cancel();
		stopBall();
		ret.callType = task.mCallType;
		if (getLineStatus() == LINE_STATUS_CALLED_WAITING_ON)
		{
			myCSCMessage msg = new myCSCMessage();
			msg.mCommand = "InitializeAccept";
			msg.callType = task.mCallType;

			ret.CalleeName = MCURequest.mPeer.mPeerDisplayName;
			ret.CalleeRoutingKey = MCURequest.mPeer.mPeerName;
			String serviceRoutingKey = null;
			// InitializeAccept goes to the service queue for a service call, otherwise to the
			// caller, or for a transferred call to the transferring peer or its service.
			if (curIsTransfer == false)
			{
				if (mServiceRoutingKey != null)
				{
					msg.toRoutingKey = mServiceRoutingKey;
					serviceRoutingKey = mServiceRoutingKey;
					msg.isCallService = true;
				}
				else
				{
					msg.toRoutingKey = mCallerRoutingKey;
					msg.isCallService = false;
				}
				ret.CallerName = mCaller.mPeerDisplayName;
				ret.CallerRoutingKey = mCaller.mPeerName;
			}
			else
			{
				if (mTransferServiceRoutingKey != null)
				{
					msg.toRoutingKey = mTransferServiceRoutingKey;
					serviceRoutingKey = mTransferServiceRoutingKey;
					msg.isCallService = true;
				}
				else
				{
					msg.toRoutingKey = mTransferRoutingKey;
					msg.isCallService = false;
				}
				ret.CallerName = mTransfer.mPeerDisplayName;
				ret.CallerRoutingKey = mTransfer.mPeerName;
			}
			getServiceByServiceRoutingKey(serviceRoutingKey, ret);
			msg.isTransfer = curIsTransfer;
			ret.isTransfer = curIsTransfer;
			msg.mPeer = MCURequest.mPeer;
			// If the accept cannot be sent, the call is rejected with code 12's message and the
			// line ends FREE.
			if (MessageExecution.sendMsg(msg) == false)
			{
				ret.setCode(12);
				rejectCall(ret.getMessage());
			}
			else
			{
				// The answered call's missed-call entry is removed by conference name before the
				// status becomes connected.
				CallProcessingCenter.callDatabase.deleteNewMissedCall(MCURequest.mConf.mConfName);
				ret.setCode(0);
				ret.ConfID = MCURequest.mConf.mConfID;
				ret.ConfName = MCURequest.mConf.mConfName;
				ret.ConfDisplayName = MCURequest.mConf.mConfDisplayName;
				setLineStatus(LINE_STATUS_CALLED_AND_CONNECTION);
			}
		}
		Log.info("answerCall[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	protected synchronized static Result rejectCall(String reason)
	{
		long nowTime = TimeUtil.currentTimeMillis();
		Log.info("rejectCall[" + nowTime + "] Enter! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName());
		Result ret = new Result(1);
		// Also used as cleanup by receiveCall and answerCall; the timer and ringing stop on every
		// call.
		if (callWaitTimer != null)
			callWaitTimer.cancel();
		stopBall();
		// An incoming call still ringing has its missed-call entry removed; in any other case only
		// the updated missed-call count is broadcast.
		if (getLineStatus() == LINE_STATUS_CALLED_WAITING_ON && (MCURequest.mConf != null && MCURequest.mConf.mConfName != null))
			CallProcessingCenter.callDatabase.deleteNewMissedCall(MCURequest.mConf.mConfName);
		else
		{
			Intent intent = new BroadcastNotice(CallProcessingCenter.mContext);
			intent.setAction("com.syterix.callprocessingcenter.receiver.haveNewMissedCall");
			intent.putExtra("newMissedCallCount", CallProcessingCenter.callDatabase.getNewMissedCallCount());
			intent.putExtra("userID", CallProcessingCenter.user.Id);
			CallProcessingCenter.mContext.sendBroadcast(intent);
		}
		// Rejects an incoming call that is ringing, or one still recorded while FREE (a join or
		// media failure in receiveCall), by sending InitializeReject to the service queue or the
		// calling peer. It then leaves the conference and clears the call fields.
		if ((getLineStatus() == LINE_STATUS_CALLED_WAITING_ON || getLineStatus() == LINE_STATUS_FREE) && (mCaller != null || mTransfer != null))
		{
			ret.reason = reason;
			ret.CalleeName = MCURequest.mPeer.mPeerDisplayName;
			ret.CalleeRoutingKey = MCURequest.mPeer.mPeerName;
			String sericeRoutingKey = null;
			myCSCMessage msg = new myCSCMessage();
			if (curIsTransfer == false)
			{
				if (mServiceRoutingKey != null)
				{
					msg.toRoutingKey = mServiceRoutingKey;
					sericeRoutingKey = mServiceRoutingKey;
				}
				else
					msg.toRoutingKey = mCallerRoutingKey;
				ret.CallerName = mCaller.mPeerDisplayName;
				ret.CallerRoutingKey = mCaller.mPeerName;
			}
			else
			{
				if (mTransferServiceRoutingKey != null)
				{
					msg.toRoutingKey = mTransferServiceRoutingKey;
					sericeRoutingKey = mTransferServiceRoutingKey;
				}
				else
					msg.toRoutingKey = mTransferRoutingKey;
				ret.CallerName = mTransfer.mPeerDisplayName;
				ret.CallerRoutingKey = mTransfer.mPeerName;
			}
			getServiceByServiceRoutingKey(sericeRoutingKey, ret);
			ret.isTransfer = curIsTransfer;
			msg.mCommand = "InitializeReject";
			msg.mReason = reason;
			if (MessageExecution.sendMsg(msg) == false)
			{
				ret.setCode(13);
			}
			else
			{
				ret.setCode(0);
			}
			ConfPlayer.stop();
			MCURequest.leaveConf();

			// mCallee and mCalleeRoutingKey are not touched here, since this side did not place a
			// call.
			mServiceRoutingKey = null;
			mCaller = null;
			mCallerRoutingKey = null;
			mTransfer = null;
			mTransferRoutingKey = null;
			mTransferServiceRoutingKey = null;
			curIsTransfer = false;

			setLineStatus(LINE_STATUS_FREE);
		}
		else if (CallProcessingCenter.refuseToAnswer == true && reason != null && reason.length() > 0)
		{
			ret.reason = "Refuse to answer";
			myCSCMessage msg = new myCSCMessage();
			msg.toRoutingKey = reason;
			msg.mCommand = "InitializeReject";
			msg.mReason = "Refuse to answer";
			if (MessageExecution.sendMsg(msg) == false)
			{
				ret.setCode(13);
			}
			else
			{
				ret.setCode(0);
			}
		}
		Log.info("rejectCall[" + nowTime + "] Leave! LineStatus : " + getLineStatusName() + " MonitorLineStatus : " + MonitorCenter.getMonitorStatusName() + " ret.getMessage() : "
				+ ret.getMessage());
		return ret;
	}

	/**
	 * Holder used as the wait monitor in transferComplete; only its result flag is read in this
	 * class.
	 */
	protected static class waitResult
	{
		protected boolean		result		= false;
		protected myInfoMessage	mInfoMsg	= null;
	}
}
