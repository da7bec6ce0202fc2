// Stand-in for the platform's EGL context handle (EGL10.EGL_NO_CONTEXT is one), without the native GL the
// real one makes.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		// getGL gives null here; the platform's gives its GL object.
		return null;
	}
}
