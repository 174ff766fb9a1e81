/*
 * getEGL hands out one shared EGL10 proxy whose boolean methods all report success and whose
 * object-returning methods give null. Calls that should fill arrays leave them unfilled, so no
 * configs are found.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Test classpath stand-in for the framework's EGLContext: the host has no native EGL (its EGLImpl
 * fails to load), and Robolectric never instruments javax.*, so no shadow can reach it. Here EGL
 * answers no configs, so EpisodeActivity.maxTextureHeight gives its minimum, 2048, and the map
 * takes the smaller backdrop, as on a device with a small texture limit.
 */
public abstract class EGLContext {

    /**
     * Built once when the class loads; the handler never looks at the method's arguments.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[] {EGL10.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
