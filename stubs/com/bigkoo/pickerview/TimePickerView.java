// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview), written from the app's calls.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with one wheel per shown field (year, month, day, hour, minute, second) and OK/Cancel;
 * OK hands the chosen time, kept within the range, to the OnTimeSelectListener.
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener timeSelectListener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type = {true, true, true, true, true, true};
        private boolean[] cyclic;
        private boolean cyclicAll;
        private String[] labels = {"", "", "", "", "", ""};
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private int contentTextSize = 17;
        private boolean outSideCancelable = true;
        private boolean dialog;
        private boolean centerLabel = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.timeSelectListener = listener;
        }

        /**
         * The layout id is stored but never inflated, and customLayout gets the stub's own built
         * layout; the library inflates this layout as the picker's content and passes that view to
         * customLayout.
         */
        public Builder setLayoutRes(int res, CustomListener listener) {
            layoutRes = res;
            customListener = listener;
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            cyclicAll = cyclic;
            return this;
        }

        /** Per wheel: year, month, day, hour, minute, second. */
        public Builder setCyclic(boolean year, boolean month, boolean day, boolean hour, boolean minute,
                                 boolean second) {
            cyclic = new boolean[]{year, month, day, hour, minute, second};
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String minutes,
                                String seconds) {
            labels = new String[]{year, month, day, hours, minutes, seconds};
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setContentSize(int textSizeContent) {
            contentTextSize = textSizeContent;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder isDialog(boolean isDialog) {
            dialog = isDialog;
            return this;
        }

        /**
         * The flag is never read, so labels stand beside each shown wheel either way; in the
         * library, false draws the label on every item of the wheel.
         */
        public Builder isCenterLabel(boolean isCenterLabel) {
            centerLabel = isCenterLabel;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Dialog dialog;
    private View clickView;

    private TimePickerView(Builder b) {
        builder = b;
        Context context = b.context;
        Calendar start = b.startDate;
        Calendar end = b.endDate;
        Calendar current = (Calendar) (b.date != null ? b.date : Calendar.getInstance()).clone();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = new NumberPicker(context);
            int min;
            int max;
            if (i == 0) {
                min = start != null ? start.get(Calendar.YEAR) : 1900;
                max = end != null ? end.get(Calendar.YEAR) : 2100;
            } else if (i == 1) {
                min = 1;
                max = 12;
            } else if (i == 2) {
                min = 1;
                max = current.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                min = 0;
                max = i == 3 ? 23 : 59;
            }
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
            int value = current.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            wheel.setValue(Math.max(min, Math.min(max, value)));
            wheel.setWrapSelectorWheel(b.cyclic != null ? b.cyclic[i] : b.cyclicAll);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentTextSize,
                    context.getResources().getDisplayMetrics()));
            wheels[i] = wheel;
            if (b.type.length > i && b.type[i]) {
                row.addView(wheel);
                if (b.labels[i] != null && !b.labels[i].isEmpty()) {
                    TextView label = new TextView(context);
                    label.setText(b.labels[i]);
                    row.addView(label);
                }
            }
        }
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
                wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        wheels[0].setOnValueChangedListener(monthChange);
        wheels[1].setOnValueChangedListener(monthChange);
        content.addView(row);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        Button submit = new Button(context);
        submit.setText(android.R.string.ok);
        buttons.addView(cancel);
        buttons.addView(submit);
        content.addView(buttons);
        dialog = new Dialog(context);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        // A Dialog is always used here, pinned to the bottom outside dialog mode; without isDialog
        // the library adds the picker to the activity's decor view instead.
        if (!b.dialog && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        if (b.customListener != null) {
            b.customListener.customLayout(content);
        }
    }

    private void returnData() {
        if (builder.timeSelectListener == null) {
            return;
        }
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        // Only the year wheel is narrowed to the range, and a choice outside it is swapped for the
        // bound at OK; the library also narrows the month, day and time wheels at the range's
        // ends.
        if (builder.startDate != null && chosen.before(builder.startDate)) {
            chosen = builder.startDate;
        } else if (builder.endDate != null && chosen.after(builder.endDate)) {
            chosen = builder.endDate;
        }
        builder.timeSelectListener.onTimeSelect(chosen.getTime(), clickView);
    }

    public void show() {
        dialog.show();
    }

    /** Shows the picker; v is handed back to the OnTimeSelectListener. */
    public void show(View v) {
        clickView = v;
        show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
