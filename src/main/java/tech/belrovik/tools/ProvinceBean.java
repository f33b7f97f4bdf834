/*
 * Models one region for the area picker: the constructor keeps only the id and the name, and the
 * picker reads the name back through getPickerViewText.
 */
package tech.belrovik.tools;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 省市区选择器的一项（assets/area.json 中的一个地区）。调用方只传 id（行政区划代码）和名字，后两项为 null。
 */
public class ProvinceBean implements IPickerViewData {
    private long id;
    private String name;

    public ProvinceBean(long id, String name, String description, String others) {
        this.id = id;
        this.name = name;
    }

    /**
     * 选择器上显示的文字，也用来拼接所选地区
     */
    @Override
    public String getPickerViewText() {
        return name;
    }
}
