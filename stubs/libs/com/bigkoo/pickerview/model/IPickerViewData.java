// Stands in for pickerview's IPickerViewData (com.bigkoo.pickerview.model), a UI library that no registry serves.
package com.bigkoo.pickerview.model;

/**
 * An option that gives its own text for the picker's wheels.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
