/*
 * Wraps ImageManager.getCacheImageBitmap as a CallbackFutureTask that yields a Bitmap. The caller
 * fills an ImageGetterArguments, builds an ImageGetter from it and hands that getter to the task.
 * When started, the getter makes the call and returns true at once. The bitmap reaches the task
 * only later, when the callback passes it to setResult.
 */
package com.fenvolia.common.web;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvolia.common.CallableTask;
import com.fenvolia.common.ActionParams;
import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.functions.Callback;

public class CacheImageBitmapGetterTask extends CallbackFutureTask<CacheImageBitmapGetterTask.ImageGetterArguments, Void, Bitmap, CacheImageBitmapGetterTask.ImageGetter> {
	
	public CacheImageBitmapGetterTask(ImageGetter callable) {
		super(callable);
	}
	
	public static class ImageGetterArguments extends ActionParams {
		public Context context;
		public String url;
		public String fileName;
		/**
		 * forceDownload, width and height are passed through to getCacheImageBitmap unchanged;
		 * width and height are boxed, so either may be null.
		 */
		public boolean forceDownload;
		public Integer width;
		public Integer height;
	}
	
	public static class ImageGetter extends CallableTask<ImageGetterArguments, Void, Bitmap> {

		public ImageGetter(ImageGetterArguments callParameters) {
			super(callParameters);
		}

		@Override
		protected boolean doOnStart(ImageGetterArguments args) {
			ImageManager.getCacheImageBitmap(args.context, args.url, args.fileName, new Callback<Bitmap>(){

				@Override
				public void run(Bitmap result) {
					setResult(result);					
				}}, args.forceDownload,args.width,args.height);
			return true;
		}
		
	}

}
