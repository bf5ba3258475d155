/*
 * Collects, once per camera, the capabilities other classes rely on: supported video, preview and
 * photo sizes, zoom ratios, flash and focus modes, and whether zoom and area focus work. The
 * constructor opens the camera only long enough to read its Parameters, then releases it. It fills
 * any empty size list from the others and turns each list into an array that is null when empty.
 * initCameraInfo builds the shared CameraInfoList for at most two front or back cameras, and
 * getMyCameraInfoByFacing looks entries up in it.
 */
package com.syterix.camera;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyCameraInfo {
	private static Logger Log = Logger.getLogger(MyCameraInfo.class);
	
	public static final ArrayList<MyCameraInfo> CameraInfoList = new ArrayList<MyCameraInfo>();
	
	/**
	 * These equal Android's CameraInfo.CAMERA_FACING_BACK and CAMERA_FACING_FRONT, so they can be
	 * compared directly with facing.
	 */
	public static final int CAMERA_FACE_BACK = 0;
	public static final int CAMERA_FACE_FRONT = 1;
	
	public final int cameraId;
	public final int facing;
	public final Size[] videoSupportSizes;
	public final Size[] previewSupportSizes;
	public final Size[] photoSupportSizes;
	public final Integer[] zoomRatios;
	public boolean isZoomSupported = false;
	/**
	 * Set when opening or reading the camera throws; initCameraInfo then leaves this camera out of
	 * the list.
	 */
	public boolean isError = false;
	public boolean isFlashSupported = false;
	public boolean isAreaFocusSupported = false;
	public final String[] flashModes;
	public final String[] focusModes;
	@SuppressWarnings("deprecation")
	public MyCameraInfo(int paramId, CameraInfo paramCameraInfo){
		cameraId = paramId;
		facing = paramCameraInfo.facing;
		
		Camera camera = null;
		List<Camera.Size> videoSizes = null;
		List<Camera.Size> previewSizes = null;
		List<Camera.Size> pictureSizes = null;
		List<Integer> zoomRatiosList = null;
		List<String> flashModesList = null;
		List<String> focusModesList = null;
		try {
			// The finally below releases the camera whenever open succeeded, even if reading its
			// parameters throws.
			camera = Camera.open(paramId);
			if(camera != null){
				Camera.Parameters parameters = camera.getParameters();
				focusModesList = parameters.getSupportedFocusModes();
				
				if(parameters.getMaxNumFocusAreas() > 0){
					isAreaFocusSupported = true;
				}
				
				zoomRatiosList = parameters.getZoomRatios();
				flashModesList = parameters.getSupportedFlashModes();
				isZoomSupported = parameters.isZoomSupported();
				videoSizes = parameters.getSupportedVideoSizes();	
				previewSizes = parameters.getSupportedPreviewSizes();
				pictureSizes = parameters.getSupportedPictureSizes();
				if(pictureSizes == null || pictureSizes.size() == 0){
					pictureSizes = new ArrayList<Camera.Size>();
					// Fallback when no picture sizes are reported: parse the preview size string
					// as comma-separated WIDTHxHEIGHT pairs, so "1280x720, 640x480" gives two
					// sizes. Entries without an x, or not splitting into exactly two parts, are
					// skipped; a non-numeric part throws into the catch below.
					String numStr = parameters.get("preview-size-values");
					if (!TextUtils.isEmpty(numStr)) {
						String[] numArr = numStr.split(",");
						if (numArr != null && numArr.length > 0) {
							for (String size : numArr) {
								if(!TextUtils.isEmpty(size)){
									size = size.trim();
									if(size.contains("x")){
										String[] values = size.split("x");
										if(values != null && values.length == 2){
											pictureSizes.add(camera.new Size(Integer.parseInt(values[0]), Integer.parseInt(values[1])));
										}
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			// a failure while parsing leaves no partial picture size list
			pictureSizes = null;
			ConfigureLog4J.printStackTrace(e, Log);
			isError = true;
		}finally{
			if(camera != null){
				camera.release();
			}
		}
		
		// Each empty size list borrows from the others in a fixed order: video from preview then
		// picture, preview from video then picture, and picture from video then preview. Because
		// video is filled first, preview and picture can end up copying sizes that video itself
		// took from preview.
		if(videoSizes == null || videoSizes.size() == 0){
			videoSizes = new ArrayList<Camera.Size>();
			if(previewSizes != null && previewSizes.size() > 0){
				videoSizes.addAll(previewSizes);
			}else if(pictureSizes != null && pictureSizes.size() > 0){
				videoSizes.addAll(pictureSizes);
			}
		}
		
		if(previewSizes == null || previewSizes.size() == 0){
			previewSizes = new ArrayList<Camera.Size>();
			if(videoSizes != null && videoSizes.size() > 0){
				previewSizes.addAll(videoSizes);
			}else if(pictureSizes != null && pictureSizes.size() > 0){
				previewSizes.addAll(pictureSizes);
			}
		}
		
		if(pictureSizes == null || pictureSizes.size() == 0){
			pictureSizes = new ArrayList<Camera.Size>();
			if(videoSizes != null && videoSizes.size() > 0){
				pictureSizes.addAll(videoSizes);
			}else if(previewSizes != null && previewSizes.size() > 0){
				pictureSizes.addAll(previewSizes);
			}
		}
		
		if(videoSizes != null && videoSizes.size() > 0){
			videoSupportSizes = new Size[videoSizes.size()];
			for(int i = 0; i < videoSizes.size(); i++){
				videoSupportSizes[i] = videoSizes.get(i);
			}
			videoSizes.clear();
		}else{
			videoSupportSizes = null;
		}
		
		if(previewSizes != null && previewSizes.size() > 0){
			previewSupportSizes = new Size[previewSizes.size()];
			for(int i = 0; i < previewSizes.size(); i++){
				previewSupportSizes[i] = previewSizes.get(i);
			}
			previewSizes.clear();
		}else{
			previewSupportSizes = null;
		}
		
		// pictureSizes cannot be null here, because the block above replaces a null list with a
		// new one.
		if(pictureSizes.size() > 0){
			photoSupportSizes = new Size[pictureSizes.size()];
			for(int i = 0; i < pictureSizes.size(); i++){
				photoSupportSizes[i] = pictureSizes.get(i);
			}
			pictureSizes.clear();
		}else{
			photoSupportSizes = null;
		}
		
		if(zoomRatiosList != null && zoomRatiosList.size() > 0){
			zoomRatios = new Integer[zoomRatiosList.size()];
			for(int i = 0; i < zoomRatiosList.size(); i++){
				zoomRatios[i] = zoomRatiosList.get(i);
			}
			zoomRatiosList.clear();
		}else{
			zoomRatios = null;
		}
		
		if(flashModesList != null && flashModesList.size() > 0){
			// Keeps only off, auto, on and torch, in the camera's order. i advances only when an
			// entry stays, because remove shifts the next entry into slot i; the kept order is the
			// cycle order CameraUtils uses.
			for(int i = 0; i < flashModesList.size();){
				if(flashModesList.get(i).contentEquals(Camera.Parameters.FLASH_MODE_OFF)
						|| flashModesList.get(i).contentEquals(Camera.Parameters.FLASH_MODE_AUTO)
						|| flashModesList.get(i).contentEquals(Camera.Parameters.FLASH_MODE_ON)
						|| flashModesList.get(i).contentEquals(Camera.Parameters.FLASH_MODE_TORCH)){
					i++;
				}else{
					flashModesList.remove(i);
				}
			}
		}

		// Flash counts as supported only when at least one of those four modes remains, so
		// isFlashSupported implies a non-empty flashModes.
		if(flashModesList != null && flashModesList.size() > 0){
			isFlashSupported = true;
			flashModes = new String[flashModesList.size()];
			for(int i = 0; i < flashModesList.size(); i++){
				flashModes[i] = flashModesList.get(i);
				Log.info("flashModes["+ i + "]=" +flashModes[i]);
			}
			flashModesList.clear();
		}else{
			flashModes = null;
		}

		if(focusModesList != null && focusModesList.size() > 0){
			focusModes = new String[focusModesList.size()];
			for(int i = 0; i < focusModesList.size(); i++){
				focusModes[i] = focusModesList.get(i);
				Log.info("focusModes["+ i + "]=" +focusModes[i]);
			}
			focusModesList.clear();
		}else{
			focusModes = null;
		}
	}
	
	public synchronized static void initCameraInfo(){
		// The scan runs only while the list is empty, so once any camera has been added later
		// calls do nothing; if every camera failed, the next call scans again.
		if(CameraInfoList.size() == 0){
			synchronized(CameraInfoList){
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				int sum = Camera.getNumberOfCameras();
				int i = 0;
				int j = 0;
				// j counts the front or back cameras examined, failed ones included, so at most
				// two are opened; cameras with any other facing are skipped without counting.
				while (i < sum && j < 2) {
					Camera.getCameraInfo(i, cameraInfo);
					Log.info("cameraInfo.facing=" + cameraInfo.facing);
					if ((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) || (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
						MyCameraInfo myCameraInfo = new MyCameraInfo(i, cameraInfo);
						if(!myCameraInfo.isError){
							CameraInfoList.add(myCameraInfo);
						}
						j++;
					}
					i++;
				}
			}
		}
	}
	
	public synchronized static MyCameraInfo getMyCameraInfoByFacing(int facing){
		MyCameraInfo result = null;
		// When several cameras share a facing, the last match is returned; the result is null when
		// nothing matches or the list is not yet filled.
		for(int i = 0; i < CameraInfoList.size(); i++){
			if(CameraInfoList.get(i).facing == facing){
				result = CameraInfoList.get(i);
			}
		}
		return result;
	}
}
