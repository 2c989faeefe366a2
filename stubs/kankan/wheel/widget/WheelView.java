// Stand-in for the kankan android-wheel library's WheelView (no registry serves it): a NumberPicker
// over the adapter's min..max whose items are indexes (value - min), as kankan's are.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends NumberPicker {
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private boolean mScrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                for (OnWheelChangedListener listener : mChangingListeners) {
                    listener.onChanged(WheelView.this, oldVal - getMinValue(), newVal - getMinValue());
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                boolean scrolling = scrollState != SCROLL_STATE_IDLE;
                if (scrolling == mScrolling) {
                    return; // touch -> fling is still one scroll
                }
                mScrolling = scrolling;
                for (OnWheelScrollListener listener : mScrollingListeners) {
                    if (scrolling) {
                        listener.onScrollingStarted(WheelView.this);
                    } else {
                        listener.onScrollingFinished(WheelView.this);
                    }
                }
            }
        });
    }

    /**
     * Only min and max are read from the adapter. kankan's wheel draws each item through the
     * adapter, while this picker shows plain numbers.
     */
    public void setViewAdapter(NumericWheelAdapter adapter) {
        setMinValue(adapter.getMinValue());
        setMaxValue(adapter.getMaxValue());
    }

    /**
     * NumberPicker.setValue notifies no listener, whereas kankan's setCurrentItem notifies the
     * changing listeners.
     */
    public void setCurrentItem(int index) {
        setValue(getMinValue() + index);
    }

    public int getCurrentItem() {
        return getValue() - getMinValue();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    // NumberPicker scrolls with its own fixed scroller: there is no place to put an interpolator.
    public void setInterpolator(Interpolator interpolator) {
    }
}
