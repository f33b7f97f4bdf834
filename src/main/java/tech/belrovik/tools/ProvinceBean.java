package tech.belrovik.tools;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 省市区选择器的一项（assets/area.json 中的一个地区）
 */
public class ProvinceBean implements IPickerViewData {
    /**
     * 行政区划代码
     */
    private long id;
    private String name;
    private String description;
    private String others;

    public ProvinceBean(long id, String name, String description, String others) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.others = others;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOthers() {
        return others;
    }

    /**
     * 选择器上显示的文字，也用来拼接所选地区
     */
    @Override
    public String getPickerViewText() {
        return name;
    }
}
