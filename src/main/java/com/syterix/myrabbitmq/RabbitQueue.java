/*
 * Keeps one RabbitMQ connection and channel for an Android app. It declares and binds a queue,
 * consumes JSON deliveries, acks them, and passes each one to the caller's Handler as a
 * RabbitMessage. It also publishes messages with the mandatory flag and treats a broker return
 * within 1000 ms as failure. Calls go in this order: constructor, then connectServer or
 * connectServerInThread, then sendMessage, then close; the first successful connect registers a
 * broadcast receiver and starts a heartbeat timer, and close undoes both. Timer ticks, broadcasts
 * and failed sends all go through heartbeat(), which rebinds the queue, tears down a broken
 * channel and starts a _Thread that reconnects under reconnectLock. Two static helpers need no
 * instance: one checks that a server accepts a connection, and one publishes a single message over
 * a fresh connection.
 */
package com.syterix.myrabbitmq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConfirmListener;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.FlowListener;
import com.rabbitmq.client.ReturnListener;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.syterix.mylibbase.DeviceUtils;
import com.syterix.mylibbase.thread.MyDefaultThreadFactory;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibbase.thread.MyThread;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用于连接RabbitMQ并监听Queue
 * 
 *
 */
public class RabbitQueue {
	private static Logger Log = Logger.getLogger(RabbitQueue.class);

	/**
	 * A single worker thread, so static sends run one at a time in submission order, each opening
	 * and closing its own connection.
	 */
	public final static ExecutorService sendThread = Executors.newSingleThreadExecutor(new MyDefaultThreadFactory("rabbitMQSendMessage"));
	
	/** 心跳间隔时间, 单位为毫秒, 默认值300000 */
	public long heartbeatTime = 300000;
	/**
	 * When true, connecting declares and binds mQueueName, and heartbeat rebinds it on every
	 * fourth beat; when false the queue is expected to exist already. It is read only during
	 * connect and heartbeat, so set it before connectServer.
	 */
	public boolean mNeedDeclareQueue = true;
	/**
	 * Set after a successful declare and bind, and also when declare or bind throws IOException;
	 * rabbitMQClose then deletes the queue before closing the channel and clears the flag.
	 */
	private boolean mCreateQueue = false;

	public String mQueueName = null;
	public String mExchange = null;
	public String mRoutingKey = null;

	/** MQConfig uri */
	private String mMessageCenterEndpoint = null;

	private Connection conn = null; //定义的连接对象
	private Channel channel = null;	//定义的 channel 对象
	private String consumerTag = null;		//consumer tag，basicCancel 时使用

	/**
	 * Receives one Message per parsed delivery, with the RabbitMessage in obj and what left at 0.
	 */
	private Handler mHandler = null;
	/**
	 * Non-null from the first successful connect until close(); the receiver and the timer task
	 * also read it as the sign that the queue is still open.
	 */
	private MyTimer mTimer = null;
	
	private Context mContext = null;
	
	private boolean needListenMessage = true;	//是否需要接收消息，默认为true:需要
	
	/**
	 * Read only inside connectServerInThread and heartbeat, so a change takes effect at the next
	 * connect or beat.
	 */
	public void setNeedDeclareQueue(boolean need){
		mNeedDeclareQueue = need;
	}
	
	/**
	 * Read only when a channel has just been opened, so it has no effect on a consumer that is
	 * already running.
	 */
	public void setNeedListenMessage(boolean need){
		needListenMessage = need;
	}
	
	/**
	 * 
	 * @param ctx Context
	 * @param rabbitmq_Conf RabbitMQ 的 amqp:// uri
	 * @param queueName 队列名，同时也是 exchange 和 routing key
	 * @param handler 消息回调，Rabbitmq接收到消息后调用
	 */
	public RabbitQueue(Context ctx, String rabbitmq_Conf, String queueName, Handler handler) {
		// Uses the queue name as the exchange and the routing key as well, so the queue is bound
		// to an exchange of the same name.
		this(ctx, rabbitmq_Conf, queueName, queueName, queueName, handler);
	}

