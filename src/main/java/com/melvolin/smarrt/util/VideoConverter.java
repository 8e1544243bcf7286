/*
 * Loads the native converter library on first class use and exposes its frame conversion between
 * buffers.
 */
package com.melvolin.smarrt.util;

import java.nio.ByteBuffer;

public class VideoConverter {
    static {
        System.loadLibrary("converter");
    }

    public static native int convertVideoFrame(ByteBuffer src, ByteBuffer dest, int destFormat, int width, int height, int padding, int swap);
}
