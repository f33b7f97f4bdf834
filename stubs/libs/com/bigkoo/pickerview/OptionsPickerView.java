// Stands in for pickerview's OptionsPickerView (com.bigkoo.pickerview), a UI library that no registry serves.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Option picker with one to three wheels. With linkage the second wheel shows the children of the
 * first wheel's item and the third those of the second's; without it they show the first lists.
 * An item's text is getPickerViewText() for IPickerViewData, else toString().
 */
public class OptionsPickerView extends BasePickerView {
    private List<?> items1 = new ArrayList<Object>();
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;
    private boolean linkage;
    private boolean cyclic1, cyclic2, cyclic3;
    private NumberPicker wheel1, wheel2, wheel3;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
    }

    public <T> void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, null, false);
    }

    public <T> void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                              ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        items1 = options1Items != null ? options1Items : new ArrayList<T>();
        items2 = options2Items;
        items3 = options3Items;
        this.linkage = linkage;

        wheels.removeAllViews();
        wheel1 = addWheel();
        wheel2 = items2 != null ? addWheel() : null;
        wheel3 = items2 != null && items3 != null ? addWheel() : null;
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (OptionsPickerView.this.linkage) {
                    fillFrom2(0, 0);
                }
            }
        });
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (OptionsPickerView.this.linkage) {
                        fillFrom3(0);
                    }
                }
            });
        }
        setSelectOptions(0, 0, 0);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
        this.cyclic3 = cyclic3;
        applyCyclic();
    }

    /** 设置第一级默认选中项 */
    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    /** 设置三级默认选中项 */
    public void setSelectOptions(int option1, int option2, int option3) {
        if (wheel1 == null) {
            return;
        }
        fill(wheel1, items1, option1);
        fillFrom2(option2, option3);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    protected void onConfirm() {
        // With no options there is nothing to choose, so the listener is not called.
        if (optionsSelectListener == null || wheel1 == null || items1.isEmpty()) {
            return;
        }
        int option1 = wheel1.getValue();
        int option2 = wheel2 != null ? wheel2.getValue() : 0;
        int option3 = wheel3 != null ? wheel3.getValue() : 0;
        optionsSelectListener.onOptionsSelect(option1, option2, option3);
    }

    private void fillFrom2(int option2, int option3) {
        if (wheel2 == null) {
            return;
        }
        fill(wheel2, child(items2, linkage ? wheel1.getValue() : 0), option2);
        fillFrom3(option3);
    }

    private void fillFrom3(int option3) {
        if (wheel3 == null) {
            return;
        }
        int index1 = linkage ? wheel1.getValue() : 0;
        List<? extends List<?>> level2 = index1 < items3.size() ? items3.get(index1) : null;
        fill(wheel3, child(level2, linkage ? wheel2.getValue() : 0), option3);
    }

    private static List<?> child(List<? extends List<?>> lists, int index) {
        if (lists == null || index < 0 || index >= lists.size()) {
            return null;
        }
        return lists.get(index);
    }

    private void fill(NumberPicker wheel, List<?> items, int select) {
        int size = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(size, 1)];
        labels[0] = "";
        for (int i = 0; i < size; i++) {
            labels[i] = textOf(items.get(i));
        }
        // Displayed values must be cleared before the range shrinks, and set after it is set.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(select, labels.length - 1)));
        applyCyclic();
    }

    private void applyCyclic() {
        if (wheel1 != null) wheel1.setWrapSelectorWheel(cyclic1);
        if (wheel2 != null) wheel2.setWrapSelectorWheel(cyclic2);
        if (wheel3 != null) wheel3.setWrapSelectorWheel(cyclic3);
    }

    private static String textOf(Object item) {
        String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        return text == null ? "" : text;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
