/*
 * Runs one RTSP control connection on its own thread. The constructor resolves the server address,
 * creates the socket, queues the setup command and starts the thread. run() waits on a selector,
 * finishes the non-blocking connect and splits received text into messages. It passes ANNOUNCE
 * messages for the current session to the announce handler and matches responses to queued
 * commands. Between reads it retries the connect, expires the head command, sends one queued
 * command at a time and queues a heartbeat when idle. Caller threads and the worker share the
 * commands list, synchronized on the list itself, and _shutdown tears down and resets everything
 * when the loop ends.
 */
package com.syterix.mymediaplayer.rtsp;

import android.os.Handler;
import android.os.Message;

import com.syterix.mylibbase.handler.WeakHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class RTSPSocket extends Thread {

	private static Logger Log = Logger.getLogger(RTSPSocket.class);
    /**
     * Starts true so a socket whose setup was rejected never runs its loop; the constructor clears
     * it just before start().
     */
    private AtomicBoolean shutdown = new AtomicBoolean(true);
	private MySocket _socket;
	/**
	 * Reconnect attempts made after a connect timeout. isConnected() resets it to 0, and run()
	 * gives up after 2 retries.
	 */
	private int connectRetryTimes = 0;
	private Selector selector;
	private WeakHandler announceHandler = new WeakHandler();
	/**
	 * Pending and in-flight commands; every access outside _shutdown holds this list's monitor,
	 * because sendCommand runs on caller threads.
	 */
	private ArrayList<rtspCommand> commands = new ArrayList<rtspCommand>();
	private rtspSetup rtspSetupCommand = null;
	/**
	 * Once a teardown has gone out, the run loop sends nothing more and _shutdown does not send a
	 * second one.
	 */
	private boolean hadSendTeardown = false;
	/**
	 * 0 means no session yet. It is taken from the setup response and stamped onto commands queued
	 * afterwards.
	 */
	public long Session = 0;
	
	private static final int BUFFER_SIZE = 8192;
	private final ByteBuffer sendBuf;
	private final ByteBuffer receiveBuf;
	
	/**
	 * A null or invalid setup makes the constructor return early with no socket, an unstarted
	 * thread and shutdown still true. A failure while resolving or creating the socket is logged
	 * and rethrown.
	 */
	public RTSPSocket(rtspSetup setup, Handler annonce_handler) throws Exception {
		Log.info("new RTSPSocket()command=" + setup);
		sendBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
		receiveBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
		do {
			if (setup == null || !setup.checkValid()) {
				break;
			}
			announceHandler.setHandler(annonce_handler);
			rtspSetupCommand = setup;
			try {
				String serverIPStr = logonServer(rtspSetupCommand.ServerIP);
				InetSocketAddress client_addr = new InetSocketAddress(
						serverIPStr, rtspSetupCommand.ServerPort);
				_socket = new MySocket(client_addr);
			} catch (Exception error) {
				ConfigureLog4J.printStackTrace(error, Log);
				throw error;
			}
			commands.clear();
			sendCommand(setup);
			// Cleared before start() so that run() enters its loop on its first check.
			shutdown.set(false);
			this.start();
		} while (false);
	}

	public String logonServer(final String ip) {
		Log.info(ip);
		class ResolvedAddress {
			String ipAddress = null;
		}
		final ResolvedAddress address = new ResolvedAddress();
		do {
			final String serverName = ip;
			if (serverName == null) {
				break;
			}
			String[] ips = serverName.split("\\.");
			try {
				// A part that is not a number, e.g. "a" in "a.b.c.d", throws
				// NumberFormatException; the empty catch then lets the string be treated as a host
				// name.
				if (ips.length == 4 && Integer.parseInt(ips[0]) >= 0
						&& Integer.parseInt(ips[1]) >= 0
						&& Integer.parseInt(ips[2]) >= 0
						&& Integer.parseInt(ips[3]) >= 0) {
					address.ipAddress = ip;
				}
			} catch (NumberFormatException error) {

			}
			if (address.ipAddress != null) {
				break;
			}
			// resolve the host name on a separate thread, waiting at most 5 seconds
			synchronized (address) {
				new Thread(new Runnable() {
					public void run() {
						String resolved = null;
						try {
							InetAddress addr = InetAddress
									.getByName(serverName);
							resolved = addr.getHostAddress();
						} catch (Exception error) {
							ConfigureLog4J.printStackTrace(error, Log);
						}
						synchronized (address) {
							address.ipAddress = resolved;
							address.notifyAll();
						}
					}
				}, "RTSPSocket").start();
				try {
					address.wait(5000);
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			if (address.ipAddress == null) {
				address.ipAddress = serverName;
			}
		} while (false);
		Log.info(address.ipAddress);
		return address.ipAddress;
	}
	
	/**
	 * Only queues the command; the run loop sends it later. Returns false only for a null command.
	 */
	public boolean sendCommand(rtspCommand command) {
		boolean ret = false;
		do {
			if (command == null) {
				break;
			}
			if (Session > 0) {
				command.Session = Session;
			}
			synchronized (commands) {
				commands.add(command);
			}
			ret = true;
		} while (false);
		return ret;
	}

	/**
	 * Also resets the retry counter whenever the connection is up, so each later drop gets its own
	 * 2 retries.
	 */
	public boolean isConnected() {
		boolean ret = false;
		do {
			if (_socket == null) {
				break;
			}
			if (_socket.isConnected()) {
				connectRetryTimes = 0;
				ret = true;
			}
		} while (false);
		return ret;
	}
	
	@Override
	public void run() {
		do {
			if (_socket == null) {
				break;
			}
			// The returned selector replaces the field, and the same call is repeated on each
			// reconnect.
			selector = _socket.connectChannel(selector);
			while (shutdown.get() != true) {
				try {
					if (selector != null && selector.isOpen()) {
						selector.select();
						Iterator<SelectionKey> iter = selector.selectedKeys()
								.iterator();
						while (iter.hasNext()) {
							SelectionKey key = iter.next();
							if (key.isConnectable()) {
								_socket.channel.finishConnect();
								_socket.fromIPAddress = _socket.channel.socket().getLocalAddress().getHostAddress();
								Log.info("LocalAddress["
										+ _socket.channel.socket()
												.getLocalAddress()
												.getHostAddress() + "]");
								Log.info("建立与["
										+ _socket.channel.socket()
												.getInetAddress()
												.getHostAddress() + "]通讯通道成功!");
							} else if (key.isReadable() && isConnected()) {
								_socket._recieve(receiveBuf);
								// Messages end with a blank line. If the buffer does not end with
								// one, its last piece is incomplete and is kept for the next read:
								// "A\r\n\r\nB" gives match_count 1, handles "A" and leaves "B"
								// buffered.
								if(_socket.recieveString.length() > 0 && _socket.recieveString.indexOf("\r\n\r\n") > 0) {
									String[] str_arr = _socket.recieveString.split("\r\n\r\n");
									if(str_arr != null && str_arr.length > 0) {
										int match_count = str_arr.length;
										if(_socket.recieveString.endsWith("\r\n\r\n")) {
											_socket.recieveString = "";
										} else {
											match_count--;
											_socket.recieveString = str_arr[match_count];
										}
										for(int i = 0; i < match_count; i++) {
											String message = str_arr[i].trim();
											if(!message.startsWith("ANNOUNCE ") || !message.startsWith("RTSP/1.0 ")) {
												// Drops any text before the first ANNOUNCE or status
												// line inside the piece, so that piece can still be
												// classified.
												if(message.indexOf("ANNOUNCE ") > 0) {
													message = message.substring(message.indexOf("ANNOUNCE "));
												} else if(message.indexOf("RTSP/1.0 ") > 0) {
													message = message.substring(message.indexOf("RTSP/1.0 "));
												}
											}
											if(message.startsWith("ANNOUNCE ")) {
												// An announce is delivered only after a session
												// exists and only when its Session header matches
												// it.
												if(Session > 0) {
													rtspAnnounce announce = new rtspAnnounce(message);
													if(Session ==  announce.session) {
														Message msg = new Message();
														msg.obj = announce;
														announceHandler.sendMessage(msg);
													}
												}
											} else if(message.startsWith("RTSP/1.0 ")) {
												rtspResponse response = new rtspResponse(message);
												// A body follows the headers as the next split
												// piece, and only the first contentLength characters
												// of that piece are attached.
												if(response.contentLength > 0 && i < str_arr.length - 1) {
													String content = str_arr[i + 1];
													response.setContent(content.substring(0, Math.min(response.contentLength, content.length())));
												}
												synchronized (commands) {
													int j = 0;
													while(j < commands.size()) {
														rtspCommand command=
														commands.get(j);
														// A response belongs to a command when both CSeq and
														// option match. The matched command is notified and
														// removed, while j stays put so the shifted next
														// entry is still checked.
														if(command!= null && response.CSeq == command.CSeq && response.mOption == command.mOption) {
															command.response = response;
															if(command.mOption == rtspCommand.Option.setup) {
																Session = response.session;
																if(response.code == 200) {
																	// The heartbeat interval is half the server's client
																	// timeout in seconds, converted to ms: 60 gives
																	// 30000.
																	_socket.HEART_BEAT_TIMEOUT = response.clientTimeout * 1000L / 2L;
																} else {
																	//非200,关闭连接
																	shutdown.set(true);
																}
															} else if(command.mOption == rtspCommand.Option.teardown) {
																shutdown.set(true);
															}
															command.sendResponse();
															commands.remove(j);
														} else {
															j++;
														}
													}
												}
											}
										}
									}
								}
							}
							iter.remove();
						}
					}
				} catch (IOException e) {
					// Any socket I/O failure ends the connection and reports socket_error with the
					// exception message.
					ConfigureLog4J.printStackTrace(e, Log);
					shutdown.set(true);
					rtspAnnounce announce = new rtspAnnounce();
					announce.type = rtspAnnounce.AnnounceType.socket_error;
					announce.annouceString = e.getMessage();
					Message msg = new Message();
					msg.obj = announce;
					announceHandler.sendMessage(msg);
				}
				
				if (shutdown.get() != true) {
					if (isConnected() != true) {
						// After CONNECT_TIMEOUT without a connection it reconnects at most twice
						// more, then stops and reports socket_connect_error.
						if (System.currentTimeMillis() - _socket.connectTime > MySocket.CONNECT_TIMEOUT) {
							if (connectRetryTimes < 2) {
								selector = _socket.connectChannel(selector);
								connectRetryTimes++;
							} else {
								shutdown.set(true);
								rtspAnnounce announce = new rtspAnnounce();
								announce.type = rtspAnnounce.AnnounceType.socket_connect_error;
								Message msg = new Message();
								msg.obj = announce;
								announceHandler.sendMessage(msg);
							}
						}
					} else {
						synchronized (commands) {
							if (hadSendTeardown != true) {
								// A head command that was sent but got no reply within
								// rtspRequestTimeout is notified without a response and dropped; a
								// timed-out setup or teardown ends the connection.
								if (commands.size() > 0) {
									rtspCommand command = commands.get(0);
									if (command != null
											&& command.sendTime > 0
											&& command.response == null
											&& command.sendTime
													+ command.rtspRequestTimeout < System
														.currentTimeMillis()) {
										//命令超时,移除
										command.sendResponse();
										if(command.mOption == rtspCommand.Option.setup || command.mOption == rtspCommand.Option.teardown) {
											shutdown.set(true);
										}
										commands.remove(0);
									}
								}
								if (commands.size() > 0) {
									rtspCommand command = commands.get(0);
									// A new command goes out only when the head is unsent, so at
									// most one request is in flight. If several are queued unsent,
									// all but the newest are notified and dropped: for [play,
									// pause], play is dropped and pause is sent.
									if (command.sendTime == 0
											&& command.response == null) {
										//检查阻塞,最后一条命令为先发送命令
										if(commands.size() > 1) {
											while(commands.size()-1 > 0) {
												commands.get(0).sendResponse();
												commands.remove(0);
											}
											command = commands.get(0);
										}
										commands.clear();//一次仅发送一条
										//发送新命令
										if (command != null
												&& command.sendTime == 0) {
											String cmd = command
													.toRTSPCommand();
											if (cmd != null && cmd.length() > 0) {
												Log.info(cmd);
												if (_socket._send(sendBuf, cmd.getBytes())) {
													if(command.mOption == rtspCommand.Option.teardown) {
														hadSendTeardown = true;
													}
													command.sendTime = System
															.currentTimeMillis();
												}
											}
										}
										// The command is put back even if _send failed; with
										// sendTime still 0 it is tried again on the next pass.
										commands.add(command);
									}
								}
								// Queues a GET_PARAMETER heartbeat only when nothing is pending,
								// setup returned 200 and no send has happened within
								// HEART_BEAT_TIMEOUT.
								if (commands.size() == 0 && rtspSetupCommand.response != null
										&& rtspSetupCommand.response.code == 200
										&& System.currentTimeMillis() 
										- _socket.lastSendMsgTime > _socket.HEART_BEAT_TIMEOUT) {
									synchronized (commands) {
										if(commands.size() == 0) {
											commands.add(new rtspGetParameter());//发送心跳命令
										}
									}
								}
							}
						}
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
					shutdown.set(true);
					rtspAnnounce announce = new rtspAnnounce();
					announce.type = rtspAnnounce.AnnounceType.socket_error;
					announce.annouceString = e.getMessage();
					Message msg = new Message();
					msg.obj = announce;
					announceHandler.sendMessage(msg);
				}
			}
		}while(false);
		_shutdown();
	}
	
	/**
	 * Only sets the flag; teardown and closing happen on the worker thread in _shutdown when run()
	 * next checks it.
	 */
	public void shutdown() {
		shutdown.set(true);
	}
	
	/**
	 * Sends a teardown directly, bypassing the queue, only while connected with a known session
	 * and no teardown yet sent, and then closes the socket and selector. It finally resets all
	 * per-connection state, so getRTSPSetup() returns null afterwards.
	 */
	private void _shutdown() {
		shutdown.set(true);
		do {
			if(isConnected() != true){
				break;
			}
			if(hadSendTeardown || Session == 0) {
				break;
			}
			rtspTeardown command = new rtspTeardown();
			command.Session = Session;
			command.CSeq = 999;//销毁操作编号特制,不与业务命令冲突
			String cmd = command.toRTSPCommand();
			if (cmd != null && cmd.length() > 0) {
				Log.info(cmd);
				_socket._send(sendBuf, cmd.getBytes());
				hadSendTeardown = true;
			}
		} while (false);
		
		if(_socket != null) {
			_socket.shutdown();
		}
		
		if(selector != null) {
			try {
				selector.close();
				selector = null;
			} catch (IOException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		
		connectRetryTimes = 0;
		commands.clear();
		rtspSetupCommand = null;
		hadSendTeardown = false;
		Session = 0;
	}
	
	public rtspSetup getRTSPSetup() {
		return rtspSetupCommand;
	}
	
	public boolean isShutdown() {
		return shutdown.get();
	}

	@Override
	protected void finalize() throws Throwable {
		shutdown.set(true);
		super.finalize();
	}
}
