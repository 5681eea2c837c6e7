/*
 * Stand-in for the native frame renderer (no native library ships with the app): it keeps the
 * viewport VideoViewHelper gives it and, on each render call, clears that viewport on the GL
 * thread. It decodes and draws no video.
 */
package com.lanterel.api;

import android.opengl.GLES20;

public class v {
    private static int width;
    private static int height;

    public static void svi(int w, int h) {
        width = w;
        height = h;
        GLES20.glViewport(0, 0, w, h);
    }

    public static void svr() {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
