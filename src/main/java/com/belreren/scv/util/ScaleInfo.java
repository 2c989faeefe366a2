/*
 * Holds an image's pixel size and the sample scale to decode it with; the scale starts at 1 until
 * it is set.
 */
package com.belreren.scv.util;

/**
 * 이미지의 원래 크기와 디코딩할 때 쓸 축소 비율(inSampleSize)
 */
public class ScaleInfo {
    private int mWidth;
    private int mHeight;
    private int mScale = 1;

    public void setInfo(int width, int height, int scale) {
        mWidth = width;
        mHeight = height;
        mScale = scale;
    }

    public int getScale() {
        return mScale;
    }

    public void setScale(int scale) {
        mScale = scale;
    }

    public boolean isValid() {
        return mWidth > 0 && mHeight > 0;
    }

    public float getWidthRatio() {
        // Float division, so 1200x1600 gives 0.75; a zero height gives Infinity or NaN instead of
        // throwing, so check isValid first.
        return (float) mWidth / mHeight;
    }
}
