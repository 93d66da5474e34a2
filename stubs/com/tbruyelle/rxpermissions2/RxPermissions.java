/*
 * Stand-in for the RxPermissions library, which no registry here serves: a small replacement. request() asks
 * Android for the permissions not yet granted, through a headless support Fragment, and emits once the answer
 * is in: true when all are granted (at once when they already are), else false.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        // A new fragment is added on each call; RxPermissions reuses one fragment, found by its
        // tag.
        RxPermissionsFragment fragment = new RxPermissionsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "RxPermissions").commitNow();
        // Asks at once, not on subscription as RxPermissions does.
        fragment.requestPermissions(missing.toArray(new String[0]), 42);
        return fragment.result;
    }

    public static class RxPermissionsFragment extends Fragment {
        final PublishSubject<Boolean> result = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
        }
    }
}
