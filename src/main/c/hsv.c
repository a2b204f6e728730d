/*
 * Native part of the sky eraser's colour killer (yo.skyeraser.cv.ColorKiller).
 * Bitmaps are read and written through Bitmap.getPixels/setPixels called back over JNI,
 * so the same code runs on a device and on a desktop JVM without libjnigraphics.
 */
#include <jni.h>
#include <stdlib.h>

/* The HSV window: hue in degrees, saturation and value in 0..1. */
static float ourHsvMin[3] = {0, 0, 0};
static float ourHsvMax[3] = {360, 1, 1};

/* Tolerances around one colour and the composite percent, as ColorKiller sends them; the
 * HSV cut below reads only the window above. */
static float ourTolerance[3] = {70, 0.15f, 70};
static int ourCompositeThreshold = 50;

/* Same formula as android.graphics.Color.colorToHSV. */
static void toHsv(jint c, float *hsv)
{
    float r = ((c >> 16) & 0xff) / 255.0f, g = ((c >> 8) & 0xff) / 255.0f, b = (c & 0xff) / 255.0f;
    float max = r > g ? (r > b ? r : b) : (g > b ? g : b);
    float min = r < g ? (r < b ? r : b) : (g < b ? g : b);
    float d = max - min, h = 0;
    if (d > 0) {
        if (max == r) h = (g - b) / d;
        else if (max == g) h = 2 + (b - r) / d;
        else h = 4 + (r - g) / d;
        h *= 60;
        if (h < 0) h += 360;
    }
    hsv[0] = h;
    hsv[1] = max > 0 ? d / max : 0;
    hsv[2] = max;
}

/* Reads all pixels of a bitmap; the caller frees the result. */
static jint *readPixels(JNIEnv *env, jobject bitmap, jint *w, jint *h, jintArray *array)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    *array = (*env)->NewIntArray(env, *w * *h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           *array, 0, *w, 0, 0, *w, *h);
    jint *pixels = malloc(sizeof(jint) * *w * *h);
    (*env)->GetIntArrayRegion(env, *array, 0, *w * *h, pixels);
    return pixels;
}

/*
 * Marks in mask, with maskColor, every photo pixel whose HSV lies inside the window, skipping
 * pixels where the exclude mask (may be null) has alpha. The tapped point (x, y) is not needed:
 * the window was already built around its colour. All bitmaps have the photo's size.
 */
JNIEXPORT void JNICALL Java_yo_skyeraser_cv_ColorKiller_processHsv(JNIEnv *env, jobject thiz,
        jobject photo, jobject mask, jobject exclude, jint y, jint x, jint maskColor)
{
    jint w, h, ew, eh;
    jintArray array, excludeArray;
    jint *pixels = readPixels(env, photo, &w, &h, &array);
    jint *excluded = exclude != NULL ? readPixels(env, exclude, &ew, &eh, &excludeArray) : NULL;
    float hsv[3];
    for (int i = 0; i < w * h; i++) {
        toHsv(pixels[i], hsv);
        int inside = 1;
        for (int k = 0; k < 3; k++) {
            if (hsv[k] < ourHsvMin[k] || hsv[k] > ourHsvMax[k]) inside = 0;
        }
        if (excluded != NULL && ((excluded[i] >> 24) & 0xff) != 0) inside = 0;
        pixels[i] = inside ? maskColor : 0;
    }
    (*env)->SetIntArrayRegion(env, array, 0, w * h, pixels);
    jclass cls = (*env)->GetObjectClass(env, mask);
    (*env)->CallVoidMethod(env, mask, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           array, 0, w, 0, 0, w, h);
    free(pixels);
    free(excluded);
}

JNIEXPORT void JNICALL Java_yo_skyeraser_cv_ColorKiller_updateHSVThresholds(JNIEnv *env, jobject thiz,
        jfloat hueMin, jfloat hueMax, jfloat satMin, jfloat satMax, jfloat valMin, jfloat valMax)
{
    ourHsvMin[0] = hueMin; ourHsvMax[0] = hueMax;
    ourHsvMin[1] = satMin; ourHsvMax[1] = satMax;
    ourHsvMin[2] = valMin; ourHsvMax[2] = valMax;
}

JNIEXPORT void JNICALL Java_yo_skyeraser_cv_ColorKiller_updateThresholdValues(JNIEnv *env, jobject thiz,
        jfloat hue, jfloat saturation, jfloat value)
{
    ourTolerance[0] = hue; ourTolerance[1] = saturation; ourTolerance[2] = value;
}

JNIEXPORT void JNICALL Java_yo_skyeraser_cv_ColorKiller_updateCompositeThreshold(JNIEnv *env, jobject thiz,
        jint compositeThreshold)
{
    ourCompositeThreshold = compositeThreshold;
}
