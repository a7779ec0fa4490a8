/*
 * Wraps runtime permission requests in RxJava. requestEachCombined finds the permissions not yet
 * granted; if there are any, it queues a PendingRequest on a headless retained fragment and has
 * that fragment ask the system. When the answer arrives, the fragment rechecks every permission of
 * each queued request, emits one combined Permission on its subject and completes it. The fragment
 * is found or added by tag, so several RxPermissions instances for one activity share it and its
 * pending list.
 */
package com.galrero.pbmobile.utils.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Runtime permission requests as an Observable: a headless fragment asks the system and emits the
 * answer once the user has replied.
 */
public class RxPermissions {
    private static final String TAG = "PbRxPermissionsFragment";
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits one {@link Permission} that stands for all the given permissions together.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        // Null or empty input completes at once without emitting anything.
        if (permissions == null || permissions.length == 0) {
            return Observable.empty();
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        // When everything is already granted, a granted result is emitted at once and the fragment
        // is never touched.
        if (missing.isEmpty()) {
            return Observable.just(new Permission(TextUtils.join(", ", permissions), true, false));
        }
        PermissionsFragment fragment = getFragment();
        PublishSubject<Permission> subject = PublishSubject.create();
        // The request is queued before requestPermissions so the result callback finds it; the
        // subject is hot, so a subscriber that attaches after the answer misses it.
        fragment.pending.add(new PendingRequest(permissions, subject));
        // Only the missing permissions are asked, but the result covers all of them; for example,
        // camera plus storage with camera already granted prompts only for storage.
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        return subject;
    }

    private PermissionsFragment getFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment found = fm.findFragmentByTag(TAG);
        if (found instanceof PermissionsFragment) {
            return (PermissionsFragment) found;
        }
        PermissionsFragment fragment = new PermissionsFragment();
        // The commit is synchronous so the next findFragmentByTag sees the fragment and
        // requestPermissions can run on it right away.
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        return fragment;
    }

    static class PendingRequest {
        final String[] permissions;
        final PublishSubject<Permission> subject;

        PendingRequest(String[] permissions, PublishSubject<Permission> subject) {
            this.permissions = permissions;
            this.subject = subject;
        }
    }

    public static class PermissionsFragment extends Fragment {
        final List<PendingRequest> pending = new ArrayList<PendingRequest>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment is retained across configuration changes, so pending requests and their
            // subjects survive while the system prompt is up.
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || getActivity() == null) {
                return;
            }
            // The list is copied, then cleared, so every request waiting now is resolved by this
            // one answer, each through checkSelfPermission rather than grantResults.
            List<PendingRequest> done = new ArrayList<PendingRequest>(pending);
            pending.clear();
            for (PendingRequest request : done) {
                boolean granted = true;
                boolean rationale = false;
                for (String permission : request.permissions) {
                    if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        // True if any refused permission may still show a rationale.
                        rationale |= shouldShowRequestPermissionRationale(permission);
                    }
                }
                request.subject.onNext(new Permission(TextUtils.join(", ", request.permissions), granted, rationale));
                request.subject.onComplete();
            }
        }
    }
}
