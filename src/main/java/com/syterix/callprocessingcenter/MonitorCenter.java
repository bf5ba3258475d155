package com.syterix.callprocessingcenter;

import android.content.Context;

import com.syterix.confplayer.ConfPlayer;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

/**
 * Video monitoring over the MCU's monitor conference (CallProcessingCenterDefaultValue.
 * MonitorConfName). A monitor asks a peer with a "monitor" message and waits for its
 * "acceptMonitor" (or "monitorReject"); both sides then send heartbeats, and a side that has not
 * been heard from for three heartbeat intervals is dropped. A call always wins: closeALL ends all
 * monitoring when a call starts, and a peer in a call rejects monitoring. When nobody is
 * monitoring or monitored any more, the player stops and the conference is left.
 */
public class MonitorCenter {
	private static Logger Log = Logger.getLogger(MonitorCenter.class);

	public static final int MONITOR_LINE_STATUS_WAITING_ACCEPT = 1;
	public static final int MONITOR_LINE_STATUS_MONITORING = 2;

	/**
	 * A peer on a monitor line: on mBeMonitoredPeerList a peer this side monitors, on
	 * mMonitorPeerList a peer monitoring this side.
	 */
	public static class MonitorPeer {
		public String mRoutingKey = null;
		public int mMonitorLineStatus = 0;
		/** Runs out while the accept is awaited. */
		public MyTimer waitTimer = null;
		public long lastHreatbeatTime = 0;
	}

	/** Peers this side monitors. MessageExecution reads it under its own lock. */
	protected static final ArrayList<MonitorPeer> mBeMonitoredPeerList = new ArrayList<MonitorPeer>();
	/** Peers that monitor this side. */
	protected static final ArrayList<MonitorPeer> mMonitorPeerList = new ArrayList<MonitorPeer>();

	protected static Context mContext = null;
	private static boolean playerStarted = false;

	protected MonitorCenter(Context context) {
		mContext = context;
	}

	protected static String getMonitorStatusName() {
		int waiting = 0;
		int monitoring = 0;
		int monitors = 0;
		synchronized (mBeMonitoredPeerList) {
			for (MonitorPeer p : mBeMonitoredPeerList) {
				if (p.mMonitorLineStatus == MONITOR_LINE_STATUS_WAITING_ACCEPT)
					waiting++;
				else
					monitoring++;
			}
		}
		synchronized (mMonitorPeerList) {
			monitors = mMonitorPeerList.size();
		}
		if (waiting + monitoring + monitors == 0)
			return "空闲";
		return "监控中" + monitoring + " 等待监控应答" + waiting + " 被监控" + monitors;
	}

	private static MonitorPeer find(ArrayList<MonitorPeer> list, String routingKey) {
		if (routingKey != null) {
			for (MonitorPeer p : list) {
				if (routingKey.equals(p.mRoutingKey))
					return p;
			}
		}
		return null;
	}

	private static boolean sendInfo(String command, String toRoutingKey, String monitorRoutingKey, String message) {
		myInfoMessage msg = new myInfoMessage();
		msg.mCommand = command;
		msg.toRoutingKey = toRoutingKey;
		msg.mMonitorRoutingKey = monitorRoutingKey;
		msg.mMessage = message;
		msg.mPeer = MCURequest.mPeer;
		return MessageExecution.sendMsg(msg);
	}

	private static boolean isInMonitorConf() {
		return MCURequest.mConf != null && MCURequest.mConf.mConfName != null
				&& MCURequest.mConf.mConfName.equals(CallProcessingCenterDefaultValue.MonitorConfName);
	}

	/**
	 * Joins the monitor conference and starts the player in it, unless already done.
	 */
	private static Result enterMonitorConf() {
		Result ret = new Result(0);
		if (!isInMonitorConf()) {
			playerStarted = false;
			ret = MCURequest.joinMonitorConf();
		}
		if (ret.getCode() == 0 && !playerStarted) {
			playerStarted = ConfPlayer.start(CallProcessingCenterDefaultValue.mcuIP, MCURequest.mcuVersion, MCURequest.mConf.mConfName, 0,
					MCURequest.mPeer.mPeerName, MCURequest.mPeer.getPeerIDToLong(), null, 0L, null);
			if (!playerStarted) {
				ret.setCode(9);
				MCURequest.leaveConf();
			}
		}
		return ret;
	}

	/**
	 * Leaves the monitor conference once no monitor line is left.
	 */
	private static void leaveMonitorConfIfIdle() {
		boolean idle;
		synchronized (mBeMonitoredPeerList) {
			synchronized (mMonitorPeerList) {
				idle = mBeMonitoredPeerList.isEmpty() && mMonitorPeerList.isEmpty();
			}
		}
		if (idle && isInMonitorConf()) {
			ConfPlayer.stop();
			playerStarted = false;
			MCURequest.leaveConf();
		}
	}

