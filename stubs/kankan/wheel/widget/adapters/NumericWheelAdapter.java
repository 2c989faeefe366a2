// Stand-in for the kankan android-wheel library's NumericWheelAdapter (no registry serves it):
// just the range of numbers the WheelView stand-in shows.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter {
    private final int mMinValue;
    private final int mMaxValue;

    /**
     * Drops context; the library keeps it.
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }
}
