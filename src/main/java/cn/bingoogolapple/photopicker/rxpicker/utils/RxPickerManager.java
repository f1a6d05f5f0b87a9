/*
 * Keeps one PickerConfig behind a single shared instance; the four setters forward to whichever
 * config is current. A call to setConfig therefore replaces every earlier setting at once, and
 * later setter calls change the new object.
 */
package cn.bingoogolapple.photopicker.rxpicker.utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the config of the picker being set up: RxPicker fills it and reads it when it starts
 * the picker.
 */
public class RxPickerManager {

    private static final RxPickerManager INSTANCE = new RxPickerManager();

    private PickerConfig config = new PickerConfig();

    private RxPickerManager() {
    }

    public static RxPickerManager getInstance() {
        return INSTANCE;
    }

    public PickerConfig getConfig() {
        return config;
    }

    /**
     * Keeps the object passed in, not a copy, so changes the caller makes to it later are seen
     * through getConfig.
     */
    public void setConfig(PickerConfig config) {
        this.config = config;
    }

    public void setTakePhotoDir(File takePhotoDir) {
        config.setTakePhotoDir(takePhotoDir);
    }

    public void setMaxChooseCount(int maxChooseCount) {
        config.setMaxChooseCount(maxChooseCount);
    }

    public void setSelectedPhotos(ArrayList<String> selectedPhotos) {
        config.setSelectedPhotos(selectedPhotos);
    }

    public void setPauseOnScroll(boolean pauseOnScroll) {
        config.setPauseOnScroll(pauseOnScroll);
    }
}