	/**
	 * Ends every monitor line in both directions, telling each peer.
	 */
	protected static synchronized void closeALL() {
		ArrayList<MonitorPeer> all = new ArrayList<MonitorPeer>();
		synchronized (mBeMonitoredPeerList) {
			all.addAll(mBeMonitoredPeerList);
			mBeMonitoredPeerList.clear();
		}
		synchronized (mMonitorPeerList) {
			all.addAll(mMonitorPeerList);
			mMonitorPeerList.clear();
		}
		for (MonitorPeer p : all) {
			if (p.waitTimer != null) {
				p.waitTimer.cancel();
				p.waitTimer = null;
			}
			sendInfo("closeMonitor", p.mRoutingKey, null, "call");
		}
		leaveMonitorConfIfIdle();
	}

	protected static synchronized Result monitor(final Task task) {
		Result ret = new Result(21);
		ret.monitorRoutingKey = task.mMonitorRoutingKey;
		if (CallCenter.getLineStatus() == CallCenter.LINE_STATUS_FREE && MCURequest.mPeer != null) {
			Result enterResult = enterMonitorConf();
			ret.setCode(enterResult.getCode());
			if (enterResult.getCode() == 0) {
				if (sendInfo("monitor", task.mMonitorRoutingKey, MCURequest.mPeer.mPeerName, null)) {
					MonitorPeer p;
					synchronized (mBeMonitoredPeerList) {
						p = find(mBeMonitoredPeerList, task.mMonitorRoutingKey);
						if (p == null) {
							p = new MonitorPeer();
							p.mRoutingKey = task.mMonitorRoutingKey;
							p.mMonitorLineStatus = MONITOR_LINE_STATUS_WAITING_ACCEPT;
							mBeMonitoredPeerList.add(p);
						}
						if (p.mMonitorLineStatus == MONITOR_LINE_STATUS_WAITING_ACCEPT) {
							if (p.waitTimer == null)
								p.waitTimer = new MyTimer(mContext, "MonitorCenter_waitTimer");
							p.waitTimer.schedule(new Runnable() {
								@Override
								public void run() {
									CallProcessingCenter.closeMonitor(task.mMonitorRoutingKey, "monitor wait timeout", null);
								}
							}, 3 * CallProcessingCenterDefaultValue.HreatbeatInterval);
						}
					}
				} else {
					ret.setCode(20);
					leaveMonitorConfIfIdle();
				}
			}
		}
		return ret;
	}

	/**
	 * A peer asks to monitor this side. A peer in a call, or refusing calls, rejects.
	 */
	protected static synchronized Result receiveMonitor(Task task) {
		Result ret = new Result(21);
		myInfoMessage msg = task.mInfoMsg;
		ret.monitorRoutingKey = msg.fromQueue;
		if (CallCenter.getLineStatus() != CallCenter.LINE_STATUS_FREE || CallProcessingCenter.refuseToAnswer || MCURequest.mPeer == null) {
			sendInfo("monitorReject", msg.fromQueue, msg.mMonitorRoutingKey, ret.getMessage());
			return ret;
		}
		Result enterResult = enterMonitorConf();
		ret.setCode(enterResult.getCode());
		if (enterResult.getCode() != 0) {
			sendInfo("monitorReject", msg.fromQueue, msg.mMonitorRoutingKey, ret.getMessage());
			return ret;
		}
		if (sendInfo("acceptMonitor", msg.fromQueue, msg.mMonitorRoutingKey, null)) {
			synchronized (mMonitorPeerList) {
				MonitorPeer p = find(mMonitorPeerList, msg.fromQueue);
				if (p == null) {
					p = new MonitorPeer();
					p.mRoutingKey = msg.fromQueue;
					mMonitorPeerList.add(p);
				}
				p.mMonitorLineStatus = MONITOR_LINE_STATUS_MONITORING;
				p.lastHreatbeatTime = TimeUtil.currentTimeMillis();
			}
		} else {
			ret.setCode(20);
			leaveMonitorConfIfIdle();
		}
		return ret;
	}

	/**
	 * MessageExecution has checked the line was waiting and stopped its timer. The accepting
	 * peer's video is shown.
	 */
	protected static synchronized Result receiveAcceptMonitor(Task task) {
		Result ret = new Result(23);
		myInfoMessage msg = task.mInfoMsg;
		ret.monitorRoutingKey = msg.fromQueue;
		synchronized (mBeMonitoredPeerList) {
			MonitorPeer p = find(mBeMonitoredPeerList, msg.fromQueue);
			if (p != null) {
				p.mMonitorLineStatus = MONITOR_LINE_STATUS_MONITORING;
				p.lastHreatbeatTime = TimeUtil.currentTimeMillis();
				ret.setCode(0);
			}
		}
		if (ret.getCode() == 0 && msg.mPeer != null) {
			ConfPlayer.setTeacherPeerId(msg.mPeer.getPeerIDToLong(), msg.mPeer.mPeerName, msg.mPeer.mPeerDisplayName);
		}
		return ret;
	}

