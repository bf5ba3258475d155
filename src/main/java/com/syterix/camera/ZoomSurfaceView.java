/*
 * A SurfaceView that turns two-finger pinches into zoom steps for an IZoomOperate callback. A
 * second finger going down starts a pinch and calls startZoom, moves report plusZoom with a signed
 * step count, and a lifting finger calls stopZoom. Touches are handled only while zooming is
 * enabled and the view has a non-zero size.
 */
package com.syterix.camera;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.syterix.mylibprintlog.Logger;

public class ZoomSurfaceView extends SurfaceView {
	private static Logger Log = Logger.getLogger(ZoomSurfaceView.class);

	private final static int MODE_NONE = 0;
	private final static int MODE_SCALE = 2;

	public interface IZoomOperate {
		public void startZoom();

		public void plusZoom(float steps);

		public void stopZoom();
	}

	private boolean canZoom = false;
	private IZoomOperate zoomOperate = null;
	private int mode = MODE_NONE;
	private EventInfo prevEventInfo = null;

	private static class EventInfo {
		float distanceX = -1;
		float distanceY = -1;

		EventInfo(MotionEvent event) {
			// Only the first two pointers are measured; with a single pointer both distances stay
			// -1.
			if (event.getPointerCount() > 1) {
				distanceX = Math.abs(event.getX(0) - event.getX(1));
				distanceY = Math.abs(event.getY(0) - event.getY(1));
			}
		}
	}

	public ZoomSurfaceView(Context context, IZoomOperate zoomOperate) {
		super(context);
		this.zoomOperate = zoomOperate;
	}

	public void setCanZoom(boolean bl) {
		if (canZoom != bl) {
			if (bl) {
				canZoom = true;
				mode = MODE_NONE;
			} else {
				canZoom = false;
				mode = MODE_NONE;
			}
		}
	}

	public boolean getCanZoom() {
		return canZoom;
	}

	private void onPointerDown(MotionEvent event) {
		mode = MODE_SCALE;
		prevEventInfo = new EventInfo(event);
		if (zoomOperate != null) {
			zoomOperate.startZoom();
		}
	}

	private void onPointerUp(MotionEvent event) {
		mode = MODE_NONE;
		prevEventInfo = null;
		if (zoomOperate != null) {
			zoomOperate.stopZoom();
		}
	}

	private float getDistance(EventInfo info) {
		return (float) Math.sqrt(info.distanceX * info.distanceX + info.distanceY * info.distanceY);
	}

	private float getMaxDistance(EventInfo info) {
		// Scales the finger spread up to the view height while keeping its slope: for height 1000,
		// dx 300 and dy 400, a is 750 and the result is 1250.
		float b = getHeight();
		float a = info.distanceX * b / info.distanceY;
		return (float) Math.sqrt(a * a + b * b);
	}

	private void onTouchMove(MotionEvent event) {
		if (mode == MODE_SCALE) {
			EventInfo currentEventInfo = new EventInfo(event);
			float a = getDistance(currentEventInfo);
			float b = getDistance(prevEventInfo);
			// A step is one thirtieth of that span, about 41.7 above, so a spread growing from 500
			// to 550 calls plusZoom(1.2); widening gives positive steps and narrowing gives
			// negative ones. The previous spread is replaced only after a step, so smaller changes
			// add up until they reach one.
			float token = getMaxDistance(currentEventInfo) / 30;
			float delta = a - b;
			if (Math.abs(delta) >= token) {
				if (zoomOperate != null) {
					zoomOperate.plusZoom(delta / token);
				}
				prevEventInfo = currentEventInfo;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canZoom && getWidth() > 0 && getHeight() > 0) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.info("888ACTION_POINTER_DOWN");
				onPointerDown(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				Log.info("888ACTION_POINTER_UP");
				onPointerUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				Log.info("888ACTION_MOVE");
				onTouchMove(event);
				break;
			}
			// While zoom is enabled every event is consumed, single-finger ones included.
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
}
