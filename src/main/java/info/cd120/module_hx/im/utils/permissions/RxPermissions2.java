/*
 * Requests Android runtime permissions and reports each outcome as a Permission through RxJava.
 * requestEach answers already-granted names at once. For each other name it registers a
 * PublishSubject on one shared headless RequestFragment, then makes a single system request for
 * all of them. That fragment's onRequestPermissionsResult answers and completes the matching
 * subjects. requestEachCombined folds the per-name answers into one.
 */
package info.cd120.module_hx.im.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permissions as Observables. Requests go through a headless fragment, added to the
 * activity (or the fragment's child manager) on the first request; results arrive on the main
 * thread. Permissions already granted emit at once.
 */
public class RxPermissions2 {
    private static final String TAG = "RxPermissions2";
    /**
     * One code serves every request, since results are matched to subjects by permission name, not
     * by code.
     */
    private static final int REQUEST_CODE = 42;

    private final Context mContext;
    private final FragmentManager mFm;

    public RxPermissions2(FragmentActivity activity) {
        mContext = activity;
        mFm = activity.getSupportFragmentManager();
    }

    public RxPermissions2(Fragment fragment) {
        mContext = fragment.requireContext();
        mFm = fragment.getChildFragmentManager();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One Permission per requested name, in the given order. */
    public Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> toRequest = new ArrayList<>();
        RequestFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                results.add(Observable.just(new Permission(true, false)));
                continue;
            }
            // The fragment is looked up or added only when something must be asked, so a call
            // where every name is granted never touches the FragmentManager.
            if (fragment == null) fragment = getFragment();
            PublishSubject<Permission> subject = PublishSubject.create();
            // The subject stays in the map until the result for that name arrives.
            fragment.mSubjects.put(permission, subject);
            results.add(subject);
            toRequest.add(permission);
        }
        if (!toRequest.isEmpty()) {
            fragment.requestPermissions(toRequest.toArray(new String[0]), REQUEST_CODE);
        }
        // concat subscribes to one source after another, so results come in argument order even
        // when a granted name follows one that is asked. For example, (CAMERA granted,
        // RECORD_AUDIO asked) emits CAMERA's Permission first, then RECORD_AUDIO's after the
        // dialog.
        return Observable.concat(results);
    }

    /** One Permission for all: granted if all are, rationale if any has one. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        // reduce over an empty stream emits nothing, so a call with no names completes without any
        // Permission.
        return requestEach(permissions).reduce((a, b) -> new Permission(a.granted && b.granted,
                a.shouldShowRequestPermissionRationale || b.shouldShowRequestPermissionRationale)).toObservable();
    }

    private RequestFragment getFragment() {
        RequestFragment fragment = (RequestFragment) mFm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitNow adds the fragment synchronously, so requestPermissions can be called on it
            // right away. The state-loss variant lets this also run after onSaveInstanceState.
            mFm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        final Map<String, PublishSubject<Permission>> mSubjects = new HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                // remove() ensures each subject is answered at most once, and names with no
                // waiting subject are skipped.
                PublishSubject<Permission> subject = mSubjects.remove(permissions[i]);
                if (subject == null) continue;
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                // A rationale is reported only for a denial, so a granted Permission is always
                // (true, false).
                subject.onNext(new Permission(granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