	protected static synchronized Result closeMonitor(Task task) {
		Result ret = new Result(23);
		ret.monitorRoutingKey = task.mMonitorRoutingKey;
		ret.reason = task.mReason;
		MonitorPeer p;
		synchronized (mBeMonitoredPeerList) {
			p = find(mBeMonitoredPeerList, task.mMonitorRoutingKey);
			if (p != null)
				mBeMonitoredPeerList.remove(p);
		}
		if (p != null) {
			if (p.waitTimer != null) {
				p.waitTimer.cancel();
				p.waitTimer = null;
			}
			ret.setCode(sendInfo("closeMonitor", p.mRoutingKey, MCURequest.mPeer.mPeerName, task.mReason) ? 0 : 20);
			leaveMonitorConfIfIdle();
		}
		return ret;
	}

	/**
	 * The sender may be a monitor of this side or a peer this side monitors.
	 */
	protected static synchronized Result receiveCloseMonitor(Task task) {
		Result ret = new Result(23);
		String from = task.mInfoMsg.fromQueue;
		ret.monitorRoutingKey = from;
		ret.reason = task.mInfoMsg.mMessage;
		synchronized (mMonitorPeerList) {
			MonitorPeer p = find(mMonitorPeerList, from);
			if (p != null) {
				mMonitorPeerList.remove(p);
				ret.setCode(0);
			}
		}
		synchronized (mBeMonitoredPeerList) {
			MonitorPeer p = find(mBeMonitoredPeerList, from);
			if (p != null) {
				if (p.waitTimer != null) {
					p.waitTimer.cancel();
					p.waitTimer = null;
				}
				mBeMonitoredPeerList.remove(p);
				ret.setCode(0);
			}
		}
		leaveMonitorConfIfIdle();
		return ret;
	}

	/**
	 * Sends a heartbeat on every established line.
	 */
	protected static synchronized Result monitorHreatbeat() {
		Result ret = new Result(23);
		ArrayList<MonitorPeer> all = new ArrayList<MonitorPeer>();
		synchronized (mBeMonitoredPeerList) {
			all.addAll(mBeMonitoredPeerList);
		}
		synchronized (mMonitorPeerList) {
			all.addAll(mMonitorPeerList);
		}
		for (MonitorPeer p : all) {
			if (p.mMonitorLineStatus == MONITOR_LINE_STATUS_MONITORING) {
				if (sendInfo("monitorHreatbeat", p.mRoutingKey, null, null))
					ret.setCode(0);
			}
		}
		return ret;
	}

	protected static synchronized Result receiveMonitorHreatbeat(Task task) {
		Result ret = new Result(23);
		String from = task.mInfoMsg.fromQueue;
		ret.monitorRoutingKey = from;
		long now = TimeUtil.currentTimeMillis();
		synchronized (mBeMonitoredPeerList) {
			MonitorPeer p = find(mBeMonitoredPeerList, from);
			if (p != null) {
				p.lastHreatbeatTime = now;
				ret.setCode(0);
			}
		}
		synchronized (mMonitorPeerList) {
			MonitorPeer p = find(mMonitorPeerList, from);
			if (p != null) {
				p.lastHreatbeatTime = now;
				ret.setCode(0);
			}
		}
		return ret;
	}

	/**
	 * Drops every established line not heard from for three heartbeat intervals.
	 */
	protected static synchronized Result monitorTimeout() {
		Result ret = new Result(24);
		long limit = TimeUtil.currentTimeMillis() - 3 * CallProcessingCenterDefaultValue.HreatbeatInterval;
		boolean dropped = dropOld(mBeMonitoredPeerList, limit);
		dropped = dropOld(mMonitorPeerList, limit) || dropped;
		if (dropped) {
			ret.setCode(0);
			leaveMonitorConfIfIdle();
		}
		return ret;
	}

	private static boolean dropOld(ArrayList<MonitorPeer> list, long limit) {
		boolean dropped = false;
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0; i--) {
				MonitorPeer p = list.get(i);
				if (p.mMonitorLineStatus == MONITOR_LINE_STATUS_MONITORING && p.lastHreatbeatTime < limit) {
					list.remove(i);
					dropped = true;
				}
			}
		}
		return dropped;
	}

	protected static synchronized Result receiveMonitorReject(Task task) {
		Result ret = new Result(23);
		String from = task.mInfoMsg.fromQueue;
		ret.monitorRoutingKey = from;
		ret.reason = task.mInfoMsg.mMessage;
		synchronized (mBeMonitoredPeerList) {
			MonitorPeer p = find(mBeMonitoredPeerList, from);
			if (p != null) {
				if (p.waitTimer != null) {
					p.waitTimer.cancel();
					p.waitTimer = null;
				}
				mBeMonitoredPeerList.remove(p);
				ret.setCode(0);
			}
		}
		MonitorPhotoCenter.receiveReject(from);
		leaveMonitorConfIfIdle();
		return ret;
	}
}
