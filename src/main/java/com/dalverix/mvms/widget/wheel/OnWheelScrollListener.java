/*
 * Callback a PresetWheelView calls when a touch goes down, and when it lifts or is cancelled.
 */
package com.dalverix.mvms.widget.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(PresetWheelView wheel);

    void onScrollingFinished(PresetWheelView wheel);
}
