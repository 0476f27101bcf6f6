/*
 * Runs the operations held in a MultiAsyncRunner through runAll and exposes their combined
 * ResultList as the outcome of a CallbackFutureTask. The caller puts the runner in
 * MultipleAsyncOperationsArguments, builds a getter from those arguments and passes the getter to
 * the task. doOnStart returns true right after starting runAll. The list reaches the task only
 * when runAll's callback passes it to setResult.
 */
package com.fenvolia.common.web;

import com.fenvolia.common.CallableTask;
import com.fenvolia.common.ActionParams;
import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.MultiAsyncRunner;
import com.fenvolia.common.functions.Callback;

public class MultipleAsyncOperationsTask extends CallbackFutureTask<MultipleAsyncOperationsTask.MultipleAsyncOperationsArguments, Void, MultiAsyncRunner.ResultList, MultipleAsyncOperationsTask.MultipleAsyncOperationsGetter> {
	
	public MultipleAsyncOperationsTask(MultipleAsyncOperationsGetter callable) {
		super(callable);
	}
	
	public static class MultipleAsyncOperationsArguments extends ActionParams {
		public MultiAsyncRunner operations;
	}
	
	public static class MultipleAsyncOperationsGetter extends CallableTask<MultipleAsyncOperationsArguments, Void, MultiAsyncRunner.ResultList> {

		public MultipleAsyncOperationsGetter(MultipleAsyncOperationsArguments callParameters) {
			super(callParameters);
		}

		@Override
		protected boolean doOnStart(MultipleAsyncOperationsArguments args) {
			// operations must be set before the task starts; a null field throws
			// NullPointerException here.
			args.operations.runAll(new Callback<MultiAsyncRunner.ResultList>(){

				@Override
				public void run(MultiAsyncRunner.ResultList result) {
					setResult(result);					
				}
			});
			return true;
		}
		
	}

}
