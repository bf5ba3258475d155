/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM on a background thread and writes it into a
 * WAV file whose 44-byte header is reserved first and filled in once recording stops.
 * startRecording ends any running capture, then hands a fresh Recorder to a new thread.
 * stopRecording only clears that Recorder's running flag, so the thread finishes its current read,
 * writes the header and reports onStop after the call has returned. The static current field is
 * the only link between the two calls. Listener callbacks run on the recording thread, while level
 * messages go through the handler.
 */
package com.syterix.mylibbase.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone as 16 kHz mono 16-bit PCM into a WAV file ("name".wav), on a thread of
 * its own. The listener hears onStart, each frame (onFrameRecorded), and onStop with the file and
 * the recorded time in milliseconds, or onError. While recording, the handler (if any) gets the
 * level of each frame in decibels as a String in msg.obj (what 0).
 */
public class MyAudioRecordEx {
	private static Logger Log = Logger.getLogger(MyAudioRecordEx.class);
	private static final int SAMPLE_RATE = 16000;
	/**
	 * The Recorder started last, or null once stopped; read and written only inside the two
	 * synchronized methods.
	 */
	private static volatile Recorder current = null;

	public interface IListenner {
		void onStart();

		void onStop(String file, long times);

		void onError();

		/** b is the frame's PCM data; isMax is true when the frame reaches full scale. */
		void onFrameRecorded(byte[] b, boolean isMax);
	}

	public static synchronized void startRecording(Context context, String name, IListenner listenner, Handler handler) {
		// Any earlier capture is told to stop first; its thread still finishes its current read
		// and writes its own header afterwards.
		stopRecording();
		File dir = context.getExternalFilesDir("voice");
		// getExternalFilesDir gives null when external storage is unavailable, so internal storage
		// is used instead.
		if (dir == null) {
			dir = new File(context.getFilesDir(), "voice");
		}
		dir.mkdirs();
		current = new Recorder(new File(dir, name + ".wav"), listenner, handler);
		new Thread(current, "MyAudioRecordEx").start();
	}

	public static synchronized void stopRecording() {
		if (current != null) {
			// Clearing the flag ends the loop after the read in progress; the header and onStop
			// follow later on the recording thread.
			current.running = false;
			current = null;
		}
	}

	private static class Recorder implements Runnable {
		private final File file;
		private final IListenner listenner;
		private final Handler handler;
		volatile boolean running = true;

		Recorder(File file, IListenner listenner, Handler handler) {
			this.file = file;
			this.listenner = listenner;
			this.handler = handler;
		}

		@Override
		public void run() {
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord record = null;
			RandomAccessFile out = null;
			long dataLength = 0;
			try {
				// At least 2048 bytes; getMinBufferSize returns a negative error code for an
				// unsupported configuration, which the max also replaces by 2048.
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 2048));
				out = new RandomAccessFile(file, "rw");
				// Truncates any earlier file of the same name and reserves 44 zero bytes, so the
				// PCM data starts where a WAV header expects it; writeWavHeader fills them in at
				// the end.
				out.setLength(0);
				out.write(new byte[44]);
				record.startRecording();
				// A recorder that is not actually recording becomes an exception, so it ends in
				// onError and release rather than in the loop.
				if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
					throw new IOException("AudioRecord did not start");
				}
				if (listenner != null)
					listenner.onStart();
				byte[] buffer = new byte[Math.max(bufferSize, 2048)];
				while (running) {
					int n = record.read(buffer, 0, buffer.length);
					// A read of zero bytes or a negative error code writes nothing, and the loop
					// reads again while running holds.
					if (n <= 0)
						continue;
					out.write(buffer, 0, n);
					dataLength += n;
					// The frame is a copy because buffer is overwritten by the next read while the
					// listener may keep the array.
					byte[] frame = new byte[n];
					System.arraycopy(buffer, 0, frame, 0, n);
					long sum = 0;
					boolean isMax = false;
					// Samples are little-endian: the low byte is masked to stay unsigned and the
					// short cast restores the sign, e.g. bytes 0x18, 0xFC give -1000. A trailing
					// odd byte is skipped.
					for (int i = 0; i + 1 < n; i += 2) {
						int s = (short) ((frame[i] & 0xff) | (frame[i + 1] << 8));
						sum += (long) s * s;
						if (s == Short.MAX_VALUE || s == Short.MIN_VALUE)
							isMax = true;
					}
					if (listenner != null)
						listenner.onFrameRecorded(frame, isMax);
					if (handler != null) {
						// The level is 10 log10 of the mean squared sample: samples all ±1000 give
						// a mean of 1,000,000 and 60 dB, full scale about 90.3 dB, silence 0. The
						// max guards against n being 1.
						double mean = (double) sum / Math.max(1, n / 2);
						double db = mean > 0 ? 10 * Math.log10(mean) : 0;
						Message msg = handler.obtainMessage(0, String.valueOf((float) db));
						handler.sendMessage(msg);
					}
				}
				record.stop();
				// The header is written only after stop, when dataLength holds the final byte
				// count.
				writeWavHeader(out, dataLength);
				out.close();
				// Nulling out keeps the finally block from closing it a second time.
				out = null;
				if (listenner != null)
					listenner.onStop(file.getAbsolutePath(), dataLength * 1000 / (SAMPLE_RATE * 2));
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
				if (listenner != null)
					listenner.onError();
			} finally {
				// Runs on both paths so the microphone is released; after an error the file keeps
				// its zeroed header.
				if (record != null)
					record.release();
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
	}

	private static void writeWavHeader(RandomAccessFile out, long dataLength) throws IOException {
		int channels = 1;
		int bits = 16;
		// 16000 × 1 × 16 / 8 = 32,000 bytes per second; the block align written at offset 32 is 2
		// bytes per sample.
		long byteRate = SAMPLE_RATE * channels * bits / 8;
		byte[] h = new byte[44];
		writeString(h, 0, "RIFF");
		// The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
		// plus the data.
		writeInt(h, 4, (int) (dataLength + 36));
		writeString(h, 8, "WAVE");
		writeString(h, 12, "fmt ");
		// The single-byte writes below rely on the array starting zeroed, so the upper bytes of
		// those little-endian 16-bit fields stay 0.
		writeInt(h, 16, 16);
		h[20] = 1; // PCM
		h[22] = (byte) channels;
		writeInt(h, 24, SAMPLE_RATE);
		writeInt(h, 28, (int) byteRate);
		h[32] = (byte) (channels * bits / 8);
		h[34] = (byte) bits;
		writeString(h, 36, "data");
		writeInt(h, 40, (int) dataLength);
		out.seek(0);
		out.write(h);
	}

	/**
	 * Writes one byte per char, which suits the ASCII chunk tags passed here.
	 */
	private static void writeString(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++)
			b[off + i] = (byte) s.charAt(i);
	}

	/**
	 * Little-endian, as WAV stores its integers: the lowest byte first.
	 */
	private static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}
}
