/*
 * Turns a view's measure specs into specs that keep a given aspect ratio when only one dimension
 * is fixed.
 */
package com.galdenix.android.utils;

import android.view.View;

public final class MeasureUtils {
    public static class MeasureResult {
        public final int width;
        public final int height;

        public MeasureResult(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static MeasureResult computeMeasureSpec(float assumeWidth, float assumeHeight, int widthMeasureSpec, int heightMeasureSpec) {
        // The ratio is width over height. For example, assumeWidth 16 and assumeHeight 9 give
        // about 1.778.
        float aspectRatio = assumeWidth / assumeHeight;
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // When exactly one side is EXACTLY, the other side is derived from it and also becomes
        // EXACTLY. For example, an exact width of 320 at 16:9 gives 320 / 1.778 + 0.5 = 180.5,
        // which truncates to 180. If both sides are exact, or neither is, the specs are returned
        // unchanged.
        if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode != View.MeasureSpec.EXACTLY) {
            heightSpecSize = (int) (widthSpecSize / aspectRatio + 0.5F);
            heightSpecMode = View.MeasureSpec.EXACTLY;
        } else if (widthSpecMode != View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
            widthSpecSize = (int) (heightSpecSize * aspectRatio + 0.5F);
            widthSpecMode = View.MeasureSpec.EXACTLY;
        }
        return new MeasureResult(View.MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode),
                View.MeasureSpec.makeMeasureSpec(heightSpecSize, heightSpecMode));
    }
}
