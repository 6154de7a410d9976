/*
 * Callback a PresetWheelView calls with the old and new index after each change.
 */
package com.dalverix.mvms.widget.wheel;

public interface OnWheelChangedListener {
    void onChanged(PresetWheelView wheel, int oldValue, int newValue);
}
