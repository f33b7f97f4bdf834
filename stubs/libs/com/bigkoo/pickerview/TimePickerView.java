// Stands in for pickerview's TimePickerView (com.bigkoo.pickerview), a UI library that no registry serves.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time picker: year, month, day, hour and minute wheels for Type.ALL, year and month for
 * Type.YEAR_MONTH. Confirm hands the chosen moment (seconds 0; the 1st at 00:00 for YEAR_MONTH) to
 * the listener.
 */
public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1990, END_YEAR = 2100;

    public enum Type {
        ALL, YEAR_MONTH
    }

    private final NumberPicker year, month, day, hour, minute;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        year = wheel(START_YEAR, END_YEAR, "年", null);
        month = wheel(1, 12, "月", twoDigits);
        if (type == Type.ALL) {
            day = wheel(1, 31, "日", twoDigits);
            hour = wheel(0, 23, "时", twoDigits);
            minute = wheel(0, 59, "分", twoDigits);
            NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateDayRange();
                }
            };
            year.setOnValueChangedListener(dayRange);
            month.setOnValueChangedListener(dayRange);
        } else {
            day = null;
            hour = null;
            minute = null;
        }
        setTime(new Date());
    }

    private NumberPicker wheel(int min, int max, String unit, NumberPicker.Formatter formatter) {
        NumberPicker picker = addWheel();
        picker.setMinValue(min);
        picker.setMaxValue(max);
        if (formatter != null) {
            picker.setFormatter(formatter);
        }
        TextView label = new TextView(context);
        label.setText(unit);
        wheels.addView(label);
        return picker;
    }

    /** The day wheel offers only the days of the chosen month. */
    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** 设置选中的时间 */
    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        year.setValue(Math.max(START_YEAR, Math.min(END_YEAR, c.get(Calendar.YEAR))));
        month.setValue(c.get(Calendar.MONTH) + 1);
        if (day != null) {
            updateDayRange();
            day.setValue(c.get(Calendar.DAY_OF_MONTH));
            hour.setValue(c.get(Calendar.HOUR_OF_DAY));
            minute.setValue(c.get(Calendar.MINUTE));
        }
    }

    /** 是否循环滚动 */
    public void setCyclic(boolean cyclic) {
        year.setWrapSelectorWheel(cyclic);
        month.setWrapSelectorWheel(cyclic);
        if (day != null) {
            day.setWrapSelectorWheel(cyclic);
            hour.setWrapSelectorWheel(cyclic);
            minute.setWrapSelectorWheel(cyclic);
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    protected void onConfirm() {
        if (timeSelectListener == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        if (day != null) {
            c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue(), 0);
        } else {
            c.set(year.getValue(), month.getValue() - 1, 1);
        }
        timeSelectListener.onTimeSelect(c.getTime());
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
