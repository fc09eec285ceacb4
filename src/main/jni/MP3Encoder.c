/* Native side of business/material/audio/encoding/MP3Encoder: 16-bit PCM file -> MP3 file over LAME. */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

#define PCM_SAMPLES 8192
#define MP3_BUF_SIZE (PCM_SAMPLES * 5 / 4 + 7200)

static void throwIO(JNIEnv *env, const char *msg) {
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, msg);
    }
}

/* Encodes the whole raw file; returns NULL on success or an error text. */
static const char *encode(const char *pcmPath, const char *mp3Path, int channels, int sampleRate) {
    short pcm[PCM_SAMPLES * 2];
    unsigned char mp3[MP3_BUF_SIZE];
    const char *err = NULL;
    FILE *in;
    FILE *out;
    lame_t lame;
    size_t read;
    int written;

    if (channels != 1 && channels != 2) {
        return "channel count must be 1 or 2";
    }
    in = fopen(pcmPath, "rb");
    if (in == NULL) {
        return "cannot open the PCM file";
    }
    /* read back too: lame_mp3_tags_fid rewrites the first frame as the Info tag */
    out = fopen(mp3Path, "w+b");
    if (out == NULL) {
        fclose(in);
        return "cannot open the MP3 file";
    }
    lame = lame_init();
    if (lame == NULL) {
        fclose(in);
        fclose(out);
        return "lame_init failed";
    }
    lame_set_num_channels(lame, channels);
    lame_set_in_samplerate(lame, sampleRate);
    lame_set_out_samplerate(lame, sampleRate);
    lame_set_mode(lame, channels == 1 ? MONO : JOINT_STEREO);
    lame_set_brate(lame, 128);
    lame_set_quality(lame, 5);
    if (lame_init_params(lame) < 0) {
        err = "lame_init_params failed";
    }
    while (err == NULL) {
        /* read counts samples over all channels; a trailing odd byte or half frame is dropped */
        read = fread(pcm, sizeof(short) * channels, PCM_SAMPLES, in);
        if (read == 0) {
            break;
        }
        if (channels == 1) {
            written = lame_encode_buffer(lame, pcm, NULL, (int) read, mp3, MP3_BUF_SIZE);
        } else {
            written = lame_encode_buffer_interleaved(lame, pcm, (int) read, mp3, MP3_BUF_SIZE);
        }
        if (written < 0) {
            err = "lame_encode_buffer failed";
        } else if (written > 0 && fwrite(mp3, 1, (size_t) written, out) != (size_t) written) {
            err = "cannot write the MP3 file";
        }
    }
    if (err == NULL && ferror(in)) {
        err = "cannot read the PCM file";
    }
    if (err == NULL) {
        written = lame_encode_flush(lame, mp3, MP3_BUF_SIZE);
        if (written < 0) {
            err = "lame_encode_flush failed";
        } else if (written > 0 && fwrite(mp3, 1, (size_t) written, out) != (size_t) written) {
            err = "cannot write the MP3 file";
        }
    }
    if (err == NULL) {
        lame_mp3_tags_fid(lame, out);
    }
    lame_close(lame);
    fclose(in);
    if (fclose(out) != 0 && err == NULL) {
        err = "cannot write the MP3 file";
    }
    return err;
}

JNIEXPORT void JNICALL
Java_com_sybefen_plugin_trainhelper_business_material_audio_encoding_MP3Encoder_convertPCM2MP3(
        JNIEnv *env, jclass clazz, jstring pcmPath, jstring mp3StorePath, jint channelNum,
        jint sampleRate) {
    const char *pcm;
    const char *mp3;
    const char *err;

    if (pcmPath == NULL || mp3StorePath == NULL) {
        throwIO(env, "no file path");
        return;
    }
    pcm = (*env)->GetStringUTFChars(env, pcmPath, NULL);
    if (pcm == NULL) {
        return;
    }
    mp3 = (*env)->GetStringUTFChars(env, mp3StorePath, NULL);
    if (mp3 == NULL) {
        (*env)->ReleaseStringUTFChars(env, pcmPath, pcm);
        return;
    }
    err = encode(pcm, mp3, channelNum, sampleRate);
    (*env)->ReleaseStringUTFChars(env, pcmPath, pcm);
    (*env)->ReleaseStringUTFChars(env, mp3StorePath, mp3);
    if (err != NULL) {
        throwIO(env, err);
    }
}
