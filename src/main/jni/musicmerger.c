/*
 * Native side of com.example.mergeaudio.MergerMusic: mixes the accompaniment MP3 (libmpg123) with
 * the voice pulled through readFromNative (16-bit mono PCM at 44100 Hz) and encodes the mix with
 * LAME into the output MP3 while the recording goes on.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>
#include <lame/lame.h>
#include <mpg123.h>

#define SAMPLE_RATE 44100
#define CHUNK 4096

/* Set from the UI thread, read by the merge loop; cleared when a merge ends. */
static volatile int recordComplete = 0;
static volatile int recordInterrupt = 0;

/* Fills buf with up to n accompaniment samples; returns how many it got. */
static int readBg(mpg123_handle *mh, short *buf, int n) {
	int got = 0;
	while (got < n) {
		size_t done = 0;
		int err = mpg123_read(mh, (unsigned char *) (buf + got), (n - got) * 2, &done);
		got += done / 2;
		if (err != MPG123_OK && err != MPG123_NEW_FORMAT) {
			break;
		}
	}
	return got;
}

JNIEXPORT jint JNICALL Java_com_example_mergeaudio_MergerMusic_startMerge(JNIEnv *env,
		jobject thiz, jstring bgMusicFilePath, jstring outputMp3FilePath) {
	short voice[CHUNK], bg[CHUNK];
	unsigned char mp3[CHUNK * 5 / 4 + 7200];
	int ret = 0, bgLeft = 1;
	const char *bgPath = (*env)->GetStringUTFChars(env, bgMusicFilePath, NULL);
	const char *outPath = (*env)->GetStringUTFChars(env, outputMp3FilePath, NULL);
	jmethodID read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
			"readFromNative", "(I[S)I");
	jshortArray samples = (*env)->NewShortArray(env, CHUNK);
	mpg123_handle *mh = NULL;
	lame_global_flags *gf = NULL;
	FILE *out = NULL;

	mpg123_init();
	mh = mpg123_new(NULL, NULL);
	if (mh == NULL || mpg123_format_none(mh) != MPG123_OK
			|| mpg123_format(mh, SAMPLE_RATE, MPG123_MONO, MPG123_ENC_SIGNED_16) != MPG123_OK
			|| mpg123_open(mh, bgPath) != MPG123_OK) {
		ret = -1;
		goto end;
	}
	gf = lame_init();
	if (gf == NULL) {
		ret = -2;
		goto end;
	}
	lame_set_num_channels(gf, 1);
	lame_set_in_samplerate(gf, SAMPLE_RATE);
	lame_set_out_samplerate(gf, SAMPLE_RATE);
	lame_set_mode(gf, MONO);
	if (lame_init_params(gf) < 0) {
		ret = -2;
		goto end;
	}
	out = fopen(outPath, "wb");
	if (out == NULL) {
		ret = -3;
		goto end;
	}

	while (!recordInterrupt) {
		/* Read the flag first: once it is set the recorder has closed the file, so an empty read
		 * after it is the end of the voice. */
		int complete = recordComplete;
		int n = (*env)->CallIntMethod(env, thiz, read, CHUNK, samples);
		int got = 0, i;
		if (n <= 0) {
			if (complete) {
				break;
			}
			usleep(10000);
			continue;
		}
		(*env)->GetShortArrayRegion(env, samples, 0, n, voice);
		if (bgLeft) {
			got = readBg(mh, bg, n);
			bgLeft = got == n;
		}
		for (i = 0; i < n; i++) {
			int s = voice[i] + (i < got ? bg[i] : 0);
			voice[i] = s > 32767 ? 32767 : (s < -32768 ? -32768 : s);
		}
		fwrite(mp3, 1, lame_encode_buffer(gf, voice, voice, n, mp3, sizeof(mp3)), out);
	}

	if (recordInterrupt) {
		fclose(out);
		remove(outPath);
		ret = -4;
	} else {
		fwrite(mp3, 1, lame_encode_flush(gf, mp3, sizeof(mp3)), out);
		/* Fill in the LAME tag frame reserved at the start, so decoders know the exact length. */
		size_t tag = lame_get_lametag_frame(gf, mp3, sizeof(mp3));
		if (tag > 0 && tag <= sizeof(mp3) && fseek(out, 0, SEEK_SET) == 0) {
			fwrite(mp3, 1, tag, out);
		}
		fclose(out);
	}

end:
	if (gf != NULL) {
		lame_close(gf);
	}
	if (mh != NULL) {
		mpg123_close(mh);
		mpg123_delete(mh);
	}
	(*env)->ReleaseStringUTFChars(env, bgMusicFilePath, bgPath);
	(*env)->ReleaseStringUTFChars(env, outputMp3FilePath, outPath);
	recordComplete = 0;
	recordInterrupt = 0;
	return ret;
}

JNIEXPORT void JNICALL Java_com_example_mergeaudio_MergerMusic_notifyRecordComplete(JNIEnv *env,
		jobject thiz) {
	recordComplete = 1;
}

JNIEXPORT void JNICALL Java_com_example_mergeaudio_MergerMusic_notifyRecordInterrupt(JNIEnv *env,
		jobject thiz) {
	recordInterrupt = 1;
}
