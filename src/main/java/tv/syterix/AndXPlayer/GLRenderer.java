/*
 * Connects a GLSurfaceView's render thread to the native player. Surface resizes and frame draws
 * go to XPlayerLib, with a GL error check before and after each call.
 */
package tv.syterix.AndXPlayer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

class GLRenderer implements GLSurfaceView.Renderer {
	public GLRenderer() {

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The first check reports errors left by earlier GL work, so only the second check points
		// at the native draw.
		GLRenderer.checkGLError(gl);
		XPlayerLib.AndXPlayerRenderDraw();
		GLRenderer.checkGLError(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLRenderer.checkGLError(gl);
		XPlayerLib.AndXPlayerRenderResize(width, height);
		GLRenderer.checkGLError(gl);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	/**
	 * Throws an unchecked exception on the first pending error, which leaves the renderer callback
	 * on the GL thread.
	 */
	static void checkGLError(GL gl) {
		int error = ((GL10) gl).glGetError();
		if (error != GL10.GL_NO_ERROR) {
			throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
		}
	}
}
