package cn.bingoogolapple.photopicker.rxpicker.utils;

import java.io.File;
import java.util.ArrayList;

/**
 * What the photo picker is started with: camera folder, how many photos may be chosen, the ones
 * already chosen, and whether the grid pauses image loading while it scrolls.
 */
public class PickerConfig {

    private File takePhotoDir;
    private int maxChooseCount = 1;
    private ArrayList<String> selectedPhotos;
    private boolean pauseOnScroll;

    public File getTakePhotoDir() {
        return takePhotoDir;
    }

    public void setTakePhotoDir(File takePhotoDir) {
        this.takePhotoDir = takePhotoDir;
    }

    public int getMaxChooseCount() {
        return maxChooseCount;
    }

    public void setMaxChooseCount(int maxChooseCount) {
        this.maxChooseCount = maxChooseCount;
    }

    public ArrayList<String> getSelectedPhotos() {
        return selectedPhotos;
    }

    public void setSelectedPhotos(ArrayList<String> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
    }

    public boolean isPauseOnScroll() {
        return pauseOnScroll;
    }

    public void setPauseOnScroll(boolean pauseOnScroll) {
        this.pauseOnScroll = pauseOnScroll;
    }
}
