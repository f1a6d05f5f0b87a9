/*
 * Lets a caller set picker options in a chain, then opens the photo picker and returns the chosen
 * photo paths as an Observable. Options go into the shared RxPickerManager singleton. start finds
 * or adds a headless ResultHandlerFragment, waits for its attach subject to emit true, and
 * launches the picker from that fragment. It then relays the first item the fragment's result
 * subject emits. Because the state is a singleton, a later of() call replaces the config that
 * earlier builders set.
 */
package cn.bingoogolapple.photopicker.rxpicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.rxpicker.ui.ResultHandlerFragment;
import cn.bingoogolapple.photopicker.rxpicker.utils.PickerConfig;
import cn.bingoogolapple.photopicker.rxpicker.utils.RxPickerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.ArrayList;

public class RxPicker {

    /**
     * Each construction hands a config to the manager singleton, so settings from any earlier
     * RxPicker are dropped.
     */
    private RxPicker(PickerConfig config) {
        RxPickerManager.getInstance().setConfig(config);
    }

    static RxPicker of(PickerConfig config) {
        return new RxPicker(config);
    }

    public static RxPicker of() {
        return new RxPicker(new PickerConfig());
    }

    /**
     * 设置拍照图片的保存路径
     */
    public RxPicker cameraFileDir(@Nullable File takePhotoDir) {
        // Each option setter returns this so options can be chained before start.
        RxPickerManager.getInstance().setTakePhotoDir(takePhotoDir);
        return this;
    }

    /**
     * 照片最大选择数
     */
    public RxPicker maxChooseCount(int maxChooseCount) {
        RxPickerManager.getInstance().setMaxChooseCount(maxChooseCount);
        return this;
    }

    /**
     * 已选中的照片
     */
    public RxPicker selectedPhotos(@Nullable ArrayList<String> selectedPhotos) {
        RxPickerManager.getInstance().setSelectedPhotos(selectedPhotos);
        return this;
    }

    /**
     * 滚动列表是否暂停加载图片
     */
    public RxPicker pauseOnScroll(boolean pauseOnScroll) {
        RxPickerManager.getInstance().setPauseOnScroll(pauseOnScroll);
        return this;
    }

    public Observable<ArrayList<String>> start(Activity activity) {
        return start(activity.getFragmentManager());
    }

    public Observable<ArrayList<String>> start(Fragment fragment) {
        return start(fragment.getFragmentManager());
    }

    private Observable<ArrayList<String>> start(FragmentManager fragmentManager) {
        // The lookup uses the same tag (the class simple name) as the add below, so repeated start
        // calls on one FragmentManager reuse a single headless fragment instead of stacking new
        // ones.
        ResultHandlerFragment fragment = (ResultHandlerFragment) fragmentManager.findFragmentByTag(ResultHandlerFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = ResultHandlerFragment.newInstance();
            // commit only schedules the transaction, so the fragment is not yet attached when this
            // returns. This is why getListItem waits on the attach subject instead of starting the
            // activity at once.
            fragmentManager.beginTransaction().add(fragment, fragment.getClass().getSimpleName()).commit();
        } else if (fragment.isDetached()) {
            // A detached fragment is attached again so that it can host the next picker launch.
            fragmentManager.beginTransaction().attach(fragment).commit();
        }
        return getListItem(fragment);
    }

    private Observable<ArrayList<String>> getListItem(final ResultHandlerFragment finalFragment) {
        return finalFragment.getAttachSubject()
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(@NonNull Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<ArrayList<String>>>() {
                    @Override
                    public ObservableSource<ArrayList<String>> apply(@NonNull Boolean aBoolean) throws Exception {
                        // Config values are read when the fragment emits, not when the builder
                        // ran, so they reflect the most recent of() call.
                        Intent intent = BGAPhotoPickerActivity.newIntent(finalFragment.getActivity(),
                                RxPickerManager.getInstance().getConfig().getTakePhotoDir(),
                                RxPickerManager.getInstance().getConfig().getMaxChooseCount(),
                                RxPickerManager.getInstance().getConfig().getSelectedPhotos(),
                                RxPickerManager.getInstance().getConfig().isPauseOnScroll());

                        // The fragment starts the activity so the result comes back to it under
                        // REQUEST_PICK. Its result subject then becomes the stream the caller
                        // sees.
                        finalFragment.startActivityForResult(intent, ResultHandlerFragment.REQUEST_PICK);
                        return finalFragment.getResultSubject();
                    }
                })
                .take(1);
    }
}
