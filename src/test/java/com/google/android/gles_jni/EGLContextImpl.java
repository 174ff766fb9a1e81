/*
 * Gives EGL code run on the host JVM a context that keeps no native handle and hands back no GL
 * object.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test classpath stand-in: EGL10's constant EGL_NO_CONTEXT is one of these, and the framework's
 * makes a GLImpl, whose native half the host lacks. See javax.microedition.khronos.egl.EGLContext.
 */
public class EGLContextImpl extends EGLContext {

    /**
     * The handle is dropped; the object holds no state.
     */
    public EGLContextImpl(long ctx) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
