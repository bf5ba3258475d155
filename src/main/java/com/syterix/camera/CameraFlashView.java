/*
 * An ImageView that shows the camera's current flash mode as one of four icons and can move the
 * flash to another mode. changeFlashMode asks CameraUtils to make the change and, only on success,
 * posts a refresh so showFlashIcon runs with the same camera and MyCameraInfo. The four drawable
 * ids default to library resources, and the setters can swap them before the next refresh.
 */
package com.syterix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syterix.cameralibrary.R;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraFlashView extends ImageView{
	private static Logger Log = Logger.getLogger(CameraFlashView.class);
	
	private int flash_off_resource_id = R.drawable.flash_off;
	private int flash_on_resource_id = R.drawable.flash_on;
	private int flash_auto_resource_id = R.drawable.flash_auto;
	private int flash_torch_resource_id = R.drawable.flash_torch;
	
	public CameraFlashView(Context context) {
		this(context, null);
	}
	
	public CameraFlashView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraFlashView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void setFlashOffResourceId(int id){
		flash_off_resource_id = id;
	}
	
	public void setFlashOnResourceId(int id){
		flash_on_resource_id = id;
	}
	
	public void setFlashAutoResourceId(int id){
		flash_auto_resource_id = id;
	}
	
	public void setFlashTorchResourceId(int id){
		flash_torch_resource_id = id;
	}
	
	private boolean isSelf = false;
	protected void setIsSelf(boolean bl){
		isSelf = bl;
	}
	
	protected boolean getIsSelf(){
		return isSelf;
	}
	
	/**
	 * 
	 * @param myCameraMode
	 * <p>0 : next flash mode</p>
	 * <p>1 : flash off or torch</p>
	 * @param paramCamera Camera
	 * @param myCameraInfo
	 * @return true change success, else return false.
	 */
	protected boolean changeFlashMode(int myCameraMode, Camera paramCamera, MyCameraInfo myCameraInfo){
		// A null target mode makes CameraUtils pick the change from myCameraMode: cycle to the
		// next supported mode for photos, or toggle between off and torch for video.
		boolean result = CameraUtils.changeFlashMode(myCameraMode, paramCamera, myCameraInfo, null);
		
		if(result){
			// The camera and info are packed into a JSONObject so the posted runnable can read
			// them back in run(); a put failure is only logged.
			JSONObject param = new JSONObject();
			try {
				param.put("camera", paramCamera);
				param.put("cameraInfo", myCameraInfo);
			} catch (JSONException e1) {
				ConfigureLog4J.printStackTrace(e1, Log);
			}
			
			// View.post queues the icon update on the view's message queue. The change itself may
			// therefore be made off the UI thread while setImageResource still runs on it.
			this.post(new MyRunnable(param){
				@Override
				public void run() {
					JSONObject paramJson = (JSONObject) obj;
					Camera paramCamera = null;
					MyCameraInfo myCameraInfo = null;
					
					try {
						paramCamera = (Camera) paramJson.get("camera");
						myCameraInfo = (MyCameraInfo) paramJson.get("cameraInfo");
						showFlashIcon(paramCamera, myCameraInfo);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}});
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param paramCamera Camera
	 * @param myCameraInfo
	 */
	protected void showFlashIcon(Camera paramCamera, MyCameraInfo myCameraInfo){
		// The view is hidden when there is no camera, no info or no flash support. A mode outside
		// the four known ones leaves the previous image in place but still shows the view.
		if(paramCamera != null && myCameraInfo != null && myCameraInfo.isFlashSupported){
			String flashMode = paramCamera.getParameters().getFlashMode();
			
			if(flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)){
				setImageResource(flash_torch_resource_id);
			}else if(flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)){
				setImageResource(flash_off_resource_id);
			}else if(flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)){
				setImageResource(flash_auto_resource_id);
			}else if(flashMode.equals(Camera.Parameters.FLASH_MODE_ON)){
				setImageResource(flash_on_resource_id);
			}
			
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
		}
	}
}
