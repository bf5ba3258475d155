/*
 * Java side of a native player library: it loads the native libraries, exposes one shared
 * TIFPlayer whose native methods run MCU sessions, sources, camera and audio settings, and
 * forwards events from native code to a single registered Callback. VideoCaptureAndroid opens a
 * camera on a background task, starts preview once the camera exists, and hands each preview frame
 * to native code through ProvideCameraFrame. WebRTCAudioDevice wraps AudioRecord and AudioTrack
 * and exchanges 16-bit mono PCM through two 960-byte direct buffers, with Init methods expected
 * before the matching Start, Play or Record calls. ConferenceData and PeerInfo are read-only
 * holders whose fields are filled outside Java. getSharedTIFPlayer(Context) creates the shared
 * instance that the no-argument getter and cleanup then use.
 */
package com.syterix.tifplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class TIFPlayer {

	static {
		// Both libraries load once, when the class is first initialized, so they are present
		// before any native method of this class or its nested classes can run.
		System.loadLibrary("log4cplus");
		System.loadLibrary("player");
	}
	
	/**
	 * Camera capture for native code: construction only schedules the camera open, StartCapture
	 * configures and starts preview, and onPreviewFrame pushes fixed-size frames to native code
	 * until StopCapture or DeleteVideoCaptureAndroid.
	 */
	public static class VideoCaptureAndroid implements Camera.PreviewCallback, SurfaceHolder.Callback {
	    /**
	     * Guards isCaptureRunning and expectedFrameSize between the preview callback and start or
	     * stop, and is held across the native frame hand-off so StopCapture waits for a frame
	     * already in progress.
	     */
	    public ReentrantLock previewBufferLock = new ReentrantLock();
	    /**
	     * Serializes changes to the preview target (texture or surface) with the start of capture.
	     */
	    private ReentrantLock captureLock= new ReentrantLock();
	    private int PIXEL_FORMAT = PixelFormat.YCbCr_420_SP;
	    PixelFormat pixelFormat = new PixelFormat();
	    private boolean isCaptureStarted = false;
	    private boolean isCaptureRunning = false;
	    private boolean isSurfaceReady = false;
	    
	    /**
	     * Three buffers rotate between the camera and onPreviewFrame, so up to three frames can be
	     * in flight before the camera runs out of buffers.
	     */
	    private final int numCaptureBuffers = 3;
	    private int expectedFrameSize = 0;
	    /**
	     * Opaque handle passed back to native code with every frame; it is set to 0 when the
	     * capture is deleted.
	     */
	    private long context = 0;
	    private int mCamereId = 0;
	    private Camera camera; 
	    private SurfaceTexture dummySurfaceTexture = null;
	    private static final String TAG = "libplayer";
	    /**
	     * Last size and rate given to StartCapture, kept so the request can be replayed once the
	     * camera has finished opening.
	     */
	    private int mWidth=0;
	    private int mHeight=0;
	    private int mFrameRate=0;
	    /**
	     * Becomes true once tryStartCapture has queued its own buffers, which tells onPreviewFrame
	     * to hand each buffer back after use.
	     */
	    private boolean ownsBuffers=false;
	    private CreateVideoCaptureTask createVideoCaptureTask=null;
	    /**
	     * Volatile because the delete call may come from a different thread than the main-looper
	     * code that reads it.
	     */
	    private volatile boolean isDeleted=false;
	    // Opens the camera off the main thread and starts the capture once it is open.
	    private class CreateVideoCaptureTask extends AsyncTask<Integer, Void, Camera> {
	    	private VideoCaptureAndroid videoCaptureAndroid=null;
	    	public CreateVideoCaptureTask(VideoCaptureAndroid videoCaptureAndroid){
	    		this.videoCaptureAndroid=videoCaptureAndroid;
	    	}
	    	
			@Override
			protected Camera doInBackground(Integer... params) {
		    	Camera camera=null;
		    	try {
		    		if(params.length>0)camera=Camera.open(params[0]);				
				} 
		    	catch (RuntimeException e) {
					ConfigureLog4J.printStackTrace(e, Log);
					Log.error(TAG+e.getMessage());
				}
		    	return camera;
			}
			@Override
	        protected void onPostExecute(Camera result) {
				// A delete that arrived while the camera was opening leaves nobody to own the new
				// camera, so it is released here instead of being stored.
				if(videoCaptureAndroid.isDeleted){
					if(result != null)result.release();
					return;
				}
				videoCaptureAndroid.camera=result;
				// Cleared so a later delete does not try to cancel a task that has already
				// finished.
				videoCaptureAndroid.createVideoCaptureTask=null;
				// Replays the stored request; if StartCapture has not been called yet, mWidth,
				// mHeight and mFrameRate are still 0.
				if(videoCaptureAndroid.camera != null)videoCaptureAndroid.StartCapture(
						videoCaptureAndroid.mWidth,videoCaptureAndroid.mHeight,videoCaptureAndroid.mFrameRate);
	        }
			@Override
			protected void onCancelled(Camera result) {
				// Runs instead of onPostExecute after cancel, so a camera that opened anyway is
				// released here.
				if(result != null)result.release();
			}
	    }
	    
	    /**
	     * Posted to the main looper so the AsyncTask is created and executed on the main thread.
	     */
	    private class StartCaptureRunnable implements Runnable{
	    	private VideoCaptureAndroid capture=null;
	    	private int cameraId=0;
	    	public StartCaptureRunnable(VideoCaptureAndroid capture,int cameraId){
	    		this.capture=capture;
	    		this.cameraId=cameraId;
	    	}
			@Override
			public void run() {
				// Skips the open entirely when the capture was deleted before this runnable ran.
				if(capture.isDeleted)return;
				createVideoCaptureTask=new CreateVideoCaptureTask(capture);
	    		createVideoCaptureTask.execute(this.cameraId);
			}	    	
	    }
	    /**
	     * Returns at once with camera still null; the camera appears only after the posted
	     * runnable and its background task complete.
	     */
	    public VideoCaptureAndroid(long context,int cameraId,int overlaySurfaceNum, SurfaceHolder surfaceHolder) {
	    	this.context = context;
	    	mCamereId = cameraId;
	        this.camera = null;
	        new Handler(Looper.getMainLooper()).post(new StartCaptureRunnable(this,cameraId));
	    }
	    /**
	     * Marks the object deleted first so a pending runnable or task drops its camera, then
	     * cancels the task and stops and releases any open camera.
	     */
	    public static void DeleteVideoCaptureAndroid(VideoCaptureAndroid captureAndroid) {
	    	Log.debug("libplayerDeleteVideoCaptureAndroid");
	    	captureAndroid.isDeleted = true;
	    	if (captureAndroid.createVideoCaptureTask != null) {
	    		captureAndroid.createVideoCaptureTask.cancel(true);
				captureAndroid.createVideoCaptureTask = null;
			}
	    	
	    	// When the camera is not open yet, only the deleted flag and the cancel take effect,
	    	// and context keeps its value.
	    	if (captureAndroid.camera != null) {
	    		captureAndroid.StopCapture();
		        captureAndroid.camera.release();
		        captureAndroid.camera = null;
		        captureAndroid.context = 0;
			}
	    }
	    public static VideoCaptureAndroid CreateVideoCaptureAndroid(
	    		int cameraId,long context, int overlaySurfaceNum,SurfaceHolder surfaceHolder) {
	    	Log.debug("libplayerAllocateCamera "+cameraId);
	    	return new VideoCaptureAndroid(context, cameraId, overlaySurfaceNum, surfaceHolder);    
	    }
	    /**
	     * Returns 0 without doing anything when capture is already running or StartCapture has not
	     * set isCaptureStarted, -1 when there is no camera or a camera call throws, and 0 after
	     * preview has started.
	     */
	    private int tryStartCapture(int width, int height, int frameRate) {
	        if (camera == null) {
	          Log.error("libplayerCamera not initialized");
	          return -1;
	        }
	        Log.debug("libplayertryStartCapture: " + width +
	            "x" + height +", frameRate: " + frameRate +
	            ", isCaptureRunning: " + isCaptureRunning +
	            ", isSurfaceReady: " + isSurfaceReady +
	            ", isCaptureStarted: " + isCaptureStarted);

	        if (isCaptureRunning || !isCaptureStarted) {
	            return 0;
	        }
	        // Fills pixelFormat so bitsPerPixel can size the callback buffers below.
	        PixelFormat.getPixelFormatInfo(PIXEL_FORMAT, pixelFormat);
	        Camera.Parameters parameters = camera.getParameters();
	        parameters.setPreviewSize(width, height);
	        parameters.setPreviewFormat(PIXEL_FORMAT);
	        int[] fpsRangeValues = new int[2]; 
	        parameters.getPreviewFpsRange(fpsRangeValues);
	        Log.info("getPreviewFpsRange(" + fpsRangeValues[0] + "," + fpsRangeValues[1] + ");");
	        // The fps range is scaled by 1000, clamp the requested frame rate into it.
	        frameRate=frameRate*1000;
	        // Below the range the lower bound is rounded up to whole frames: a minimum of 7500
	        // gives 8, a minimum of 15000 gives 15.
	        if (frameRate < fpsRangeValues[0]) {
	        	int clampedFrameRate=fpsRangeValues[0]%1000==0?fpsRangeValues[0]/1000:(fpsRangeValues[0]/1000+1);
	        	parameters.setPreviewFrameRate(clampedFrameRate);
		    } 
	        else if (frameRate > fpsRangeValues[1]) {
		    	// Above the range a whole-number upper bound is used as is, so 30000 gives 30,
		    	// while an upper bound of 30500 gives 29.
		    	int clampedFrameRate=fpsRangeValues[1]%1000==0?fpsRangeValues[1]/1000:(fpsRangeValues[1]/1000-1);
		        parameters.setPreviewFrameRate(clampedFrameRate);
		    } 
		    else {
		    	parameters.setPreviewFrameRate(frameRate/1000);
		    }
	        // Reads the range again after setPreviewFrameRate only to log it; the value is not
	        // used further.
	        int[] fpsRangeValues2 = new int[2]; 
	        parameters.getPreviewFpsRange(fpsRangeValues2);
	        Log.info("getPreviewFpsRange(" + fpsRangeValues2[0] + "," + fpsRangeValues2[1] + ");");
	        try {
	        	camera.setParameters(parameters);
		        // One frame's size in bytes; at 12 bits per pixel a 640x480 preview gives
		        // 640*480*12/8 = 460800.
		        int bufSize = width * height * pixelFormat.bitsPerPixel / 8;
		        byte[] buffer = null;
		        // Each buffer is a new array of the same size, so frames of that size can be
		        // delivered to onPreviewFrame.
		        for (int i = 0; i < numCaptureBuffers; i++) {
		            buffer = new byte[bufSize];
		            camera.addCallbackBuffer(buffer);
		        }
		        camera.setPreviewCallbackWithBuffer(this);
		        ownsBuffers = true;
		        camera.startPreview();
		        
		        // The expected size and the running flag are published together under the lock
		        // that onPreviewFrame takes, so a frame is never checked against a stale size.
		        previewBufferLock.lock();
		        expectedFrameSize = bufSize;
		        isCaptureRunning = true;
		        previewBufferLock.unlock();
		        return 0;
	        } catch(RuntimeException e) {
	        	ConfigureLog4J.printStackTrace(e, Log);
	          Log.error("libplayersetParameters failed. \n" + e.getMessage());
	          return -1;
	        }
	      }

	      /**
	       * Stores the request, and only when the camera is open sets the preview texture and
	       * tries to start; with no camera it returns 0 and the stored values are used later from
	       * onPostExecute.
	       */
	      public int StartCapture(
	              int width, int height, int frameRate) {
	    	  Log.debug("libplayerStartCapture width " + width +
	              " height " + height +" frame rate " + frameRate);
	        int ret = 0;
	        this.mWidth=width;
	      	this.mHeight=height;
	      	this.mFrameRate=frameRate;
	      	if (camera != null) {
	      		captureLock.lock();
	      		try {
	      		    // Preview needs a target even when no surface is shown, so a texture is
	      		    // created once and reused on later starts.
	      		    if (dummySurfaceTexture == null) {
	      		    	dummySurfaceTexture = new SurfaceTexture(42);
	      		    }
	      		    
	      		    camera.setPreviewTexture(dummySurfaceTexture);
	      		} catch (IOException ex) {
	      			ConfigureLog4J.printStackTrace(ex, Log);
	      		}
	      		captureLock.unlock();

	      		// isCaptureStarted must be true before tryStartCapture, which otherwise returns 0
	      		// without starting.
	      		captureLock.lock();
				isCaptureStarted = true; 
				ret = tryStartCapture(width, height, frameRate);
				captureLock.unlock();
			}
	      	return ret;
	  	        
	      }

	      /**
	       * Clears the running flag before stopping preview so any callback still queued drops its
	       * frame, and clears isCaptureStarted so a later tryStartCapture does nothing until
	       * StartCapture runs again; returns -1 if a camera call throws.
	       */
	      public int StopCapture() {
	    	Log.debug("libplayerStopCapture");
	        try {
	        	previewBufferLock.lock();
	        	isCaptureRunning = false;
	        	previewBufferLock.unlock();
	        	camera.stopPreview();
	        	camera.setPreviewCallbackWithBuffer(null);
	        	isCaptureStarted = false;
	        } catch (RuntimeException e) {
	        	ConfigureLog4J.printStackTrace(e, Log);
		        Log.error("libplayerFailed to stop camera.\n" + e.getMessage());
		        return -1;
	        }
	        return 0;
	  	 
	      }

	      /**
	       * Takes the frame bytes, their length and the handle stored in context.
	       */
	      native void ProvideCameraFrame(byte[] data,int length, long captureObject);

	      /**
	       * Runs for each filled buffer; frames are passed on only while capture runs and only
	       * when their length matches expectedFrameSize.
	       */
	      public void onPreviewFrame(byte[] data, Camera camera) {
		        previewBufferLock.lock();
		        if (!isCaptureRunning) {
		            // The camera has been stopped.
		            previewBufferLock.unlock();
		            return;
		        }

		        // A buffer of another size, for example one from before a size change, is neither
		        // passed on nor handed back to the camera.
		        if (data.length == expectedFrameSize) {
		        	if(camera!=null){
		        		// Queries the camera parameters and logs the supported formats and the
		        		// picture and preview sizes on each frame of the expected size, before the
		        		// frame is passed on.
		        		Camera.Parameters parameters  = camera.getParameters();
		        		if(parameters!=null){
		        			List<Integer> supported = parameters.getSupportedPreviewFormats();
		        			
								for (Integer i : supported) {
									Log.info("getSupportedPreviewFormats="+i);
								}
							parameters.getColorEffect();
							Log.info("getPictureFormat="+parameters.getPictureFormat());
							Log.info("getPreviewFormat="+parameters.getPreviewFormat());
							
							Camera.Size size = parameters.getPictureSize();
							if(size!=null)Log.info("getPictureSize="+size.width+"*"+size.height);
							
							size = parameters.getPreviewSize();
							if(size!=null)Log.info("getPreviewSize="+size.width+"*"+size.height);
							        			
						}
					}
		        	ProvideCameraFrame(data, expectedFrameSize, context);
		            // Without handing the buffer back, the camera would have no buffers left after
		            // three frames and would stop delivering them.
		            if (ownsBuffers) {
		                // Give the video buffer to the camera service again.
		                camera.addCallbackBuffer(data);
		            }
		        }
		        // Released only after the native call and the buffer return, so StopCapture cannot
		        // clear the running flag in the middle of a frame.
		        previewBufferLock.unlock();
		      }

		      /**
		       * Size or format changes only log; capture keeps the size it was started with.
		       */
		      public void surfaceChanged(SurfaceHolder holder, int format, int width,
		          int height) {
		        Log.debug("libplayerVideoCaptureAndroid::surfaceChanged");
		      }

		      public void surfaceCreated(SurfaceHolder holder) {
		        Log.debug("libplayerVideoCaptureAndroid::surfaceCreated");
		        captureLock.lock();
		        try {
		        	// Points the preview at the new surface when a camera exists; otherwise the
		        	// call is skipped and preview keeps using the texture.
		        	if(camera != null) camera.setPreviewDisplay(holder);
		        } catch (IOException e) {
		        	ConfigureLog4J.printStackTrace(e, Log);
		        	Log.error("libplayerFailed to set preview surface!\n" + e.getMessage());
		        }
		        captureLock.unlock();
		      }

		      public void surfaceDestroyed(SurfaceHolder holder) {
		        Log.debug("libplayerVideoCaptureAndroid::surfaceDestroyed");
		        captureLock.lock();
		        try {
		        	// Detaches the surface before it goes away; an IOException is logged and not
		        	// rethrown.
		        	if(camera != null) camera.setPreviewDisplay(null);
		        } catch (IOException e) {
		        	ConfigureLog4J.printStackTrace(e, Log);
		        	Log.error("libplayerFailed to clear preview surface!\n" + e.getMessage());
		        }
		        captureLock.unlock();
		      }	
	}	
	
	/**
	 * Audio input and output for native code: InitRecording or InitPlayback builds the Android
	 * object, Start begins it, RecordAudio and PlayAudio move one block at a time through the
	 * direct buffers, and Stop releases it.
	 */
	public static class WebRTCAudioDevice{
		private Context _context;
	    private AudioManager _audioManager;

	    private AudioTrack _audioTrack = null;
	    private AudioRecord _audioRecord = null;

	    /**
	     * Direct buffers of 960 bytes, or 480 16-bit samples, whose memory sits outside the Java
	     * heap; PlayAudio reads _playBuffer and RecordAudio fills _recBuffer.
	     */
	    private ByteBuffer _playBuffer;
	    private ByteBuffer _recBuffer;
	    private byte[] _tempBufPlay;
	    private byte[] _tempBufRec;

	    private final ReentrantLock _playLock = new ReentrantLock();
	    private final ReentrantLock _recLock = new ReentrantLock();

	    /**
	     * True until the first play or record call after each init cycle, so the thread priority
	     * is raised only once per cycle; the Stop methods set them back to true.
	     */
	    private boolean _doPlayInit = true;
	    private boolean _doRecInit = true;
	    private boolean _isRecording = false;
	    private boolean _isPlaying = false;

	    /**
	     * _bufferedPlaySamples is an estimate of samples written to the track but not yet played,
	     * and _playPosition is the last playback head position read.
	     */
	    private int _bufferedRecSamples = 0;
	    private int _bufferedPlaySamples = 0;
	    private int _playPosition = 0;
	    
	    /**
	     * Stream used for playback, volume and routing; the routing and mode helpers act only
	     * while it is the voice-call stream.
	     */
	    private int _audioType = AudioManager.STREAM_VOICE_CALL;

	    final String logTag = "WebRTC AD java";

	    /**
	     * An exception from allocateDirect is logged, and the buffers then stay null.
	     */
	    WebRTCAudioDevice() {
	        try {
	        	_playBuffer = ByteBuffer.allocateDirect(2 * 480);
		        _recBuffer = ByteBuffer.allocateDirect(2 * 480);
	        } catch (Exception e) {
	        	ConfigureLog4J.printStackTrace(e, Log);
	        	DoLog(e.getMessage());	        	
	        }
	        _tempBufPlay = new byte[2 * 480];
	        _tempBufRec = new byte[2 * 480];
	    }

	    private int InitRecording(int audioSource, int sampleRate) {
	        // Twice the minimum size the platform reports for 16-bit mono input at this rate.
	        int bufSize = AudioRecord.getMinBufferSize(sampleRate,
	                                                   AudioFormat.CHANNEL_IN_MONO,
	                                                   AudioFormat.ENCODING_PCM_16BIT) * 2;

	        // Samples in 25 ms: at 16000 Hz this is 16000*5/200 = 400, which is also what the
	        // method returns on success.
	        _bufferedRecSamples = sampleRate * 5 / 200;

	        // release the object
	        if (_audioRecord != null) {
	            // Releases a recorder left from an earlier init, so repeated init calls do not
	            // leak it.
	            _audioRecord.release();
	            _audioRecord = null;
	        }
	        try {
	            _audioRecord = new AudioRecord(audioSource,
	                                           sampleRate,
	                                           AudioFormat.CHANNEL_IN_MONO,
	                                           AudioFormat.ENCODING_PCM_16BIT,
	                                           bufSize);
	        } catch (Exception e) {
	        	ConfigureLog4J.printStackTrace(e, Log);
	            DoLog(e.getMessage());
	            return -1;
	        }
	        // Construction can succeed but leave the recorder unusable, so the state is checked
	        // and -1 returned.
	        if (_audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
	        {
	            return -1;
	        }
	        return _bufferedRecSamples;
	    }

	    /**
	     * Sets the call audio mode only when playback has not already done so, then starts
	     * recording; returns -1 if the recorder throws IllegalStateException.
	     */
	    private int StartRecording() {
	        if (!_isPlaying) {
	            SetAudioMode(true);
	        }
	        try {
	        	_audioRecord.startRecording();
			} catch (IllegalStateException e) {
				ConfigureLog4J.printStackTrace(e, Log);
				return -1;
			}
	        _isRecording = true;
	        return 0;
	    }

	    /**
	     * Returns -1 when the track cannot be built or initialized, 0 when there is no audio
	     * manager, otherwise the stream's maximum volume index.
	     */
	    private int InitPlayback(int sampleRate) {
	        int bufSize = AudioTrack.getMinBufferSize(sampleRate,
	                                                  AudioFormat.CHANNEL_OUT_MONO,
	                                                  AudioFormat.ENCODING_PCM_16BIT);
	        // Small minimum sizes are doubled: 4096 becomes 8192, while 7000 stays 7000.
	        if (bufSize < 6000) {
	            bufSize *= 2;
	        }

	        _bufferedPlaySamples = 0;

	        if (_audioTrack != null) {
	            _audioTrack.release();
	            _audioTrack = null;
	        }
	        try {
	            _audioTrack = new AudioTrack(_audioType,
	                                         sampleRate,
	                                         AudioFormat.CHANNEL_OUT_MONO,
	                                         AudioFormat.ENCODING_PCM_16BIT,
	                                         bufSize,
	                                         AudioTrack.MODE_STREAM);
	        } catch (Exception e) {
	        	ConfigureLog4J.printStackTrace(e, Log);
	            DoLog(e.getMessage());
	            return -1;
	        }
	        if ( _audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
	        {
	            return -1;
	        }
	        // The manager is fetched lazily, and only when a context is set.
	        if (_audioManager == null && _context != null) {
	            _audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
	        }

	        if (_audioManager == null) {
	            return 0;
	        }
	        return _audioManager.getStreamMaxVolume(_audioType);
	    }

	    /**
	     * Mirrors StartRecording: the audio mode changes only if recording is not already active.
	     */
	    private int StartPlayback() {
	        if (!_isRecording) {
	            SetAudioMode(true);
	        }

	        try {
	        	_audioTrack.play();
			} catch (IllegalStateException e) {
				ConfigureLog4J.printStackTrace(e, Log);
				return -1;
			}
	        _isPlaying = true;
	        return 0;
	    }

	    /**
	     * Stops and releases the recorder under _recLock, so a RecordAudio waiting on the lock
	     * then finds null and returns -2.
	     */
	    private int StopRecording() {
	        _recLock.lock();
	        try {
	            // only stop if we are recording
	            if (_audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
	                // stop recording
	                try {
	                	// If stop throws, the method returns -1 with the recorder not released and
	                	// _isRecording unchanged, though the finally block still runs.
	                	_audioRecord.stop();
					} catch (IllegalStateException e) {
						ConfigureLog4J.printStackTrace(e, Log);
						return -1;
					}
	            }
	            // release the object
	            _audioRecord.release();
	            _audioRecord = null;
	        }finally{
	        	// The next init cycle raises the recording thread priority again.
	        	_doRecInit = true;
		    	_recLock.unlock();
	        }
	        
	        // The call mode is reset only when playback is also stopped, so starting and stopping
	        // the two directions in any order leaves the mode set while either is active.
	        if (!_isPlaying) {
	            SetAudioMode(false);
	        }
	        _isRecording = false;
	        return 0;
	    }

	    /**
	     * Stops, flushes and releases the track under _playLock, so a PlayAudio waiting on the
	     * lock sees null and returns -2.
	     */
	    private int StopPlayback() {
	        _playLock.lock();
	        try {
	            // only flush if we are playing
	            if (_audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
	                try {
	                	_audioTrack.stop();
					} catch (IllegalStateException e) {
						ConfigureLog4J.printStackTrace(e, Log);
						return -1;
					}
	                // Flush discards data written but not yet played, so a later track does not
	                // start with stale audio.
	                _audioTrack.flush();
	            }

	            // release the object
	            _audioTrack.release();
	            _audioTrack = null;
	        }finally{
	        	_doPlayInit = true;
	        	_playLock.unlock();		        	
	    	}
	        
	        if (!_isRecording) {
	            SetAudioMode(false);
	        }
	        _isPlaying = false;
	        return 0;
	    }

	    /**
	     * Copies one block from _playBuffer to the track and returns the buffered sample estimate,
	     * but 0 while recording is active, -1 on a short write and -2 when the track is gone.
	     */
	    private int PlayAudio(int lengthInBytes) {
	        int bufferedSamples = 0;
	        _playLock.lock();
	        try {
	        	if(_audioTrack==null){
	        		return -2; // We have probably release the object while trying to enter this critial region
	        	}
	        	// The first write of a cycle raises this thread to urgent-audio priority; a
	        	// failure is logged and playback goes on.
	        	if (_doPlayInit)
	            {
	                // only bump priority on first writing to avoid twice changing the priority
	        		try {
	        			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		            } catch (Exception e) {
		            	ConfigureLog4J.printStackTrace(e, Log);
		                DoLog("Set play thread priority failed: " + e.getMessage());
		            }
	                _doPlayInit = false;
	            }

	            // get reads the whole 960 bytes, and only the first lengthInBytes of them are
	            // written to the track.
	            _playBuffer.get(_tempBufPlay);
	            int res = _audioTrack.write(_tempBufPlay, 0, lengthInBytes);
	            // Without the rewind the next get would find no bytes left and throw
	            // BufferUnderflowException.
	            _playBuffer.rewind(); // Reset the position to start of buffer

	            // increase by number of written samples
	            _bufferedPlaySamples += (res >> 1);

	            // decrease by number of played samples
	            int pos = _audioTrack.getPlaybackHeadPosition();
	            // A head position that went backwards means the track wrapped or was reset, so
	            // counting starts again from 0.
	            if (pos < _playPosition) {  // wrap or reset by driver
	                _playPosition = 0;  // reset
	            }
	            // Example: 960 bytes written add 480 samples, the head moving from 1000 to 1320
	            // subtracts 320, leaving 160 more buffered than before.
	            _bufferedPlaySamples -= (pos - _playPosition);
	            _playPosition = pos;

	            if (!_isRecording) {
	                bufferedSamples = _bufferedPlaySamples;
	            }

	            // The counters above are updated even when the write was short.
	            if (res != lengthInBytes) {
	                return -1;
	            }
	        }finally{
	    		_playLock.unlock();
	    	}
	        return bufferedSamples;
	    }

	    /**
	     * Reads one block from the recorder into _recBuffer; returns -2 without a recorder, -1 on
	     * a short read after a 1 ms sleep, and otherwise the value of _bufferedPlaySamples.
	     */
	    private int RecordAudio(int lengthInBytes) {
	      _recLock.lock();
	      try {
	    	  if (_audioRecord == null) {
	    		  return -2; // We have probably release the object while trying to enter this critical region
	    	  }

	    	  if (_doRecInit)
	    	  {
	    		  // only bump priority on first writing to avoid twice changing the priority
	    		  try {
		        	  android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		          } catch (Exception e) {
		        	  ConfigureLog4J.printStackTrace(e, Log);
		              DoLog("Set rec thread priority failed: " + e.getMessage());
		          }
	    		  _doRecInit = false;
	    	  }
	          // Rewinding first lets put start at position 0; without it the second put would
	          // throw BufferOverflowException, which the catch below would only log.
	          _recBuffer.rewind(); // Reset the position to start of buffer
	          int readBytes = _audioRecord.read(_tempBufRec, 0, lengthInBytes);
	          // Copies all 960 bytes of the temporary array, however many were read.
	          _recBuffer.put(_tempBufRec);

	          if (readBytes != lengthInBytes) {
	            Thread.sleep(1, 0);  // Sleep for 1ms
	            return -1;
	          }
	        } catch (Exception e) {
	        	// Any exception, including an interrupted sleep, is logged, and the method then
	        	// returns _bufferedPlaySamples instead of an error code.
	        	ConfigureLog4J.printStackTrace(e, Log);
	      	    DoLogErr("RecordAudio try failed: " + e.getMessage());

	        } finally {
	        	_recLock.unlock();
	        }
	        return _bufferedPlaySamples;
	    }

	    /**
	     * Routes voice-call output to the loudspeaker or the earpiece; returns 0 for other streams
	     * and -1 when no audio manager can be obtained.
	     */
	    private  int SetPlayoutSpeaker(boolean loudspeakerOn) {
	    	if (_audioType != AudioManager.STREAM_VOICE_CALL) {
	            // Only changes output on Generic (voice) channel
	            return 0;
	        }
	        // create audio manager if needed
	        if (_audioManager == null && _context != null) {
	            _audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
	        }

	        if (_audioManager == null) {
	        	DoLogErr("Could not change audio routing - no audio manager");
	            return -1;
	        }
	        int apiLevel = Build.VERSION.SDK_INT;

	        // On API levels 3 and 4 routing is done only through the audio mode, normal mode for
	        // the loudspeaker and in-call mode for the earpiece.
	        if ((3 == apiLevel) || (4 == apiLevel)) {
	            // 1.5 and 1.6 devices
	            if (loudspeakerOn) {
	                // route audio to back speaker
	            	_audioManager.setMode(AudioManager.MODE_NORMAL);
	            } else {
	                // route audio to earpiece
	            	_audioManager.setMode(AudioManager.MODE_IN_CALL);
	            }
	        } else {
	            // 2.x devices
	            if ((Build.BRAND.equals("Samsung") ||Build.BRAND.equals("samsung")) &&
	                ((5 == apiLevel) || (6 == apiLevel) ||
	                 (7 == apiLevel) ||
	                 (android.os.Build.MODEL.equals("SCH-I959")))) {
	                // Samsung 2.0, 2.0.1 and 2.1 devices
	                if (loudspeakerOn) {
	                    // route audio to back speaker
	                    _audioManager.setMode(AudioManager.MODE_IN_CALL);
	                    // For one brand at API levels 5 to 7, or one model, the mode is set before
	                    // the speakerphone when turning it on and after when turning it off.
	                    _audioManager.setSpeakerphoneOn(loudspeakerOn);
	                } else {
	                    // route audio to earpiece
	                    _audioManager.setSpeakerphoneOn(loudspeakerOn);
	                    _audioManager.setMode(AudioManager.MODE_NORMAL);
	                }
	            } else if (Build.BRAND.equals("Lenovo") && Build.BOARD.equals("A789")) {
	                // For one brand and board the order is reversed: speakerphone then normal mode
	                // when turning on, in-call mode then speakerphone when turning off.
	                if (loudspeakerOn) {
	                    _audioManager.setSpeakerphoneOn(loudspeakerOn);
	                    _audioManager.setMode(AudioManager.MODE_NORMAL);
	                } else {
	                    _audioManager.setMode(AudioManager.MODE_IN_CALL);
	                    _audioManager.setSpeakerphoneOn(loudspeakerOn);
	                }
	            } else {
	                // Other devices
	                _audioManager.setSpeakerphoneOn(loudspeakerOn);
	            }
	        }
	        return 0;
	    }
	    
	    /**
	     * Sets the stream volume with flags 0, so no volume UI is shown; returns -1 when no audio
	     * manager is available.
	     */
	    private int SetPlayoutVolume(int index){
	    	if (_audioManager == null && _context != null) {
	            _audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
	        }
	    	if (_audioManager != null){
	            _audioManager.setStreamVolume(_audioType,index, 0);
		        return 0;
	    	}
	    	else
	    		return -1;
	    }
	    /**
	     * Returns -1 when no audio manager is available.
	     */
	    private int GetPlayoutVolume(){
	    	if (_audioManager == null && _context != null) {
	            _audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
	        }
	    	return (_audioManager != null)?_audioManager.getStreamVolume(_audioType):-1;
	    }

	    /**
	     * Only for one brand at API level 8 does this set a mode and log an error if reading it
	     * back shows it did not take; on other devices it only fetches the manager.
	     */
	    private void SetAudioMode(boolean startCall) {
	    	// Only try to set the audio mode if the stream type is voice call. 
	    	if (_audioType != AudioManager.STREAM_VOICE_CALL) {
	    	    return;
	    	 }
	        int apiLevel = android.os.Build.VERSION.SDK_INT;
	        // create audio manager if needed
	        if (_audioManager == null && _context != null) {
	            _audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
	        }

	        if (_audioManager == null) {
	            DoLogErr("Could not set audio mode - no audio manager");
	            return;
	        }

	        if ((Build.BRAND.equals("Samsung") ||Build.BRAND.equals("samsung"))
	            && (8 == apiLevel)) {
	            // Samsung 2.2 devices
	            int mode;
	            if (startCall) {
	                mode = 4;
	            } else {
	                mode = 0;
	            }
	            _audioManager.setMode(mode);

	            // Reading the mode back catches devices that ignore setMode without throwing.
	            if (mode != _audioManager.getMode()) {
	                DoLogErr("Could not set audio mode for Samsung device");
	            }
	        }
	    }
	    
		private void DoLog(String msg)
	    {
			Log.debug(logTag + msg);
	    }
		private void DoLogErr(String msg)
	    {
			Log.error(logTag + msg);
	    }
	}
	
	/**
	 * Read-only view of a conference and its peers; no Java code here sets the fields, so they
	 * keep their defaults unless filled from outside.
	 */
	public static class ConferenceData {
		private long _uid = 0;
		public long getId(){return _uid;}
		private long _attr = 0;
		public long getAttr(){return _attr;}
		private long _status = 0;
		public long getStatus(){return _status;}
		private String _name = null;
		public String getName(){return _name;}
		private String _displayName = null;
		public String getDisplayName(){return _displayName;}
		
		private PeerInfo[] _peers = null;
		private PeerInfo _hostPeer = null;
		public PeerInfo getHostPeer(){return _hostPeer;}
		private PeerInfo _audioOnPeer = null;
		public PeerInfo getAudioOnPeer(){return _audioOnPeer;}
		
		/**
		 * Throws NullPointerException while _peers is still null.
		 */
		public int peerCount(){return _peers.length;}
		/**
		 * Returns null for an index outside 0 to peerCount()-1 instead of throwing.
		 */
		public PeerInfo peerInfo(int index){
			PeerInfo peer = null;
			if(index >= 0 && index < _peers.length){
				peer = _peers[index];
			}
			return peer;
		}
	} 
	
	/**
	 * Read-only view of one peer, with the same fields as ConferenceData.
	 */
	public static class PeerInfo {
		private long _uid = 0;
		public long getId(){return _uid;}
		private long _attr = 0;
		public long getAttr(){return _attr;}
		private long _status = 0;
		public long getStatus(){return _status;}
		private String _name = null;
		public String getName(){return _name;}
		private String _displayName = null;
		public String getDisplayName(){return _displayName;}
	} 
	
	public final static String deviceTag = "default";
	/**
	 * Bit flags that combine: UploadAll is 1|2 = 3, DownloadAll is 16|32 = 48, and All is 3|48 =
	 * 51.
	 */
	public final static int kMCUModeUploadAudio = 1;
	public final static int kMCUModeUploadVideo = 2;
	public final static int kMCUModeUploadAll = 3;
	public final static int kMCUModeDownloadAudio = 16;
	public final static int kMCUModeDownloadVideo = 32;
	public final static int kMCUModeDownloadAll = 48;
	public final static int kMCUModeAll = 51;
	
	/**
	 * Levels spaced 10000 apart, where ALL and TRACE share 0 and OFF is the highest.
	 */
	public final static int ALL_LOG_LEVEL         = 0;
	public final static int TRACE_LOG_LEVEL       = 0;
	public final static int DEBUG_LOG_LEVEL       = 10000;
	public final static int INFO_LOG_LEVEL        = 20000;
	public final static int WARN_LOG_LEVEL        = 30000;
	public final static int ERROR_LOG_LEVEL       = 40000;
	public final static int FATAL_LOG_LEVEL       = 50000;
	public final static int OFF_LOG_LEVEL         = 60000;
	
	private static Logger Log = Logger.getLogger(TIFPlayer.class);
	
	
    /**
     * The only instance, created lazily and guarded by sharedPlayerLock.
     */
    private static TIFPlayer sharedPlayer = null;
	private static ReentrantLock sharedPlayerLock = new ReentrantLock();
	/**
	 * Static, so one callback serves every instance, and a new addCallback replaces the previous
	 * one.
	 */
	private static Callback _callback = null;
	private Context _context = null;

	public static native boolean setProfile(String profile);
	
	public static native boolean initLogger(String logFileName, int logFileSize, int logCount, int level);

	public static native boolean setLoggerLevel(int level);
	
	/**
	 * Private so instances come only from getSharedTIFPlayer(Context), which creates the native
	 * player once.
	 */
	private TIFPlayer(Context context){
		_context = context;
		createPlayer(context);
	}
	
	/**
	 * Returns null until getSharedTIFPlayer(Context) has run, and again after cleanup.
	 */
	public final static TIFPlayer getSharedTIFPlayer(){
		TIFPlayer sharedTIFPlayer = null;
		sharedPlayerLock.lock();
			sharedTIFPlayer = sharedPlayer;
		sharedPlayerLock.unlock();

		return sharedTIFPlayer;
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public final static TIFPlayer getSharedTIFPlayer(Context context){
		TIFPlayer sharedTIFPlayer = null;
		sharedPlayerLock.lock();
			if(sharedPlayer == null){
				sharedPlayer = new TIFPlayer(context);
			}
			sharedTIFPlayer = sharedPlayer;
		sharedPlayerLock.unlock();
		
		return sharedTIFPlayer;
	}
	/**
	 * Destroys the shared native player even when called on another reference, and a later
	 * getSharedTIFPlayer(Context) builds a new one.
	 */
	public final void cleanup(){
		sharedPlayerLock.lock();
			if(sharedPlayer != null){
				sharedPlayer.destroyPlayer();
				sharedPlayer = null;
			}
		sharedPlayerLock.unlock();		
	}
	

	public boolean addCallback(Callback cb){
		_callback = cb;
		return true;
	}
	
	/**
	 * Clears the callback whatever argument is passed.
	 */
	public boolean removeCallback(Callback cb){
		_callback = null;
		return true;
	}

	public native long syncTimestamp(String userId);
	public static native long syncTimestampSingleton(String userId);
	public static native double checkNetwork(String netUrl,long userId, long type);
	public static native boolean ifHasVoice();
	
	/**
	 * Returns fixed values: 0.0 for the volume and 1.0 for the maximum, for any userId.
	 */
	public static double getSourceVolume(long userId){
		return 0.0;
	}
	public static double getSourceMaxVolume(long userId){
		return 1.0;
	}

	/**
	 * Returns false without changing anything.
	 */
	public static boolean setSourceMaxVolume(long userId, double volume){
		return false;
	}
	
	private native boolean destroyPlayer();
	
	private native boolean createPlayer(Context context);
	//================callback================	
	private static boolean doCallbackSourceShouldAccepted(long userId){
		// Each doCallback helper answers true when no callback is registered, otherwise whatever
		// the registered callback returns.
		boolean ret = true;
		if(_callback != null){
			ret = _callback.sourceShouldAccepted(userId);
		}  
 		return ret;
	}
	private static boolean doCallbackSourceShouldRemoved(long userId){
		boolean ret = true;
		if(_callback != null){
			ret = _callback.sourceShouldRemoved(userId);
		}
 		return ret;
	} 
	private static boolean doCallbackSourceInfoChanged(ConferenceData conferenceDate){
		boolean ret = true;
		if(_callback != null){
			ret = _callback.sourceInfoChanged(conferenceDate);
		}
		return ret;
	}
	private static boolean doCallbackTCMChanged(long[] timeInfo){
		boolean ret = true;
		if(_callback != null){
			ret = _callback.tcmInfoChanged(timeInfo);
		}
		return ret; 
	}
	
	/**
	 * Implementations answer native events about sources and time info, and their boolean results
	 * become the doCallback return values.
	 */
	public interface Callback{
		boolean sourceShouldAccepted(long userId);
		boolean sourceShouldRemoved(long userId);
		boolean sourceInfoChanged(ConferenceData conferenceDate);
		boolean tcmInfoChanged(long[] timeInfo);
	}
	/**
	 * Settings are kept in native code; each setter returns whether native code accepted the
	 * value.
	 */
	public native boolean setConfigVideoEncoderOptions(String encodeOption);
	public native String getConfigVideoEncoderOptions();
	public native boolean setConfigVideoEncoderProfile(String encodeProfile);
	public native String getConfigVideoEncoderProfile();
	public native boolean setConfigUploadVideoFPS(int videoFps);
	public native int getConfigUploadVideoFPS();
	public native boolean setConfigUploadProfileId(int ProfileId);
	public native int getConfigUploadProfileId();
	public native boolean setCameraOrientation(long cameraOrientation);
	public native boolean setConfigUploadVideoQuality(int videoQuality);
	public native int getConfigUploadVideoQuality();
	public native boolean setConfigUploadAudioEnableVSD(boolean enableVSD);
	public native boolean getConfigUploadAudioEnableVSD();
	public native boolean setConfigUploadAudioVSDDBOffset(double dbOffset);
	public native boolean getConfigUploadAudioVSDDBOffset();
	
	public native boolean setConfigAudioPlayerQueueSize(int audioPlayerQueueSize);
	public native int getConfigAudioPlayerQueueSize();
	public native boolean setConfigAudioPlayerHoldFrameMax(int audioPlayerHoldFrameMax);
	public native int getConfigAudioPlayerHoldFrameMax();
	public native boolean setConfigAudioRecoderQueueSize(int audioRecoderQueueSize);
	public native int getConfigAudioRecoderQueueSize();
	public native boolean setConfigAudioMSInBuffer(int audioMSInBuffer);
	public native int getConfigAudioMSInBuffer();
	public native boolean setConfigAudioEnableNS(boolean audioEnableNS);
	public native boolean getConfigAudioEnableNS();
	public native boolean setConfigAudioEnableAEC(boolean audioEnableAEC);
	public native boolean getConfigAudioEnableAEC();
	public native boolean setConfigAudioEnableAGC(boolean audioEnableAGC);
	public native boolean getConfigAudioEnableAGC();
	
	public native boolean setMCUMode(int mcuMode);
	public native int getMCUMode();
	
	/**
	 * The deviceTag argument can take the "default" constant declared above, and mcuMode the
	 * kMCUMode flags.
	 */
	public native boolean startMCU(String mcuServer, String userId, String deviceTag, long callbackObject, long mcuMode);
	public native boolean stopMCU();
	
	public native boolean startSource(long userId);
	public native boolean stopSource(long userId);
	
	public native boolean bindSourceSurface(long userId, Surface surface);
	
	public native boolean pause();
	public native boolean resume();
	
	public native long getAudioSkipTimestamp(long userId);
	public native boolean setAudioSkipTimestamp(long userId, long timeStamp);
	
	public native boolean getLoudspeakerStatus();
	public native boolean setLoudspeakerStatus(boolean status);
	
	private native int getCameraId();
	public native int getCameraFrameWidth();
	public native int getCameraFrameHeight();
	public native boolean setCameraFrameSize(int width, int height);
	// return the camera facing, CAMERA_FACING_BACK or CAMERA_FACING_FRONT, or -1 without a valid camera
	public int getCameraFacing() {
		// Stays -1 when native code reports no camera id or an id outside the device's camera
		// count.
		int cameraInternalFacing = -1;
		int cameraId = getCameraId();
		// The range check keeps getCameraInfo from being called with an id the device does not
		// have.
		if(cameraId>=0 && cameraId<Camera.getNumberOfCameras()) {
            Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
            cameraInternalFacing = cameraInfo.facing;
        }
		return cameraInternalFacing;
	}
	private native boolean setCameraId(int cameraId);
	private native boolean setCameraInternalFacing(int facing);
	// the facing only is CAMERA_FACING_BACK or CAMERA_FACING_FRONT
	public boolean setCameraFacing(int facing){
		boolean ret = false;
		// One CameraInfo object is refilled for each camera while searching.
		Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();  
	    // Picks the first camera whose facing matches; returns false when none matches.
	    for(int i=0;i<numberOfCameras;i++){
	    	Camera.getCameraInfo(i, cameraInfo);
	    	if(cameraInfo.facing==facing) {
	    		// Native code receives 0 for the back camera and 1 for any other facing, then the
	    		// matched id; the result is that of setCameraId.
	    		setCameraInternalFacing(facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 0 : 1);
	    		ret = setCameraId(i);
	    		break;
	    	}
	    }
		return ret;
	}
	
	/**
	 * Bitmap dump of a source's video; setNeedSourceDumpVideo controls whether native code keeps
	 * one.
	 */
	public native Bitmap getSourceDumpVideoBitmap(long userId);
	public native boolean getSourceDumpVideo(long userId, Bitmap bitmap);
	
	public native boolean setNeedSourceDumpVideo(long userId, boolean need);
	public native boolean getNeedSourceDumpVideo(long userId);

	public native long getAudioTimediff(long userId);
	public native long getVideoTimediff(long userId);
}
