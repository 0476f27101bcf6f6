package com.fenvolia.common.images;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolia.common.web.ImageManager;

/**
 * Started when a notification whose picture was downloaded is dismissed: deletes the cached picture,
 * named by EXTRA_BITMAP_KEY.
 */
public class ServiceDeleteCachedImage extends Service {
	public static final String EXTRA_BITMAP_KEY = "com.fenvolia.common.images.EXTRA_BITMAP_KEY";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String key = intent == null ? null : intent.getStringExtra(EXTRA_BITMAP_KEY);
		if (key != null)
			ImageManager.deleteCachedImage(this, key);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
