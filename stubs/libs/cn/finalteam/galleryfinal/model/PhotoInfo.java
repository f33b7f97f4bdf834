// Stands in for GalleryFinal's PhotoInfo (cn.finalteam.galleryfinal.model), a UI library that no registry serves.
package cn.finalteam.galleryfinal.model;

/**
 * One image handed back by the picker or the camera.
 */
public class PhotoInfo {
    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    /** 图片的绝对路径 */
    public String getPhotoPath() {
        return photoPath;
    }
}
