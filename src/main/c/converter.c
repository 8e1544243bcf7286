/* libconverter (Java side: com.melvolin.smarrt.util.VideoConverter): one YUV 4:2:0 frame between planar (I420, destFormat 19 =
 * COLOR_FormatYUV420Planar) and semi-planar (NV12, any other destFormat). The source is in the other layout; padding bytes follow
 * the Y plane in dest; swap exchanges U and V. Returns the bytes written to dest (direct buffers; 0 if either is not direct). */
#include <jni.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_com_melvolin_smarrt_util_VideoConverter_convertVideoFrame(JNIEnv *env, jclass cls, jobject src, jobject dest,
        jint destFormat, jint width, jint height, jint padding, jint swap) {
    unsigned char *s = (*env)->GetDirectBufferAddress(env, src), *d = (*env)->GetDirectBufferAddress(env, dest);
    int y = width * height, c = ((width + 1) / 2) * ((height + 1) / 2);
    if (!s || !d) return 0;
    memcpy(d, s, y);
    memset(d + y, 0, padding);
    unsigned char *sc = s + y, *dc = d + y + padding;
    for (int i = 0; i < c; i++) {
        if (destFormat == 19) { /* semi-planar UVUV.. -> planar UU.. VV.. */
            dc[i] = sc[2 * i + (swap ? 1 : 0)];
            dc[c + i] = sc[2 * i + (swap ? 0 : 1)];
        } else {                /* planar UU.. VV.. -> semi-planar UVUV.. */
            dc[2 * i] = sc[swap ? c + i : i];
            dc[2 * i + 1] = sc[swap ? i : c + i];
        }
    }
    return y + padding + 2 * c;
}
