// Stands in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal), a UI library that no registry serves.
package cn.finalteam.galleryfinal;

import android.graphics.Color;

/**
 * Colours and back icon of the picker's title bar.
 */
public class ThemeConfig {
    private final int iconBack;
    private final int titleBarBgColor;
    private final int titleBarTextColor;

    private ThemeConfig(Builder builder) {
        iconBack = builder.iconBack;
        titleBarBgColor = builder.titleBarBgColor;
        titleBarTextColor = builder.titleBarTextColor;
    }

    int getIconBack() {
        return iconBack;
    }

    int getTitleBarBgColor() {
        return titleBarBgColor;
    }

    int getTitleBarTextColor() {
        return titleBarTextColor;
    }

    public static class Builder {
        private int iconBack = android.R.drawable.ic_menu_revert;
        private int titleBarBgColor = Color.DKGRAY;
        private int titleBarTextColor = Color.WHITE;

        /** 返回按钮图标（drawable id） */
        public Builder setIconBack(int iconBack) {
            this.iconBack = iconBack;
            return this;
        }

        public Builder setTitleBarBgColor(int titleBarBgColor) {
            this.titleBarBgColor = titleBarBgColor;
            return this;
        }

        public Builder setTitleBarTextColor(int titleBarTextColor) {
            this.titleBarTextColor = titleBarTextColor;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}
