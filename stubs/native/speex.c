/* Stand-in for the speex codec library: no compression; a frame is packed as plain 16-bit
 * little-endian PCM (lossless) and unpacked back, and the 80-byte file header is written with
 * the same field layout as Speex.SpeexHeader reads. */
#include <jni.h>
#include <string.h>

#define FRAME_SIZE 160      /* samples per frame: 20 ms at 8 kHz */
#define HEADER_SIZE 80

static void put_int(jbyte *out, int offset, int value)
{
    int i;
    for (i = 0; i < 4; i++) {
        out[offset + i] = (jbyte) ((value >> (i * 8)) & 0xFF);
    }
}

JNIEXPORT jint JNICALL Java_jd_cdyjy_commonlib_Speex_open(JNIEnv *env, jobject thiz, jint compression)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_jd_cdyjy_commonlib_Speex_getEncodeFrameSize(JNIEnv *env, jobject thiz)
{
    return FRAME_SIZE;
}

/* Packs up to count samples of lin, as many as fit in encoded; returns the bytes written. */
JNIEXPORT jint JNICALL Java_jd_cdyjy_commonlib_Speex_encode(JNIEnv *env, jobject thiz,
        jshortArray lin, jint count, jbyteArray encoded)
{
    jsize samples = (*env)->GetArrayLength(env, lin);
    jsize room = (*env)->GetArrayLength(env, encoded) / 2;
    jshort *in;
    jbyte *out;
    jint n = count, i;
    if (n > samples) n = samples;
    if (n > room) n = room;
    if (n <= 0) return 0;
    in = (*env)->GetShortArrayElements(env, lin, NULL);
    out = (*env)->GetByteArrayElements(env, encoded, NULL);
    for (i = 0; i < n; i++) {
        out[2 * i] = (jbyte) (in[i] & 0xFF);
        out[2 * i + 1] = (jbyte) ((in[i] >> 8) & 0xFF);
    }
    (*env)->ReleaseByteArrayElements(env, encoded, out, 0);
    (*env)->ReleaseShortArrayElements(env, lin, in, JNI_ABORT);
    return n * 2;
}

/* Unpacks size bytes of encoded into lin; returns the samples written. */
JNIEXPORT jint JNICALL Java_jd_cdyjy_commonlib_Speex_decode(JNIEnv *env, jobject thiz,
        jbyteArray encoded, jint size, jshortArray lin)
{
    jsize bytes = (*env)->GetArrayLength(env, encoded);
    jsize room = (*env)->GetArrayLength(env, lin);
    jbyte *in;
    jshort *out;
    jint n, i;
    if (size > bytes) size = bytes;
    n = size / 2;
    if (n > room) n = room;
    if (n <= 0) return 0;
    in = (*env)->GetByteArrayElements(env, encoded, NULL);
    out = (*env)->GetShortArrayElements(env, lin, NULL);
    for (i = 0; i < n; i++) {
        out[i] = (jshort) ((in[2 * i] & 0xFF) | ((in[2 * i + 1] & 0xFF) << 8));
    }
    (*env)->ReleaseShortArrayElements(env, lin, out, 0);
    (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
    return n;
}

JNIEXPORT void JNICALL Java_jd_cdyjy_commonlib_Speex_close(JNIEnv *env, jobject thiz)
{
}

/* rate: samples per second; bits: bits per sample; total: encoded bytes that follow the header.
 * reserved1 is the encoded bytes per frame, reserved2 the play time in whole seconds. */
JNIEXPORT void JNICALL Java_jd_cdyjy_commonlib_Speex_creatSpeexHeader(JNIEnv *env, jobject thiz,
        jint rate, jint bits, jint total, jbyteArray encoded)
{
    jbyte header[HEADER_SIZE];
    long bytesPerSecond = (long) rate * bits / 8;
    jsize length = (*env)->GetArrayLength(env, encoded);
    memset(header, 0, sizeof(header));
    memcpy(header, "Speex   ", 8);
    memcpy(header + 8, "stand-in pcm", 12);
    put_int(header, 28, 1);                       /* speex_version_id */
    put_int(header, 32, HEADER_SIZE);             /* header_size */
    put_int(header, 36, rate);                    /* rate */
    put_int(header, 40, 0);                       /* mode: narrowband */
    put_int(header, 44, 4);                       /* mode_bitstream_version */
    put_int(header, 48, 1);                       /* nb_channels */
    put_int(header, 52, (int) (bytesPerSecond * 8)); /* bitrate */
    put_int(header, 56, FRAME_SIZE);              /* frame_size */
    put_int(header, 60, 0);                       /* vbr */
    put_int(header, 64, 1);                       /* frames_per_packet */
    put_int(header, 68, 0);                       /* extra_headers */
    put_int(header, 72, FRAME_SIZE);              /* reserved1: encoded bytes per frame */
    put_int(header, 76, bytesPerSecond > 0 ? (int) ((total + bytesPerSecond - 1) / bytesPerSecond) : 0);
    (*env)->SetByteArrayRegion(env, encoded, 0, length < HEADER_SIZE ? length : HEADER_SIZE, header);
}
