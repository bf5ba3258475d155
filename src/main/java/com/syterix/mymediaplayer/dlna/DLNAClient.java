/*
 * Sends one UPnP SOAP control request for each requestCommand call over a non-blocking socket and
 * hands the parsed reply to a callback. Each request runs as an AsyncTask on a single-thread
 * executor, so requests go out one at a time in the order they were queued. The background step
 * connects, writes the text from DLNACommand.getSendStr, and gathers reads until the declared body
 * length has arrived. It then converts the XML body to JSON and lets DLNAResponse pick out the
 * action result. onPostExecute attaches that DLNAResponse to the command and calls the callback
 * with the HTTP status code.
 */
package com.syterix.mymediaplayer.dlna;

import android.os.AsyncTask;

import com.syterix.mylibbase.xmlandjson.XML2JSON;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.rtsp.MySocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DLNAClient {
	private final static Logger Log = Logger.getLogger(DLNAClient.class);
	private String serverIP = null;
	private int serverPort = 80;
	/**
	 * Static, so every new DLNAClient replaces the pool shared by all instances.
	 */
	protected static ExecutorService executor = null;
	
	public DLNAClient(String ip, int port) {
		// A null IP or a port of zero or less leaves serverIP null and the port at 80.
		if(ip != null && port > 0){
			serverIP = ip;
			serverPort = port;
		}
		executor = Executors.newFixedThreadPool(1);
	}
	
	/**
	 * A true result means only that the task was queued; the outcome comes through the callback,
	 * which is skipped when null.
	 */
	public boolean requestCommand(DLNACommand command, responseCallback callback) {
		boolean ret = false;
		if(command != null && command.service != null && command.action != null) {
			Task task = new Task();
			task.mCommand = command;
			task.callback = callback;
			// A shut-down pool would reject the task, so a new one is created.
			if(executor.isShutdown()) {
				executor = Executors.newFixedThreadPool(1);
			}
			new TaskExecution().executeOnExecutor(executor, task);
			ret = true;
		}
		return ret;
	}
	
	private class Task {
		public DLNACommand mCommand = null;
		public responseCallback callback = null;
		/**
		 * Stays 0 when no status line is parsed, and the callback then receives 0.
		 */
		public int code = 0;
		public DLNAResponse mResponse = null;
	}
	
	private class TaskExecution extends AsyncTask<Task, Integer, Task> {
		private static final int BUFFER_SIZE = 8192;
		private AtomicBoolean shutdown = new AtomicBoolean(true);
		private MySocket _socket;
		private Selector selector;
		private ByteBuffer sendBuf;
		private ByteBuffer receiveBuf;
		/**
		 * Counts reconnect attempts; isConnected sets it to 2 once connected, so a connection lost
		 * later ends the loop instead of retrying.
		 */
		private int connectRetryTimes = 0;
		private boolean isConnected() {
			boolean result = false;
			if (_socket != null && _socket.isConnected()) {
				result = true;
				connectRetryTimes = 2;
			}
			return result;
		}
		@Override
		protected Task doInBackground(Task... params) {
			Task task = params[0];
			if(task != null && task.mCommand != null && task.mCommand.service != null && task.mCommand.service.serviceType != null) {
				sendBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
				receiveBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
				InetSocketAddress address = new InetSocketAddress(serverIP, serverPort);
				_socket = new MySocket(address);
				shutdown.set(false);
				selector = _socket.connectChannel(selector);
				connectRetryTimes = 0;
				task.mResponse = new DLNAResponse();
				String curResponse = "";
				long sendTime = 0;
				while(!shutdown.get()){
					try {
						if (selector != null && selector.isOpen()) {
							// Waits at most 5 s, so the timeout checks below still run when no key
							// is ready.
							selector.select(5000L);
							Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
							while (iter.hasNext()) {
								SelectionKey key = iter.next();
								// Removed so the same ready key is not handled again after the
								// next select.
								iter.remove();
								if (key.isConnectable()) {
									_socket.channel.finishConnect();
									_socket.fromIPAddress = _socket.channel.socket().getLocalAddress().getHostAddress();
									Log.info("LocalAddress[" + _socket.channel.socket().getLocalAddress().getHostAddress() + "]");
									Log.info("建立与[" + _socket.channel.socket().getInetAddress().getHostAddress() + "]通讯通道成功!");
									String sendStr = task.mCommand.getSendStr(serverIP, serverPort);
									Log.info(sendStr);
									// The request is written once, as soon as the connection
									// completes, and sendTime starts the 5 s reply timeout.
									if(_socket._send(sendBuf, sendStr.getBytes())) {
										sendTime = System.currentTimeMillis();
									}else {
										Log.info("发送消息失败");
										shutdown.set(true);
									}
								} else if (key.isReadable()) {
									if (isConnected()) {
										_socket._recieve(receiveBuf);
										if(_socket.recieveString.length() > 0) {
											curResponse += _socket.recieveString;
											_socket.recieveString = "";
											// Parsing waits for the Content-Length header; until
											// then, reads only add to curResponse.
											if(indexOfIgnoreCase(curResponse, "Content-Length:") >= 0) {
												String responseHead = curResponse.substring(0, indexOfIgnoreCase(curResponse, "Content-Length:"));
												// Skips to the last status line, for example past an
												// interim "HTTP/1.1 100 Continue" reply. With no
												// such line the index is -1 and substring(1) drops
												// only the leading H, so the code is still the
												// second token, as in "TTP/1.1 200 OK".
												responseHead = responseHead.substring(responseHead.lastIndexOf("\r\nHTTP/") + 2);
												String code = responseHead.substring(0, responseHead.indexOf("\r\n"));
												String[] responseStr = code.split(" ");
												if(responseStr.length > 1) {
													task.mResponse.code = Integer.parseInt(responseStr[1].trim());
													task.code = task.mResponse.code;
													Log.info("task.code:" + task.code);
												}
												// 15 is the length of "Content-Length:"; a value
												// such as " 512" is read only after its line ending
												// has arrived.
												String contentLength = curResponse.substring(indexOfIgnoreCase(curResponse, "Content-Length:") + 15);
												if(contentLength.indexOf("\r\n") > 0) {
													contentLength = contentLength.substring(0, contentLength.indexOf("\r\n"));
													contentLength = contentLength.trim();
													if(null != contentLength && contentLength.length() > 0) {
														task.mResponse.contentLength = Integer.parseInt(contentLength);
														Log.info("task.mResponse.contentLength:" + task.mResponse.contentLength);
														// Cutting past the header means later reads no
														// longer find it, so the code and length are parsed
														// once.
														curResponse = curResponse.substring(indexOfIgnoreCase(curResponse, "Content-Length:") + 15);
													}
												}
											}
											if(task.mResponse.code > 0 && task.mResponse.contentLength > 0) {
												if(curResponse.indexOf("\r\n\r\n") > 0) {
													String resultXML = curResponse.substring(curResponse.indexOf("\r\n\r\n") + "\r\n\r\n".length());
													// The body is complete when its byte count equals
													// the declared length; a shorter body waits for more
													// reads.
													if(task.mResponse.contentLength == resultXML.getBytes().length) {
														task.mResponse.result = new XML2JSON(resultXML).getJSONObject();
														Log.info("task.mResponse.result:" + task.mResponse.result.toString());
														task.mResponse.formatResponse();
														shutdown.set(true);
													}
												}
											}
										}
									}
								}
							}
						}
						// 超时检测
						if (!isConnected() && System.currentTimeMillis() - _socket.connectTime > MySocket.CONNECT_TIMEOUT) {
							// Up to two reconnect attempts follow the connect timeout, after which
							// the loop ends.
							if (connectRetryTimes < 2) {
								selector = _socket.connectChannel(selector);
								connectRetryTimes++;
							} else {
								Log.info("多次尝试连接失败退出。");
								shutdown.set(true);
							}
						}
						// If 5 s pass after the send without a complete reply, the loop ends and
						// the callback gets whatever was parsed.
						if(sendTime != 0 && System.currentTimeMillis() - sendTime > 5000L) {
							Log.info("请求超时!");
							shutdown.set(true);
						}
					} catch (IOException e) {
						// An I/O error is logged, and the loop keeps running until a timeout or a
						// complete reply sets shutdown.
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				if(_socket != null) {
					_socket.shutdown();
					_socket = null;
				}
			}
			return task;
		}
		@Override
		protected void onPostExecute(Task result) {
			if(result != null) {
				// Runs on the main thread; the command gets the response even when the code is 0
				// or the body was never parsed.
				result.mCommand.response = result.mResponse;
				if(result.callback != null) {
					result.callback.response(result.code, result.mCommand);
				}
			}
			super.onPostExecute(result);
		}
		
	}
	
	private static int indexOfIgnoreCase(String s, String t) {
		// Returns the first case-insensitive match, or -1 when t does not occur or is longer than
		// s.
		for (int i = 0; i + t.length() <= s.length(); i++) {
			if (s.regionMatches(true, i, t, 0, t.length())) {
				return i;
			}
		}
		return -1;
	}
	
	public static interface responseCallback {
		void response(int httpStatusCode, DLNACommand command);
	}
}
