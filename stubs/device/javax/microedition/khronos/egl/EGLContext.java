// Stand-in for the platform's javax.microedition.khronos.egl.EGLContext (a GPU driver's EGL). It is loaded
// outside Robolectric's sandbox, where the real one's native EGL cannot run; its EGL answers as a device
// with one 8-bit config would and does nothing else.
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL sEgl = (EGL)Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class},
		new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				switch (method.getName()) {
				// eglChooseConfig always reports one config found, whatever is asked for.
				case "eglChooseConfig":
					((int[])args[4])[0] = 1;
					return true;
				case "eglGetConfigAttrib":
					((int[])args[3])[0] = 8;
					return true;
				case "eglGetError":
					return EGL10.EGL_SUCCESS;
				}
				return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
			}
		});

	public static EGL getEGL() {
		return sEgl;
	}

	public abstract GL getGL();
}
