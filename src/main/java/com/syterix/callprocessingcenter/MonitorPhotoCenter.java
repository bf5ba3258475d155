package com.syterix.callprocessingcenter;

import android.content.Context;

import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

/**
 * Photo monitoring. A monitor sends each peer a "monitorPhoto" request (a MonitorPhoto: where to
 * upload and which object's metadata to point at the photo) and sends it again on every photo
 * heartbeat; the peer keeps a request while it keeps coming and drops it three heartbeat
 * intervals after it stopped. A peer that refuses answers "monitorReject".
 */
public class MonitorPhotoCenter {
	private static Logger Log = Logger.getLogger(MonitorPhotoCenter.class);

	/** Requests this side made; routingKey is the peer asked. */
	private static final ArrayList<MonitorPhoto> mMonitorPhotoList = new ArrayList<MonitorPhoto>();
	/** Requests this side received; routingKey is the peer who asked. */
	private static final ArrayList<MonitorPhoto> mBeMonitorPhotoList = new ArrayList<MonitorPhoto>();

	protected static Context mContext = null;

	protected MonitorPhotoCenter(Context context) {
		mContext = context;
	}

	private static boolean send(String command, String toRoutingKey, MonitorPhoto photo) {
		myInfoMessage msg = new myInfoMessage();
		msg.mCommand = command;
		msg.toRoutingKey = toRoutingKey;
		msg.mMonitorPhoto = photo;
		msg.mPeer = MCURequest.mPeer;
		if (MCURequest.mPeer != null)
			msg.mMonitorRoutingKey = MCURequest.mPeer.mPeerName;
		return MessageExecution.sendMsg(msg);
	}

	protected static synchronized Result monitorPhoto(Task task) {
		Result ret = new Result(26);
		if (task.monitorPhotoList != null && task.monitorPhotoList.size() > 0) {
			ret.setCode(0);
			for (MonitorPhoto p : task.monitorPhotoList) {
				if (p == null || p.routingKey == null)
					continue;
				if (send("monitorPhoto", p.routingKey, p)) {
					if (!mMonitorPhotoList.contains(p))
						mMonitorPhotoList.add(p);
				} else {
					ret.setCode(20);
				}
			}
		}
		return ret;
	}

	protected static synchronized Result receiveMonitorPhoto(Task task) {
		Result ret = new Result(26);
		MonitorPhoto p = task.mInfoMsg.mMonitorPhoto;
		if (p != null) {
			p.routingKey = task.mInfoMsg.fromQueue;
			p.receiveTime = TimeUtil.currentTimeMillis();
			ret.monitorRoutingKey = p.routingKey;
			int i = mBeMonitorPhotoList.indexOf(p);
			if (i >= 0) {
				mBeMonitorPhotoList.set(i, p);
			} else {
				mBeMonitorPhotoList.add(p);
			}
			ret.setCode(0);
			Task take = new Task(null);
			take.type = Task.TYPE_TAKE_PHTO_AND_UPLOAD;
			CallProcessingCenter.addTask(take);
		}
		return ret;
	}

	/**
	 * The library has no camera of its own to take the photo with, so a pending request is
	 * answered with code 27.
	 */
	protected static synchronized Result takePhotoAndUpload() {
		Result ret = new Result(26);
		if (mBeMonitorPhotoList.size() > 0) {
			ret.setCode(27);
			Log.info("takePhotoAndUpload: " + mBeMonitorPhotoList.size() + " request(s), no camera");
		}
		return ret;
	}

	/**
	 * Stops sending the requests; the peers drop them once they stop coming.
	 */
	protected static synchronized Result closeMonitorPhotoAll() {
		Result ret = new Result(mMonitorPhotoList.size() > 0 ? 0 : 26);
		mMonitorPhotoList.clear();
		return ret;
	}

	protected static synchronized Result rejectBeMonitorPhoto() {
		Result ret = new Result(26);
		for (MonitorPhoto p : mBeMonitorPhotoList) {
			ret.setCode(send("monitorReject", p.routingKey, p) ? 0 : 20);
		}
		mBeMonitorPhotoList.clear();
		return ret;
	}

	protected static synchronized Result monitorPhotoHreatbeat() {
		Result ret = new Result(26);
		for (MonitorPhoto p : mMonitorPhotoList) {
			if (send("monitorPhoto", p.routingKey, p))
				ret.setCode(0);
		}
		long limit = TimeUtil.currentTimeMillis() - 3 * CallProcessingCenterDefaultValue.HreatbeatInterval;
		for (int i = mBeMonitorPhotoList.size() - 1; i >= 0; i--) {
			if (mBeMonitorPhotoList.get(i).receiveTime < limit) {
				mBeMonitorPhotoList.remove(i);
				ret.setCode(0);
			}
		}
		return ret;
	}

	/**
	 * A peer refused: its requests are no longer sent.
	 */
	protected static synchronized void receiveReject(String fromRoutingKey) {
		for (int i = mMonitorPhotoList.size() - 1; i >= 0; i--) {
			if (fromRoutingKey != null && fromRoutingKey.equals(mMonitorPhotoList.get(i).routingKey))
				mMonitorPhotoList.remove(i);
		}
	}
}
