package cn.bingoogolapple.photopicker.rxpicker.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

/**
 * Headless fragment through which RxPicker starts the photo picker for a result. It tells once it
 * is attached (so the picker can be started from it) and hands the picker's answer on: the
 * selected paths, or an empty list when the picker was cancelled.
 * A framework fragment, because RxPicker looks it up in the activity's framework FragmentManager.
 */
public class ResultHandlerFragment extends Fragment {

    public static final int REQUEST_PICK = 256;

    private final BehaviorSubject<Boolean> attachSubject = BehaviorSubject.create();
    private final PublishSubject<ArrayList<String>> resultSubject = PublishSubject.create();

    public static ResultHandlerFragment newInstance() {
        return new ResultHandlerFragment();
    }

    public BehaviorSubject<Boolean> getAttachSubject() {
        return attachSubject;
    }

    public PublishSubject<ArrayList<String>> getResultSubject() {
        return resultSubject;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachSubject.onNext(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachSubject.onNext(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        ArrayList<String> selected = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            selected = BGAPhotoPickerActivity.getSelectedImages(data);
        }
        resultSubject.onNext(selected != null ? selected : new ArrayList<String>());
    }
}
