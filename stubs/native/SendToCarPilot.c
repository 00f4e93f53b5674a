/*
 * Stand-in for the maker's native pilot-tone decoder library SendToCarPilot, loaded by
 * com.soldatra.sqrmodule.SendToCarPilot. Only InitSQRModule, DecoderStartDecodeThread,
 * DecoderStopDecodeThread and DecoderSendAudioData are here; DestroySQRModule is never called.
 *
 * Detection: the car's pilot tone is a 19000 Hz sine. The 48 kHz 16-bit mono samples are cut into
 * blocks of 480 (10 ms), and the Goertzel algorithm measures the power at 19000 Hz (bin 190, exactly
 * on the bin) in each block. A block counts as "tone" when that power is at least half of the
 * block's energy (a pure tone on the bin gives 1, white noise about 2/480) and the block is not
 * near silence (RMS >= 64). When 30 consecutive blocks (0.3 s) are tone, SoundQRCallBack(10, null)
 * is called once; it fires again only after the tone has stopped and been heard anew.
 * The "decode thread" is a started flag: samples are analysed on the Java recording thread that
 * feeds them, and nothing is analysed or reported while it is stopped.
 */
#include <jni.h>
#include <math.h>

#define SAMPLE_RATE	48000
#define PILOT_HZ	19000.0
#define BLOCK_SIZE	480
#define MIN_RATIO	0.5
#define MIN_RMS		64.0
#define SUSTAIN_BLOCKS	30
#define PILOT_DETECTED	10

static volatile int mStarted = 0;
static double mCoeff;
static double mS1, mS2, mEnergy;
static int mBlockPos;
static int mToneBlocks;

static void ResetState(void)
{
	mS1 = mS2 = mEnergy = 0;
	mBlockPos = 0;
	mToneBlocks = 0;
}

/* Ends one block: returns 1 when the pilot has just been held for SUSTAIN_BLOCKS blocks. */
static int EndBlock(void)
{
	double power = mS1 * mS1 + mS2 * mS2 - mCoeff * mS1 * mS2;
	int bTone = mEnergy >= MIN_RMS * MIN_RMS * BLOCK_SIZE
			&& power >= MIN_RATIO * mEnergy * BLOCK_SIZE / 2.0;
	mS1 = mS2 = mEnergy = 0;
	mBlockPos = 0;
	if (!bTone) {
		mToneBlocks = 0;
		return 0;
	}
	return ++mToneBlocks == SUSTAIN_BLOCKS;
}

JNIEXPORT jboolean JNICALL Java_com_soldatra_sqrmodule_SendToCarPilot_InitSQRModule(JNIEnv *env,
		jobject thiz)
{
	mCoeff = 2.0 * cos(2.0 * M_PI * PILOT_HZ / SAMPLE_RATE);
	mStarted = 0;
	ResetState();
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_soldatra_sqrmodule_SendToCarPilot_DecoderStartDecodeThread(
		JNIEnv *env, jobject thiz)
{
	ResetState();
	mStarted = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_soldatra_sqrmodule_SendToCarPilot_DecoderStopDecodeThread(
		JNIEnv *env, jobject thiz)
{
	mStarted = 0;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_soldatra_sqrmodule_SendToCarPilot_DecoderSendAudioData(JNIEnv *env,
		jobject thiz, jshortArray datas, jint datasize)
{
	if (!mStarted || datas == NULL || datasize <= 0)
		return;
	jsize nLen = (*env)->GetArrayLength(env, datas);
	if (datasize > nLen)
		datasize = nLen;
	jshort *pSamples = (*env)->GetShortArrayElements(env, datas, NULL);
	if (pSamples == NULL)
		return;
	int nDetected = 0;
	for (int i = 0; i < datasize; i++) {
		double x = pSamples[i];
		double s0 = x + mCoeff * mS1 - mS2;
		mS2 = mS1;
		mS1 = s0;
		mEnergy += x * x;
		if (++mBlockPos == BLOCK_SIZE && EndBlock())
			nDetected++;
	}
	(*env)->ReleaseShortArrayElements(env, datas, pSamples, JNI_ABORT);

	if (nDetected > 0 && mStarted) {
		jclass cls = (*env)->GetObjectClass(env, thiz);
		jmethodID mid = (*env)->GetMethodID(env, cls, "SoundQRCallBack", "(I[B)I");
		if (mid != NULL)
			(*env)->CallIntMethod(env, thiz, mid, PILOT_DETECTED, NULL);
		(*env)->DeleteLocalRef(env, cls);
	}
}
