/*
 * Stand-in for the device's EGL context and its OpenGL ES driver (see EGLImpl): the context's GL answers glGetString
 * with this stand-in as renderer and vendor, and nothing else.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {
    public static final String RENDERER = "Robolectric stand-in GPU";
    public static final String VENDOR = "h75na stand-in";

    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (gl, method, args) ->
                !"glGetString".equals(method.getName()) ? null : (int) args[0] == GL10.GL_RENDERER ? RENDERER : (int) args[0] == GL10.GL_VENDOR ? VENDOR : null);
    }
}
