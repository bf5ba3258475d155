package tv.syterix.AndXPlayer;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The surface the native player draws its video into with OpenGL ES 2 (it is opened with
 * "-vrender ogles2"). Frames are drawn on demand: the player's OnRefresh calls requestRender(),
 * and GLRenderer hands each draw and resize to the library.
 */
public class GL2View extends GLSurfaceView {

	public GL2View(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new GLRenderer());
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
}
