package com.syterix.mymediaplayer.rtsp;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

/**
 * One non-blocking TCP connection driven by a caller's selector loop (RTSPSocket, DLNAClient). The
 * caller finishes the connect on OP_CONNECT; once connected the key waits for reads and writes, so
 * the caller's select() returns every pass and it can send its queued commands. Text read is
 * appended to recieveString for the caller to cut into messages.
 */
public class MySocket {
	private static Logger Log = Logger.getLogger(MySocket.class);
	/** Milliseconds a connect may take before the caller retries. */
	public static final long CONNECT_TIMEOUT = 5000;

	public SocketChannel channel = null;
	public String recieveString = "";
	public String fromIPAddress = null;
	public long connectTime = 0;
	public long lastSendMsgTime = 0;
	/** Milliseconds of silence after which the caller sends a keep-alive. */
	public long HEART_BEAT_TIMEOUT = 30000;
	private final InetSocketAddress address;
	private SelectionKey key = null;

	public MySocket(InetSocketAddress address) {
		this.address = address;
	}

	/**
	 * Opens a new channel (closing an earlier one) and starts connecting it; returns the selector
	 * it is registered with: the one given while open, else a new one (null if none can be made).
	 */
	public Selector connectChannel(Selector selector) {
		closeChannel();
		connectTime = System.currentTimeMillis();
		try {
			if (selector == null || !selector.isOpen()) {
				selector = Selector.open();
			}
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			if (channel.connect(address)) {
				fromIPAddress = channel.socket().getLocalAddress().getHostAddress();
				key = channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			} else {
				key = channel.register(selector, SelectionKey.OP_CONNECT);
			}
		} catch (IOException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return selector;
	}

	public boolean isConnected() {
		boolean ret = channel != null && channel.isOpen() && channel.isConnected();
		if (ret && key != null && key.isValid() && (key.interestOps() & SelectionKey.OP_CONNECT) != 0) {
			key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
		}
		return ret;
	}

	/** Writes all of data through buf; false when not connected or the write fails. */
	public boolean _send(ByteBuffer buf, byte[] data) {
		if (!isConnected() || data == null) {
			return false;
		}
		try {
			int offset = 0;
			while (offset < data.length) {
				int len = Math.min(buf.capacity(), data.length - offset);
				buf.clear();
				buf.put(data, offset, len);
				buf.flip();
				while (buf.hasRemaining()) {
					channel.write(buf);
				}
				offset += len;
			}
			lastSendMsgTime = System.currentTimeMillis();
			return true;
		} catch (IOException e) {
			ConfigureLog4J.printStackTrace(e, Log);
			return false;
		}
	}

	/** Appends what can be read now to recieveString; throws when the peer has closed. */
	public void _recieve(ByteBuffer buf) throws IOException {
		buf.clear();
		int n = channel.read(buf);
		if (n < 0) {
			throw new IOException("connection closed by " + address);
		}
		if (n > 0) {
			buf.flip();
			byte[] bytes = new byte[buf.remaining()];
			buf.get(bytes);
			recieveString += new String(bytes, Charset.forName("UTF-8"));
		}
	}

	public void shutdown() {
		closeChannel();
	}

	private void closeChannel() {
		if (key != null) {
			key.cancel();
			key = null;
		}
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			channel = null;
		}
	}
}
