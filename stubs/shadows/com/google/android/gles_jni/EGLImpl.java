/*
 * Stand-in for the device's EGL driver, which has no native side under Robolectric. Robolectric leaves javax.* to
 * the tests' own class path, so EGLContext.getEGL() builds the framework's EGLImpl there, outside the sandbox and its
 * shadows: this class, ahead of android-all on that class path, takes its place (with EGLContextImpl). A display, a
 * config, a context and a pbuffer surface are had. What the app does not call answers false or null.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private final EGLDisplay display = new EGLDisplay() { };
    private final EGLContext context = new EGLContextImpl(1);

    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }

    @Override public boolean eglInitialize(EGLDisplay display, int[] version) {
        version[0] = 1;
        version[1] = 4;
        return true;
    }

    @Override public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0) {
            configs[0] = new EGLConfig() { };
        }
        count[0] = 1;
        return true;
    }

    @Override public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) { return context; }

    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) { return new EGLSurface() { }; }

    @Override public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }

    @Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return false; }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) { return null; }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) { return null; }
    @Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return false; }
    @Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return false; }
    @Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
    @Override public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) { return false; }
    @Override public EGLContext eglGetCurrentContext() { return null; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return null; }
    @Override public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
    @Override public int eglGetError() { return 0; }
    @Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    @Override public String eglQueryString(EGLDisplay display, int name) { return null; }
    @Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
    @Override public boolean eglReleaseThread() { return false; }
    @Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return false; }
    @Override public boolean eglTerminate(EGLDisplay display) { return false; }
    @Override public boolean eglWaitGL() { return false; }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
}
