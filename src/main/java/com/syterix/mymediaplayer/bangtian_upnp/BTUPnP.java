/*
 * Drives playback of one URL on a network media renderer from a thread that starts in the
 * constructor. The thread searches for a device, runs PrepareForConnection and SetAVTransportURI,
 * then loops every 10 ms. On each pass it drains commands queued by play, pause and shutdown,
 * sends them to the device and reports each result as an ANNOUNCE code to the caller's handler.
 * Position and speed come from GetTransportInfo and GetPositionInfo queries. Between queries, a
 * timer thread extrapolates the position once a second and announces end of stream. positionTime
 * is the snapshot that the worker and timer threads share under its own lock.
 */
package com.syterix.mymediaplayer.bangtian_upnp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.dlna.DLNACommand;
import com.syterix.mymediaplayer.dlna.DLNAResponse;
import com.syterix.mymediaplayer.dlna.MediaRenderer;
import com.syterix.mymediaplayer.upnp.UPnPClient;
import com.syterix.mymediaplayer.upnp.UPnPResponse;
import com.syterix.mymediaplayer.upnp.UPnPService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class BTUPnP extends Thread {
	/**
	 * Negative codes report failures and positive codes success; where both exist, the error code
	 * is the negative of the OK code, for example -1003 and 1003 for Play.
	 */
	public final static int ANNOUNCE_NOT_FOUND_DEVICE = -1000;
	public final static int ANNOUNCE_PREPAREFORCONNECTION_ERROR = -1001;
	public final static int ANNOUNCE_SETAVTRANSPORTURI_ERROR = -1002;
	public final static int ANNOUNCE_PLAY_ERROR = -1003;
	public final static int ANNOUNCE_PAUSE_ERROR = -1004;
	public final static int ANNOUNCE_STOP_ERROR = -1005;

	public final static int ANNOUNCE_SETAVTRANSPORTURI_OK = 1002;
	public final static int ANNOUNCE_PLAY_OK = 1003;
	public final static int ANNOUNCE_PAUSE_OK = 1004;
	public final static int ANNOUNCE_STOP_OK = 1005;
	/** 播放完成 */
	public final static int ANNOUNCE_END_OF_STREAM = 1006;
	private static Logger Log = Logger.getLogger(BTUPnP.class);
	/**
	 * Starts true but is cleared in the constructor before the thread starts; once it is set
	 * again, the command loop exits after its current pass.
	 */
	private AtomicBoolean shutdown = new AtomicBoolean(true);
	private WeakHandler announceHandler = new WeakHandler();
	/**
	 * Filled by callers through sendCommand and emptied in full by the worker on each pass;
	 * guarded by its own monitor.
	 */
	private ArrayList<DLNACommand> commands = new ArrayList<DLNACommand>();// 命令队列
	private String playURL = null;
	/**
	 * Stays null until the search in run succeeds, so until then play and pause do nothing and
	 * mediaPlayerURL returns null.
	 */
	private MediaRenderer device = null;
	private Context mContext = null;

	/** 当前位置信息 */
	private PositionTime positionTime = new PositionTime();

	private class PositionTime {
		/** 视频媒体总时间 */
		public int MediaDuration = 0;
		/** 当前播放位置 */
		public int curPosition = 0;
		/** 获取当前播放位置 时机 */
		public long getPositionTime = 0L;
		/** 当前播放速度 */
		public int CurrentSpeed = 0;
	}

	/**
	 * Values published to callers: currentPosition is recomputed by timerTask, speed by
	 * getPositionAndScale, and duration is fixed by the constructor.
	 */
	private int currentPosition = 0;
	private int duration = 0;
	private int speed = 0;
	private Timer timer = new Timer();// 定时更新播放位置
	/** 为true时才查询播放位置和播放速度 */
	public boolean mediaplayerIsPlay = false;

	/**
	 * dura becomes the end-of-stream threshold compared against positions in milliseconds. The
	 * handler is set before start() because the thread may announce at once.
	 */
	public BTUPnP(Context context, String url, int dura, Handler aHandler) {
		announceHandler.setHandler(aHandler);
		positionTime.MediaDuration = dura;
		duration = dura;
		mContext = context;
		playURL = url;
		commands.clear();
		shutdown.set(false);
		start();
	}

	/** 获取媒体播放url地址 */
	public String mediaPlayerURL() {
		if (device != null) {
			// Built from the host part of deviceAddress before its first colon, port 23456, and
			// the renderer's current connection ID.
			return "http://" + device.deviceAddress.substring(0, device.deviceAddress.indexOf(":")) + ":23456/connect?connectionID=" + device.currentConnectionID;
		}
		return null;
	}

	/** 获取当前设备播放速度 */
	public int getSpeed() {
		return speed;
	}

	/** 获取媒体总时长 */
	public int getDuration() {
		return duration;
	}

	/** 获取当前播放时间 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	/** 清除消息回调 */
	public void removeAnnounceHandler() {
		announceHandler.setHandler(null);
	}

	/**
	 * The worker runs only the newest queued command, or a queued Stop, and discards the rest, so a
	 * burst of requests collapses to one.
	 */
	public boolean sendCommand(DLNACommand command) {
		if (command != null) {
			synchronized (commands) {
				commands.add(command);
			}
			return true;
		}
		return false;
	}

	/**
	 * A negative time sends Play at the given speed; any other value sends Seek to that offset
	 * instead, dropping milliseconds. For example, time 3725000 gives 3725 s, which is 1 h, 2 min
	 * and 5 s, padded to Target 01:02:05; hours of 100 or more keep all their digits.
	 */
	public void play(int identifier, int speed, int time) {
		if (device != null) {
			if (time < 0) {
				UPnPService aVTransportService = device.serviceList.getUPnPService("AVTransport");
				DLNACommand command = new DLNACommand();
				command.identify = identifier;
				command.service = aVTransportService;
				command.action = "Play";
				command.setArgument("InstanceID", device.currentAVTransportID);
				command.setArgument("Speed", "" + speed);
				sendCommand(command);
			} else {
				int totalSeconds = time / 1000;
				String hour = "" + totalSeconds / 3600;
				hour = (hour.length() > 1 ? "" : "0") + hour;

				String minute = "" + totalSeconds % 3600 / 60;
				minute = (minute.length() > 1 ? "" : "0") + minute;

				String second = "" + totalSeconds % 60;
				second = (second.length() > 1 ? "" : "0") + second;

				UPnPService aVTransportService = device.serviceList.getUPnPService("AVTransport");
				DLNACommand command = new DLNACommand();
				command.identify = identifier;
				command.service = aVTransportService;
				command.action = "Seek";
				command.setArgument("InstanceID", device.currentAVTransportID);
				command.setArgument("Unit", "REL_TIME");
				command.setArgument("Target", hour + ":" + minute + ":" + second);
				sendCommand(command);
			}
		}
	}

	public void pause(int identifier) {
		if (device != null) {
			UPnPService aVTransportService = device.serviceList.getUPnPService("AVTransport");
			DLNACommand command = new DLNACommand();
			command.identify = identifier;
			command.service = aVTransportService;
			command.action = "Pause";
			command.setArgument("InstanceID", device.currentAVTransportID);
			sendCommand(command);
		}
	}

	/**
	 * With a device, Stop goes through the queue so the worker also closes the connection; without
	 * one, the flag is set directly so the command loop ends if the thread reaches it.
	 */
	public void shutdown() {
		if (device != null) {
			UPnPService aVTransportService = device.serviceList.getUPnPService("AVTransport");
			DLNACommand command = new DLNACommand();
			command.service = aVTransportService;
			command.action = "Stop";
			command.setArgument("InstanceID", device.currentAVTransportID);
			sendCommand(command);
		} else {
			shutdown.set(true);
		}
	}

	/** 获取播放位置和播放速度 */
	private void getPositionAndScale() {
		// Skipped unless mediaplayerIsPlay is true; until a reading succeeds,
		// positionTime.getPositionTime stays 0 and the worker retries on every pass.
		if (mediaplayerIsPlay) {
			try {
				Integer curSpeed = null;
				Integer curPositionTime = null;
				Long getPositionTime = null;

				// 获取播放速度
				DLNACommand tempCommand = new DLNACommand();
				tempCommand.service = device.serviceList.getUPnPService("AVTransport");
				tempCommand.action = "GetTransportInfo";
				tempCommand.setArgument("InstanceID", device.currentAVTransportID);
				DLNAResponse tempResponse = device.sendCommand(tempCommand, 15000);
				if (tempResponse.code == 200) {
					if (tempResponse.response.has("CurrentSpeed") && !tempResponse.response.isNull("CurrentSpeed")) {
						if (tempResponse.response.has("CurrentTransportState") && !tempResponse.response.isNull("CurrentTransportState")) {
							curSpeed = Integer.parseInt(tempResponse.response.getString("CurrentSpeed"));
							String currentTransportState = tempResponse.response.getString("CurrentTransportState");
							// A paused renderer is recorded with speed 0, so the timer holds the
							// position instead of extrapolating it.
							if(currentTransportState.equals("PAUSED_PLAYBACK")) {
								speed = 0;
							}
							else {
								speed = curSpeed;
							}
						}
					}
				}

				// 获取当前位置
				tempCommand = new DLNACommand();
				tempCommand.service = device.serviceList.getUPnPService("AVTransport");
				tempCommand.action = "GetPositionInfo";
				tempCommand.setArgument("InstanceID", device.currentAVTransportID);
				tempResponse = device.sendCommand(tempCommand, 15000);
				if (tempResponse.code == 200) {
					if (tempResponse.response.has("RelTime") && !tempResponse.response.isNull("RelTime")) {
						String relTime = tempResponse.response.getString("RelTime");
						// Anything after a dash past the first character is dropped before
						// parsing; RelTime 00:01:30.5 then becomes 0 + 60000 + 30500 = 90500 ms.
						if (relTime.indexOf("-") > 0) {
							relTime = relTime.substring(0, relTime.indexOf("-"));
						}
						if (relTime != null && relTime.length() > 0) {
							String[] times = relTime.split(":");
							if (times != null && times.length == 3) {
								curPositionTime = Integer.parseInt(times[0]) * 60 * 60 * 1000 + Integer.parseInt(times[1]) * 60 * 1000
										+ (int) (Float.parseFloat(times[2]) * 1000);
								getPositionTime = System.currentTimeMillis();
							}
						}
					}
				}

				// Only values actually read are written, so a failed query keeps the previous
				// snapshot; speed is stored instead of the raw CurrentSpeed, so a pause reads as
				// 0.
				synchronized (positionTime) {
					if (curPositionTime != null) {
						positionTime.curPosition = curPositionTime;
					}
					if (curSpeed != null) {
						positionTime.CurrentSpeed = speed;
					}
					if (getPositionTime != null) {
						positionTime.getPositionTime = getPositionTime;
					}
				}

				// Runs the extrapolation once right away so currentPosition reflects the fresh
				// reading without waiting for the next tick.
				timerTask.run();
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}

	/**
	 * Runs each second on the Timer's thread. The position is the last reading plus elapsed
	 * milliseconds times speed, so a reading of 10000 taken 2000 ms ago at speed 1 gives 12000.
	 * Nothing is computed before the first successful reading.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			synchronized (positionTime) {
				if (positionTime.getPositionTime > 0) {
					if (positionTime.CurrentSpeed != 0) {
						currentPosition = (int) (positionTime.curPosition + ((System.currentTimeMillis() - positionTime.getPositionTime) * positionTime.CurrentSpeed));
					} else {
						currentPosition = positionTime.curPosition;
					}
					// While the position stays at or past the duration, end of stream is announced
					// again on every call.
					if (currentPosition > 0 && positionTime.MediaDuration > 0 && currentPosition >= positionTime.MediaDuration) {
						announceHandler.sendEmptyMessage(ANNOUNCE_END_OF_STREAM);
					}
				}
			}
		}
	};

	public void run() {
		UPnPClient upnpClient = new UPnPClient(mContext);
		// Searches for an NGOD_DMS device with a 30000 timeout; any failure before the loop sends
		// one error announcement and the thread ends.
		UPnPResponse response = upnpClient.mSearch("NGOD_DMS", 30000);
		if (response != null) {
			device = new MediaRenderer(response);
			if (device.serviceList.getUPnPService("ConnectionManager") != null && device.serviceList.getUPnPService("AVTransport") != null) {
				// 请求播放前预处理
				DLNACommand command = new DLNACommand();
				command.service = device.serviceList.getUPnPService("ConnectionManager");
				command.action = "PrepareForConnection";
				command.setArgument("RemoteProtocolInfo", "http-get:*:video/mpeg:*");
				command.setArgument("PeerConnectionManager", JSONUtils.getString(device.device, "UDN") + "/" + command.service.serviceId);
				command.setArgument("PeerConnectionID", "-1");
				command.setArgument("Direction", "Output");
				DLNAResponse dlnaResponse = device.sendCommand(command, 15000);
				if (dlnaResponse.code == 200) {
					// 设置播放url
					DLNACommand setUriCommand = new DLNACommand();
					setUriCommand.service = device.serviceList.getUPnPService("AVTransport");
					setUriCommand.action = "SetAVTransportURI";
					setUriCommand.setArgument("InstanceID", device.currentAVTransportID);
					setUriCommand.setArgument("CurrentURI", playURL);
					setUriCommand.setArgument("CurrentURIMetaData", "NO METADATA");
					DLNAResponse setUriResponse = device.sendCommand(setUriCommand, 15000);
					if (setUriResponse.code == 200) {
						announceHandler.sendEmptyMessage(ANNOUNCE_SETAVTRANSPORTURI_OK);
						// The timer starts only after the URI is accepted, with its first tick
						// after 1000 ms.
						timer.schedule(timerTask, 1000, 1000);
						while (!shutdown.get()) {
							DLNACommand c = null;
							synchronized (commands) {
								if (commands.size() > 0) {
									// Picks the newest command unless a Stop is queued, in which
									// case the last queued Stop wins; all other commands are
									// discarded.
									c = commands.get(commands.size() - 1);
									for (DLNACommand q : commands) {
										if ("Stop".equals(q.action)) {
											c = q;
										}
									}
									commands.clear();
								}
							}
							if (c != null) {
								DLNAResponse r = device.sendCommand(c, 15000);
								Message message = new Message();
								// The command travels as obj so the handler can read its identify
								// value.
								message.obj = c;
								if (c.action.equals("Play") || c.action.equals("Seek")) {
									if (r.code == 200) {
										getPositionAndScale();
										message.what = ANNOUNCE_PLAY_OK;
									} else {
										message.what = ANNOUNCE_PLAY_ERROR;
									}
								} else if (c.action.equals("Pause")) {
									if (r.code == 200) {
										getPositionAndScale();
										message.what = ANNOUNCE_PAUSE_OK;
									} else {
										message.what = ANNOUNCE_PAUSE_ERROR;
									}
								} else if (c.action.equals("Stop")) {
									// Set before reporting so this is the loop's last pass;
									// ConnectionComplete is then sent and its reply is not
									// checked.
									shutdown.set(true);
									if (r.code == 200) {
										message.what = ANNOUNCE_STOP_OK;
									} else {
										message.what = ANNOUNCE_STOP_ERROR;
									}
									// 结束连接
									DLNACommand completeCommand = new DLNACommand();
									completeCommand.service = device.serviceList.getUPnPService("ConnectionManager");
									completeCommand.action = "ConnectionComplete";
									completeCommand.setArgument("ConnectionID", device.currentConnectionID);
									device.sendCommand(completeCommand, 15000);
								}
								announceHandler.sendMessage(message);
							}
							if (!shutdown.get()) {
								boolean getPosition = false;
								synchronized (positionTime) {
									// Position is queried again when the last reading is more than
									// 60000 ms old; while getPositionTime is still 0, this holds
									// on every pass.
									if (System.currentTimeMillis() - positionTime.getPositionTime > 60000) {
										getPosition = true;
									}
								}
								if (getPosition) {
									getPositionAndScale();
								}
							}
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						// A cancelled Timer cannot take new tasks, so this instance cannot restart
						// position updates.
						timer.cancel();
						timer.purge();
					} else {
						announceHandler.sendEmptyMessage(ANNOUNCE_SETAVTRANSPORTURI_ERROR);
					}
				} else {
					announceHandler.sendEmptyMessage(ANNOUNCE_PREPAREFORCONNECTION_ERROR);
				}
			} else {
				announceHandler.sendEmptyMessage(ANNOUNCE_NOT_FOUND_DEVICE);
			}
		} else {
			announceHandler.sendEmptyMessage(ANNOUNCE_NOT_FOUND_DEVICE);
		}
		super.run();
	}

	@Override
	protected void finalize() throws Throwable {
		// Ends the command loop and cancels the timer when the object is collected.
		shutdown.set(true);
		timer.cancel();
		super.finalize();
	}
}
