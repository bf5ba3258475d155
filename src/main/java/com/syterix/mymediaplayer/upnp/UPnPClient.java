package com.syterix.mymediaplayer.upnp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibbase.xmlandjson.XML2JSON;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UPnPClient {
	private static Logger Log = Logger.getLogger(UPnPClient.class);

	/**
	 * Size of each receive buffer; receive cuts a longer datagram to 1024 bytes.
	 */
	private static final int BUFFER_SIZE = 1024;

	/** 本地标准组播IP地址 */
	public static String MULTICAST_HOST_ADDRESS = "239.255.255.250";

	/** 本地标准组播端口 */
	public static int MULTICAST_HOST_PORT = 1900;

	/**
	 * Shared by both worker threads, and null is their stop signal; stopMSearch swaps it out under
	 * the locations lock.
	 */
	private MulticastSocket multicSocket = null;
	private InetAddress monitorAddress = null;
	private DatagramPacket dp;
	/**
	 * Milliseconds before an asynchronous search stops itself; 0 means it runs until stopMSearch
	 * is called.
	 */
	private int waitTimeout = 0;
	private WeakHandler wHandler = null;
	private Context mContext = null;
	private Thread mSearchThread = null;
	/**
	 * Non-null only during the blocking model-name search; XHRThread then reports through it
	 * instead of the handler.
	 */
	private tmpDevice modelSearch = null;

	/** 关闭multicSocket组播通道的句柄 */
	private MyRunLastHandler closeMulticSocket = new MyRunLastHandler(Looper.getMainLooper(), new Handler.Callback() {
		// Runs on the main looper when the delayed message posted by MSEARCHThread fires, closing
		// the socket so a blocked receive returns.
		public boolean handleMessage(Message msg) {
			stopMSearch();
			return false;
		}
	});

	/**
	 * Starts the shared xhr client if it is not running, since XHRThread fetches description
	 * documents through it.
	 */
	public UPnPClient(Context mContext) {
		wHandler = new WeakHandler();
		this.mContext = mContext;
		if (!xhr.isStart()) {
			xhr.start(this.mContext);
		}
	}

	/**
	 * Returns false and changes nothing if a search thread is already running. Each new device
	 * arrives as a Message with what 0 and the UPnPResponse in obj, and what 1 follows when the
	 * thread ends.
	 */
	public synchronized boolean mSearch(Handler mHandler, int waitTimeout) {
		boolean started = false;
		if (mSearchThread == null) {
			this.waitTimeout = waitTimeout;
			wHandler.setHandler(mHandler);
			started = true;
			mSearchThread = new MSEARCHThread();
			mSearchThread.start();
		}
		return started;
	}

	/**
	 * Waits, holding this object's lock, up to timeout ms for the first device whose modelName
	 * equals modelName exactly (0 waits with no limit, as Object.wait does). Returns null if a
	 * search is already running or nothing matched.
	 */
	public synchronized UPnPResponse mSearch(String modelName, int timeout) {
		UPnPResponse mUPnPResponse = null;
		if (mSearchThread == null) {
			this.modelSearch = new tmpDevice();
			// The thread starts while this lock is held, so XHRThread's notify, which needs the
			// same lock, cannot come before wait releases it.
			synchronized (this.modelSearch) {
				this.modelSearch.modelName = modelName;
				// Zero turns off MSEARCHThread's own timer, so only this wait decides when to give
				// up.
				waitTimeout = 0;
				mSearchThread = new MSEARCHThread();
				mSearchThread.start();
				try {
					this.modelSearch.wait(timeout);
					if (this.modelSearch.mUPnPResponse != null) {
						mUPnPResponse = this.modelSearch.mUPnPResponse;
					} else {
						stopMSearch();
					}
					// Clearing it puts XHRThread back in handler mode and stops a late match from
					// notifying.
					this.modelSearch = null;
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return mUPnPResponse;
	}

	/**
	 * Only the caller that takes the non-null socket leaves the group and closes it, so repeated
	 * calls do nothing. Closing makes the blocked receive in MSEARCHThread throw, after which both
	 * loops see a null socket and exit; clearing locations lets the next search report the same
	 * devices again.
	 */
	public void stopMSearch() {
		closeMulticSocket.cancel();
		MulticastSocket socket;
		synchronized (locations) {
			socket = multicSocket;
			multicSocket = null;
		}
		if (socket != null) {
			try {
				if (monitorAddress != null) {
					socket.leaveGroup(monitorAddress);
				}
			} catch (IOException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			socket.close();
			synchronized (locations) {
				locations.clear();
			}
		}
	}

	/**
	 * Received text not yet split into complete messages; MSEARCHThread empties it for each
	 * search.
	 */
	private String receiveString = "";
	/**
	 * Location URLs already handled in the current search, used to drop repeats; also the lock
	 * guarding the multicSocket swap.
	 */
	private ArrayList<String> locations = new ArrayList<String>();

	/**
	 * Parses and resolves packets apart from the receive loop, so the blocking HTTP fetch does not
	 * hold up receiving.
	 */
	private class XHRThread extends Thread {
		ArrayList<DatagramPacket> dpList = new ArrayList<DatagramPacket>();

		@Override
		protected void finalize() throws Throwable {
			dpList.clear();
			super.finalize();
		}

		public void setDatagramPacket(DatagramPacket dp) {
			if (dp != null) {
				synchronized (dpList) {
					dpList.add(dp);
				}
			}
		}

		@Override
		public void run() {
			// Polls the queue until the search stops; a message may span datagrams, so text is
			// appended and only complete messages are cut out.
			while (!outReceive.get() && (multicSocket != null)) {
				DatagramPacket mDatagramPacket = null;
				String info = null;
				synchronized (dpList) {
					if (dpList.size() > 0) {
						mDatagramPacket = dpList.remove(0);
					}
				}
				synchronized (receiveString) {
					if ((mDatagramPacket != null) && (mDatagramPacket.getLength() > 0)) {
						// 消息内容合并
						receiveString += new String(mDatagramPacket.getData(), 0, mDatagramPacket.getLength());
					}
					// A buffer that starts with the blank-line marker would never pass the > 0
					// test below and would stall parsing, so leading CRLFs are dropped.
					while (receiveString.startsWith("\r\n")) {
						receiveString = receiveString.substring(2);
					}
					// Example: for a buffer holding a status line, a LOCATION line, a blank line,
					// then the start of a NOTIFY, info gets the two header lines and the NOTIFY
					// text stays for a later pass.
					if (receiveString.indexOf("\r\n\r\n") > 0) {
						// 找到消息结束标志，表示获取了一个完整的消息
						info = receiveString.substring(0, receiveString.indexOf("\r\n\r\n"));

						// 获取除本次完成的消息外的内容是否有其他消息未接收完成
						receiveString = receiveString.substring(receiveString.indexOf("\r\n\r\n") + 4);
					}
				}

				if ((info != null) && (info.length() > 0)) {
					// Only messages with a LOCATION header are handled, matched without regard to
					// case and not at index 0.
					if (info.toLowerCase().indexOf("location:") > 0) {
						UPnPResponse mUPnPResponse = new UPnPResponse(info);
						boolean unSave = true;
						if ((mUPnPResponse.content != null) && (mUPnPResponse.content.length() > 0)) {
							// Skips the 9 characters of "location:" and keeps the rest of that
							// header line, trimmed.
							mUPnPResponse.locationURL = mUPnPResponse.content.substring(mUPnPResponse.content.toLowerCase().indexOf("location:") + 9);
							int lineEnd = mUPnPResponse.locationURL.indexOf("\r\n");
							if (lineEnd >= 0) {
								mUPnPResponse.locationURL = mUPnPResponse.locationURL.substring(0, lineEnd);
							}
							mUPnPResponse.locationURL = mUPnPResponse.locationURL.trim();
							Log.info(mUPnPResponse.locationURL);

							synchronized (locations) {
								for (int i = 0; i < locations.size(); i++) {
									if (locations.get(i).equals(mUPnPResponse.locationURL)) {
										unSave = false;
										break;
									}
								}
							}

							if (unSave) {
								if (mUPnPResponse.locationURL.length() <= 7) {
									continue;
								}
								mUPnPResponse.serviceIP = mUPnPResponse.locationURL.substring(7);
								int pathStart = mUPnPResponse.serviceIP.indexOf("/");
								if (pathStart >= 0) {
									mUPnPResponse.serviceIP = mUPnPResponse.serviceIP.substring(0, pathStart);
								}
								if (mUPnPResponse.serviceIP.length() == 0) {
									continue;
								}
								if (mUPnPResponse.serviceIP.indexOf(":") > 0) {
									String[] hostAndPort = mUPnPResponse.serviceIP.split(":");
									mUPnPResponse.serviceIP = hostAndPort[0];
									if (hostAndPort.length > 1) {
										try {
											mUPnPResponse.servicePort = Integer.parseInt(hostAndPort[1].trim());
										} catch (NumberFormatException e) {
											ConfigureLog4J.printStackTrace(e, Log);
											continue;
										}
									}
								}

								xhr.xhrParameter x = new xhr.xhrParameter();
								x.url = mUPnPResponse.locationURL;
								x.method = "GET";
								// GET on this thread; a reply that is not 200 or has a null body
								// means the device is neither stored nor reported.
								xhr.xhrResponse response = xhr.requestToServer(x);
								if ((response.code == 200) && (response.result != null)) {
									JSONArray mJSONArray = null;
									try {
										mUPnPResponse.location = (new XML2JSON(response.result)).getJSONObject();
										if ((mUPnPResponse.location != null) && mUPnPResponse.location.has("root")) {
											JSONObject mJSONObject = mUPnPResponse.location.getJSONObject("root");
											if ((mJSONObject != null) && mJSONObject.has("device")) {
												mUPnPResponse.device = mJSONObject.getJSONObject("device");
												if (mUPnPResponse.device != null) {
													boolean hasServiceList = false;
													mJSONArray = mUPnPResponse.device.names();
													for (int i = 0; (mJSONArray != null) && (i < mJSONArray.length()); i++) {
														if (mJSONArray.getString(i).equals("serviceList")) {
															hasServiceList = true;
															break;
														}
													}
													if (hasServiceList) {
														JSONObject serList = mUPnPResponse.device.getJSONObject("serviceList");
														if ((serList != null) && serList.has("service")) {
															// One service element becomes a JSON object and
															// several become an array, so the leading bracket
															// decides; a lone object is wrapped in a one-element
															// array.
															if (serList.getString("service").startsWith("[")) {
																mUPnPResponse.serviceList = new UPnPServiceList(serList.getJSONArray("service"));
															} else {
																mJSONArray = new JSONArray();
																mJSONArray.put(serList.getJSONObject("service"));
																mUPnPResponse.serviceList = new UPnPServiceList(mJSONArray);
															}
														}
														// Removed so device keeps only the other description
														// fields.
														mUPnPResponse.device.remove("serviceList");
													}
												}
											}
										}
									} catch (JSONException e) {
										// A bad description is only logged; the response is still
										// stored and reported with whatever fields were filled.
										ConfigureLog4J.printStackTrace(e, Log);
									}
								} else {
									unSave = false;
								}
							}
						}

						// Checked again under the lock so the URL is stored at most once.
						if (unSave) {
							synchronized (locations) {
								boolean newDevice = true;
								for (int i = 0; i < locations.size(); i++) {
									if (locations.get(i).equals(mUPnPResponse.locationURL)) {
										newDevice = false;
										break;
									}
								}
								if (newDevice) {
									locations.add(mUPnPResponse.locationURL);
								}

							}
							// Blocking mode: only a device whose modelName equals the non-empty
							// wanted name ends the search and wakes the waiter; other devices are
							// only recorded.
							if (modelSearch != null) {
								String wantedModelName = null;
								wantedModelName = modelSearch.modelName;
								if (wantedModelName != null) {
									try {
										if ((wantedModelName.length() > 0) && (mUPnPResponse.device != null)) {
											if (mUPnPResponse.device.has("modelName") && !mUPnPResponse.device.isNull("modelName")) {
												if (mUPnPResponse.device.getString("modelName").equals(wantedModelName)) {
													stopMSearch();
													if (modelSearch != null) {
														tmpDevice device = modelSearch;
														synchronized (device) {
															// Checked again inside the lock because the waiter
															// may have timed out and cleared modelSearch
															// meanwhile.
															if (modelSearch != null) {
																modelSearch.mUPnPResponse = mUPnPResponse;
																modelSearch.notifyAll();
															}
														}
													}
												}
											}
										}
									} catch (JSONException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
								}
							} else {
								Message message = new Message();
								message.what = 0;
								message.obj = mUPnPResponse;
								wHandler.sendMessage(message);
							}
						}
					}
				}
			}
			super.run();
		}
	}

	/**
	 * Opens the multicast socket if none is open, sends the discovery request, then receives until
	 * stopped or timed out.
	 */
	private class MSEARCHThread extends Thread {
		@Override
		public void run() {
			try {
				if (multicSocket == null) {
					multicSocket = new MulticastSocket(MULTICAST_HOST_PORT);
					multicSocket.setLoopbackMode(true);// 禁用本机组播回环
					multicSocket.setTimeToLive(64);
					monitorAddress = InetAddress.getByName(MULTICAST_HOST_ADDRESS);
					multicSocket.joinGroup(monitorAddress);
				}
				XHRThread xt;
				synchronized (receiveString) {
					receiveString = "";
					xt = new XHRThread();
					// Asks root devices (ST upnp:rootdevice) to answer within MX 5 seconds.
					byte[] m = (new String("M-SEARCH * HTTP/1.1\r\nMX: 5\r\nST: upnp:rootdevice\r\nMAN:\"ssdp:discover\"\r\nUser-Agent: UPnP/1.0 DLNADOC/1.50 Thallo/1.0.3\r\nConnection: close\r\nHost: 239.255.255.250:1900\r\n\r\n")).getBytes();
					DatagramPacket dp = new DatagramPacket(m, m.length, InetAddress.getByName(MULTICAST_HOST_ADDRESS), MULTICAST_HOST_PORT);
					// 消息发送内容
					Log.info("消息发送内容:" + (new String(dp.getData(), 0, dp.getLength())));
					multicSocket.send(dp);

				}
				xt.start();

				long start = System.currentTimeMillis();
				outReceive.set(false);
				// The main-looper message closes the socket even while receive is blocked; the
				// elapsed-time check below runs only after a receive returns.
				if (waitTimeout > 0) {
					closeMulticSocket.sendEmptyMessageDelayed(0, waitTimeout);
				}
				while (!outReceive.get() && (multicSocket != null)) {
					try {
						// A new buffer for each packet, because queued packets keep pointing at
						// their arrays until XHRThread parses them.
						receiveBuf = new byte[BUFFER_SIZE];
						dp = new DatagramPacket(receiveBuf, BUFFER_SIZE);
						multicSocket.receive(dp);
						Log.info("接收到来自[" + dp.getAddress().getHostAddress() + "/" + dp.getAddress().getHostName() + "]消息：" + (new String(dp.getData(), 0, dp.getLength())));
						if (dp.getLength() > 0) {
							xt.setDatagramPacket(dp);
						}
					} catch (IOException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					if (waitTimeout > 0) {
						long timer = System.currentTimeMillis();
						if (timer - start > waitTimeout) {
							stopMSearch();
							outReceive.set(true);
						}
					}
				}
			} catch (final UnknownHostException e1) {
				ConfigureLog4J.printStackTrace(e1, Log);
			} catch (final IOException e1) {
				ConfigureLog4J.printStackTrace(e1, Log);
			}
			// Reached after socket errors too: sends what 1, drops the caller's handler and frees
			// mSearchThread so mSearch can start again.
			wHandler.sendEmptyMessage(1);
			wHandler.setHandler(null);
			mSearchThread = null;
			Log.info("退出本次M-SEARCH的接收");
		}
	}

	private AtomicBoolean outReceive = new AtomicBoolean(false);
	private byte[] receiveBuf = new byte[BUFFER_SIZE];

	@Override
	protected void finalize() throws Throwable {
		locations.clear();
		super.finalize();
	}

	/**
	 * Passes the wanted name and the found response between the blocking mSearch and XHRThread;
	 * its monitor is the wait/notify lock.
	 */
	private class tmpDevice {
		public String modelName = null;
		public UPnPResponse mUPnPResponse = null;
	}
}
