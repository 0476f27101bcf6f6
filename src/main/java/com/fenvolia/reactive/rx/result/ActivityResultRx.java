package com.fenvolia.reactive.rx.result;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenvolia.reactive.rx.util.RxFragmentFinder;
import com.fenvolia.reactive.rx.util.RxUtils;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

/**
 * Gets an activity result as a Single: a headless fragment (the ResultTask that createTask makes)
 * is added to the activity, starts the request once it is created and emits the result.
 */
public abstract class ActivityResultRx<T> {
    private final AppCompatActivity activity;

    public ActivityResultRx(AppCompatActivity activity) {
        this.activity = activity;
    }

    protected abstract T getResult(Intent data) throws Exception;

    protected abstract ResultTask<T> createTask();

    protected abstract Intent createIntent(Request request);

    public Single<T> startForResult(Request request) {
        final ResultTask<T> task = createTask();
        task.owner = this;
        task.request = request;
        RxUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.getFragmentManager().beginTransaction().add(task, RxFragmentFinder.TAG).commit();
            }
        });
        return task.getSubject();
    }

    public static class ResultTask<T> extends Fragment {
        private static final int REQUEST_CODE = 1;
        private final SingleSubject<T> subject = SingleSubject.create();
        private ActivityResultRx<T> owner;
        private Request request;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            startRequest(request);
        }

        /** Starts the owner's intent for a result; a task that gets its result otherwise overrides it. */
        protected void startRequest(Request request) {
            startActivityForResult(owner.createIntent(request), REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            try {
                subject.onSuccess(owner.getResult(data));
            } catch (Exception e) {
                subject.onError(e);
            }
        }

        public SingleSubject<T> getSubject() {
            return subject;
        }
    }
}
