/*
 * Static camera helpers: one changes the flash mode of an open Camera, and the other picks a size
 * from a supported list for a target resolution and aspect ratio. The flash code acts only when
 * isFlashSupported is set, which MyCameraInfo sets only together with a non-empty flashModes
 * array. It cycles through that array in the order the camera reported. findBestSize treats every
 * size as landscape, comparing long side with long side and short side with short side.
 */
package com.syterix.camera;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

public class CameraUtils {
	private static Logger Log = Logger.getLogger(CameraUtils.class);
	
	/**
	 * 
	 * @param myCameraMode
	 * <p>0 : next flash mode</p>
	 * <p>1 : flash off or torch</p>
	 * @param paramCamera
	 * @param myCameraInfo
	 * @param toMode 指定切换到哪个闪光灯模式
	 * @return
	 */
	protected static boolean changeFlashMode(int myCameraMode, Camera paramCamera, MyCameraInfo myCameraInfo, String toMode){
		// Stays false unless a change is applied or found unneeded; a missing camera, info or
		// flash support, an unknown myCameraMode, or an exception from the camera all return
		// false.
		boolean result = false;
		
		if(paramCamera != null && myCameraInfo != null && myCameraInfo.isFlashSupported){
			if(!TextUtils.isEmpty(toMode)){
				try {
					Camera.Parameters parameters = paramCamera.getParameters();
					
					String nowFlashMode = parameters.getFlashMode();
					// Already matching the requested mode counts as success without calling
					// setParameters.
					if(!TextUtils.isEmpty(nowFlashMode) && nowFlashMode.contentEquals(toMode)){
						// already in the requested mode
					}else{
						boolean found = false;
						for(int i = 0; i < myCameraInfo.flashModes.length; i++){
							if(myCameraInfo.flashModes[i].contentEquals(toMode)){
								parameters.setFlashMode(myCameraInfo.flashModes[i]);
								paramCamera.setParameters(parameters);
								found = true;
								break;
							}
						}
						// requested mode is not supported
						if(!found){
							return result;
						}
					}
					
					result = true;
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}else{
				if(myCameraMode == MyCameraView.RECORDER_MODE_TAKE_PHOTO){
					try {
						Camera.Parameters parameters = paramCamera.getParameters();
						
						String nowFlashMode = parameters.getFlashMode();
						if(!TextUtils.isEmpty(nowFlashMode)){
							// Cycle in flashModes order with wrap-around: for off, auto, on, torch
							// with torch current, i is 3, 3 + 1 is not below 4, so off is chosen.
							// A current mode missing from the array leaves the parameters as they
							// were, yet they are still applied and true is returned.
							for(int i = 0; i < myCameraInfo.flashModes.length; i++){
								if(myCameraInfo.flashModes[i].contentEquals(nowFlashMode)){
									if((i + 1) < myCameraInfo.flashModes.length){
										parameters.setFlashMode(myCameraInfo.flashModes[i + 1]);
									}else{
										parameters.setFlashMode(myCameraInfo.flashModes[0]);
									}
									break;
								}
							}
						}
						
						paramCamera.setParameters(parameters);
						result = true;
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}else if(myCameraMode == MyCameraView.RECORDER_MODE_VCR){
					try {
						Camera.Parameters parameters = paramCamera.getParameters();
						
						String nowFlashMode = parameters.getFlashMode();
						// Any mode other than off goes to off, and off goes to torch, so auto or
						// on turn off first; an empty mode is applied unchanged and still returns
						// true.
						if(!TextUtils.isEmpty(nowFlashMode)){
							if(!nowFlashMode.contentEquals(Camera.Parameters.FLASH_MODE_OFF)){
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							}else{
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
							}
						}
						
						paramCamera.setParameters(parameters);
						result = true;
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param parameterSizes
	 * @param resolution 0 : 480p, 1 : 720p, 2 : 1080p
	 * @param ratio 1 : 16:9, 0 : 4:3
	 * @return
	 */
	protected static Size findBestSize(Size[] parameterSizes, int resolution, int ratio){
		// Returns null for a null or empty array, or when resolution or ratio is not one of the
		// listed values.
		Size bestSize = null;
		
		if(parameterSizes != null && parameterSizes.length > 0){
			int targetWidth = 0;
			int targetHeight = 0;
			
			switch (resolution) {
			// RATIO_16_9 targets 853x480 and RATIO_4_3 targets 640x480. The other resolutions
			// follow the same split.
			case MyCameraView.RESOLUTION_480:
				targetHeight = 480;
				if(ratio == MyCameraView.RATIO_16_9){
					targetWidth = 853;
				}else if(ratio == MyCameraView.RATIO_4_3){
					targetWidth = 640;
				}
				break;
			case MyCameraView.RESOLUTION_720:
				targetHeight = 720;
				if(ratio == MyCameraView.RATIO_16_9){
					targetWidth = 1280;
				}else if(ratio == MyCameraView.RATIO_4_3){
					targetWidth = 960;
				}
				break;
			case MyCameraView.RESOLUTION_1080:
				targetHeight = 1080;
				if(ratio == MyCameraView.RATIO_16_9){
					targetWidth = 1920;
				}else if(ratio == MyCameraView.RATIO_4_3){
					targetWidth = 1440;
				}
				break;
			default:
				break;
			}
			
			if(targetWidth > 0 && targetHeight > 0){
				/**
				 * 优先寻找比例一样、且不超过目标分辨率的最大尺寸。
				 */
				for(int i = 0; i < parameterSizes.length; i++){
					Size size = parameterSizes[i];
					// First pass: among sizes with the target's aspect, keep the one with the
					// longest long side not above the target's long side. On a tie the earlier
					// size stays, because the comparison is strict.
					int sizeWidth = Math.max(size.width, size.height);
					int sizeHeight = Math.min(size.width, size.height);
					
					// Integer cross-multiplication that allows the half-pixel rounding of the target
					// width, so 853x480 matches 16:9 sizes. For a 1280x720 target, 960x540 matches
					// because 1280*540 == 960*720 == 691200.
					if(Math.abs(Math.max(targetWidth, targetHeight) * sizeHeight - sizeWidth * Math.min(targetWidth, targetHeight)) * 2 <= sizeHeight){
						if(sizeWidth <= Math.max(targetWidth, targetHeight)){
							if(bestSize == null || Math.max(bestSize.width, bestSize.height) < sizeWidth){
								bestSize = size;
							}
						}
					}
					
				}
				/**
				 * 寻找分辨率最清晰的
				 */
				if(bestSize == null){
					for(int i = 0; i < parameterSizes.length; i++){
						Size size = parameterSizes[i];
						int sizeHeight = Math.min(size.width, size.height);
						
						if(sizeHeight <= Math.min(targetWidth, targetHeight)){
							if(bestSize == null || Math.min(bestSize.width, bestSize.height) < sizeHeight){
								bestSize = size;
							}
						}
					}
				}
				/**
				 * 寻找一个尽量清楚的，如果都比目标分辨率清楚的话，则寻找最接近一些的
				 */
				if(bestSize == null){
					for(int i = 0; i < parameterSizes.length; i++){
						Size size = parameterSizes[i];
						int sizeHeight = Math.min(size.width, size.height);
						
						if(bestSize == null || Math.min(bestSize.width, bestSize.height) >= sizeHeight){
							bestSize = size;
						}
					}
				}
			}
		}
		
		return bestSize;
	}
}
