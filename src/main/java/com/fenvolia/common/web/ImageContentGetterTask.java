/*
 * Wraps ImageManager.getCacheImageContent as a CallbackFutureTask whose result is a Uri for the
 * cached image. An ImageGetter is built from ImageGetterArguments and handed to the task. When
 * started, it makes the call and returns true at once. The Uri reaches the task only when the
 * callback passes it to setResult.
 */
package com.fenvolia.common.web;

import android.content.Context;
import android.net.Uri;

import com.fenvolia.common.CallableTask;
import com.fenvolia.common.ActionParams;
import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.functions.Callback;

public class ImageContentGetterTask extends CallbackFutureTask<ImageContentGetterTask.ImageGetterArguments, Void, Uri, ImageContentGetterTask.ImageGetter> {
	
	public ImageContentGetterTask(ImageGetter callable) {
		super(callable);
	}
	
	public static class ImageGetterArguments extends ActionParams {
		public Context context;
		public String url;
		public String fileName;
	}
	
	public static class ImageGetter extends CallableTask<ImageGetterArguments, Void, Uri> {

		public ImageGetter(ImageGetterArguments callParameters) {
			super(callParameters);
		}

		@Override
		protected boolean doOnStart(ImageGetterArguments args) {
			ImageManager.getCacheImageContent(args.context, args.url, args.fileName, new Callback<Uri>(){

				@Override
				public void run(Uri result) {
					setResult(result);					
				}});
			return true;
		}
		
	}

}
