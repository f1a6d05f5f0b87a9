// Stand-in for RxPermissions' headless fragment (com.tbruyelle.rxpermissions2, not served): asks the system for permissions and answers from the result.
package com.tbruyelle.rxpermissions2;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissionsFragment extends Fragment {

    private final SparseArray<String[]> pendingNames = new SparseArray<>();
    private final SparseArray<ReplaySubject<Permission>> pendingAnswers = new SparseArray<>();
    private int nextRequestCode = 1;

    /**
     * Each call gets its own request code and replaying subject; RxPermissions instead keeps one
     * subject per permission name under a single fixed request code.
     */
    Observable<Permission> ask(String[] permissions) {
        int requestCode = nextRequestCode++;
        ReplaySubject<Permission> answers = ReplaySubject.create();
        pendingNames.put(requestCode, permissions);
        pendingAnswers.put(requestCode, answers);
        requestPermissions(permissions, requestCode);
        return answers;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String[] asked = pendingNames.get(requestCode);
        ReplaySubject<Permission> answers = pendingAnswers.get(requestCode);
        if (answers == null) {
            return;
        }
        pendingNames.remove(requestCode);
        pendingAnswers.remove(requestCode);
        if (grantResults.length == 0) {
            // The request was interrupted: nothing was granted.
            for (String name : asked) {
                answers.onNext(new Permission(name, false));
            }
        } else {
            for (int i = 0; i < permissions.length; i++) {
                answers.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
        }
        answers.onComplete();
    }
}