	public RabbitQueue(Context ctx, String rabbitmq_Conf, String queueName, String exchange, String routingKey, Handler handler) {
		// If any argument is null, every field stays null. connectServerInThread then fails its
		// checks and only runs rabbitMQClose. consumerTag also stays null.
		if (ctx != null
			&& rabbitmq_Conf != null
			&& queueName != null
			&& exchange != null
			&& routingKey != null
			&& handler != null)
		{
			mContext = ctx;
			mHandler = handler;
			mMessageCenterEndpoint = rabbitmq_Conf;
			mQueueName = queueName;
			mExchange = exchange;
			mRoutingKey = routingKey;
			// The consumer tag is built once here and reused by every reconnect's basicConsume and
			// by basicCancel in rabbitMQClose.
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// These defaults are kept when the telephony calls are refused, so the tag then rests
			// on the Android ID and the time alone.
			String tmDevice = "null";
			String tmSerial = "null";
			try { // from Android 10 these identifiers are refused to ordinary apps (SecurityException)
				// Concatenating with "" turns a null result into the text "null" instead of
				// leaving a null reference for hashCode below.
				tmDevice = "" + tm.getDeviceId(); // 取出设备号
				tmSerial = "" + tm.getSimSerialNumber();// 取出SIM卡号
			} catch (SecurityException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			String androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the Android ID hash, and the low 64 bits from the
			// device-id hash shifted left by 32 and ORed with the SIM-serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			// The nanoTime prefix makes two instances on the same device get different tags, even
			// though their UUID part is the same.
			consumerTag = "" + System.nanoTime() + deviceUuid.toString();
			Log.info("RabbitQueue:tag1=" + consumerTag);
		}		
	}
	
	/**
	 * Returns true only when newConnection returns a connection within the 5000 ms timeout; any
	 * setup, URI, TLS, I/O or timeout error is logged and gives false. A failure while closing the
	 * test connection does not change the result.
	 */
	public static boolean checkMessageServer(String rabbitmq_conf) {
		boolean connected = false;
		ConnectionFactory factory = new ConnectionFactory();
		try {
			factory.setUri(rabbitmq_conf);
			factory.setRequestedChannelMax(1);
			factory.setConnectionTimeout(5000);
			factory.setShutdownTimeout(5000);
			Connection conn = factory.newConnection();
			if (conn != null) {
				connected = true;
				// 只用于检测，检测完关闭连接
				try {
					conn.close();
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		} catch (KeyManagementException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		} catch (NoSuchAlgorithmException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		} catch (URISyntaxException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		} catch (IOException | TimeoutException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return connected;
	}
	
	/**
	 * Accepts a message that has either an exchange or a routing key; otherwise nothing is queued
	 * and wHandler receives nothing. The endpoint and message travel to the worker inside a
	 * JSONObject passed as the MyRunnable's obj. The worker sends 0 to wHandler when the publish
	 * was not returned within 1000 ms, and 1 on any failure.
	 */
	public static void sendRabbitMQMessage(final String messageCenterEndpoint, final RabbitMessage message, final Handler wHandler) {
		if(!TextUtils.isEmpty(messageCenterEndpoint) && message != null 
				&& (!TextUtils.isEmpty(message.toExchange) || !TextUtils.isEmpty(message.toRoutingKey))) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("messageCenterEndpoint", messageCenterEndpoint);
				obj.put("message", message);
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			sendThread.execute(new MyRunnable(obj, wHandler) {
					
					@Override
					public void run() {
						JSONObject obj = (JSONObject)this.obj;
						RabbitMessage message = null; 
						String messageCenterEndpoint = null;
						try {
							if(obj.has("messageCenterEndpoint") && !obj.isNull("messageCenterEndpoint")) {
								messageCenterEndpoint = obj.getString("messageCenterEndpoint");
							}
							if(obj.has("message") && !obj.isNull("message")) {
								// JSONObject stores the RabbitMessage as a plain object, so get
								// hands back the same instance that was put in.
								message = (RabbitMessage)obj.get("message");
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
						boolean sent = false;
						if(!TextUtils.isEmpty(messageCenterEndpoint) && message != null 
								&& (!TextUtils.isEmpty(message.toExchange) || !TextUtils.isEmpty(message.toRoutingKey))) {
							ConnectionFactory factory = new ConnectionFactory();
							Connection connection = null;
							Channel channel = null;
							// Shared between this worker and the return listener, which runs on
							// the connection's own thread.
							final sendOk comfirm = new RabbitQueue.sendOk();
							try {
								Log.info("messageCenterEndpoint:"+messageCenterEndpoint);
								factory.setUri(messageCenterEndpoint);
								factory.setRequestedChannelMax(1);
								factory.setConnectionTimeout(5000);
								connection = factory.newConnection();
								channel = connection.createChannel();//创建一个channel
								// With the mandatory flag, a message the broker cannot route comes
								// back here. A matching body text clears the flag and wakes the
								// waiting worker.
								channel.addReturnListener(new ReturnListener() {
									
									@Override
									public void handleReturn(int replyCode, String replyText,
											String exchange, String routingKey,
											com.rabbitmq.client.AMQP.BasicProperties properties,
											byte[] body) throws IOException {
										Log.info("RabbitQueue.connectServer::channel::addReturnListener::replyCode=" + replyCode);
										Log.info("RabbitQueue.connectServer::channel::addReturnListener::replyText=" + replyText);
										Log.info("RabbitQueue.connectServer::channel::addReturnListener::exchange=" + exchange);
										Log.info("RabbitQueue.connectServer::channel::addReturnListener::routingKey=" + routingKey);
										Log.info("RabbitQueue.connectServer::channel::addReturnListener::body=" + new String(body));
										synchronized (comfirm) {
											if(comfirm.strBody.equals(new String(body))) {
												comfirm.mComfirm = false;
												comfirm.notify();
											}
										}
									}
								});
								
								// The body is this JSON text; "to" carries the routing key, not
								// the exchange, and the receiving side's consumer parses the same
								// field names.
								JSONObject data = new JSONObject();
								try {
									data.put("type", message.type);
									data.put("from", message.fromQueue);
									data.put("to", message.toRoutingKey);
									data.put("timestamp", message.timestamp);
									data.put("content", message.content);
								} catch (JSONException e1) {
									ConfigureLog4J.printStackTrace(e1, Log);
								}
								byte[] msgBody = data.toString().getBytes();
								Log.info("RabbitQueue.sendMessage::toExchange:" + message.toExchange + ";msgContent:" + data.toString());
								// Holding the monitor across publish and wait means the return
								// listener blocks on it until wait(1000) releases it, so a fast
								// return cannot be missed. If no return arrives in time the flag
								// stays true and the message counts as sent.
								synchronized (comfirm) {
									comfirm.strBody = new String(data.toString());
									comfirm.mComfirm = true;
									// A null exchange becomes the default exchange "", where the
									// routing key is taken as a queue name.
									channel.basicPublish(message.toExchange == null ? "" : message.toExchange, message.toRoutingKey, true, null, msgBody);
									try {
										comfirm.wait(1000);
									} catch (InterruptedException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
									sent = comfirm.mComfirm;
								}
							} catch (KeyManagementException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							} catch (NoSuchAlgorithmException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							} catch (URISyntaxException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							} catch (IOException | TimeoutException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							} finally {
								if(channel != null) {
									try {
										channel.close();
									} catch (IOException | TimeoutException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
								}
								if(connection != null) {
									try {
										connection.close();
									} catch (IOException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
								}
							}
						}
						if(sent) {
							wHandler.sendEmptyMessage(0);
						} else {
							wHandler.sendEmptyMessage(1);
						}
					}
				});
		}
	}
	
	/**
	 * Sets msg.what to 0 when a channel is open after the attempt and 1 otherwise; connectServer
	 * hands the caller's Handler to start.
	 */
	private MyThread connectServerThread = new MyThread(new MyThread.myRunable() {
		
		@Override
		public void run(Message msg) {
			connectServerInThread();
			if(isConnect()) {
				msg.what = 0;
			}else {
				msg.what = 1;
			}
		}
	});

	/**
	 * Synchronized on this, so it cannot overlap rabbitMQClose, close or another beat. Each call
	 * with mNeedDeclareQueue advances checkQueueTime, and the call that finds it at 3 rebinds and
	 * resets it. Example: counts 0→1→2→3, then the fourth call rebinds; with only the default
	 * 300000 ms timer that is one rebind every 1200000 ms. Broadcast-driven calls advance the same
	 * count.
	 */
	private synchronized void heartbeat()
	{ // 心跳检测
		Log.info("RabbitQueue.heartbeat()");
		boolean disFlag = false;
		if (isConnect()) {
			try
			{
				if(mNeedDeclareQueue) {
					if(checkQueueTime==3)
					{
						checkQueueTime = 0;
						// A null BindOk, an IOException or a closed channel all set disFlag, which
						// tears the connection down before the reconnect check below.
						AMQP.Queue.BindOk bindok = channel.queueBind(mQueueName, mExchange, mRoutingKey);
						if(bindok == null)
						{
							disFlag = true;	
						}else {
							Log.info("RabbitQueue.heartbeat.channel.queueBind(" + mQueueName + ")::BindOk:" + bindok.toString());
						}
					}else
					{
						checkQueueTime++;
					}
				}
			} catch (IOException e)
			{
				Log.info("RabbitQueue.heartbeat.channel.queueBind(" + mQueueName + ")::error:" + e.toString());
				ConfigureLog4J.printStackTrace(e, Log);
				disFlag = true;
			} catch (AlreadyClosedException e) {
				Log.info("RabbitQueue.heartbeat.channel.queueBind(" + mQueueName + ")::error:" + e.toString());
				ConfigureLog4J.printStackTrace(e, Log);
				disFlag = true;
			}
		}
		if(disFlag) {
			rabbitMQClose();
		}
		// Reconnection runs on its own _Thread, and only when the network is up. _Thread holds
		// reconnectLock during the connect and then wakes any sender waiting on it.
		if (!isConnect()) {
			if (DeviceUtils.networkConnect(mContext)) {
				Log.info("RabbitQueue.heartbeat retry to connectServer!");
				new _Thread(this).start();
			}
		}
	}

	/**
	 * A message is refused when retryNumber is already 2 or more, or when exchange, routing key or
	 * content is null. A missing fromQueue is filled with this queue's name. The JSON body has the
	 * same fields as the static send, and the method returns true when the publish was not
	 * returned within 1000 ms.
	 */
	public boolean sendMessage(RabbitMessage message) {
		if (message == null) {
			return false;
		}
		if (message.retryNumber >= 2) {
			return false;
		}
		if (message.toExchange == null || message.toRoutingKey == null || message.content == null) {
			return false;
		}
		if(message.fromQueue == null) {
			message.fromQueue = new String(mQueueName);
		}
		JSONObject data = new JSONObject();
		try {
			data.put("type", message.type);
			data.put("from", message.fromQueue);
			data.put("to", message.toRoutingKey);
			data.put("timestamp", message.timestamp);
			data.put("content", message.content);
		} catch (JSONException e1) {
			ConfigureLog4J.printStackTrace(e1, Log);
		}
		byte[] msgBody = data.toString().getBytes();
		Log.info("RabbitQueue.sendMessage::toExchange:" + message.toExchange + ";msgContent:" + data.toString());
		if(!isConnect()) {
			// The caller holds reconnectLock while heartbeat() starts _Thread, and _Thread needs reconnectLock
			// before it connects. So the reconnect runs only once wait() releases it, and its
			// notifyAll wakes this wait. If heartbeat() starts no thread, for example with no
			// network, the wait runs the full 15000 ms.
			synchronized (reconnectLock) {
				heartbeat();
				try {
					reconnectLock.wait(15000);
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		if(isConnect()) {
			// mComfirm is public and could have been set to null from outside, so it is recreated
			// here before use.
			if(mComfirm == null) {
				mComfirm = new sendOk();
			}
			// Same handshake as the static send; the return listener registered in
			// connectServerInThread locks mComfirm too, so it cannot clear the flag before wait
			// releases the monitor.
			synchronized (mComfirm) {
				mComfirm.strBody = new String(data.toString());
				mComfirm.mComfirm = true;
				boolean sent =false;
				try {
					channel.basicPublish(message.toExchange, message.toRoutingKey, true, null, msgBody);
					try {
						mComfirm.wait(1000);
					} catch (InterruptedException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					sent = mComfirm.mComfirm;
				} catch(AlreadyClosedException e) {
					Log.info("RabbitQueue.sendMessage::error:"+e.toString());
					ConfigureLog4J.printStackTrace(e, Log);
					rabbitMQClose();
					synchronized (reconnectLock) {
						heartbeat();
						try {
							reconnectLock.wait(15000);
						} catch (InterruptedException e1) {
							ConfigureLog4J.printStackTrace(e1, Log);
						}
					}
					if(isConnect()) {
						message.retryNumber++;
						if (message.retryNumber < 2) {
							sent = sendMessage(message);
						}
					}
				} catch (IOException e) {
					Log.info("RabbitQueue.sendMessage::error:"+e.toString());
					ConfigureLog4J.printStackTrace(e, Log);
					rabbitMQClose();
					synchronized (reconnectLock) {
						heartbeat();
						try {
							reconnectLock.wait(15000);
						} catch (InterruptedException e1) {
							ConfigureLog4J.printStackTrace(e1, Log);
						}
					}
					if(isConnect()) {
						message.retryNumber++;
						if (message.retryNumber < 2) {
							sent = sendMessage(message);
						}
					}
				} catch(Exception e){
					Log.info("RabbitQueue.sendMessage::error:"+e.toString());
					ConfigureLog4J.printStackTrace(e, Log);
					rabbitMQClose();
					synchronized (reconnectLock) {
						heartbeat();
						sent = true;
					}
				}
				return sent;
			}
		}
		return false;
	}

	/**
	 * Pairs the body text of the message in flight with a flag that starts true and is cleared
	 * only by a matching broker return.
	 */
	public static class sendOk {
		public boolean mComfirm = false;
		public String strBody = null;
	}

	public sendOk mComfirm = new sendOk();

	/**
	 * Serialises _Thread reconnects and lets senders wait for one to finish.
	 */
	private Object reconnectLock = new Object();

	/**
	 * Only the channel is checked; a connection whose channel is open counts as connected.
	 */
	public boolean isConnect() {
		if (channel == null) {
			return false;
		}
		return channel.isOpen();
	}

	/**
	 * Synchronized on this. It deletes a queue this instance created, then cancels the consumer
	 * and closes the channel, then closes the connection. Each close runs on a helper thread, with
	 * waits of at most 10000 ms and 5000 ms, so a call can block for about 15 seconds. channel and
	 * conn are null afterwards whatever the outcome.
	 */
	private synchronized void rabbitMQClose() {
		Log.info("RabbitQueue.rabbitMQClose::[Enter]");
		if(channel != null && mCreateQueue) {
			try {
				channel.queueDelete(mQueueName);
			} catch (IOException e) {
				Log.info("RabbitQueue.rabbitMQClose::error:"+e.toString());
				ConfigureLog4J.printStackTrace(e, Log);
			} catch (AlreadyClosedException e) {
				Log.info("RabbitQueue.rabbitMQClose::error:"+e.toString());
				ConfigureLog4J.printStackTrace(e, Log);
			}
			mCreateQueue = false;
		}
		if(channel != null) {
			// The channel is closed on a helper thread while this thread waits up to 10000 ms on
			// the channel monitor. The helper's notifyAll needs that monitor, so it cannot fire
			// before wait() starts. The field is cleared after the wait either way, which is why
			// the helper works only on the channel it was handed.
			synchronized(channel) {
				new Thread(new MyRunnable(channel) {
					@Override
					public void run() {
						Channel ch = (Channel) this.obj;
						if(ch != null) {
							try {
								// Cancelling with consumerTag matches the tag given to
								// basicConsume, so the consumer stops before the channel closes.
								ch.basicCancel(consumerTag);
								if(ch != null) {
									ch.close();
								}
							} catch (IOException | TimeoutException e) {
								Log.info("RabbitQueue.rabbitMQClose::error:"+e.toString());
								ConfigureLog4J.printStackTrace(e, Log);
							} catch (AlreadyClosedException e) {
								Log.info("RabbitQueue.rabbitMQClose::error:"+e.toString());
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						if(ch != null) {
							synchronized(ch) {
								ch.notifyAll();
							}
						}
					}
				}).start();
				try {
					channel.wait(10000);
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				channel = null;
			}
		}
		if(conn != null) {
			// As with the channel, the notifyAll needs conn's monitor, so it cannot happen before
			// wait starts; after at most 5000 ms the field is cleared.
			synchronized(conn) {
				new Thread(new MyRunnable(conn) {
					@Override
					public void run() {
						if(conn != null) {
							try {
								conn.close();
							} catch (IOException e) {
								Log.info("RabbitQueue.rabbitMQClose::error:"+e.toString());
								ConfigureLog4J.printStackTrace(e, Log);
							} catch (AlreadyClosedException e) {
								Log.info("RabbitQueue.rabbitMQClose::error:"+e.toString());
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						if(conn != null) {
							synchronized(conn) {
								conn.notifyAll();
							}
						}
					}
				}).start();
				try {
					conn.wait(5000);
				} catch (InterruptedException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				conn = null;
			}
		}
		Log.info("RabbitQueue.rabbitMQClose::[Leave]");
	}

	/**
	 * Unregistering a receiver that was never registered throws, which is caught and logged.
	 * Nulling mTimer stops the timer task and any pending broadcast from beating again. A later
	 * connectServer can reconnect and create a new timer and receiver.
	 */
	public synchronized void close()
	{
		Log.info("RabbitQueue.close::[Enter]");
		try {
			mContext.unregisterReceiver(receiver);
		} catch(Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		rabbitMQClose();
		Log.info("RabbitQueue.close::[Leave]");
	}
	
	/** 心跳检查队列绑定的计数 */
	private int checkQueueTime = 0;

	/**
	 * Registered on the first successful connect for screen unlock and connectivity changes. The
	 * work runs on a new thread, because a beat can block in rabbitMQClose or in a bind call.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
		 String action = intent.getAction();
		 Log.info("RabbitQueue:receiver:onReceive() action = " + action );
		 new Thread(new MyRunnable() {
			 @Override
			 public void run() {
				 // close() drops the timer with this receiver: a broadcast already under way
				 // then must not reconnect the closed queue.
				 synchronized (RabbitQueue.this) {
					 if (mTimer != null) {
						 heartbeat();// 接收解锁、网络变化等消息后, 进行连接检测
					 }
				 }
			 }
		 }).start();
	  }
	};
	
	public void connectServerInThread() {
		Log.info("RabbitQueue.connectServerInThread[Enter]!");
		if (!isConnect()) {// 当前没有连接
			if (mMessageCenterEndpoint != null && mMessageCenterEndpoint.length() > 0 && mMessageCenterEndpoint.startsWith("amqp://")) {
				
				if (mQueueName != null && mQueueName.length() > 0) {
					if(mExchange != null && mExchange.length() > 0) {
						if(mRoutingKey != null && mRoutingKey.length() > 0) {
						
							// Drops any leftover connection or channel from an earlier attempt
							// before the fields are overwritten.
							rabbitMQClose();
							ConnectionFactory factory = new ConnectionFactory();
							try {
						
								factory.setUri(mMessageCenterEndpoint);
								factory.setRequestedChannelMax(1);
								factory.setConnectionTimeout(5000);
								conn = factory.newConnection();
								if (conn != null) {
									conn.addShutdownListener(new ShutdownListener() {
		
									@Override
										public void shutdownCompleted(
												ShutdownSignalException arg0) {
											Log.info("RabbitQueue.connectServer::Connection:shutdownCompleted(arg0:" + arg0.getMessage() + ")");
										}
									});
									channel = conn.createChannel();
		
									if (isConnect()) {
										Log.info("RabbitQueue.connectServer::channel=" + channel.toString());
										
										channel.addShutdownListener(new ShutdownListener() {
		
									@Override
											public void shutdownCompleted(
													ShutdownSignalException arg0) {
												Log.info("RabbitQueue.connectServer::channel:shutdownCompleted(arg0:" + arg0.getMessage() + ")");
											}
										});
										
										channel.addConfirmListener(new ConfirmListener() {
		
									@Override
											public void handleNack(long deliveryTag, boolean multiple)
													throws IOException {
												Log.info("RabbitQueue.connectServer::channel:Confirm_handleNack(deliveryTag:" + deliveryTag + ",multiple:" + multiple + ")");
											}
		
									@Override
											public void handleAck(long deliveryTag, boolean multiple) 
													throws IOException {
												Log.info("RabbitQueue.connectServer::channel:Confirm_handleAck(deliveryTag:" + deliveryTag + ",multiple:" + multiple + ")");
											}
										});
		
										channel.addFlowListener(new FlowListener() {
											
											@Override
											public void handleFlow(boolean active) throws IOException {
												Log.info("RabbitQueue.connectServer::channel:handleFlow(active:" + active + ")");
											}
										});
										// Clears mComfirm when the broker returns a message whose
										// body text equals the one sendMessage is waiting on.
										channel.addReturnListener(new ReturnListener() {
											
											@Override
											public void handleReturn(int replyCode, String replyText,
													String exchange, String routingKey,
													com.rabbitmq.client.AMQP.BasicProperties properties,
													byte[] body) throws IOException {
												Log.info("RabbitQueue.connectServer::channel::addReturnListener::replyCode=" + replyCode);
												Log.info("RabbitQueue.connectServer::channel::addReturnListener::replyText=" + replyText);
												Log.info("RabbitQueue.connectServer::channel::addReturnListener::exchange=" + exchange);
												Log.info("RabbitQueue.connectServer::channel::addReturnListener::routingKey=" + routingKey);
												Log.info("RabbitQueue.connectServer::channel::addReturnListener::body=" + new String(body));
												synchronized (mComfirm) {
													if(mComfirm.strBody.compareTo(new String(body)) == 0) {
														mComfirm.mComfirm = false;
														mComfirm.notify();
													}
												}
											}
										});
										try {
											if(mNeedDeclareQueue) {
												// Being auto-delete, the queue is removed by the
												// broker once its last consumer is cancelled, so
												// each reconnect declares it again.
												AMQP.Queue.DeclareOk declareok = channel.queueDeclare(mQueueName,
														false,
														false,
														true,
														null);	//queueDeclare(queue, durable, exclusive, autoDelete, arguments)    
		
												if (declareok.getQueue() != null) {	// 队列创建成功
													channel.queueBind(mQueueName,
															mExchange,
															mRoutingKey);
													mCreateQueue = true;
												}
											}
										} catch (IOException e) {
											// An error here still marks the queue as created, so
											// the next rabbitMQClose tries to delete it.
											mCreateQueue = true;
											ConfigureLog4J.printStackTrace(e, Log);
										}
										
									}
									
									if(isConnect() && needListenMessage)	// 是否回调由 mHandler 决定
									{
										
										try {
											// Each delivery is acked before it is parsed, so a
											// body that is not valid JSON is logged and dropped,
											// not redelivered.
											DefaultConsumer consumer = new DefaultConsumer(channel) {
												
												@Override
												public void handleDelivery(String consumerTag,
														Envelope envelope,
														AMQP.BasicProperties properties,
														byte[] body) {
													try {
														channel.basicAck(envelope.getDeliveryTag(), false);
													} catch (IOException e) {
														ConfigureLog4J.printStackTrace(e, Log);
													}
												
													String msgbody = new String(body);
													Log.info("RabbitQueue.handleDelivery.body::" + msgbody);
													
													// With a "type" key the fields are copied, and
													// content is the "content" object or, when that is
													// missing or null, the whole object. Without "type",
													// content is the whole object. Example:
													// {"type":"t","content":{"x":1}} gives content
													// {"x":1}, and {"a":1} gives type null and content
													// {"a":1}. A non-object "content" throws
													// JSONException and the message is dropped.
													if (msgbody.length() > 0) {// 非空字符串
														try {
															JSONObject data = new JSONObject(msgbody);
															RabbitMessage message = new RabbitMessage();
								
								
															if (data.has("type")) {
																message.type = data.getString("type");
																if(data.has("from")) {
																	message.fromQueue = data.getString("from");
																}
																
																
																if(data.has("to")) {
																	message.toRoutingKey = data.getString("to");
																}
																
								
																if (data.has("timestamp")) {
																	message.timestamp = data.getString("timestamp");
																}
								
																if (data.has("content") && !data.isNull("content"))
																{
																	message.content = data.getJSONObject("content");
																} else
																{
																	message.content = data;
																}
															} else {
																message.content = data;
															}
															if(mHandler != null) {
																Message hm = new Message();
																hm.obj = message;
																mHandler.sendMessage(hm);
															}
						
														} catch (JSONException e) {
															ConfigureLog4J.printStackTrace(e, Log);
														}
													}
								
												}
											};
		
											// autoAck is false because handleDelivery acks each
											// message itself; the fixed consumerTag is what
											// rabbitMQClose cancels.
											String tag = channel.basicConsume(mQueueName,//
													false, //
													consumerTag, 
													consumer);
											Log.info("RabbitQueue.connectServer::channel.basicConsume=" + tag);
										} catch (IOException e) {
											ConfigureLog4J.printStackTrace(e, Log);
										} catch (AlreadyClosedException e) {
											ConfigureLog4J.printStackTrace(e, Log);
										} catch (RuntimeException e) {
											ConfigureLog4J.printStackTrace(e, Log);
										}
									}
								}
							} catch (IllegalArgumentException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							} catch (KeyManagementException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							} catch (NoSuchAlgorithmException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							} catch (URISyntaxException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							} catch (IOException | TimeoutException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							} 
							
						}
					}
				}
			}
		}
		if (!isConnect())
		{
			rabbitMQClose();
		} else {
			// mTimer is null only before the first success or after close, so later reconnects
			// keep the existing timer and receiver. Unregistering first keeps the receiver from
			// being registered twice; the exception for a receiver that is not registered is
			// caught.
			if (mTimer == null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.USER_PRESENT");	// 滑动解屏
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				try {
					mContext.unregisterReceiver(receiver);
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				
				try {
					mContext.registerReceiver(receiver, filter);
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				
				
				mTimer = new MyTimer("RebbitMQ Timer");
				// heartbeatTime is both the first delay and the period, so changing it later has
				// no effect on a timer already running.
				mTimer.schedule( new MyRunnable() { // HeartBeatTask,心跳(探测)
									@Override
									public void run()
									{
										// as for the receiver: no beat once close() has run
										synchronized (RabbitQueue.this) {
											if (mTimer != null) {
												heartbeat();
											}
										}
									}
								}, heartbeatTime, heartbeatTime);
			}
			Log.info("RabbitQueue.connectServer::connect and create channel is sucess!");
		}
		Log.info("RabbitQueue.connectServerInThread[Leave]!");
	}
	
	/**
	 * The connect runs off the caller's thread, and the result code reaches the Handler given
	 * here.
	 */
	public void connectServer(Handler wHandler) {
		connectServerThread.start( wHandler);
	}

	/**
	 * Holding reconnectLock for the whole connect means concurrent reconnects run one after
	 * another. A later one finds the channel open and only logs. Waiting senders are woken
	 * whatever the outcome.
	 */
	private static class _Thread extends Thread
	{
		public RabbitQueue mRabbitQueue = null;
		public _Thread(RabbitQueue rabbitQueue)
		{
			mRabbitQueue = rabbitQueue;
		}
		
		@Override
		public void run() {
			synchronized (mRabbitQueue.reconnectLock) {
				mRabbitQueue.connectServerInThread();
				mRabbitQueue.reconnectLock.notifyAll();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
	
	
}
