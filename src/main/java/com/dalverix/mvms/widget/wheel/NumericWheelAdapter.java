package com.dalverix.mvms.widget.wheel;

/**
 * The whole numbers from min to max, as wheel items.
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public String getItem(int index) {
        return String.valueOf(minValue + index);
    }
}
