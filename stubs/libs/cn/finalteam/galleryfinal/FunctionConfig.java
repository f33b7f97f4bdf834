// Stands in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal), a UI library that no registry serves.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;

/**
 * What one opening of the picker or camera may do. This replacement has no edit, crop, rotate or
 * preview screens, so those switches are kept as given but change nothing.
 */
public class FunctionConfig {
    private final int mutiSelectMaxSize;
    private final boolean enableCamera;
    private final boolean enableEdit;
    private final boolean enableCrop;
    private final boolean enableRotate;
    private final boolean enablePreview;
    private final ArrayList<String> selected;

    private FunctionConfig(Builder builder) {
        mutiSelectMaxSize = builder.mutiSelectMaxSize;
        enableCamera = builder.enableCamera;
        enableEdit = builder.enableEdit;
        enableCrop = builder.enableCrop;
        enableRotate = builder.enableRotate;
        enablePreview = builder.enablePreview;
        selected = builder.selected;
    }

    /** 多选时最多可选的张数 */
    int getMaxSize() {
        return mutiSelectMaxSize;
    }

    /** 打开时已选中的图片路径 */
    ArrayList<String> getSelectedList() {
        return selected;
    }

    public static class Builder {
        private int mutiSelectMaxSize;
        private boolean enableCamera;
        private boolean enableEdit;
        private boolean enableCrop;
        private boolean enableRotate;
        private boolean enablePreview;
        private ArrayList<String> selected = new ArrayList<String>();

        public Builder setMutiSelectMaxSize(int mutiSelectMaxSize) {
            this.mutiSelectMaxSize = mutiSelectMaxSize;
            return this;
        }

        public Builder setEnableCamera(boolean enableCamera) {
            this.enableCamera = enableCamera;
            return this;
        }

        public Builder setEnableEdit(boolean enableEdit) {
            this.enableEdit = enableEdit;
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            this.enableCrop = enableCrop;
            return this;
        }

        public Builder setEnableRotate(boolean enableRotate) {
            this.enableRotate = enableRotate;
            return this;
        }

        public Builder setEnablePreview(boolean enablePreview) {
            this.enablePreview = enablePreview;
            return this;
        }

        /** 已选中的图片路径，打开相册时这些图片处于选中状态 */
        public Builder setSelected(ArrayList<String> selected) {
            this.selected = selected == null ? new ArrayList<String>() : new ArrayList<String>(selected);
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
