/*
 * Stand-in for the maker's native sound encoder library S2CLibrary, loaded by
 * com.soldatra.lib.SendToCar. Only InitModule, EncodeDataWithString and DestroyModule are here;
 * the decoder natives of that class are not used by the app.
 *
 * Encoding scheme (16-bit mono little-endian PCM, 44100 Hz):
 *   - lead-in: a start tone at the top of the band (base + 2000 Hz) for 100 ms, then a 20 ms gap;
 *   - then one tone per character: 60 ms at base + (code - 32) * 20 Hz, where code is the
 *     character's code clipped to 32..127 (so 95 steps within base .. base + 1900 Hz), each
 *     followed by a 20 ms gap.
 * The band base is 18000 Hz for SendToCar.HIGH_FREQ_PRESET (0, inaudible, 18-20 kHz) and 1000 Hz
 * for SendToCar.LOW_FREQ_PRESET (1, audible, 1-3 kHz). Tones peak at nAmplitude percent of full
 * scale and have 2 ms raised-cosine edges so that no clicks are heard. A 60 ms tone resolves about
 * 17 Hz, so the 20 Hz steps can be told apart by a matched Goertzel filter bank on the receiver.
 * The PCM is handed to the object's S2CEncCallback(byte[]) on the calling thread.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define SAMPLE_RATE	44100
#define LEAD_MS		100
#define TONE_MS		60
#define GAP_MS		20
#define RAMP_MS		2
#define STEP_HZ		20.0
#define BAND_HZ		2000.0

#define MS_TO_SAMPLES(ms)	((ms) * SAMPLE_RATE / 1000)

/* Writes one tone of nSamples followed by a gap of silence; returns the new write position. */
static long WriteTone(unsigned char *pOut, long nPos, double freq, double amp, int nSamples)
{
	int nRamp = MS_TO_SAMPLES(RAMP_MS);
	int nGap = MS_TO_SAMPLES(GAP_MS);
	for (int i = 0; i < nSamples + nGap; i++) {
		double v = 0;
		if (i < nSamples) {
			double env = 1.0;
			if (i < nRamp)
				env = 0.5 - 0.5 * cos(M_PI * i / nRamp);
			else if (i >= nSamples - nRamp)
				env = 0.5 - 0.5 * cos(M_PI * (nSamples - 1 - i) / nRamp);
			v = amp * env * sin(2.0 * M_PI * freq * i / SAMPLE_RATE);
		}
		short s = (short)lrint(v);
		pOut[nPos++] = (unsigned char)(s & 0xff);
		pOut[nPos++] = (unsigned char)((s >> 8) & 0xff);
	}
	return nPos;
}

JNIEXPORT void JNICALL Java_com_soldatra_lib_SendToCar_InitModule(JNIEnv *env, jobject thiz)
{
	/* The encoder keeps no state between calls. */
}

JNIEXPORT void JNICALL Java_com_soldatra_lib_SendToCar_DestroyModule(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_com_soldatra_lib_SendToCar_EncodeDataWithString(JNIEnv *env,
		jobject thiz, jint nOpenFreq, jint nAmplitude, jstring str_EncodeString)
{
	if (str_EncodeString == NULL)
		return;
	const char *str = (*env)->GetStringUTFChars(env, str_EncodeString, NULL);
	if (str == NULL)
		return;
	long nLen = 0;
	while (str[nLen] != 0)
		nLen++;

	double base = (nOpenFreq == 1) ? 1000.0 : 18000.0;
	int nPercent = nAmplitude < 0 ? 0 : (nAmplitude > 100 ? 100 : nAmplitude);
	double amp = 32767.0 * nPercent / 100.0;
	long nBytes = 2L * (MS_TO_SAMPLES(LEAD_MS) + MS_TO_SAMPLES(GAP_MS)
			+ nLen * (MS_TO_SAMPLES(TONE_MS) + MS_TO_SAMPLES(GAP_MS)));
	unsigned char *pPcm = malloc(nBytes);
	if (pPcm == NULL) {
		(*env)->ReleaseStringUTFChars(env, str_EncodeString, str);
		return;
	}

	long nPos = WriteTone(pPcm, 0, base + BAND_HZ, amp, MS_TO_SAMPLES(LEAD_MS));
	for (long i = 0; i < nLen; i++) {
		int code = (unsigned char)str[i];
		if (code < 32)
			code = 32;
		if (code > 127)
			code = 127;
		nPos = WriteTone(pPcm, nPos, base + (code - 32) * STEP_HZ, amp, MS_TO_SAMPLES(TONE_MS));
	}
	(*env)->ReleaseStringUTFChars(env, str_EncodeString, str);

	jbyteArray data = (*env)->NewByteArray(env, (jsize)nPos);
	if (data != NULL) {
		(*env)->SetByteArrayRegion(env, data, 0, (jsize)nPos, (const jbyte *)pPcm);
		jclass cls = (*env)->GetObjectClass(env, thiz);
		jmethodID mid = (*env)->GetMethodID(env, cls, "S2CEncCallback", "([B)V");
		if (mid != NULL)
			(*env)->CallVoidMethod(env, thiz, mid, data);
		(*env)->DeleteLocalRef(env, cls);
		(*env)->DeleteLocalRef(env, data);
	}
	free(pPcm);
}
