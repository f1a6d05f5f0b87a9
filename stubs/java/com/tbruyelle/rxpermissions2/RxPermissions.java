// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served): runtime permissions as observables; granted ones answer at once, the others are asked of the system through a headless fragment.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RxPermissions {

    private static final String FRAGMENT_TAG = RxPermissionsFragment.class.getName();

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Before Android 6.0 every permission is granted at install time. */
    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One answer: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> results) {
                for (Permission permission : results) {
                    if (!permission.granted) {
                        return false;
                    }
                }
                return true;
            }
        }).toObservable();
    }

    /** One Permission per name, once subscribed. */
    public Observable<Permission> requestEach(final String... permissions) {
        // Answers for permissions already granted come first and the asked ones follow, so the
        // order can differ from the arguments; RxPermissions emits in the order the names were
        // given.
        return Observable.defer(new Callable<Observable<Permission>>() {
            @Override
            public Observable<Permission> call() {
                List<Permission> granted = new ArrayList<>();
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    // Permissions revoked by policy are not told apart here and are asked of the
                    // system like any other missing one.
                    if (isGranted(permission)) {
                        granted.add(new Permission(permission, true));
                    } else {
                        missing.add(permission);
                    }
                }
                Observable<Permission> answered = Observable.fromIterable(granted);
                if (missing.isEmpty()) {
                    return answered;
                }
                return answered.concatWith(fragment().ask(missing.toArray(new String[missing.size()])));
            }
        });
    }

    private RxPermissionsFragment fragment() {
        FragmentManager manager = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }
}
