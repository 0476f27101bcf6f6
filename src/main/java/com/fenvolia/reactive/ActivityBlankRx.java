/*
 * Provides a blank activity on demand for reactive code. launch queues a Request, starts the
 * activity in a new task, and returns a Single that succeeds with the instance once its onCreate
 * claims the oldest unclaimed request. onDestroy signals the request's destroy subject and removes
 * the request. finishForResult lets a caller wait for that destruction. An instance created with
 * no pending request finishes itself at once, and activity results are forwarded to the fragment
 * found by RxFragmentFinder.
 */
package com.fenvolia.reactive;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.reactive.rx.util.RxFragmentFinder;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.ArrayList;

public class ActivityBlankRx extends AppCompatActivity {
	/**
	 * A shared list of launches. The oldest request that no activity has claimed yet is the one the
	 * next created activity binds to, as the activities open in the order they were launched.
	 */
	private static class PendingRequests extends ArrayList<Request>{

		/**
		 * Returns the oldest request not yet bound to an activity, or null when every request is
		 * claimed.
		 */
		public Request current() {
			for (Request request : this) {
				if (request.activity == null)
					return request;
			}
			return null;
		}

		/**
		 * Matches by equals against the bound activity, so it returns null once the request has
		 * been removed in onDestroy.
		 */
		public Request findFor(ActivityBlankRx activityBlankRx) {
			for (Request request : this) {
				if (activityBlankRx.equals(request.activity))
					return request;
			}
			return null;
		}
	}

	private static class Request {
		private ActivityBlankRx activity;
		private SingleSubject<ActivityBlankRx> successSubject = SingleSubject.create();
		private SingleSubject<ActivityBlankRx> destroySubject = SingleSubject.create();
		public Request() {
			
		}
		
		public void setActivity(ActivityBlankRx activity) {
			this.activity = activity;
		}

		public SingleSubject<ActivityBlankRx> getSuccessSubject() {
			return successSubject;
		}
		
		public SingleSubject<ActivityBlankRx> getDestroySubject() {
			return destroySubject;
		}
	}
	private static PendingRequests pending;
	/**
	 * Creates the list lazily on first use, with the check made under the class lock.
	 */
	private static synchronized PendingRequests getPending(){
		if (pending==null)
			pending = new PendingRequests();
		return pending;
	}

	public static Single<ActivityBlankRx> launch() {
		Request request = new Request();
		getPending().add(request);
		Intent intent = new Intent(CommonApplication.getInstance(), ActivityBlankRx.class);
		// NEW_TASK is required when starting from the application context; MULTIPLE_TASK allows
		// each launch to open its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		CommonApplication.getInstance().startActivity(intent);
		return request.getSuccessSubject();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// get current fragment
		Fragment frag = RxFragmentFinder.find(this);
		if (frag != null) {
			frag.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Request request = getPending().current();
		if (request!=null){
			request.setActivity(this);
			// Emitted after super.onCreate, so subscribers receive an activity that has already
			// been created.
			request.getSuccessSubject().onSuccess(this);
		}else
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Request request = getPending().findFor(this);
		if (request!=null){
			// The destroy subject is signalled before removal, so a caller of finishForResult
			// waiting on it still gets its result.
			request.getDestroySubject().onSuccess(this);
			getPending().remove(request);
		}
	}
	
	public Single<ActivityBlankRx> finishForResult(){
		// Returns the request's destroy subject, which succeeds in onDestroy. If no request is
		// bound to this activity, it returns an already-successful Single.
		super.finish();
		Request request = getPending().findFor(this);
		if (request!=null)
			return request.getDestroySubject();
		else
			return Single.just(this);
	}
}
